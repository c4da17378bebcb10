package net.i.akihiro.SimpleFileExplorer.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

		Uri uri = getIntent().getData();
		// The title is the file name, e.g. "file:///sdcard/a.mp4" gives "a.mp4".
		getSupportActionBar().setTitle(uri.getLastPathSegment());

		mMediaController = new CustomMediaController(this);
		mMediaController.setVideoControllerListener(new VideoControllerListener() {
			@Override
			public void onShow() {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.show();
				}
			}

			@Override
			public void onHide() {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
			}
		});

		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setVideoURI(uri);
		mVideoView.start();
	}
}
