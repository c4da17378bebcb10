package net.i.akihiro.SimpleFileExplorer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default shared preferences. Each put is stored at
 * once.
 */
public class SharedPreferenceUtil {

	public static final String key_isFirstTime = "isFirstTime";
	public static final String key_showWelcomePage = "showWelcomePage";
	public static final String key_slideshowInterval = "slideshowInterval";
	public static final String key_openIn = "openIn";
	public static final String key_lastSelectedTabIndex = "lastSelectedTabIndex";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * A missing slideshow interval reads as the 4 seconds that PictureViewerActivity falls back
	 * to, any other missing key as 0.
	 */
	public static int getInt(Context context, String key) {
		return getInt(context, key, key_slideshowInterval.equals(key) ? 4 : 0);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
