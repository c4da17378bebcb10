/*
 * Fills a navigation drawer list whose entries are either section headers or items with an icon.
 * Each row layout holds both a header part and a content part, and getView shows one and hides the
 * other according to isEnabled. That method reads the item's isSectionHeader flag.
 */
package net.i.akihiro.SimpleFileExplorer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.DrawerMenuBindData;

public class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuBindData> {
	private LayoutInflater inflater;
	private int layoutId;

	/**
	 * Cached views of one row, stored as its tag so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView header_textView_title;
		TextView content_textView_title;
		ImageView content_imageView;
		LinearLayout header_linearLayout;
		LinearLayout content_linearLayout;
	}

	public DrawerMenuAdapter(Context context, int textViewResourceId,
			List<DrawerMenuBindData> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = textViewResourceId;
	}

	/**
	 * Same as the list constructor but takes an array of entries.
	 */
	public DrawerMenuAdapter(Context context, int textViewResourceId,
			DrawerMenuBindData[] objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerMenuAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new DrawerMenuAdapter.ViewHolder();
			holder.header_linearLayout = (LinearLayout) convertView
					.findViewById(R.id.header_linearLayout);
			holder.content_linearLayout = (LinearLayout) convertView
					.findViewById(R.id.content_linearLayout);
			holder.header_textView_title = (TextView) convertView
					.findViewById(R.id.header_textview_title);
			holder.content_textView_title = (TextView) convertView
					.findViewById(R.id.content_textview_title);
			holder.content_imageView = (ImageView) convertView
					.findViewById(R.id.content_imageview);
			convertView.setTag(holder);
		} else
			holder = (DrawerMenuAdapter.ViewHolder) convertView.getTag();

		DrawerMenuBindData data = getItem(position);
		// Disabled positions are headers: only the header part and its title are shown, and no
		// icon is set.
		if (!this.isEnabled(position)) {
			holder.header_linearLayout.setVisibility(View.VISIBLE);
			holder.header_textView_title.setText(data.title);
			holder.content_linearLayout.setVisibility(View.GONE);
		} else {
			holder.header_linearLayout.setVisibility(View.GONE);
			holder.content_textView_title.setText(data.title);
			holder.content_linearLayout.setVisibility(View.VISIBLE);
			holder.content_imageView.setImageResource(data.iconId);
		}
		return convertView;
	}

	/**
	 * Headers report disabled, which makes a ListView treat them as neither clickable nor
	 * selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		DrawerMenuBindData data = getItem(position);
		if (data.isSectionHeader)
			return false;
		else
			return true;
	}
}
