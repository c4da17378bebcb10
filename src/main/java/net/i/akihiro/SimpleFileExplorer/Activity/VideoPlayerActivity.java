/*
 * Plays the video at the launching intent's data URI and starts playback in onCreate. The custom
 * media controller reports each show and hide through its listener, and the activity mirrors that
 * on the support action bar, so the bar appears and disappears with the on-screen controls.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.VideoView;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.widget.CustomMediaController;
import net.i.akihiro.SimpleFileExplorer.widget.VideoControllerListener;

/**
 * Plays the video URI given as the intent's data. The action bar shows and hides together with
 * the media controller.
 */
public class VideoPlayerActivity extends ActionBarActivity {
	private VideoView mVideoView;
	private CustomMediaController mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);

		// The listener is set before the controller is attached to the VideoView, so no show or
		// hide of the controls can happen without also reaching the action bar.
		mMediaController = new CustomMediaController(this);
		mMediaController.setVideoControllerListener(new VideoControllerListener() {
			@Override
			public void onShow() {
				getSupportActionBar().show();
			}

			@Override
			public void onHide() {
				getSupportActionBar().hide();
			}
		});

		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setMediaController(mMediaController);
		// Calling start() right after setVideoURI only requests playback; VideoView begins playing
		// once the media has been prepared.
		mVideoView.setVideoURI(getIntent().getData());
		mVideoView.start();
	}
}
