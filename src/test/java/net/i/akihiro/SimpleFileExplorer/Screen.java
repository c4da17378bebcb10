package net.i.akihiro.SimpleFileExplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.i.akihiro.SimpleFileExplorer.Activity.MainActivity;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import phone.Phone;

/** What the tests read off the screen and do on it, the way a user would. */
public class Screen {

	/** The texts a view shows, joined with spaces. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(text);
				}
			}
		}
		return sb.toString();
	}

	/** What each row of the list or grid shows. */
	public static List<String> rows(AdapterView<? extends ListAdapter> list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Taps the row at this position. */
	public static void tap(AdapterView<? extends ListAdapter> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Long-presses the row at this position. */
	public static void longPress(AdapterView<? extends ListAdapter> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list,
				list.getAdapter().getView(position, null, list), position, position);
	}

	/** The options menu as the toolbar shows it now. */
	public static Menu optionsMenu(Activity activity) {
		activity.invalidateOptionsMenu();
		ShadowLooper.idleMainLooper();
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	/** Answers the latest dialog: types the text into its view, if given, and presses OK. */
	public static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lets the drawer's slide run to its end; Robolectric draws no frames that would run it. */
	public static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
	}

	/** The main screen as a returning user sees it: no welcome page. */
	public static MainActivity main() {
		SharedPreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(),
				SharedPreferenceUtil.key_isFirstTime, false);
		return (MainActivity) Phone.start(new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class));
	}

	/** Taps the drawer row with this title; a section header of the same name comes first. */
	public static void openDrawerRow(Activity main, String title) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_ListView);
		tap(drawer, rows(drawer).lastIndexOf(title));
		ShadowLooper.idleMainLooper();
	}
}
