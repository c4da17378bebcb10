/*
 * Runs a settings screen with two on/off rows and a slideshow-interval row, and keeps all values
 * in shared preferences through SharedPreferenceUtil. Each toggle row flips its checkbox and
 * stores the new value under its key. The checkbox starts from that same key with false as the
 * fallback. The interval row shows the stored number and opens a dialog of fixed choices. Picking
 * a choice saves it and refreshes the summary from storage, so the views only mirror what is
 * saved.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

/**
 * AppPreferenceActivity class
 */
public class AppPreferenceActivity extends ActionBarActivity {

	/**
	 * Holds the activity so the anonymous listeners and the dialog builder can reach it, since
	 * `this` inside them means the listener.
	 */
	Context mContext = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_apppreference);
		
		final LinearLayout welcomePage_layout = (LinearLayout) findViewById(R.id.menu_show_welcomepage);
		final CheckBox welcomePage_checkBox = (CheckBox) findViewById(R.id.menu_show_welcomepage_checkbox);
		welcomePage_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read before flipping, and the negation is both shown and stored, so
				// the box and the preference match; unchecked (false) becomes checked and stores
				// true.
				final boolean checked = welcomePage_checkBox.isChecked();
				welcomePage_checkBox.setChecked(!checked);
				SharedPreferenceUtil.putBoolean(mContext, SharedPreferenceUtil.key_showWelcomePage,!checked);
			}
		});
		// The saved state is applied once the click handler is wired; with nothing stored, false
		// is passed as the fallback.
		welcomePage_checkBox.setChecked(SharedPreferenceUtil.getBoolean(mContext, SharedPreferenceUtil.key_showWelcomePage, false));
		
		LinearLayout slideshow_interval_layout = (LinearLayout) findViewById(R.id.menu_slideshow_interval);
		TextView fSlideshow_interval_value = (TextView) findViewById(R.id.menu_slideshow_interval_summary);
		// The summary shows the stored interval as text; what it shows when nothing is stored is
		// up to getInt.
		fSlideshow_interval_value.setText(String.valueOf(SharedPreferenceUtil.getInt(mContext, SharedPreferenceUtil.key_slideshowInterval)) );
		// A final copy is needed because the anonymous listener below captures this local.
		final TextView fSlideshow_interval_summary = fSlideshow_interval_value;
		slideshow_interval_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog index maps straight into this array: which = 5 picks "8", and putInt
				// stores 8.
				final String[] fItems = {"1","2","3","4","5","8","10"};
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.dialog_title_slideshow_interval))
				.setItems(fItems, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferenceUtil.putInt(mContext, SharedPreferenceUtil.key_slideshowInterval, Integer.valueOf(fItems[which]));
						// The summary is re-read from storage rather than taken from fItems, so it
						// shows what was actually saved.
						fSlideshow_interval_summary.setText(String.valueOf(SharedPreferenceUtil.getInt(mContext, SharedPreferenceUtil.key_slideshowInterval)) );
					}
				})
				.show();
			}
		});
		
		final LinearLayout openin_layout = (LinearLayout) findViewById(R.id.menu_open_in);
		final CheckBox openin_checkBox = (CheckBox) findViewById(R.id.menu_open_in_checkbox);
		openin_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean checked = openin_checkBox.isChecked();
				openin_checkBox.setChecked(!checked);
				SharedPreferenceUtil.putBoolean(mContext, SharedPreferenceUtil.key_openIn,!checked);
			}
		});
		// This mirrors the welcome-page row, starting unchecked when no value is stored.
		openin_checkBox.setChecked(SharedPreferenceUtil.getBoolean(mContext, SharedPreferenceUtil.key_openIn, false));
	}
}
