/*
 * Shows the transfer-history layout under a title from a string resource, and rebuilds its own
 * action-bar menu each time the menu is prepared.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.VideoView;

import net.i.akihiro.SimpleFileExplorer.R;

public class TransferHistoryActivity extends ActionBarActivity {
	private VideoView mVideoView;

	private Context mContext = this;
	private ActionBarActivity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transferhistory);
		// Replaces the activity reference with the application context.
		mContext = getApplicationContext();


		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.setting_transferhistory));
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Every prepare sets standard navigation and rebuilds the menu.
		mActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		setActionBarMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	private void setActionBarMenu(Menu menu) {
		menu.clear();
		// Clearing first keeps repeated prepares from adding the items twice.
		mActivity.getMenuInflater().inflate(R.menu.actionbar_transferhistory_normal, menu);
	}
}
