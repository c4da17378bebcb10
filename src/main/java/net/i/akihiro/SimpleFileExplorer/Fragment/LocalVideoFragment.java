/*
 * Shows local video files in a grid and lets the user open, pick or delete them. getDatas starts a
 * loading task and a separate progress-dialog task; gotDatas receives the loaded list, cancels
 * both tasks and binds a ContentAdapter over it. A tap returns the file URI to a picker caller,
 * opens the built-in player or hands the file to another app, depending on the caller and a
 * preference. A long press starts an action mode for multi-select. The checked flags on the items
 * in mDatas, together with mCheckBoxCount, are the selection state shared by the click listener,
 * the action mode callback and deletion.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Activity.VideoPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.Adapter.ContentAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;
import net.i.akihiro.SimpleFileExplorer.util.GetLocalVideoDataAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.ProgressDialogAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

public class LocalVideoFragment extends BaseFragment {
	private static final String tag = "LocalVideoFragment";

	/**
	 * Replaced as a whole by gotDatas. Grid positions index it directly, and each item's checked
	 * flag holds its multi-select state.
	 */
	private List<ContentBindData> mDatas = new ArrayList<ContentBindData>();

	private View mFragmentView;

	private GridView mGridview;

	private GetLocalVideoDataAsyncTask mGetDataTask;
	private ProgressDialogAsyncTask mProgressTask;

	/**
	 * mAbsPath starts as "/" and is restored from saved state under "AbsPath". mCurrentFolder is
	 * its tail from the last slash: "/" gives "/", and "/sdcard/Movies" gives "/Movies".
	 */
	private String mCurrentFolder = "";
	private String mAbsPath = "/";

	/**
	 * The two tasks run independently, so the load result alone does not close the dialog;
	 * cancelGetDatas must stop the progress task.
	 */
	public void getDatas() {
		mGetDataTask = new GetLocalVideoDataAsyncTask(mActivity, this);
		mGetDataTask.execute();
		mProgressTask = new ProgressDialogAsyncTask(mContext, mContext.getString(R.string.loading_title), mContext.getString(R.string.loading_message));
		mProgressTask.execute();
	}

	/**
	 * Cancelling both tasks first removes the progress dialog before the grid is shown. The result
	 * flag is not read here.
	 */
	public void gotDatas(Boolean result, List<ContentBindData> datas) {
		cancelGetDatas();

		mDatas = datas;

		mGridview.setAdapter(new ContentAdapter(mContext, R.layout.item_video_gridview, mDatas));
		mGridview.setVisibility(View.VISIBLE);
	}

	/**
	 * Each task is cancelled at most once. The null checks cover calls made before getDatas has
	 * created the tasks.
	 */
	public void cancelGetDatas() {
		if (mProgressTask != null && !mProgressTask.isCancelled()) {
			mProgressTask.cancel(true);
		}

		if (mGetDataTask != null && !mGetDataTask.isCancelled()) {
			mGetDataTask.cancel(true);
		}
	}

	@Override
	public void onPause() {
		// mProgressTask is used without a null check, so this expects getDatas to have run from
		// onCreateView first.
		mProgressTask.dismissDialog();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is shown again only while both tasks are still in process, so returning after
		// loading has ended shows nothing.
		if (mGetDataTask == null || !mGetDataTask.isInProcess()) return;
		if (mProgressTask == null || !mProgressTask.isInProcess()) return;
		mProgressTask.showDialog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("AbsPath", mAbsPath);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mAbsPath = savedInstanceState.getString("AbsPath");
		}
		getArguments();
		// lastIndexOf keeps the slash in the result, so "/a/b" yields "/b".
		mCurrentFolder = mAbsPath.substring(mAbsPath.lastIndexOf("/"));

		initViews(inflater, container, savedInstanceState);

		// Skips a new load while an earlier task is still working, for example when the view is
		// recreated mid-load.
		if (mGetDataTask == null || !mGetDataTask.isInProcess()) {
			getDatas();
		}

		return mFragmentView;
	}

	@Override
	public void WindowFocusChanged(boolean hasFocus) {
		// Recomputes the column count from the minimum thumbnail width once the window focus
		// changes and its size is known.
		fitNumColumns(mGridview, mContext.getResources().getDimension(R.dimen.video_thumbnail_min_w));
	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_video_local, container, false);
		initActionBarActivity();
		initGridview();

		fitNumColumns(mGridview, mContext.getResources().getDimension(R.dimen.video_thumbnail_min_w));

		mGridview.setVisibility(View.VISIBLE);
	}

	public void initActionBarActivity() {
		// Sets mContext and mActivity, which getDatas uses. initViews must therefore run before
		// getDatas, and onCreateView keeps that order.
		mContext = mActivity = (ActionBarActivity)getActivity();
		mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.local_movie));
	}

	public void initGridview() {
		mGridview = (GridView)mFragmentView.findViewById(R.id.gridview);
		mGridview.setTextFilterEnabled(true);
		mGridview.setOnItemLongClickListener(new itemLongClickListener());
		mGridview.setOnItemClickListener(new itemClickListener());
	}
	class itemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// In multi-select a tap toggles the row's checkbox, copies the state onto the data
			// item and adjusts the count. When the count drops to 0 the mode finishes, and
			// onDestroyActionMode then leaves multi-select.
			if (mIsMultiChoiceMode) {
				CheckBox chk = (CheckBox)view.findViewById(R.id.checkbox);
				chk.setChecked(!chk.isChecked());
				mDatas.get(position).checked = chk.isChecked();
				if (chk.isChecked()) {
					mCheckBoxCount++;
				} else {
					mCheckBoxCount--;
				}
				if (mActionMode != null) {
					mActionMode.setTitle(getString(R.string.actionview_multiselect_title, mCheckBoxCount));
					if (mCheckBoxCount == 0) {
						mActionMode.finish();
					}
				}
			} else {
				Uri uri = Uri.fromFile(new File(mDatas.get(position).path));

				// Picks the path by the launching activity's class name. A caller ending in
				// "PickerActivity" gets the file URI back as RESULT_OK, and this activity closes.
				if (mActivity.getIntent().getComponent().getClassName()
						.endsWith("PickerActivity")) {
					Intent resultIntent = new Intent();
					resultIntent.setData(uri);
					mActivity.setResult(ActionBarActivity.RESULT_OK,
							resultIntent);
					mActivity.finish();
				} else if (!SharedPreferenceUtil.getBoolean(mContext,
						SharedPreferenceUtil.key_openIn, false)) {
					// Used while the openIn preference is off, which is its default of false.
					Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
					intent.setData(uri);
					startActivity(intent);
				} else {
					// With openIn on, an ACTION_VIEW intent carries the item's stored MIME type,
					// so the system chooses the viewing app.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setDataAndType(uri, mDatas.get(position).datatype);
					// startActivity throws when no installed app views the type.
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	class itemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the first long press starts the action mode; later long presses while it is
			// active do nothing.
			if (!mIsMultiChoiceMode) {
				mActionMode = mActivity.startSupportActionMode(new AnActionModeOfEpicProportions());

				switchToMultiChoiceModeView(true);
			}
			return false;
		}
	}

	private void setActionBarMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so it is cleared first to avoid duplicate items.
		menu.clear();
		mActivity.getMenuInflater().inflate(R.menu.actionbar_video_normal, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);

		if (mSearchView != null) {
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String query) {
					try {
						if (TextUtils.isEmpty(query)) {
							if (mGridview.getAdapter() instanceof WrapperListAdapter) {
								((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter())
								.getFilter().filter(query);
							} else {
								((ContentAdapter)mGridview.getAdapter()).getFilter().filter(query);
							}
						} else {
							if (mGridview.getAdapter() instanceof WrapperListAdapter) {
								((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter())
								.getFilter().filter(query);
							} else {
								((ContentAdapter)mGridview.getAdapter()).getFilter().filter(query);
							}
						}
					} catch (Exception e) {
					}
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting only hides the soft keyboard; filtering already happened as the
					// text changed.
					InputMethodManager imm = (InputMethodManager)mActivity
							.getSystemService(mActivity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
			});

			mSearchView.setQueryHint(getString(R.string.search_query_hint));
		}
	}

	/**
	 * Passing false clears every checked flag and the count, then redraws without checkboxes.
	 * Passing true only switches the adapter to checkbox display and leaves existing checks as
	 * they are.
	 */
	public void switchToMultiChoiceModeView(boolean flag) {
		if (!flag) {
			mIsMultiChoiceMode = false;
			mCheckBoxCount = 0;
			for (int i = 0; i < mDatas.size(); i++) {
				mDatas.get(i).checked = false;
			}

			if (mGridview.getAdapter() instanceof WrapperListAdapter) {
				((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).
					setIsMultiChoiceMode(false);
				((BaseAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).
					notifyDataSetChanged();
			} else {
				((ContentAdapter)mGridview.getAdapter()).setIsMultiChoiceMode(false);
				((BaseAdapter)mGridview.getAdapter()).notifyDataSetChanged();
			}
			return;
		}

		mIsMultiChoiceMode = true;

		if (mGridview.getAdapter() instanceof WrapperListAdapter) {
			((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).
				setIsMultiChoiceMode(true);
			((BaseAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).
				notifyDataSetChanged();
		} else {
			((ContentAdapter)mGridview.getAdapter()).setIsMultiChoiceMode(true);
			((BaseAdapter)mGridview.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void PrepareOptionsMenu(Menu menu) {
		setActionBarMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean OptionsItemSelected(MenuItem item) {
		// Every item falls through to returning true, so selections are reported as handled
		// without further action.
		if (item.getItemId() != R.id.action_search) {
			item.getItemId();
		}
		return true;
	}

	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The title is set only when a mode is already stored in mActionMode.
			if (mActionMode != null) {
				mActionMode.setTitle(getString(R.string.actionview_multiselect_title, mCheckBoxCount));
			}
			mActivity.getMenuInflater().inflate(R.menu.actionbar_file_select, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is never changed after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Any item other than discard and select-all simply ends the mode.
			if (item.getItemId() == R.id.action_discard) {
				deleteSelectingItems(mode);
			} else if (item.getItemId() == R.id.action_select_all) {
				// すべて選択する
				for (int i = 0; i < mDatas.size(); i++) {
					mDatas.get(i).checked = true;
				}
				// After select-all the count equals the whole list size, so the title shows, for
				// example, 5 when five videos are listed.
				mCheckBoxCount = mDatas.size();
				if (mActionMode != null) {
					mActionMode.setTitle(getString(R.string.actionview_multiselect_title, mCheckBoxCount));
				}

				if (mGridview.getAdapter() instanceof WrapperListAdapter) {
					((BaseAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).
					notifyDataSetChanged();
				} else {
					((BaseAdapter)mGridview.getAdapter()).notifyDataSetChanged();
				}
			} else {
				mode.finish();
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Every way out of the mode, whether back, finish after deletion or reaching zero
			// checks, resets the selection through this call.
			switchToMultiChoiceModeView(false);
		}
	}

	/**
	 * Collects the checked items when the action is tapped. Nothing is deleted until the positive
	 * button is pressed, and cancelling leaves the mode active.
	 */
	public void deleteSelectingItems(ActionMode mode) {
		final ActionMode fMode = mode;

		final List<ContentBindData> fSelectedDatas = new ArrayList<ContentBindData>();
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).checked) {
				fSelectedDatas.add(mDatas.get(i));
			}
		}

		new AlertDialog.Builder(mContext)
		.setTitle(mContext.getString(R.string.dialog_title_confirm))
		.setMessage(mContext.getString(R.string.dialog_message_confirm_discard))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int size = fSelectedDatas.size();
				String[] paths = new String[size];
				String[] mimeTypes = new String[size];
				for (int i = 0; i < size; i++) {
				    // Walks the selection from last to first, so paths holds the selected paths in
				    // reverse order, with a null MIME type for each.
				    File file = new File(fSelectedDatas.get(size - 1 - i).path);
				    paths[i] = file.getPath();
				    mimeTypes[i] = null;
				    if (file.delete() == false) {
				    	Toast.makeText(mActivity, mActivity.getString(R.string.toast_cannot_delete, file.getName()), Toast.LENGTH_SHORT).show();
				    }
				}

				// Scans every selected path, including those whose deletion failed.
				BasicFunction.startMediaScan(mContext, paths, mimeTypes);

				int allDatasSize = mDatas.size();
				for (int i = 0; i < allDatasSize; i++) {
					// Indices are walked from the end so that removing an element never shifts
					// items not yet visited; with five items, i = 0 checks index 4 and i = 4
					// checks index 0. A file whose delete failed stays listed.
					if (mDatas.get(allDatasSize - 1 - i).checked
							&& !new File(mDatas.get(allDatasSize - 1 - i).path).exists()) {
						mDatas.remove(allDatasSize - 1 - i);
					}
				}
				// Finishing the mode runs onDestroyActionMode, which clears leftover checks, such
				// as those on files that could not be deleted, and refreshes the adapter.
				fMode.finish();
			}
		})
		.setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.show();
	}

	@Override
	public boolean KeyDown(int keyCode, KeyEvent event) {
		// No key is handled here; false is returned for every key code.
		return false;
	}

}
