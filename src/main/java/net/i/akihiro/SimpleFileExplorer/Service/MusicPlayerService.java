package net.i.akihiro.SimpleFileExplorer.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

import net.i.akihiro.SimpleFileExplorer.Activity.MusicPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.widget.MusicPlayerServiceListener;

/**
 * Bound service that plays one entry of mUrisArray at a time and keeps a notification posted for
 * it. It is started with the extras "urisArray", "notificationId" and "playIndex".
 */
public class MusicPlayerService extends Service
{
	private final IBinder mBinder = new LocalBinder();
	public class LocalBinder extends Binder {
    	public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }		
		
	}
	
	private MediaPlayer mMediaPlayer;
	/**
	 * Static, so all instances share it. onStart overwrites it, and media_stop cancels whichever
	 * id is current.
	 */
	private static int mNotificationId = 1;

	private int mPlayIndex = 0;
	String[] mUrisArray;
	private int mRepeatType = REPEAT_NONE;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

	MusicPlayerServiceListener mListener;
	String mTickerText;

	public void setOnStatusUpdateListener(MusicPlayerServiceListener listener){
		mListener = listener;
	}
	
	public void removeOnStatusUpdateListener(){
		mListener = null;
	}

	
	@Override
	public IBinder onBind(Intent intent) {
        return mBinder;
 	}

	
	@Override
	public void onCreate() {
	}

	/* 
	 * Deprecated callback.
	 */
	@Override
	public void onStart(Intent intent, int startID)
	{
		// A sticky restart after the service was killed brings no intent and so no list to play.
		if(intent == null){
			stopSelf();
			return;
		}
		// A start while playing, such as from the notification, replaces the track, as
		// media_playAt does.
		if(mMediaPlayer != null){
			media_stop();
		}
		mUrisArray = intent.getStringArrayExtra("urisArray");
		mTickerText = getString(R.string.musicplayer_tickertext);
		// The defaults are notification id 1 and index 0 when the extras are absent.
		mNotificationId = intent.getIntExtra("notificationId",1);
		mPlayIndex = intent.getIntExtra("playIndex",0);

		media_play();
	}

	@Override
	public void onDestroy()
	{
		media_stop();
	}


	
    public void media_play(){
    	File media;
    	// mPlayIndex must be a valid index into mUrisArray, or the array access throws.
    	media = new File(mUrisArray[mPlayIndex]);
		
    	String title   = getString(R.string.musicplayer_notification_title, media.getName());
    	String message = getString(R.string.musicplayer_notification_message);

		try{
			mMediaPlayer = MediaPlayer.create(this, Uri.parse(mUrisArray[mPlayIndex]));
			// create gives null for a file it cannot play: then no notification is posted and the
			// service stops, as after the last track.
			if(mMediaPlayer == null){
				stopSelf();
				return;
			}

			mMediaPlayer.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							// With REPEAT_NONE the next entry plays, and after the last one the
							// service stops itself. REPEAT_ONE plays the entry again, REPEAT_ALL
							// goes on to the next and from the last back to the first.
							if(mPlayIndex+1 < mUrisArray.length && mRepeatType==REPEAT_NONE){
								mPlayIndex++;
								media_playAt(mPlayIndex);
							}
							else if(mRepeatType==REPEAT_ONE){
								media_playAt(mPlayIndex);
							}
							else if(mRepeatType==REPEAT_ALL){
								media_playAt((mPlayIndex+1) % mUrisArray.length);
							}
							else{
								stopSelf();
							}
						}
					}		
			);
			// An exception from prepare is swallowed, so the notification below is still posted.
			mMediaPlayer.prepare();
		}catch(Exception e){;
		}
		
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_launcher, mTickerText, System.currentTimeMillis());
		Intent myIntent = new Intent(this, MusicPlayerActivity.class);
		myIntent.putExtra("urisArray", mUrisArray);
		myIntent.putExtra("playIndex", mPlayIndex);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so tapping it
        // opens the activity at the current index.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(getApplicationContext(), title, message, contentIntent);

        // Using the same id each time means a new track replaces the previous notification rather
        // than adding one.
        mNotificationManager.notify(mNotificationId, notification);
		
		try{
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
		}catch(Exception e){;
		}
		if(mListener != null){
			mListener.onStatusUpdate();
		}
		
		return;
    }
       
    public void media_playNext() {
	}
    public void media_playPrev() {
		mMediaPlayer.start();
	}
   
    /**
     * The old player is stopped and released before media_play creates the next one, so only one
     * player is live at a time.
     */
    public void media_playAt(int pos) {
		media_stop();
		mPlayIndex = pos;
		media_play();
	}

	public void media_pause() {
		mMediaPlayer.pause();
	}
	public void media_stop() {
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(mNotificationId);

		// The released player is dropped, so a stop with no player, or a second stop, such as
		// onDestroy after media_stop, does nothing.
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void media_seekTo(int msec){
		// A stopped service that is still bound has no player to seek.
		if(mMediaPlayer != null){
			mMediaPlayer.seekTo(msec);
		}
	}
	
	public int media_getCurrentPosition(){
		return mMediaPlayer.getCurrentPosition();
	}

	public String media_getTitle(){
		File media = new File(mUrisArray[mPlayIndex]);
		
		return media.getName();
	}
	
	public int media_getCurrentIndexOfArray() {
		return mPlayIndex;
	}

	public int media_getDuration() {
		return mMediaPlayer.getDuration();
	}
	/**
	 * Expects REPEAT_NONE, REPEAT_ONE or REPEAT_ALL.
	 */
	public void media_setRepeatType(int status){
		mRepeatType= status;
	}
	

	
	
}
