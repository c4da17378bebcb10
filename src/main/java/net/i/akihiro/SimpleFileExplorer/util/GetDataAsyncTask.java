/*
 * Waits about two seconds on a background thread and returns no data, then on the UI thread tells
 * the pull-to-refresh list view that its refresh has finished.
 */
package net.i.akihiro.SimpleFileExplorer.util;

import android.app.Activity;
import android.os.AsyncTask;

import net.i.akihiro.SimpleFileExplorer.widget.SaferPullToRefreshListView;

/**
 * AsyncTask that does nothing but wait for a few seconds.
 * 
 */
public class GetDataAsyncTask extends AsyncTask<Void, Void, String[]> {

	private Activity mActivity;
	private SaferPullToRefreshListView mListView;

	public GetDataAsyncTask(Activity activity) {
		mActivity = activity;
	}

	public GetDataAsyncTask(Activity activity,  SaferPullToRefreshListView listView) {
		mActivity = activity;
		mListView = listView;
	}
	
	@Override
	protected String[] doInBackground(Void... params) {
		// Simulates a background job.
		try {
			// An interrupt only ends the wait early; the task still returns null and onPostExecute
			// still runs.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		mListView.onRefreshComplete();

		super.onPostExecute(result);
	}
}
