/*
 * Before each test, builds a small tree under the emulated external storage: one folder holding a
 * file, and five files whose extensions cover text, pictures, audio and video. The tests then
 * drive MainActivity's folder screen through drawer rows, taps, raw touch events, menus and
 * dialogs. Position 0 of the list is the pull-to-refresh header, so the helpers read names from
 * position 1 and tap a name at its index plus one. Listings are awaited through waitForNames,
 * which keeps running until the shown names match the expected order.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Activity.MainActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.MusicPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.PictureViewerActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.VideoPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.Screen;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

/** Folder browser, its tools, opening files and the picker, from the drawer's Home row. */
@RunWith(RobolectricTestRunner.class)
public class LocalFolderFragmentTest {
	File home;
	MainActivity main;

	/**
	 * Writes size zero bytes, creating missing parent folders first. The 1500 bytes given to a.txt
	 * are what its row later shows as 1KB.
	 */
	static void write(File file, int size) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}

	@Before
	public void setUp() throws IOException {
		// The tests treat this storage root as Home.
		home = Environment.getExternalStorageDirectory();
		write(new File(home, "b_dir/inner.txt"), 10);
		write(new File(home, "a.txt"), 1500);
		write(new File(home, "c.jpg"), 20);
		write(new File(home, "d.mp3"), 30);
		write(new File(home, "e.mp4"), 40);
		write(new File(home, "f.png"), 50);
	}

	/**
	 * A null componentName opens the normal main screen. Otherwise the first-launch flag is
	 * cleared so no welcome page is started, and the named component is launched as a picker with
	 * ACTION_GET_CONTENT and the given MIME type. The started activity is cast to MainActivity.
	 * Either way, Home is opened and the six entries are awaited.
	 */
	void openHome(String componentName, String type) {
		if (componentName == null) {
			main = Screen.main();
		} else {
			SharedPreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(),
					SharedPreferenceUtil.key_isFirstTime, false);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type)
					.setClassName(RuntimeEnvironment.getApplication(), componentName);
			main = (MainActivity) Phone.start(intent);
		}
		Screen.openDrawerRow(main, "Home");
		// The expected order is by name, with b_dir placed among the files rather than before
		// them.
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png");
	}

	LocalFolderFragment fragment() {
		return (LocalFolderFragment) main.mFragment;
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.listview);
	}

	/** The names the list shows, below its header row. */
	List<String> names() {
		List<String> names = new ArrayList<String>();
		// Starting at 1 skips the header. The adapter check lets this return an empty list before
		// any data is set.
		for (int i = 1; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
			names.add(((ContentBindData) list().getAdapter().getItem(i)).title);
		}
		return names;
	}

	void waitForNames(String... names) {
		final List<String> expected = Arrays.asList(names);
		// Both a list view and exactly these names, in this order, must be present before the wait
		// ends.
		Phone.runUntil(() -> list() != null && expected.equals(names()));
	}

	String path() {
		return ((TextView) main.findViewById(R.id.abspath)).getText().toString();
	}

	void tapName(String name) {
		// The +1 turns an index in names() into a list position past the header. For a name that
		// is not shown it gives -1 + 1 = 0, the header itself.
		Screen.tap(list(), names().indexOf(name) + 1);
	}

	@Test
	public void browsesSortedEntriesIntoAFolderAndBack() {
		openHome(null, null);
		assertEquals(home.getPath(), path());
		assertEquals(home.getName(), main.getSupportActionBar().getTitle());
		// Row 0 is the header's text. Row 1 starts with a.txt's name and size.
		List<String> rows = Screen.rows(list());
		assertEquals("Pull down to reload", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("a.txt 1KB "));
		// Item positions 1, 2 and 3 are a.txt, b_dir and c.jpg, which get the text, folder and
		// photo icons.
		assertEquals(R.drawable.default_folder, ((ContentBindData) list().getAdapter().getItem(2)).iconId);
		assertEquals(R.drawable.default_photo, ((ContentBindData) list().getAdapter().getItem(3)).iconId);
		assertEquals(R.drawable.default_text, ((ContentBindData) list().getAdapter().getItem(1)).iconId);

		tapName("b_dir");
		waitForNames("inner.txt");
		assertEquals(new File(home, "b_dir").getPath(), path());

		// Back inside a subfolder returns to its parent instead of leaving the screen.
		Phone.pressBack(main);
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png");
		assertEquals(home.getPath(), path());
	}

	@Test
	public void atTheRootBackIsLeftToTheActivity() {
		main = Screen.main();
		// The Folder row opens at the root, "/".
		Screen.openDrawerRow(main, "Folder");
		Phone.runUntil(() -> list() != null && names().size() > 0);
		android.support.v4.widget.DrawerLayout drawer =
				(android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The drawer is closed without animation. At the root, Back reopens it instead of moving
		// up.
		drawer.closeDrawer(Gravity.START, false);
		Phone.pressBack(main);
		Screen.settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertEquals("/", path());
	}

	@Test
	public void pullingTheListDownOrTappingItsHeaderReloads() throws IOException {
		openHome(null, null);
		write(new File(home, "g.txt"), 1);
		long t = SystemClock.uptimeMillis();
		// The down event at y 5 lands while the list is at its top, so it records the drag start.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		// 395 px of drag passes the 50 dp threshold at common densities, so the header shows its
		// release text.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		assertEquals("Release to reload", Screen.rows(list()).get(0));
		// Lifting in the release state reloads, which brings in the new g.txt and puts the header
		// back to its pull text.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png", "g.txt");
		assertEquals("Pull down to reload", Screen.rows(list()).get(0));

		new File(home, "g.txt").delete();
		// Tapping the header at position 0 also reloads.
		Screen.tap(list(), 0);
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png");
	}

	@Test
	public void aFolderThatCannotBeReadKeepsThePreviousOne() {
		openHome(null, null);
		// Removing the folder after the listing leaves a stale row. Tapping it shows a toast and
		// keeps the path, title and rows unchanged.
		new File(home, "b_dir/inner.txt").delete();
		new File(home, "b_dir").delete();
		tapName("b_dir");
		Phone.runUntil(() -> "Cannot access this folder.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(home.getPath(), path());
		assertEquals(home.getName(), main.getSupportActionBar().getTitle());
		assertTrue(names().contains("b_dir"));
	}

	@Test
	public void gridSwitchKindFilterAndSearch() {
		openHome(null, null);
		// This menu action switches between list and grid. The grid shows the same entries as the
		// list.
		Screen.optionsMenu(main).performIdentifierAction(R.id.action_changeview, 0);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.listview_frame).getVisibility());

		// Navigation item 1 keeps only the pictures, and item 0 shows all entries.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		Phone.runUntil(() -> names().equals(Arrays.asList("c.jpg", "f.png")));
		assertEquals(2, grid.getAdapter().getCount());
		main.getSupportActionBar().setSelectedNavigationItem(0);
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png");

		SearchView search = (SearchView) MenuItemCompat.getActionView(
				Screen.optionsMenu(main).findItem(R.id.action_search));
		// An uppercase C still matches only c.jpg, so the search ignores case here. An empty query
		// shows every entry again.
		search.setQuery("C", false);
		waitForNames("c.jpg");
		search.setQuery("", false);
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png");

		Screen.optionsMenu(main).performIdentifierAction(R.id.action_changeview, 0);
		assertEquals(View.GONE, grid.getVisibility());

		// A reload lists every entry, and the dropdown reads All again.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		Phone.runUntil(() -> names().equals(Arrays.asList("c.jpg", "f.png")));
		// The header tap reloads with the picture filter still selected.
		Screen.tap(list(), 0);
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png");
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof Spinner) {
				assertEquals("All", ((Spinner) toolbar.getChildAt(i)).getSelectedItem());
			}
		}
	}

	/**
	 * Opens the new-folder dialog from the menu and answers it with name.
	 */
	void answerNewFolder(String name) {
		Screen.optionsMenu(main).performIdentifierAction(R.id.action_add, 0);
		Screen.answer(name);
	}

	@Test
	public void newFolderWithItsExistsAndCannotCreateDialogs() {
		openHome(null, null);
		answerNewFolder("h_dir");
		waitForNames("a.txt", "b_dir", "c.jpg", "d.mp3", "e.mp4", "f.png", "h_dir");
		assertTrue(new File(home, "h_dir").isDirectory());

		// Repeating a name brings up the exists message. A name whose parent folder does not exist
		// brings up the cannot-be-created message.
		answerNewFolder("h_dir");
		assertEquals("A folder of that name exists already.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answerNewFolder("no/such");
		assertEquals("The folder cannot be created.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void longPressSelectsCountsAndDeletesRecursively() {
		openHome(null, null);
		// After the long press and one tap on a.txt the title counts one. The second tap ends
		// multi-choice mode.
		Screen.longPress(list(), 1);
		tapName("a.txt");
		assertEquals("1 selected", fragment().mActionMode.getTitle());
		tapName("a.txt");
		assertFalse(fragment().mIsMultiChoiceMode);

		Screen.longPress(list(), 1);
		// Select all counts six entries. Unselecting the four files below leaves a.txt and b_dir.
		fragment().mActionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
		assertEquals("6 selected", fragment().mActionMode.getTitle());
		tapName("c.jpg");
		tapName("d.mp3");
		tapName("e.mp4");
		tapName("f.png");
		assertEquals("2 selected", fragment().mActionMode.getTitle());
		fragment().mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		assertEquals("Delete the selected items?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Confirming deletes both, including b_dir with its file, reloads the list and ends
		// multi-choice mode.
		Screen.answer(null);
		waitForNames("c.jpg", "d.mp3", "e.mp4", "f.png");
		assertFalse(new File(home, "b_dir").exists());
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(fragment().mIsMultiChoiceMode);
	}

	@Test
	public void tappedFilesOpenByKind() {
		openHome(null, null);
		// A picture tap passes every picture in the folder in list order, c.jpg then f.png, with
		// the index of the one tapped.
		tapName("f.png");
		Intent picture = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureViewerActivity.class.getName(), picture.getComponent().getClassName());
		assertArrayEquals(new String[] {new File(home, "c.jpg").getPath(), new File(home, "f.png").getPath()},
				picture.getStringArrayExtra(PictureViewerActivity.ARG_URIS_ARRAY));
		assertEquals(1, picture.getIntExtra(PictureViewerActivity.ARG_PLAY_INDEX, -1));

		tapName("e.mp4");
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("file://" + new File(home, "e.mp4").getPath(), video.getDataString());

		// The music array holds only d.mp3, the folder's one audio file.
		tapName("d.mp3");
		Intent music = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), music.getComponent().getClassName());
		assertArrayEquals(new String[] {new File(home, "d.mp3").getPath()},
				music.getStringArrayExtra(MusicPlayerActivity.ARG_URIS_ARRAY));

		// Other kinds go to a generic ACTION_VIEW with a MIME type taken from the extension.
		tapName("a.txt");
		Intent other = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("text/plain", other.getType());

		// With open-in on, even a picture goes to an implicit ACTION_VIEW with no component set.
		SharedPreferenceUtil.putBoolean(main, SharedPreferenceUtil.key_openIn, true);
		tapName("c.jpg");
		Intent openIn = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, openIn.getAction());
		assertNull(openIn.getComponent());
		assertEquals("image/jpeg", openIn.getType());
	}

	@Test
	public void pickerReturnsTheTappedFileAndOnlyPicturesWhenAskedFor() {
		String picker = "net.i.akihiro.SimpleFileExplorer.Activity.PickerActivity";
		openHome(picker, "image/*");
		assertEquals(Arrays.asList("Local", "Pictures", "Folder", "Home"),
				Screen.rows((ListView) main.findViewById(R.id.left_drawer_ListView)));
		tapName("a.txt");
		assertEquals("Not a picture.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		tapName("c.jpg");
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals("file://" + new File(home, "c.jpg").getPath(),
				shadowOf(main).getResultIntent().getDataString());

		// Without a type, any file is returned, and the drawer has no Settings row.
		openHome(picker, null);
		assertFalse(Screen.rows((ListView) main.findViewById(R.id.left_drawer_ListView)).contains("Settings"));
		tapName("a.txt");
		assertEquals("file://" + new File(home, "a.txt").getPath(),
				shadowOf(main).getResultIntent().getDataString());
	}
}
