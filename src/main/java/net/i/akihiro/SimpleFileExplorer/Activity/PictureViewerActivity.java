/*
 * Shows the pictures named by a path array full-screen in a ViewPager, starting at a given index,
 * with an "n of count" title. A hide timer tucks the toolbar away 5 seconds after resume, after a
 * tap, or after Back reveals it. A slideshow timer moves to the next page at an interval from
 * preferences, wrapping to the first page after the last. Timer tasks run off the main thread, so
 * each starts a thread that posts its work to a handler made on the main thread. A tap on a
 * picture toggles the bar, restarts the hide countdown and stops the slideshow.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import net.i.akihiro.SimpleFileExplorer.Adapter.PictureViewerAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;
import net.i.akihiro.SimpleFileExplorer.widget.PictureViewerListener;

public class PictureViewerActivity extends ActionBarActivity {
	public final static String TAG = "PictureViewerActivity";

	/**
	 * The key text here is "pathsArray", unlike the same-named key in the music player.
	 */
	public final static String ARG_URIS_ARRAY = "pathsArray";
	public final static String ARG__IDS_ARRAY = "_idsArray";
	public final static String ARG_PLAY_INDEX = "playIndex";

	ViewPager mPager;
	public ImageView mPlayPauseButton;
	PictureViewerAdapter mAdapter;

	private Context mContext = this;
	private ActionBarActivity mActivity = this;

	/**
	 * A cancelled Timer cannot be scheduled again, so every restart cancels the old timer and
	 * builds a new one.
	 */
	private static Timer mAutoHiddenTimer;
	private Handler mAutoHiddenHandler = new Handler();
	private static Timer mSlideshowTimer;
	private Handler mSlideshowHandler = new Handler();

	private int mPlayIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // These flags and the window feature are set before setContentView. The overlay feature
	    // draws the toolbar over the pager instead of shrinking it.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.activity_pictureviewer);
		mContext = getApplicationContext();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String[] pathsArray = bundle.getStringArray(ARG_URIS_ARRAY);

		mPlayIndex = bundle.getInt(ARG_PLAY_INDEX, 0);
		mAdapter = new PictureViewerAdapter(mContext, mActivity.getSupportFragmentManager(), pathsArray);
		mAdapter.setPictureViewerListener(new PictureViewerListener() {
			@Override
			public void onClicked() {
				toggleActionBar();

				// A tap cancels the pending hide and starts a new 5-second countdown from now.
				mAutoHiddenTimer.cancel();
				mAutoHiddenTimer = new Timer();
				mAutoHiddenTimer.schedule(new HiddenActionBarTimerTask(), 5 * 1000);

				mSlideshowTimer.cancel();
			}
		});

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mPlayIndex = position;
				ActionBar actionBar = mActivity.getSupportActionBar();
				// The title uses a 1-based position. Page index 2 of 10 pages passes 3 and 10 to
				// the string resource.
				actionBar.setTitle(getString(R.string.pictureviewer_title, mPlayIndex + 1, mAdapter.getCount()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPager.setCurrentItem(mPlayIndex);
		// A new pager selects no page for index 0, so the first title is set here.
		getSupportActionBar().setTitle(getString(R.string.pictureviewer_title, mPlayIndex + 1, mAdapter.getCount()));

		// An idle timer, so cancel calls made before any slideshow starts have an object to act
		// on.
		mSlideshowTimer = new Timer();

		mPlayPauseButton = (ImageView) findViewById(R.id.ImageView_PlayPause);
		mPlayPauseButton.setClickable(true);
		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSlideshow();
				hiddenActionBar();
			}
		});
	}



	public void startSlideshow(){
		// The interval is in seconds, default 4, giving 4000 ms. The first move comes after one
		// interval, then it repeats.
		int seconds = SharedPreferenceUtil.getInt(mContext, SharedPreferenceUtil.key_slideshowInterval, 4);

		int msec = seconds*1000;
		// Cancelling the old timer keeps only one slideshow running.
		if (mSlideshowTimer != null) {
			mSlideshowTimer.cancel();
		}
		mSlideshowTimer = new Timer();
		mSlideshowTimer.schedule(new SlideshowTimerTask(), msec, msec);
	}

	public void stopSlideshow(){
		if (mSlideshowTimer != null) {
			mSlideshowTimer.cancel();
		}
	}


	public void hiddenActionBar(){
		ActionBar actionBar = mActivity.getSupportActionBar();
		// Hiding also makes the window full-screen, and showActionBar clears that flag so the
		// status bar returns with the toolbar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(actionBar!=null){
			actionBar.hide();
		}
	}

	public void showActionBar(){
		ActionBar actionBar = mActivity.getSupportActionBar();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		actionBar.show();
	}

	public void toggleActionBar(){
		ActionBar actionBar = mActivity.getSupportActionBar();
		if (actionBar.isShowing()) {
			hiddenActionBar();
		} else {
			showActionBar();
		}
	}

	public void goToNextPage(){
		if(mPager != null && mAdapter != null){
			int currentpage = mPager.getCurrentItem();
			// Wraps around: with 5 pages, page 4 goes to page 0.
			if(currentpage+1 == mAdapter.getCount()){
				mPager.setCurrentItem(0);
			}else{
				mPager.setCurrentItem(currentpage+1);
			}
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		// Each resume starts a new countdown, and onPause cancels it.
		mAutoHiddenTimer = new Timer();
		mAutoHiddenTimer.schedule(new HiddenActionBarTimerTask(), 5 * 1000);
	}

	@Override
	public void onPause(){
		super.onPause();

		mAutoHiddenTimer.cancel();
		// A slideshow stopped here does not restart by itself on resume.
		stopSlideshow();


	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		setActionBarMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private void setActionBarMenu(Menu menu) {
		menu.clear();
		mActivity.getMenuInflater().inflate(R.menu.actionbar_pictureviewer_normal, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The menu action does the same as the play button. Every item is reported as handled.
		if (item.getItemId() == R.id.action_slideshow) {
			startSlideshow();
			hiddenActionBar();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			ActionBar actionBar = mActivity.getSupportActionBar();
			if (actionBar != null) {
				// With the bar showing, Back leaves as usual. With it hidden, Back only brings it
				// back, restarts the countdown, stops the slideshow and consumes the key.
				if (actionBar.isShowing()) {
					return super.onKeyDown(keyCode, event);
				} else {
					showActionBar();
					mAutoHiddenTimer.cancel();
					mAutoHiddenTimer = new Timer();
					mAutoHiddenTimer.schedule(new HiddenActionBarTimerTask(), 5 * 1000);

					mSlideshowTimer.cancel();

					return true;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}

		default:
			return super.onKeyDown(keyCode, event);
		}
	}




	/**
	 * Runs on the Timer thread. The thread it starts only posts the hide to the main-thread
	 * handler.
	 */
	private class HiddenActionBarTimerTask extends TimerTask {
		@Override
		public void run() {
			HiddenActionBarThread hiddenActionBarThread = new HiddenActionBarThread();
			hiddenActionBarThread.start();
		}
	}

	private class HiddenActionBarThread extends Thread {
		@Override
		public void run() {
			mAutoHiddenHandler.post(new Runnable() {
				public void run() {
					hiddenActionBar();
				}
			});
		}
	}

	private class SlideshowTimerTask extends TimerTask {
		@Override
		public void run() {
			SlideshowThread slideshowThread = new SlideshowThread();
			slideshowThread.start();
		}
	}

	private class SlideshowThread extends Thread {
		@Override
		public void run() {
			mSlideshowHandler.post(new Runnable() {
				public void run() {
					ActionBar actionBar = mActivity.getSupportActionBar();
					// The bar is hidden, if shown, before each page move.
					if (actionBar.isShowing()) {
						hiddenActionBar();
					}
					goToNextPage();
				}
			});
		}
	}
}
