/*
 * Reads every image row from the MediaStore on a background thread and passes the list to a
 * LocalPictureFragment. onPreExecute sets a progress flag, and doInBackground fills mDatas with
 * each row's title, size, path, MIME type and id. onPostExecute then hands the list and the result
 * to the fragment before clearing the flag. When the query gives no cursor, the result is false
 * and the list is empty.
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

import net.i.akihiro.SimpleFileExplorer.Fragment.LocalPictureFragment;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;

public class GetLocalPictureDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Activity mActivity;
	private Context mContext;
	private LocalPictureFragment mFragment;
	private boolean isInProgress = false;
	
	List<ContentBindData> mDatas;
	
	public GetLocalPictureDataAsyncTask(Activity activity) {
		mActivity = activity;
	}
	public GetLocalPictureDataAsyncTask(Activity activity, LocalPictureFragment fragment) {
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
	
		{
		
			ContentResolver content = mActivity.getContentResolver();
			Cursor cursor = content.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] {
							MediaStore.Images.Media.MIME_TYPE,
							MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.SIZE,
							MediaStore.Images.Media.TITLE,
							MediaStore.Images.Media._ID
					}, null, null, null);
			
			if(cursor != null) {
				mDatas.clear();
				cursor.moveToPosition(-1);
				
				while(cursor.moveToNext()) {
					// Uses the no-argument constructor and sets title directly, where the music
					// and video loaders pass the title to the four-argument constructor.
					ContentBindData data = new ContentBindData();
					
					data.title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
					// SIZE is parsed as a long. A null size throws NumberFormatException.
					data.datasize = Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
					data.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					data.datatype = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
					data._id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					
					mDatas.add(data);
				}
				cursor.close();
			} else {
				// false reaches the fragment together with the empty list created above, not with
				// a null list.
				return false;
			}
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
		// Cleared only after gotDatas returns, so the fragment still sees the task as in progress
		// during the callback.
		isInProgress = false;
		super.onPostExecute(result);
	}
}
