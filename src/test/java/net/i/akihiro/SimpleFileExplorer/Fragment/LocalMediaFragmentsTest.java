/*
 * Drives the Pictures, Movies and Music screens of the main activity the way a user would, over
 * media-store rows that setUp inserts for files it writes under external storage. Each test opens
 * a drawer row through Screen and waits with Phone.runUntil until a list shows the expected row
 * texts. It then taps, long-presses, searches or answers dialogs, and checks the title, the
 * started intents, the toasts and the files on disk. The music tests reach pager pages by the tag
 * FragmentPagerAdapter gives them, so page, waitForLoad and openTab only work once the Music
 * drawer row has shown the sliding tabs.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Activity.MainActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.MusicPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.PictureViewerActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.VideoPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.Screen;
import net.i.akihiro.SimpleFileExplorer.util.PlaylistUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

/** Pictures, Movies and Music from the drawer, over rows inserted into the media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaFragmentsTest {
	/**
	 * External storage root: every inserted relative path is resolved against it, and the deletion
	 * checks look there.
	 */
	File home;
	/**
	 * Started in setUp only after every row is inserted, so its first loads already see them.
	 */
	MainActivity main;

	/** Inserts a scanned file; a duration of null, as for a file the scanner could not read, has no track either. */
	long insert(String kind, String relativePath, long size, Integer duration, String artist,
			String album, long albumId, String genre) throws IOException {
		// The file is written as well as the row, so the row's _data names a real path whose
		// removal the delete tests can check.
		File file = new File(home, relativePath);
		LocalFolderFragmentTest.write(file, 8);
		ContentValues values = new ContentValues();
		String name = file.getName();
		// The title is the name up to its last dot: Alpha.mp3 gives Alpha, the text the rows show.
		values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.MIME_TYPE, kind + "/x");
		// The stored size is the argument, not the 8 bytes written, so a size past the int range
		// can be listed without a large file.
		values.put(MediaStore.MediaColumns.SIZE, size);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		values.put(MediaStore.Audio.Media.GENRE, genre);
		// The track follows the duration: a null duration gives a null track, and any other gives
		// track 1.
		values.put(MediaStore.Audio.Media.TRACK, duration == null ? null : (Integer) 1);
		// Any kind other than image or video goes to the audio table; the id is the last segment
		// of the URI the store returns.
		return ContentUris.parseId(Phone.mediaStore().insert(kind.equals("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
	}

	@Before
	public void setUp() throws IOException {
		home = Environment.getExternalStorageDirectory();
		// Two pictures in DCIM/Camera and one in Shots give the folder rows Camera (2) and Shots
		// (1), named after the parent directory.
		insert("image", "DCIM/Camera/p1.jpg", 100, 0, null, null, 0, null);
		// 3000000000 is more than the int maximum of 2147483647, yet p2 must still be listed.
		insert("image", "DCIM/Camera/p2.jpg", 3000000000L, 0, null, null, 0, null);
		insert("image", "Shots/s1.png", 100, 0, null, null, 0, null);
		// Durations are in milliseconds: 65000 is 65 s, shown as 0:01:05; 3725000 is 3725 s, which
		// is 1 h 2 min 5 s, shown as 1:02:05.
		insert("video", "Movies/v1.mp4", 100, 65000, null, null, 0, null);
		insert("video", "Movies/v2.mp4", 100, 3725000, null, null, 0, null);
		// Albums group by album id: id 1, First, holds Alpha and Beta, and id 2, Second, holds
		// Gamma. Artists come out as Ann (2) and Bob (1), and 180000, 200000 and 60000 ms show as
		// 0:03:00, 0:03:20 and 0:01:00.
		insert("audio", "Music/Alpha.mp3", 100, 180000, "Ann", "First", 1, "Rock");
		insert("audio", "Music/Beta.mp3", 100, 200000, "Ann", "First", 1, "Rock");
		insert("audio", "Music/Gamma.mp3", 100, 60000, "Bob", "Second", 2, "Jazz");
		main = Screen.main();
	}

	String title() {
		return main.getSupportActionBar().getTitle().toString();
	}

	void waitForRows(final AbsListView list, String... rows) {
		final List<String> expected = Arrays.asList(rows);
		try {
			Phone.runUntil(() -> expected.equals(Screen.rows(list)));
		} catch (AssertionError e) {
			assertEquals(expected, Screen.rows(list));
		}
	}

	/**
	 * The options menu is rebuilt first so the search item exists; passing false sets the text
	 * without submitting, so only text-change filtering runs.
	 */
	void search(String query) {
		((SearchView) MenuItemCompat.getActionView(
				Screen.optionsMenu(main).findItem(R.id.action_search))).setQuery(query, false);
	}

	@Test
	public void picturesByFolderIntoTheViewerSearchDeleteAndBack() {
		Screen.openDrawerRow(main, "Pictures");
		ListView folders = (ListView) main.findViewById(R.id.view_folders);
		waitForRows(folders, "Camera (2)", "Shots (1)");
		// Folder search matches the folder name: Camera has no s, while Shots has one.
		search("s");
		waitForRows(folders, "Shots (1)");
		search("");
		waitForRows(folders, "Camera (2)", "Shots (1)");

		Screen.tap(folders, 0);
		AbsListView pictures = (AbsListView) main.findViewById(R.id.view_pictures);
		waitForRows(pictures, "p1", "p2");
		assertEquals("Camera", title());
		// The viewer gets every picture of the folder as a path, in list order, with the tapped
		// position 1 as the start index.
		Screen.tap(pictures, 1);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertArrayEquals(new String[] {new File(home, "DCIM/Camera/p1.jpg").getPath(),
				new File(home, "DCIM/Camera/p2.jpg").getPath()},
				viewer.getStringArrayExtra(PictureViewerActivity.ARG_URIS_ARRAY));
		assertEquals(1, viewer.getIntExtra(PictureViewerActivity.ARG_PLAY_INDEX, -1));

		LocalPictureFragment fragment = (LocalPictureFragment) main.mFragment;
		// The long press opens the selection mode whose menu select-all and discard act on; its
		// title counts the selected rows.
		Screen.longPress(pictures, 0);
		fragment.mActionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
		assertEquals("2 selected", fragment.mActionMode.getTitle());
		fragment.mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		// Discard asks for confirmation; answer presses OK without typing.
		Screen.answer(null);
		waitForRows(pictures);
		assertFalse(new File(home, "DCIM/Camera/p1.jpg").exists());
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());

		// Back leaves the picture grid for the folder list and brings back the section title.
		Phone.pressBack(main);
		assertTrue(folders.isShown());
		assertEquals("Pictures", title());
		waitForRows(folders, "Shots (1)");
		// The deleted pictures have left the media store: Pictures opened again lists Shots alone.
		Screen.openDrawerRow(main, "Pictures");
		waitForRows((ListView) main.findViewById(R.id.view_folders), "Shots (1)");
	}

	@Test
	public void moviesWithDurationsOpenSearchAndDelete() {
		Screen.openDrawerRow(main, "Movies");
		AbsListView grid = (AbsListView) main.findViewById(R.id.gridview);
		// Each row shows the title and the duration as h:mm:ss.
		waitForRows(grid, "v1 0:01:05", "v2 1:02:05");
		Screen.tap(grid, 0);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("file://" + new File(home, "Movies/v1.mp4").getPath(), player.getDataString());

		// Search ignores case: V2 finds v2.
		search("V2");
		waitForRows(grid, "v2 1:02:05");
		search("");
		waitForRows(grid, "v1 0:01:05", "v2 1:02:05");

		LocalVideoFragment fragment = (LocalVideoFragment) main.mFragment;
		// A long press and then a tap on the same row leave one row selected.
		Screen.longPress(grid, 0);
		Screen.tap(grid, 0);
		assertEquals("1 selected", fragment.mActionMode.getTitle());
		fragment.mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		Screen.answer(null);
		waitForRows(grid, "v2 1:02:05");
		assertFalse(new File(home, "Movies/v1.mp4").exists());
	}

	@Test
	public void mediaWithNoDurationOrTrackStillList() throws IOException {
		// Rows without a duration show a dash in place of a time.
		insert("video", "Movies/v3.mp4", 100, null, null, null, 0, null);
		long song = insert("audio", "Music/Delta.mp3", 100, null, "Cid", "Third", 3, "Pop");
		PlaylistUtils.addMusicToPlaylist(main, PlaylistUtils.addPlaylist(main, "Rest"), (int) song);
		Screen.openDrawerRow(main, "Movies");
		waitForRows((AbsListView) main.findViewById(R.id.gridview), "v1 0:01:05", "v2 1:02:05", "v3 -");

		Screen.openDrawerRow(main, "Music");
		Phone.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null);
		ListView artists = openTab(0, "Ann (2)", "Bob (1)", "Cid (1)");
		// Cid is the third artist, so position 2 opens Delta alone.
		Screen.tap(artists, 2);
		waitForRows(artists, "Delta Third -");
		ListView playlists = openTab(3, "Rest");
		Screen.tap(playlists, 0);
		waitForRows(playlists, "Delta Third -");
		ListView genres = openTab(4, "Jazz", "Pop", "Rock");
		// Genres are listed by name, so Pop falls between Jazz and Rock at position 1.
		Screen.tap(genres, 1);
		waitForRows(genres, "Delta Third -");
	}

	/**
	 * Gives the pager page at this position, found by the FragmentPagerAdapter tag built from the
	 * pager's view id and the position; it is null until the pager has made that page.
	 */
	LocalMusicViewPagerFragment page(int tab) {
		return (LocalMusicViewPagerFragment) main.mFragment.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
	}

	/**
	 * Waits only until the page exists and its list has an adapter, without looking at the rows.
	 */
	void waitForLoad(int tab) {
		Phone.runUntil(() -> page(tab) != null && page(tab).mListView.getAdapter() != null);
	}

	/** Taps the tab and waits for its list. */
	ListView openTab(int tab, String... rows) {
		// The first child of the sliding tabs is the strip holding one tab view per page, in page
		// order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
		strip.getChildAt(tab).performClick();
		List<String> expected = Arrays.asList(rows);
		// The rows come from the page's own list, so the wait checks the page, then its list, then
		// its rows.
		Phone.runUntil(() -> page(tab) != null && page(tab).mListView != null
				&& expected.equals(Screen.rows(page(tab).mListView)));
		return page(tab).mListView;
	}

	@Test
	public void musicTabsOpenTheirItemsIntoThePlayerAndBack() {
		Screen.openDrawerRow(main, "Music");
		Phone.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null);
		// The tab titles are joined with spaces, in pager order from 0 to 4.
		assertEquals("Artists Albums Songs Playlists Genres",
				Screen.texts(main.findViewById(R.id.sliding_tabs)));

		ListView artists = openTab(0, "Ann (2)", "Bob (1)");
		// The pager makes the page beside the shown one; the title stays the shown tab's.
		waitForLoad(1);
		assertEquals("Artists", title());
		// Tapping an artist turns the same list into that artist's songs and sets the title to the
		// artist.
		Screen.tap(artists, 0);
		waitForRows(artists, "Alpha First 0:03:00", "Beta First 0:03:20");
		assertEquals("Ann", title());
		Screen.tap(artists, 1);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertArrayEquals(new String[] {new File(home, "Music/Alpha.mp3").getPath(),
				new File(home, "Music/Beta.mp3").getPath()},
				player.getStringArrayExtra(MusicPlayerActivity.ARG_URIS_ARRAY));
		assertEquals(1, player.getIntExtra(MusicPlayerActivity.ARG_PLAY_INDEX, -1));
		// Back turns the list from songs back into artists and the title back to the tab name.
		Phone.pressBack(main);
		waitForRows(artists, "Ann (2)", "Bob (1)");
		assertEquals("Artists", title());

		ListView albums = openTab(1, "First (2)", "Second (1)");
		Screen.tap(albums, 1);
		waitForRows(albums, "Gamma Second 0:01:00");
		assertEquals("Second", title());

		ListView songs = openTab(2, "Alpha First 0:03:00", "Beta First 0:03:20", "Gamma Second 0:01:00");
		waitForLoad(3);
		assertEquals("Songs", title());
		// Gamma Second is the only row containing a g.
		search("g");
		waitForRows(songs, "Gamma Second 0:01:00");

		ListView genres = openTab(4, "Jazz", "Rock");
		Screen.tap(genres, 1);
		waitForRows(genres, "Alpha First 0:03:00", "Beta First 0:03:20");
		assertEquals("Rock", title());
	}

	@Test
	public void songsGoIntoNewAndExistingPlaylistsAndOut() {
		Screen.openDrawerRow(main, "Music");
		Phone.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null);
		ListView songs = openTab(2, "Alpha First 0:03:00", "Beta First 0:03:20", "Gamma Second 0:01:00");
		Screen.longPress(songs, 0);
		Screen.tap(songs, 1);
		Screen.tap(songs, 0);
		// The add action opens a list dialog whose first item makes a new playlist; answer types
		// the name Mix and confirms.
		page(2).mActionMode.getMenu().performIdentifierAction(R.id.action_add, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screen.answer("Mix");
		assertEquals("Added to Mix", ShadowToast.getTextOfLatestToast());
		page(2).mActionMode.finish();

		Screen.longPress(songs, 2);
		Screen.tap(songs, 2);
		page(2).mActionMode.getMenu().performIdentifierAction(R.id.action_add, 0);
		// Existing playlists follow that first item, so Mix is item 1.
		assertEquals("Mix", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		page(2).mActionMode.finish();

		// The playlists page was made beside the songs page, before Mix; shown, it lists Mix.
		ListView playlists = openTab(3, "Mix");
		Screen.tap(playlists, 0);
		waitForRows(playlists, "Alpha First 0:03:00", "Beta First 0:03:20", "Gamma Second 0:01:00");
		assertEquals("Mix", title());
		Screen.longPress(playlists, 1);
		Screen.tap(playlists, 1);
		// Discard in a playlist's songs asks nothing and removes only the membership: the file
		// stays.
		page(3).mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		waitForRows(playlists, "Alpha First 0:03:00", "Gamma Second 0:01:00");
		assertTrue(new File(home, "Music/Beta.mp3").exists());
		// The selection has ended: a tap plays the song.
		Screen.tap(playlists, 0);
		assertEquals(MusicPlayerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Phone.pressBack(main);
		waitForRows(playlists, "Mix");
		Screen.longPress(playlists, 0);
		Screen.tap(playlists, 0);
		// Discarding the selected playlist leaves the tab empty.
		page(3).mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		waitForRows(playlists);
	}

	@Test
	public void aSongDeletedInTheFolderBrowserLeavesMusic() {
		Screen.openDrawerRow(main, "Home");
		ListView files = (ListView) main.findViewById(R.id.listview);
		// Home is external storage: DCIM, Movies, Music and Shots follow one leading row, sorted
		// by name, so there are 5 rows and Music sits at position 3.
		Phone.runUntil(() -> Screen.rows(files).size() == 5);
		assertTrue(Screen.rows(files).get(3).startsWith("Music "));
		Screen.tap(files, 3);
		// Music holds three files, so there are 4 rows, with Gamma.mp3 last at position 3.
		Phone.runUntil(() -> Screen.rows(files).size() == 4 && Screen.rows(files).get(3).startsWith("Gamma.mp3 "));
		Screen.longPress(files, 3);
		Screen.tap(files, 3);
		((LocalFolderFragment) main.mFragment).mActionMode.getMenu()
				.performIdentifierAction(R.id.action_discard, 0);
		Screen.answer(null);

		Screen.openDrawerRow(main, "Music");
		Phone.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null);
		// Gamma is gone from Songs because the media store drops the rows of a scanned path whose
		// file no longer exists before each query.
		openTab(2, "Alpha First 0:03:00", "Beta First 0:03:20");
	}

	@Test
	public void selectedSongFilesAreDeleted() {
		Screen.openDrawerRow(main, "Music");
		Phone.runUntil(() -> main.findViewById(R.id.sliding_tabs) != null);
		ListView songs = openTab(2, "Alpha First 0:03:00", "Beta First 0:03:20", "Gamma Second 0:01:00");
		Screen.longPress(songs, 2);
		Screen.tap(songs, 2);
		// Discard in the songs tab asks for confirmation and removes the file as well as the row.
		page(2).mActionMode.getMenu().performIdentifierAction(R.id.action_discard, 0);
		Screen.answer(null);
		waitForRows(songs, "Alpha First 0:03:00", "Beta First 0:03:20");
		assertFalse(new File(home, "Music/Gamma.mp3").exists());
	}
}
