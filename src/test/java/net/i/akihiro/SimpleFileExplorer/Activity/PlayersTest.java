/*
 * Starts each player with the extras the file browser puts on its intents: pathsArray or urisArray
 * with playIndex, or a data URI. The tests then check titles, action bar visibility, playlist
 * marking, notifications and the music service. Phone.playable gives each music path a length in
 * milliseconds, which later shows as 00:00:03 for 3000. Phone.syncService is called after each
 * start or stop to see whether the service is running.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.Screen;
import net.i.akihiro.SimpleFileExplorer.Service.MusicPlayerService;
import net.i.akihiro.SimpleFileExplorer.data.PlayerPlaylistBindData;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;
import net.i.akihiro.SimpleFileExplorer.widget.CustomMediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

/** The picture viewer, music player and video player, started with the intents the app sends. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Three pictures with a zero-based index. The title shows index plus one over the count, so
	 * index 1 reads 2 / 3.
	 */
	PictureViewerActivity openViewer(int index) {
		Intent intent = new Intent(app, PictureViewerActivity.class);
		intent.putExtra("pathsArray", new String[] {"/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"});
		intent.putExtra("playIndex", index);
		return (PictureViewerActivity) Phone.start(intent);
	}

	@Test
	public void pictureViewerTitlesPagesAndItsBarHidesAndComesBack() {
		assertEquals("1 / 3", openViewer(0).getSupportActionBar().getTitle());
		final PictureViewerActivity viewer = openViewer(1);
		final ActionBar bar = viewer.getSupportActionBar();
		assertEquals("2 / 3", bar.getTitle());
		assertTrue(bar.isShowing());
		// The bar hides by itself after a delay. runUntil keeps advancing until it is gone.
		Phone.runUntil(() -> !bar.isShowing());

		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The pager's fragments are tagged android:switcher:<pager id>:<position>. Position 1 is
		// the page that was opened.
		ViewGroup page = (ViewGroup) viewer.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		// Tapping the shown picture brings the bar back.
		page.getChildAt(0).performClick();
		assertTrue(bar.isShowing());
		pager.setCurrentItem(2);
		assertEquals("3 / 3", bar.getTitle());

		// Starting the slideshow hides the bar. The first Back ends the slideshow and shows the
		// bar without finishing, and the second Back finishes.
		Screen.optionsMenu(viewer).performIdentifierAction(R.id.action_slideshow, 0);
		assertFalse(bar.isShowing());
		Phone.pressBack(viewer);
		assertTrue(bar.isShowing());
		assertFalse(viewer.isFinishing());
		Phone.pressBack(viewer);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void slideshowAdvancesAtTheSetIntervalAndWraps() {
		// An interval of 1, checked below as at least 1000 ms. From index 1 the slideshow reaches
		// 3 / 3 after a second, then wraps to 1 / 3, well under the 4000 ms bound.
		SharedPreferenceUtil.putInt(app, SharedPreferenceUtil.key_slideshowInterval, 1);
		final PictureViewerActivity viewer = openViewer(1);
		final ActionBar bar = viewer.getSupportActionBar();
		long start = System.currentTimeMillis();
		viewer.findViewById(R.id.ImageView_PlayPause).performClick();
		assertFalse(bar.isShowing());
		Phone.runUntil(() -> "3 / 3".equals(bar.getTitle()));
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Phone.runUntil(() -> "1 / 3".equals(bar.getTitle()));
		assertTrue(System.currentTimeMillis() - start < 4000);
	}

	@Test
	public void musicPlayerPlaysFromTheIndexFollowsTracksAndStopsOnBack() {
		// Three tracks, each registered as 3000 ms long. playIndex 1 starts b.mp3.
		String[] songs = {"/sdcard/Music/a.mp3", "/sdcard/Music/b.mp3", "/sdcard/Music/c.mp3"};
		for (String song : songs) {
			Phone.playable(song, 3000);
		}
		Phone.prepareService(MusicPlayerService.class);
		Intent intent = new Intent(app, MusicPlayerActivity.class);
		intent.putExtra("urisArray", songs);
		intent.putExtra("playIndex", 1);
		final MusicPlayerActivity player = (MusicPlayerActivity) Phone.start(intent);
		// Idling the main looper lets the service's posted updates reach the title, the playlist
		// marking and the notification.
		MusicPlayerService service = (MusicPlayerService) Phone.syncService();
		ShadowLooper.idleMainLooper();
		final ActionBar bar = player.getSupportActionBar();
		assertEquals("b.mp3", bar.getTitle());
		ListView list = (ListView) player.findViewById(R.id.playlist);
		assertTrue(((PlayerPlaylistBindData) list.getAdapter().getItem(1)).isPlaying);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Playing b.mp3", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());

		final TextView total = (TextView) player.findViewById(R.id.txt_totaltime);
		final TextView now = (TextView) player.findViewById(R.id.txt_nowtime);
		// The total for a 3000 ms track reads 00:00:03. The listener is then called with fromUser
		// true at 2000, so the current time reaches 00:00:02.
		Phone.runUntil(() -> "00:00:03".equals(total.getText().toString()));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.video_seekbar);
		seekBar.setProgress(2000);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		Phone.runUntil(() -> "00:00:02".equals(now.getText().toString()));

		// Tapping row 0 plays a.mp3. After its 3 seconds playback moves on to b.mp3, which becomes
		// the marked row again.
		list.performItemClick(null, 0, 0);
		assertEquals("a.mp3", bar.getTitle());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("b.mp3", bar.getTitle());
		assertTrue(((PlayerPlaylistBindData) list.getAdapter().getItem(1)).isPlaying);

		ImageButton playPause = (ImageButton) player.findViewById(R.id.ImageView_PlayPause);
		// Pausing stops the service, removes the notification and shows the play image. Playing
		// again starts a service that resumes at index 1.
		playPause.performClick();
		assertNull(Phone.syncService());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(R.drawable.media_control_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		service = (MusicPlayerService) Phone.syncService();
		ShadowLooper.idleMainLooper();
		assertEquals(1, service.media_getCurrentIndexOfArray());
		assertEquals(1, shadowOf(notifications).size());

		// The last track runs out with nothing after it, so the service stops and its notification
		// goes.
		list.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(Phone.syncService());
		assertEquals(0, shadowOf(notifications).size());

		// The player still shows playing: one tap stops, the next plays again, then Back stops.
		playPause.performClick();
		playPause.performClick();
		assertTrue(Phone.syncService() != null);
		ShadowLooper.idleMainLooper();
		// Back stops the service, removes the notification, finishes the activity and clears the
		// seek timer.
		Phone.pressBack(player);
		assertNull(Phone.syncService());
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(player.isFinishing());
		assertNull(player.mSeekTimer);
	}

	@Test
	public void aRecreatedMusicPlayerLetsGoOfItsServiceAndTimer() {
		Phone.playable("/sdcard/Music/a.mp3", 3000);
		Phone.prepareService(MusicPlayerService.class);
		Intent intent = new Intent(app, MusicPlayerActivity.class);
		intent.putExtra("urisArray", new String[] {"/sdcard/Music/a.mp3"});
		// setup brings the activity to resumed. recreate destroys that instance and builds a new
		// one.
		ActivityController<MusicPlayerActivity> controller =
				Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
		MusicPlayerActivity old = controller.get();
		Phone.syncService();
		ShadowLooper.idleMainLooper();
		controller.recreate();
		ShadowLooper.idleMainLooper();
		// The old instance must have dropped its timer and unbound, leaving exactly one bound
		// connection, from the new instance.
		assertNull(old.mSeekTimer);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertTrue(Phone.syncService() != null);
	}

	@Test
	public void theMusicServiceStopsWithNothingToPlay() {
		Phone.prepareService(MusicPlayerService.class);
		Intent intent = new Intent(app, MusicPlayerActivity.class);
		// This path was never made playable, so the service stops itself without posting a
		// notification.
		intent.putExtra("urisArray", new String[] {"/sdcard/Music/unplayable.mp3"});
		MusicPlayerActivity player = (MusicPlayerActivity) Phone.start(intent);
		MusicPlayerService service = (MusicPlayerService) Phone.syncService();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(Phone.syncService());
		Phone.pressBack(player);

		// The phone restarts a killed sticky service with no intent.
		service = Phone.prepareService(MusicPlayerService.class);
		// A null intent, flags 0 and start id 1 must also make the service stop itself.
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void videoPlayerPlaysTheUriAndItsControllerDrivesTheBar() {
		Intent intent = new Intent(app, VideoPlayerActivity.class);
		intent.setData(Uri.parse("file:///sdcard/Movies/v.mp4"));
		VideoPlayerActivity player = (VideoPlayerActivity) Phone.start(intent);
		VideoView view = (VideoView) player.findViewById(R.id.videoView);
		assertEquals("file:///sdcard/Movies/v.mp4", shadowOf(view).getVideoURIString());
		// The START state shows that start() was called on the view.
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		ActionBar bar = player.getSupportActionBar();
		// The controller is private to VideoView, so it is read by reflection.
		CustomMediaController controller = ReflectionHelpers.getField(view, "mMediaController");
		controller.hide();
		// A second of looper time lets the controller's hide callback run before the bar is
		// checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(bar.isShowing());
		controller.show();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(bar.isShowing());
		Phone.pressBack(player);
		assertTrue(player.isFinishing());
	}
}
