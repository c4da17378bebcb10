/*
 * Reads every video row from the MediaStore on a background thread and passes the list to a
 * LocalVideoFragment. doInBackground builds one ContentBindData per row from title, size, path,
 * MIME type and duration, and checks isCancelled between rows. onPostExecute hands the list and
 * result to the fragment and then clears the progress flag that isInProcess reports. When the
 * query gives no cursor, the result is false and the list is empty.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Fragment.LocalVideoFragment;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;

public class GetLocalVideoDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Activity mActivity;
	private Context mContext;
	private LocalVideoFragment mFragment;
	private boolean isInProgress = false;
	List<ContentBindData> mDatas;

	public GetLocalVideoDataAsyncTask(Activity activity) {
		mActivity = activity;
	}
	public GetLocalVideoDataAsyncTask(Activity activity, LocalVideoFragment fragment) {
		mActivity = activity;
		mContext = activity;
		mFragment = fragment;
	}
	
	public synchronized  boolean isInProcess() {
		return isInProgress;
	}
	
	@Override
	protected void onPreExecute() {
		isInProgress = true;
	}
	
	@Override
	protected Boolean doInBackground(Void ... params) {
		mDatas = new ArrayList<ContentBindData>();
		ContentResolver content = mActivity.getContentResolver();
		
		// The projection has no _ID, so these entries never get a media id, unlike the picture and
		// music entries.
		Cursor cursor = content.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Video.Media.MIME_TYPE,
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DURATION
				}, null, null, null);
		
		if(cursor != null) {
			// i tracks the index of the entry just added, which works because the list starts
			// empty and each row adds exactly one entry.
			int i = 0;
			mDatas.clear();
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()) {
				// Closes the cursor before leaving early. After a cancel, AsyncTask calls
				// onCancelled rather than onPostExecute, so the partial list is never delivered.
				if(isCancelled()) {
					cursor.close();
					return false;
				}
				
				mDatas.add(new ContentBindData(
											false,
											0,
											cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)),
											false
											)
				);

				// SIZE is fetched as text and parsed; a null value throws NumberFormatException
				// and ends the task without closing the cursor.
				mDatas.get(i).datasize = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))); 
				mDatas.get(i).path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				mDatas.get(i).datatype = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)); 
				// A video the scanner could not read has no DURATION and keeps the unknown -1.
				if(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))!=null)
					mDatas.get(i).duration = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
				i++;
			}
			cursor.close();
		} else {
			// false is delivered together with the empty list, not with a null one.
			return false;
		}
		return true;
	}
	
	@Override
	protected void onCancelled() {
		isInProgress = false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {	
		mFragment.gotDatas(result, mDatas);
		isInProgress = false;
		super.onPostExecute(result);
	}
}
