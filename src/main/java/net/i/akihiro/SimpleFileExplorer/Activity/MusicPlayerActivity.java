/*
 * Plays a list of audio files through MusicPlayerService and mirrors its state in a playlist, a
 * seek bar and time labels. The list comes from a string-array extra, or else from the intent's
 * data URI as a single entry. Each entry becomes one row in mDatas, and the same array and start
 * index are passed to the service. The play/pause button, a row tap or Back starts or stops the
 * service, and mIsPlaying records which state it is in. Once the service is bound, its status
 * listener moves the row highlight and the title, and a one-second timer copies its duration and
 * position to the seek bar.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.i.akihiro.SimpleFileExplorer.Adapter.PlayerPlaylistAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.Service.MusicPlayerService;
import net.i.akihiro.SimpleFileExplorer.data.PlayerPlaylistBindData;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;
import net.i.akihiro.SimpleFileExplorer.widget.MusicPlayerServiceListener;

public class MusicPlayerActivity extends ActionBarActivity {
	/**
	 * Both keys are read from the launch intent and sent on under the same names in the service
	 * intent.
	 */
	public final static String ARG_URIS_ARRAY = "urisArray";
	public final static String ARG_PLAY_INDEX = "playIndex";

	public final static String ARG_NOTIFICATION_ID = "notificationId";
	public final static String ARG_NOTIFICATION_TITLE = "notificationTitle";
	public final static String ARG_NOTIFICATION_MESSAGE = "notificationMessage";
	public final static String ARG_TICKER_TEXT = "tickerText";

	private VideoView mVideoView;

	private ListView mListview;

	/**
	 * Starts as the activity, but onCreate swaps it for the application context, and the adapter
	 * receives that one.
	 */
	private Context mContext = this;
	private ActionBarActivity mActivity = this;

	String[] mUrisArray;
	/**
	 * True from startMusicPlayerService until a stop. It decides what the button and a row tap do,
	 * whether seek drags reach the service, and whether onDestroy unbinds.
	 */
	Boolean mIsPlaying = false;
	private int mPlayIndex = 0;

	private ImageButton mPlayPausebutton;
	private TextView mTotalTimeTextView;
	private TextView mNowTimeTextView;
	private SeekBar mSeekBar;

	/**
	 * One entry per URI, in the same order, so a row position, an array index and the service's
	 * index all mean the same track.
	 */
	List<PlayerPlaylistBindData> mDatas = new ArrayList<PlayerPlaylistBindData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicplayer);
		mContext = getApplicationContext();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mUrisArray = getIntent().getStringArrayExtra(ARG_URIS_ARRAY);
		// Without the array extra, the intent's data URI becomes a one-entry playlist in its
		// string form.
		if(mUrisArray == null){
			//1件の場合は uri で処理
			Uri pathUri = getIntent().getData();
			if(pathUri != null){
				String filepath = pathUri.toString();

				File file = new File(filepath);
				if(file!=null){
					mUrisArray = new String[1];
					mUrisArray[0] = pathUri.toString();
				}
			}
		}
		// Defaults to 0. It indexes mDatas when the title is set below, so it must be within the
		// list.
		mPlayIndex = getIntent().getIntExtra(ARG_PLAY_INDEX, 0);
		mPlayPausebutton = (ImageButton)findViewById(R.id.ImageView_PlayPause);


		mDatas.clear();
		for (int i = 0; i < mUrisArray.length; i++) {

			// File is used only to take the last path segment as the row title, e.g.
			// "/sdcard/Music/a.mp3" gives "a.mp3".
			File file = new File(mUrisArray[i]);
			mDatas.add(new PlayerPlaylistBindData(file.getName(), mUrisArray[i], false));
		}

		mListview = (ListView) findViewById(R.id.playlist);
		mListview.setAdapter(new PlayerPlaylistAdapter(mContext, R.layout.item_player_playlist, mDatas));

		mListview.setOnItemClickListener(new itemClickListener());



		mPlayPausebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsPlaying == false) {
					startMusicPlayerService();
				} else {
					stopMusicPlayerService();
				}
			}
		});

		mSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The timer's setProgress also fires this callback, with fromUser false, so only
				// drags are forwarded. Progress is in milliseconds because the max is set to the
				// duration.
				if (fromUser && mIsPlaying) {
					if(mMusicPlayerService != null){
						mMusicPlayerService.media_seekTo(seekBar.getProgress());
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mTotalTimeTextView = (TextView) findViewById(R.id.txt_totaltime);
		mNowTimeTextView = (TextView) findViewById(R.id.txt_nowtime);

		// Playback begins as soon as the screen opens, at the index from the intent.
		startMusicPlayerService();

		// The first title comes from the list. Later titles come from the service through the
		// status listener.
		getSupportActionBar().setTitle(mDatas.get(mPlayIndex).title);
	}


	private MusicPlayerService mMusicPlayerService;
	private ServiceConnection mMusicPlayerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// まず、サービス(サービスに対応するクラス)のインスタンスを取得
			MusicPlayerService.LocalBinder binder = (MusicPlayerService.LocalBinder) service;
			mMusicPlayerService = binder.getService();
			mMusicPlayerService.setOnStatusUpdateListener(new MusicPlayerServiceListener() {
				@Override
				public void onStatusUpdate() {
					// The highlight is rebuilt from the index the service reports, so track
					// changes made inside the service show here too.
					mPlayIndex = mMusicPlayerService.media_getCurrentIndexOfArray();
					for (int i = 0; i < mDatas.size(); i++) {
						if (i == mPlayIndex) {
							mDatas.get(i).isPlaying = true;
						} else {
							mDatas.get(i).isPlaying = false;
						}
					}
					((BaseAdapter) mListview.getAdapter()).notifyDataSetChanged();

					getSupportActionBar().setTitle(mMusicPlayerService.media_getTitle());
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * bindService delivers the service instance later, in onServiceConnected. Until then
	 * mMusicPlayerService may be null, which is why the seek, timer and row tap code check it.
	 */
	public void startMusicPlayerService() {
		// The intent carries the whole list and the start index. startService keeps the service
		// running apart from any binding, and bindService delivers the object used for seeks and
		// jumps.
		Intent intent = new Intent(this, MusicPlayerService.class);
		intent.putExtra(ARG_URIS_ARRAY, mUrisArray);
		intent.putExtra(ARG_PLAY_INDEX, mPlayIndex);
		startService(intent);
		bindService(intent, mMusicPlayerServiceConnection, Context.BIND_AUTO_CREATE);
		mIsPlaying = true;

		mPlayPausebutton.setImageResource(R.drawable.media_control_pause);

		// The highlight is set at once here, before the service has connected and reported.
		for (int i = 0; i < mDatas.size(); i++) {
			if (i == mPlayIndex) {
				mDatas.get(i).isPlaying = true;
			} else {
				mDatas.get(i).isPlaying = false;
			}
		}
		((BaseAdapter) mListview.getAdapter()).notifyDataSetChanged();

		startSeekTimer();
	}




	/**
	 * Null means no timer is running. startSeekTimer builds one only when this is null, so
	 * repeated starts never stack timers.
	 */
	Timer mSeekTimer = null;
	Handler mSeekTimerHandler = new Handler();

	public void startSeekTimer() {
		if (mSeekTimer == null) {
			// The TimerTask runs on the timer's own thread, so it posts to mSeekTimerHandler, made
			// on the main thread, where views may be touched. The first tick comes after 1000 ms,
			// then one every 1000 ms.
			mSeekTimer = new Timer(true);
			mSeekTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mSeekTimerHandler.post(new Runnable() {
						public void run() {
							if(mMusicPlayerService!=null){
								try{
									int totaltime = mMusicPlayerService.media_getDuration();
									int nowtime = mMusicPlayerService.media_getCurrentPosition();

									// The max is set before the progress so a new position is not
									// clipped by an old max. After a stop the max is 0, and 5000
									// set first would clamp to 0.
									mSeekBar.setMax(totaltime);
									mSeekBar.setProgress(nowtime);

									mTotalTimeTextView.setText(BasicFunction.msecToStringTime(totaltime));
									mNowTimeTextView.setText(BasicFunction.msecToStringTime(nowtime));

								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					});
				}
			}, 1000, 1000);
		}
	}

	public void stopSeekTimer() {
		if (mSeekTimer != null) {
			mSeekTimer.cancel();
			mSeekTimer = null;
			// A max of 0 empties the bar until a new timer's first tick.
			mSeekBar.setMax(0);
		}
	}

	public void stopMusicPlayerService() {
		Intent intent = new Intent(this, MusicPlayerService.class);

		unbindService(mMusicPlayerServiceConnection);
		stopService(intent);
		mIsPlaying = false;
		// The stopped instance is let go; a new start binds the new one.
		mMusicPlayerService = null;

		mPlayPausebutton.setImageResource(R.drawable.media_control_play);

		// When stopped, no row is marked as playing.
		for (int i = 0; i < mDatas.size(); i++) {
			mDatas.get(i).isPlaying = false;
		}
		((BaseAdapter) mListview.getAdapter()).notifyDataSetChanged();

		stopSeekTimer();
	}

	class itemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// When stopped, a tap chooses the start track and starts the service again. When
			// playing, it asks the bound service to jump. If the service has not connected yet,
			// the tap does nothing.
			if (mIsPlaying == false) {
				mPlayIndex = pos;
				startMusicPlayerService();
			} else if (mMusicPlayerService != null) {
				mMusicPlayerService.media_playAt(pos);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		setActionBarMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back ends playback, unlike onDestroy, which keeps the service running. The unbind is
			// wrapped because the activity may not be bound, for instance after the button stopped
			// it. Clearing mIsPlaying keeps onDestroy from unbinding a second time.
			Intent intent = new Intent(this, MusicPlayerService.class);
			try{
			unbindService(mMusicPlayerServiceConnection);
			}catch(Exception e){
				e.printStackTrace();
			}
			stopService(intent);
			mIsPlaying = false;
			stopSeekTimer();
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * A recreated activity, such as after rotation, binds anew, so this one lets go of its binding
	 * and its timer; the started service plays on.
	 */
	@Override
	protected void onDestroy() {
		// Only a playing activity holds a binding. After a stop or Back, mIsPlaying is false and
		// unbinding is skipped.
		if (mIsPlaying) {
			unbindService(mMusicPlayerServiceConnection);
		}
		stopSeekTimer();
		super.onDestroy();
	}

	private void setActionBarMenu(Menu menu) {
		// Clearing before inflating keeps repeated prepares from duplicating items.
		menu.clear();
		mActivity.getMenuInflater().inflate(R.menu.actionbar_musicplayer_normal, menu);
	}
}
