/*
 * Binds playlist entries to rows of a layout chosen by the caller. Each new row's title view is
 * found once and kept in a holder in the row's tag, so recycled rows skip the lookup. Every bind
 * sets the title, the typeface and the background, so a recycled row never keeps the playing
 * highlight of the position it showed before.
 */
package net.i.akihiro.SimpleFileExplorer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.PlayerPlaylistBindData;

/**
 * Music player playlist: one row per track with its title; the playing row is marked.
 */
public class PlayerPlaylistAdapter extends ArrayAdapter<PlayerPlaylistBindData> {
	private LayoutInflater inflater;
	private int layoutId;

	static class ViewHolder {
		TextView textView_title;
	}

	/**
	 * textViewResourceId is the whole row layout that getView inflates, not a TextView id. The
	 * superclass gets 0 because the overridden getView does all inflation.
	 */
	public PlayerPlaylistAdapter(Context context, int textViewResourceId,
			List<PlayerPlaylistBindData> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayerPlaylistAdapter.ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the layout's own layout params,
			// while the ListView still adds the row itself.
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new PlayerPlaylistAdapter.ViewHolder();
			holder.textView_title = (TextView) convertView
					.findViewById(R.id.textview_title);
			convertView.setTag(holder);
		} else
			holder = (PlayerPlaylistAdapter.ViewHolder) convertView.getTag();

		PlayerPlaylistBindData data = getItem(position);
		holder.textView_title.setText(data.title);
		// The playing row is bold on the highlight colour; the others are plain.
		if (data.isPlaying) {
			holder.textView_title.setTypeface(null, Typeface.BOLD);
			convertView.setBackgroundResource(R.color.playlist_playing);
		} else {
			// Both branches reset typeface and background, because a recycled row may still carry
			// the playing style.
			holder.textView_title.setTypeface(null, Typeface.NORMAL);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
