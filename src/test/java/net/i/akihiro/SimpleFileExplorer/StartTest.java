/*
 * Starts the app from its launcher activity and checks that the splash hands over to the main
 * screen after one second, with the drawer and the root folder's list, and prints what that screen
 * shows. A second test checks that back pressed during the splash leaves no main screen opened.
 */
package net.i.akihiro.SimpleFileExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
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

	@Test
	public void splashOpensTheMainScreenWithItsDrawerAndTheRootFolder() {
		Activity splash = Phone.launch();
		assertTrue(splash instanceof SplashActivity);
		// One second of main-looper time lets the splash's delayed step run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());

		final MainActivity main = (MainActivity) Phone.follow(splash);
		final ListView folder = (ListView) main.findViewById(R.id.listview);
		// The folder loads after start; the wait asks for more than one row because the list
		// carries one row ahead of the entries.
		Phone.runUntil(() -> folder.getAdapter() != null && folder.getAdapter().getCount() > 1);

		String title = main.getSupportActionBar().getTitle().toString();
		List<String> drawer = Screen.rows((ListView) main.findViewById(R.id.left_drawer_ListView));
		List<String> entries = Screen.rows(folder);
		System.out.println("Title: " + title);
		System.out.println("Drawer: " + drawer);
		System.out.println("Path: " + ((TextView) main.findViewById(R.id.abspath)).getText());
		for (String entry : entries) {
			System.out.println("  " + entry);
		}

		// Section headers are rows too, so Settings appears twice: once as the header and once as
		// the entry.
		assertEquals(Arrays.asList("Local", "Pictures", "Movies", "Music", "Folder", "Home",
				"Settings", "Settings", "Help", "Transfer history"), drawer);
		String[] names = new File("/").list();
		Arrays.sort(names);
		// There is one more row than the root has entries, and the first entry by name sits at
		// index 1.
		assertEquals(names.length + 1, entries.size());
		assertTrue(entries.get(1).startsWith(names[0]));
	}

	@Test
	public void backDuringTheSplashKeepsTheMainScreenFromOpening() {
		Activity splash = Phone.launch();
		Phone.pressBack(splash);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		// Back ended the splash before its second was up, so it started no activity to follow.
		assertNull(Phone.follow(splash));
	}
}
