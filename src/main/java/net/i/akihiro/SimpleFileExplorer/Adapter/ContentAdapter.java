/*
 * Binds media and folder items to list rows, keeping a full copy of the items and a filtered
 * subset of them, and indexes that subset by the first letter of each title for fast scrolling.
 * Rows are filled in getView. For each row it starts an ImageSetterAsyncTask, which loads
 * thumbnails off the UI thread and caches them in the item. The task shows them only if the row's
 * holder has not been rebound in the meantime. filterByKind selects items by media type and the
 * text filter selects them by title prefix; both rebuild the adapter's contents from the full copy
 * and refresh the list. createSectionIndexWithSort fills sections and the position map that
 * getPositionForSection and updateSectionIndexView read.
 */
package net.i.akihiro.SimpleFileExplorer.Adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;

public class ContentAdapter extends ArrayAdapter<ContentBindData> implements
SectionIndexer {
	public static final int FILTER_NONE = 0;
	public static final int FILTER_PICTURE = 1;
	public static final int FILTER_MOVIE = 2;
	public static final int FILTER_MUSIC = 3;
	private int layoutId;
	static final int SORT_KIND_TITLE = 0;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Distinct title initials in sorted order, built by createSectionIndexWithSort and handed out
	 * by getSections.
	 */
	private String[] sections;
	/**
	 * Item count at the last index build; updateSectionIndexView divides by it to place each
	 * label.
	 */
	private int datasize;

	/**
	 * Maps each title initial to a list position; each index build adds or overwrites entries and
	 * never removes any.
	 */
	private HashMap<String, Integer> indexer = new HashMap<>();
	/**
	 * Read by getView on every bind to show or hide the row checkbox.
	 */
	Boolean mIsMultiChoiceMode = false;

	/**
	 * Created on first use by an image task, inside that task's block synchronized on the context.
	 */
	ContentResolver mResolver = null;

	/**
	 * The complete item set that both filterByKind and the text filter select from.
	 */
	List<ContentBindData> mOriginalDatas = new ArrayList<>();

	/**
	 * The items shown after the last filter, which is the list the section index is built from.
	 */
	List<ContentBindData> mFilterdDatas = new ArrayList<>();

	/**
	 * Views looked up once per inflated row and kept as its tag; id counts rebinds so an image
	 * task can tell when its row now shows another item.
	 */
	static class ViewHolder {
		TextView textView_title;
		ImageView imageView;
		List<ImageView> imageView_thumbnails = new ArrayList<>();
		LinearLayout linearLayout_thumbnail_1_4;
		LinearLayout linearLayout_thumbnail_1_2;
		LinearLayout linearLayout_thumbnail_3_4;
		LinearLayout linearLayout_thumbnail_5_6;
		LinearLayout linearLayout_thumbnail_5_8;
		LinearLayout linearLayout_thumbnail_7_8;
		CheckBox checkbox;
		TextView textView_lastdate;
		TextView textView_size;
		TextView textView_duration;
		TextView textView_artist;
		TextView textView_album;
		TextView textView_itemnum;
		long id;
	}

	/**
	 * Copies each item into both lists, so filtering works from lists the adapter owns, then
	 * builds the section index for title order.
	 */
	public ContentAdapter(Context context, int textViewResourceId,
			List<ContentBindData> objects) {
		super(context, 0, objects);
		mContext = context;
		for (ContentBindData object : objects) {
			mOriginalDatas.add(object);
			mFilterdDatas.add(object);
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = textViewResourceId;
		createSectionIndexWithSort(SORT_KIND_TITLE);
	}

	/**
	 * Like the other constructor, copies the items, so the adapter's clear() in a filter never
	 * empties mOriginalDatas; the section index follows the given sort kind.
	 */
	public ContentAdapter(Context context, int textViewResourceId,
			List<ContentBindData> objects, int sortkind) {
		super(context, 0, objects);
		mContext = context;
		mOriginalDatas = new ArrayList<>(objects);
		mFilterdDatas = new ArrayList<>(objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = textViewResourceId;
		createSectionIndexWithSort(sortkind);
	}

	/**
	 * Walks the filtered list and records the position where each run of equal initials starts.
	 * For example, titles "Apple", "avocado", "Banana" give A at 0 and B at 2, because "a" equals
	 * "A" ignoring case. The sorted keys become sections.
	 */
	public void createSectionIndexWithSort(int sort_kind) {
		String pre_initial = "";
		String initial;

		for (int i = 0; i < mFilterdDatas.size(); i++) {
			ContentBindData type_data = mFilterdDatas.get(i);
			// Items or titles that are null are skipped, so they never start a section.
			if (mFilterdDatas.get(i) != null && type_data.title != null) {
				initial = type_data.title.substring(0, 1);
				if (!initial.equalsIgnoreCase(pre_initial)) {
					indexer.put(initial, i);
					pre_initial = initial;
				}
			}
		}

		ArrayList<String> sectionList = new ArrayList<String>(
				indexer.keySet());
		// Keys come from a HashMap in no set order, so they are sorted to give labels in
		// alphabetical order.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		datasize = mFilterdDatas.size();
	}

	public void setIsMultiChoiceMode(boolean multiChoiceMode) {
		mIsMultiChoiceMode = multiChoiceMode;
	}

	/**
	 * Places one label per section at a height proportional to where its items start. For example,
	 * with a list 1000 px tall, 10 items and B at position 2, the B label sits 200 px down.
	 */
	public void updateSectionIndexView(Context mcontext,
			FrameLayout sectionindexLayout, float listview_height) {
		// Old labels are removed first, so repeated calls do not stack duplicates.
		sectionindexLayout.removeAllViews();
		float padding_height;
		for (int i = 0; i < sections.length; i++) {
			padding_height = listview_height
					* (((float) (indexer.get(sections[i])) / (float) datasize));

			TextView tx = new TextView(mcontext);
			tx.setText(sections[i]);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			param.topMargin = (int) padding_height;
			param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			sectionindexLayout.addView(tx, param);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.textView_title = (TextView) convertView
					.findViewById(R.id.textview_title);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.textView_size = (TextView) convertView
					.findViewById(R.id.textview_size);
			holder.textView_lastdate = (TextView) convertView
					.findViewById(R.id.textview_lastdate);
			holder.textView_duration = (TextView) convertView
					.findViewById(R.id.textview_duration);
			holder.textView_itemnum = (TextView) convertView
					.findViewById(R.id.textview_itemnum);
			holder.textView_album = (TextView) convertView
					.findViewById(R.id.textview_album);
			holder.linearLayout_thumbnail_1_4 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_thubmnail_1_4);
			holder.linearLayout_thumbnail_5_8 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_thubmnail_5_8);
			holder.linearLayout_thumbnail_1_2 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_thubmnail_1_2);
			holder.linearLayout_thumbnail_3_4 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_thubmnail_3_4);
			holder.linearLayout_thumbnail_5_6 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_thubmnail_5_6);
			holder.linearLayout_thumbnail_7_8 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_thubmnail_7_8);
			ImageView thumbnail_imageview = (ImageView) convertView
					.findViewById(R.id.imageview_thubmnail_1);
			// Up to eight thumbnail views are looked up; those the layout lacks come back null and
			// are left out, so the list size equals the number present.
			for (int i = 0; i < 8; i++) {
				if (i == 0)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_1);
				else if (i == 1)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_2);
				else if (i == 2)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_3);
				else if (i == 3)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_4);
				else if (i == 4)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_5);
				else if (i == 5)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_6);
				else if (i == 6)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_7);
				else if (i == 7)
					thumbnail_imageview = (ImageView) convertView
							.findViewById(R.id.imageview_thubmnail_8);
				if (thumbnail_imageview != null)
					holder.imageView_thumbnails.add(thumbnail_imageview);
			}
			// A fresh holder starts at 0; the image task records this value at creation.
			holder.id = 0;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Bumping the count on each rebind makes a still-running task from the previous bind
			// see a different id and drop its result.
			holder.id = (holder.id + 1);
		}
		ContentBindData data;
		// If the position has no item, the view is returned without being rebound.
		try {
			data = getItem(position);
		} catch (Exception e) {
			return convertView;
		}

		if (holder.textView_title != null)
			holder.textView_title.setText(data.title);
		if (holder.textView_size != null) {
			// A negative size means the item has none, so the field is hidden rather than shown.
			if (data.datasize < 0)
				holder.textView_size.setVisibility(View.GONE);
			else {
				holder.textView_size.setVisibility(View.VISIBLE);
				holder.textView_size.setText((BasicFunction
						.byteToString(data.datasize)));
			}
		}
		if (holder.textView_lastdate != null) {
			if (data.lastModifiedDate != null)
				holder.textView_lastdate.setText(BasicFunction.dateToString(
						mContext, data.lastModifiedDate));
		}
		if (holder.textView_duration != null) {
			holder.textView_duration.setText(BasicFunction.secondToString(
					mContext, data.duration));
		}
		if (holder.textView_artist != null)
			holder.textView_artist.setText(data.artist);
		if (holder.textView_album != null)
			holder.textView_album.setText(data.album);

		// An image task runs only if the row has an icon view or at least one thumbnail view.
		if (holder.imageView != null || holder.imageView_thumbnails.size() > 0) {
			try {
				ImageSetterAsyncTask task = new ImageSetterAsyncTask(mContext,
						data, holder);
				// From API 11 onward plain execute() runs tasks one after another, so the thread
				// pool is named to let rows load side by side.
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else
					task.execute("");

			} catch (Exception e) {

			}
		}

		if (holder.checkbox != null) {
			holder.checkbox.setChecked(data.checked);
			// The checkbox state is always set; multi-choice mode decides only whether it is
			// visible.
			if (mIsMultiChoiceMode)
				holder.checkbox.setVisibility(View.VISIBLE);
			else
				holder.checkbox.setVisibility(View.GONE);
		}

		if (holder.textView_itemnum != null) {
			// A negative count is shown as "(-)" instead of a formatted number.
			if (data.itemNum >= 0) {
				String numstr = String.format(
						mContext.getString(R.string.itemnum_format),
						data.itemNum);
				holder.textView_itemnum.setText(numstr);
			} else
				holder.textView_itemnum.setText("(-)");
		}
		return convertView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void filterByKind(int filterKind) {
		List<ContentBindData> filtererdDatas = new ArrayList<>();
		switch (filterKind) {
		case FILTER_PICTURE:
			for (ContentBindData data : mOriginalDatas) {
				if (data.datatype.contains("image"))
					filtererdDatas.add(data);
			}
			break;
		case FILTER_MOVIE:
			for (ContentBindData data : mOriginalDatas) {
				if (data.datatype.contains("video"))
					filtererdDatas.add(data);
			}
			break;
		case FILTER_MUSIC:
			for (ContentBindData data : mOriginalDatas) {
				if (data.datatype.contains("audio"))
					filtererdDatas.add(data);
			}
			break;
		case FILTER_NONE:
		default:
			// No copy is made here; the filtered list becomes the same object as the full list.
			filtererdDatas = mOriginalDatas;
			break;
		}
		mFilterdDatas = filtererdDatas;
		// The old rows are cleared before the new ones are added, so the result holds only the
		// filtered items.
		clear();
		if (Build.VERSION.SDK_INT >= 11) {
			addAll(mFilterdDatas);
		} else {
			for (ContentBindData data : mFilterdDatas)
				add(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// An index past the end falls back to the first section.
		if (!(sections.length > sectionIndex))
			sectionIndex = 0;
		return indexer.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;// nouse method
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * Text filter on titles. performFiltering runs on a worker thread and publishResults on the UI
	 * thread, which is where the adapter contents are changed.
	 */
	private class ContentBindDataFilter extends Filter {
		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {
			mFilterdDatas = (List<ContentBindData>) results.values;
			clear();
			if (Build.VERSION.SDK_INT >= 11) {
				addAll(mFilterdDatas);
			} else {
				for (ContentBindData data : mFilterdDatas)
					add(data);
			}
			notifyDataSetChanged();
		}

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			Filter.FilterResults Results = new Filter.FilterResults();
			List<ContentBindData> FilteredArrList = new ArrayList<>();
			if (constraint == null || constraint.length() == 0) {
				// An empty or null constraint returns the full list unfiltered.
				Results.count = mOriginalDatas.size();
				Results.values = mOriginalDatas;
			} else {
				// The prefix match ignores case by lowercasing both sides with the default locale.
				// An item with no title, which the section index skips too, matches no text.
				constraint = constraint.toString().toLowerCase();
				for (int i = 0; i < mOriginalDatas.size(); i++) {
					ContentBindData data = mOriginalDatas.get(i);
					if (data.title != null && data.title.toLowerCase().startsWith(
							constraint.toString())) {
						FilteredArrList.add(data);
					}
				}
				Results.count = FilteredArrList.size();
				Results.values = FilteredArrList;
			}
			return Results;
		}
	}

	@Override
	public Filter getFilter() {
		// Each call returns a new filter object.
		return new ContentBindDataFilter();
	}

	/**
	 * Loads an item's thumbnails in the background and puts them into the row's views. The
	 * holder's id at creation is compared on completion, so a rebound row is left alone.
	 */
	class ImageSetterAsyncTask extends AsyncTask<String, Void, Boolean> {
		private long taskId;
		private Context context;
		private ContentBindData data;
		private ViewHolder holder;

		public ImageSetterAsyncTask(Context context, ContentBindData data,
				ViewHolder holder) {
			this.context = context;
			this.data = data;
			this.holder = holder;
			// Snapshot of the holder's rebind count, checked again in onPostExecute.
			taskId = holder.id;
		}

		@Override
		protected void onPreExecute() {
			if (holder.imageView != null)
				holder.imageView.setImageResource(data.iconId);
			// A recycled row may still show another item's thumbnails; only this item's come back.
			for (ImageView thumbnail : holder.imageView_thumbnails)
				thumbnail.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Tasks for the same context run this block one at a time, which also keeps the lazy
			// resolver setup from racing.
			synchronized (context) {
				// Thumbnails cached on the item are reused, so loading happens only while its list
				// is still empty.
				if (data.thumbnails.size() == 0 && data.datatype != null) {
					if (data.datatype.contains("image")) {
						// An image item with members gets one micro thumbnail for each member id.
						if (data.member_ids.size() > 0) {
							if (mResolver == null)
								mResolver = mContext.getContentResolver();
							for (long item_id : data.member_ids) {
								try {
									data.thumbnails.add(MediaStore.Images.Thumbnails
											.getThumbnail(
													mResolver,
													item_id,
													MediaStore.Images.Thumbnails.MICRO_KIND,
													null));
								} catch (Exception e) {
								}
							}
						} else if (data._id >= 0) {
							if (mResolver == null)
								mResolver = mContext.getContentResolver();
							try {
								data.thumbnails
										.add(MediaStore.Images.Thumbnails
												.getThumbnail(
														mResolver,
														data._id,
														MediaStore.Images.Thumbnails.MICRO_KIND,
														null));
							} catch (Exception e) {
							}
						} else {
							// The path is resolved to a store id and saved back to the item for
							// the lookup that follows.
							data._id = BasicFunction.convertPicturePathTo_Id(
									mContext, data.path);
							if (mResolver == null)
								mResolver = mContext.getContentResolver();
							try {
								data.thumbnails
										.add(MediaStore.Images.Thumbnails
												.getThumbnail(
														mResolver,
														data._id,
														MediaStore.Images.Thumbnails.MICRO_KIND,
														null));
							} catch (Exception e) {
							}
						}
					} else if (data.datatype.contains("Folder")
							&& data.member_ids.size() > 0) {
						if (data.member_ids.size() > 0) {
							if (mResolver == null)
								mResolver = mContext.getContentResolver();
							for (int i = 0; i < Math
									.min(data.member_ids.size(),
											holder.imageView_thumbnails.size()); i++) {
								try {
									data.thumbnails
											.add(MediaStore.Images.Thumbnails
													.getThumbnail(
															mResolver,
															data.member_ids
																	.get(i),
															MediaStore.Images.Thumbnails.MINI_KIND,
															null));
								} catch (Exception e) {
								}
							}
						}
					} else if (data.datatype.contains("video")) {
						// A video's frame is taken from its file path and passed through
						// BasicFunction.pressBitmap before it is cached.
						if (Build.VERSION.SDK_INT >= 8) {
							Bitmap bitmap = ThumbnailUtils
									.createVideoThumbnail(data.path,
											MediaStore.Images.Thumbnails.MINI_KIND);
							if (bitmap != null)
								data.thumbnails.add(BasicFunction
										.pressBitmap(bitmap));
						}
					} else if (data.datatype.contains("audio-album")) {
						// An album uses only its first thumbnail path, decoded at 50 by 50.
						if (data.thumbnail_paths.size() > 0) {
							if (data.thumbnail_paths.get(0) != null)
								data.thumbnails
										.add(BasicFunction
												.createThumbnailFromPath(
														data.thumbnail_paths
																.get(0), 50,
														50));
						}
					}
					// getThumbnail gives null where the store has none; kept, it would blank the
					// icon and, the list being no longer empty, stop every later try.
					data.thumbnails.removeAll(Collections.singleton(null));
				}
			}
			// The result is always true; onPostExecute still needs the row's id to match.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Results are dropped once the holder has been rebound. Thumbnails beyond the
			// available views are ignored. Views are made visible here; onPreExecute hides them.
			if (result && holder.id == taskId) {
				// The first thumbnail also replaces the icon set in onPreExecute.
				if (data.thumbnails.size() > 0) {
					if (holder.imageView != null)
						holder.imageView.setImageBitmap(data.thumbnails.get(0));
					for (int i = 0; i < data.thumbnails.size(); i++) {
						if (holder.imageView_thumbnails.size() > i
								&& holder.imageView_thumbnails.get(i) != null) {
							holder.imageView_thumbnails.get(i).setVisibility(
									View.VISIBLE);
							holder.imageView_thumbnails.get(i).setImageBitmap(
									data.thumbnails.get(i));
						}
					}
				}
			}
		}
	}

}
