package net.i.akihiro.SimpleFileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.i.akihiro.SimpleFileExplorer.Activity.MainActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import phone.Phone;

/**
 * The start, as the README's start command runs it: the launcher's splash, one second, then the
 * main screen, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The texts a row shows, joined with spaces. */
	static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					sb.append(sb.length() > 0 ? " " : "").append(text);
				}
			}
		}
		return sb.toString();
	}

	/** What each row of the list shows. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	@Test
	public void splashOpensTheMainScreenWithItsDrawerAndTheRootFolder() {
		Activity splash = Phone.launch();
		assertTrue(splash instanceof SplashActivity);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());

		final MainActivity main = (MainActivity) Phone.follow(splash);
		final ListView folder = (ListView) main.findViewById(R.id.listview);
		Phone.runUntil(() -> folder.getAdapter() != null && folder.getAdapter().getCount() > 1);

		String title = main.getSupportActionBar().getTitle().toString();
		List<String> drawer = rows((ListView) main.findViewById(R.id.left_drawer_ListView));
		List<String> entries = rows(folder);
		System.out.println("Title: " + title);
		System.out.println("Drawer: " + drawer);
		System.out.println("Path: " + ((TextView) main.findViewById(R.id.abspath)).getText());
		for (String entry : entries) {
			System.out.println("  " + entry);
		}

		assertEquals(Arrays.asList("Local", "Pictures", "Movies", "Music", "Folder", "Home",
				"Settings", "Settings", "Help", "Transfer history"), drawer);
		String[] names = new File("/").list();
		Arrays.sort(names);
		assertEquals(names.length + 1, entries.size());
		assertTrue(entries.get(1).startsWith(names[0]));
	}
}
