/*
 * Lists local pictures grouped by folder. A background load supplies every picture, which are
 * grouped by parent directory into a folder list sorted by title; tapping a folder fills a grid
 * with that folder's pictures. getDatas starts the load alongside a progress dialog, and gotDatas
 * stops both, builds the folder list and shows it. mAllDatas is the shared source, while
 * mFoldersDatas and mPicturesDatas are rebuilt from it and back the two adapters, so click
 * handlers read them by position. A long press in the grid starts an action mode for multi-select,
 * select all and deletion, and Back returns from the grid to the folders.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Activity.PictureViewerActivity;
import net.i.akihiro.SimpleFileExplorer.Adapter.ContentAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;
import net.i.akihiro.SimpleFileExplorer.util.GetLocalPictureDataAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.ProgressDialogAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

@SuppressLint("NewApi")
public class LocalPictureFragment extends BaseFragment {

	private static final String tag = LocalPictureFragment.class.getSimpleName();
	
	ListView mFoldersView;
	GridView mPicturesView;
	FrameLayout mSectionindexLayout;
	FrameLayout mListview_frame;
	TextView mFullPathTextView;
	
	View mFragmentView;
	
	/**
	 * Every picture from the last load; entries are removed here when their files are deleted, so
	 * the folder list can be rebuilt from it.
	 */
	private List<ContentBindData> mAllDatas = new ArrayList<ContentBindData>();
	/**
	 * One entry per folder holding at least one picture, rebuilt by getFoldersDatas.
	 */
	private List<ContentBindData> mFoldersDatas = new ArrayList<ContentBindData>();
	/**
	 * Pictures whose parent directory equals the opened folder's path, rebuilt by getPicturesDatas
	 * and emptied when Back leaves the grid.
	 */
	private List<ContentBindData> mPicturesDatas = new ArrayList<ContentBindData>();
	private GetLocalPictureDataAsyncTask mGetDataTask;
	private ProgressDialogAsyncTask mProgressTask;
	private File mUpperDir;
	/**
	 * Last path segment of mAbsPath including its leading slash, for example "/DCIM" from
	 * "/sdcard/DCIM", or "/" when mAbsPath is "/".
	 */
	private String mCurrentFolder = "";
	private String mAbsPath = "/";
	
	/**
	 * True while the picture grid is shown and false while the folder list is shown; search,
	 * selection, clicks and Back all branch on it.
	 */
	public boolean mIsPicturesView = false;

	/**
	 * Starts the picture load and the progress dialog as two separate tasks; gotDatas and
	 * cancelGetDatas later cancel both together.
	 */
	public void getDatas() {

		// Get local pictures data in a thread
		mGetDataTask = new GetLocalPictureDataAsyncTask(mActivity, LocalPictureFragment.this);
		mGetDataTask.execute();

		// Set progress bar while getting data task executed.
		mProgressTask = new ProgressDialogAsyncTask(mContext,
				mContext.getString(R.string.loading_title),
				mContext.getString(R.string.loading_message));
		mProgressTask.execute();

	}

	/***
	 * @param result {@link Boolean} This value tell you the result of returned data is normal or not.
	 * @param datas {@link List<ContentBindData>} This is all picture files.
	 */
	public void gotDatas(Boolean result, List<ContentBindData> datas) {

		// Cancel progress bar and get data task
		cancelGetDatas();

		// The list is kept as given rather than copied, so later deletions remove entries from
		// this same list.
		this.mAllDatas = datas;
		
		getFoldersDatas();

		mFoldersView.setAdapter(new ContentAdapter(
				mContext, R.layout.item_picture_albums, mFoldersDatas));
		
		showPicturesView(false);
		
	}
	
	/**
	 * Cancels each task that exists and is not already cancelled, so calling it twice, or before
	 * getDatas, does nothing extra.
	 */
	public void cancelGetDatas() {

		if (mProgressTask != null && !mProgressTask.isCancelled())
			mProgressTask.cancel(true);

		if (mGetDataTask != null && !mGetDataTask.isCancelled())
			mGetDataTask.cancel(true);

	}
	
	@Override
	public void onPause() {
		
		// The dialog is dismissed while paused; onResume shows it again if loading is still under
		// way.
		mProgressTask.dismissDialog();
		super.onPause();

	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		// The dialog is shown again only if both the load and the progress task still report that
		// they are running.
		if (mGetDataTask != null && mGetDataTask.isInProcess()
				&& mProgressTask != null && mProgressTask.isInProcess()) {
			mProgressTask.showDialog();
			return;
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Only the path survives recreation; the picture lists are reloaded by onCreateView.
		outState.putString("AbsPath", mAbsPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			mAbsPath = savedInstanceState.getString("AbsPath");
		}
		
		this.getArguments();
		// mAbsPath must contain a slash, or substring receives -1 and throws.
		mCurrentFolder = mAbsPath.substring(mAbsPath.lastIndexOf("/"));
				
		this.initViews(inflater, container, savedInstanceState);
		
		// A load is started unless one is already running, so recreating the view during a load
		// does not start a second one.
		if (mGetDataTask == null || !mGetDataTask.isInProcess()) {
			
			getDatas();
			
		}
			
		return mFragmentView;
		
	}
	
	@Override
	public void WindowFocusChanged(boolean haveFocus) {
		
	}
	
	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated root is kept in mFragmentView because initFoldersView and initPicturesView
		// look their widgets up in it, so it must be set first.
		mFragmentView = inflater.inflate(R.layout.fragment_picture_local, container, false);
		
		initActionBarActivity();
		
		initFoldersView();
		
		initPicturesView();
		
	}
	
	public void initActionBarActivity() {
		
		// Sets both the activity and context fields from the host, which must be an
		// ActionBarActivity or this cast throws.
		mContext = mActivity = (ActionBarActivity) getActivity();
		mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.local_picture));
		
	}
	
	public void initFoldersView() {
		
		mFoldersView = (ListView) mFragmentView.findViewById(R.id.view_folders);
		// Text filtering is enabled on both views, and both views share the same click and
		// long-press listener classes, which branch on mIsPicturesView.
		mFoldersView.setTextFilterEnabled(true);
		mFoldersView.setOnItemLongClickListener(new itemLongClickListener());
		mFoldersView.setOnItemClickListener(new itemClickListener());
		
	}
	
	public void initPicturesView() {
		
		mPicturesView = (GridView) mFragmentView.findViewById(R.id.view_pictures);
		mPicturesView.setTextFilterEnabled(true);
		mPicturesView.setOnItemLongClickListener(new itemLongClickListener());
		mPicturesView.setOnItemClickListener(new itemClickListener());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		
	}
	
	private void setActionBarMenu(Menu menu) {
		
        // Clearing first keeps repeated menu preparation from adding the items twice.
        menu.clear();

        mActivity.getMenuInflater().inflate(R.menu.actionbar_picture_normal, menu);
        
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        
        if (mSearchView != null) {
            // Typed text is passed to the filter of whichever adapter is visible, the grid's or
            // the folder list's.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {

                	try {
                		
	                	// The empty and non-empty cases both hand the text to the same filter
	                	// call; an empty string is passed through unchanged.
	                	if (TextUtils.isEmpty(newText)) {
	                		
	                		if (mIsPicturesView) {
		                		// A ListView may wrap its adapter in a WrapperListAdapter, so the
		                		// wrapped ContentAdapter is reached before its filter is used.
		                		if (mPicturesView.getAdapter() instanceof WrapperListAdapter) {
		                			((ContentAdapter)
		                				((WrapperListAdapter) mPicturesView.getAdapter()).getWrappedAdapter())
		                					.getFilter().filter(newText);
		                			
		                		} else {
		                			((ContentAdapter) mPicturesView.getAdapter())
		                			.getFilter().filter(newText);
		                			
		                		}
		                		
	                		} else {
	                			// Until gotDatas sets an adapter, getAdapter returns null and the
	                			// filter call throws, which the catch below swallows.
	                			if (mFoldersView.getAdapter() instanceof WrapperListAdapter) {
		                			((ContentAdapter) ((WrapperListAdapter) mFoldersView.getAdapter()).getWrappedAdapter())
		                					.getFilter().filter(newText);
		                			
		                		} else {
		                			((ContentAdapter) mFoldersView.getAdapter())
		                				.getFilter().filter(newText);
		                			
		                		}
	                			
	                		}
		                	
	                	} else {
	                		
	                		if (mIsPicturesView) {
		                		if (mPicturesView.getAdapter() instanceof WrapperListAdapter) {
		                			((ContentAdapter)
		                				((WrapperListAdapter) mPicturesView.getAdapter()).getWrappedAdapter())
		                					.getFilter().filter(newText);
		                			
		                		} else {
		                			((ContentAdapter) mPicturesView.getAdapter())
		                			.getFilter().filter(newText);
		                			
		                		}
		                		
	                		} else {
	                			if (mFoldersView.getAdapter() instanceof WrapperListAdapter) {
		                			((ContentAdapter) ((WrapperListAdapter) mFoldersView.getAdapter()).getWrappedAdapter())
		                					.getFilter().filter(newText);
		                			
		                		} else {
		                			((ContentAdapter) mFoldersView.getAdapter())
		                				.getFilter().filter(newText);
		                			
		                		}
	                			
	                		}
	                		
	                	}
	                	
                	} catch (Exception e) {
                		
                		// filtering failures are ignored
                		
                	}
                	
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                	// Submitting a query only hides the soft keyboard; filtering has already
                	// happened as the text changed.
                	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                			Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
               		
                    // Returning false lets the SearchView carry out its default submit action as
                    // well.
                    return false;
                }
            });
            
            mSearchView.setQueryHint(getString(R.string.search_query_hint));
            
        }
        
	}
	
	/**
	 * Turns multi-choice mode on or off and redraws only the visible adapter. Turning it off also
	 * zeroes the selection count and clears checked on both lists, so no selection survives into a
	 * later mode.
	 */
	public void switchToMultiChoiceModeView(boolean _isMultiChoiceMode) {
		
		if (_isMultiChoiceMode == false) {
			
			mIsMultiChoiceMode = false;
			
			// reset ckeckBoxCount
			mCheckBoxCount = 0;
			for (int i = 0; i < mPicturesDatas.size(); i++) {
				
				mPicturesDatas.get(i).checked = false;
				
			}
			
			// reset checked state
			for (int i = 0; i < mFoldersDatas.size(); i++) {
				
				mFoldersDatas.get(i).checked = false;
				
			}
			
			// Only the visible view's adapter is told about the mode change; the hidden one takes
			// the new mode when it is next set up.
			if (mIsPicturesView) {
				
				if (mPicturesView.getAdapter() instanceof WrapperListAdapter) {
					
					((ContentAdapter) ((WrapperListAdapter) mPicturesView.getAdapter())
							.getWrappedAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) ((WrapperListAdapter) mPicturesView.getAdapter()).getWrappedAdapter())
							.notifyDataSetChanged();
					
				} else {
					
					((ContentAdapter) mPicturesView.getAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) mPicturesView.getAdapter()).notifyDataSetChanged();
					
				}
				
			} else {
				
				if (mFoldersView.getAdapter() instanceof WrapperListAdapter) {
					
					((ContentAdapter) ((WrapperListAdapter) mFoldersView.getAdapter())
							.getWrappedAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) ((WrapperListAdapter) mFoldersView.getAdapter()).getWrappedAdapter())
							.notifyDataSetChanged();
					
				} else {
					
					((ContentAdapter) mFoldersView.getAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) mFoldersView.getAdapter()).notifyDataSetChanged();
					
				}
				
			}
			
		} else {
			
			// Entering the mode leaves existing checked flags and the count untouched; they stay
			// at their cleared values from the last exit.
			mIsMultiChoiceMode = true;
			
			if (mIsPicturesView) {
				
				if (mPicturesView.getAdapter() instanceof WrapperListAdapter) {
					
					((ContentAdapter) ((WrapperListAdapter) mPicturesView.getAdapter())
							.getWrappedAdapter()).setIsMultiChoiceMode(true);
					((BaseAdapter) ((WrapperListAdapter) mPicturesView.getAdapter()).getWrappedAdapter())
							.notifyDataSetChanged();
					
				} else {
					
					((ContentAdapter) mPicturesView.getAdapter()).setIsMultiChoiceMode(true);
					((BaseAdapter) mPicturesView.getAdapter()).notifyDataSetChanged();
					
				}
				
			} else {
				
				if (mFoldersView.getAdapter() instanceof WrapperListAdapter) {
					
					((ContentAdapter) ((WrapperListAdapter) mFoldersView.getAdapter())
							.getWrappedAdapter()).setIsMultiChoiceMode(true);
					((BaseAdapter) ((WrapperListAdapter) mFoldersView.getAdapter()).getWrappedAdapter())
							.notifyDataSetChanged();
					
				} else {
					
					((ContentAdapter) mFoldersView.getAdapter()).setIsMultiChoiceMode(true);
					((BaseAdapter) mFoldersView.getAdapter()).notifyDataSetChanged();
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * The two views are mutually exclusive: exactly one is visible, and mIsPicturesView records
	 * which one.
	 */
	public void showPicturesView(boolean isShow) {
		
		if (isShow) {
			
			mIsPicturesView = true;
			mFoldersView.setVisibility(View.GONE);
			mPicturesView.setVisibility(View.VISIBLE);
			
		} else {
			
			mIsPicturesView = false;
			mFoldersView.setVisibility(View.VISIBLE);
			mPicturesView.setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Keeps only pictures whose parent directory equals path exactly, so pictures in subfolders
	 * are left out. For example "/sdcard/DCIM/a.jpg" matches "/sdcard/DCIM", but
	 * "/sdcard/DCIM/Camera/b.jpg" does not. Always returns true.
	 */
	boolean getPicturesDatas(String path) {
		
		this.mPicturesDatas.clear();

		for (ContentBindData data : mAllDatas) {

			// Unlike getFoldersDatas, this loop does not skip null entries or null paths.
			if (data.path.substring(0,
					data.path.lastIndexOf("/")).equals(path)) {
				this.mPicturesDatas.add(data);
			} 

		}

		return true;
	}
	
	/**
	 * Tally for one folder while grouping: how many pictures it holds and their ids.
	 */
	class FolderInfo {
		
		int itemNum = 0;
		ArrayList<Long> _ids = new ArrayList<Long>();
		
	}
	
	/**
	 * Groups mAllDatas by parent directory and builds one folder entry per group. For example, two
	 * pictures under "/x/Camera" and one under "/x/Shots" give two entries with itemNum 2 and 1
	 * and their ids in member_ids. Entries that are null or have a null path are skipped.
	 */
	boolean getFoldersDatas() {
		
		HashMap<String, FolderInfo> folderMap = new HashMap<String, FolderInfo>();
		
		// counting folder and number of datas in it
		for (ContentBindData data : mAllDatas) {

			if (data != null) {
				if (data.path != null) {

					// get folder's path
					String folderPath = data.path.substring(0,
							data.path.lastIndexOf("/"));

					FolderInfo folder_info = null;
					if (folderMap.containsKey(folderPath)) {

						// get value
						folder_info = folderMap.get(folderPath);

					} else {

						folder_info = new FolderInfo();

					}

					// count up
					folder_info.itemNum = folder_info.itemNum + 1;
					folder_info._ids.add(data._id);
					
					// Putting it back is needed only for a new folder; for an existing one it
					// stores the same object again.
					folderMap.put(folderPath, folder_info);

				}

			}

		}
		
		// construct mFoldersDatas
		mFoldersDatas.clear();
		// HashMap iteration order is unspecified, so the sort below is what gives the list a
		// stable display order.
		for (Iterator<String> key_iterator = folderMap.keySet().iterator();
				key_iterator.hasNext();) {

			String key = key_iterator.next();

			// The folder's own size, date and MIME type come from the directory on disk, not from
			// its pictures.
			File file = new File(key);

			// set up data instance
			ContentBindData data = new ContentBindData();
			data.iconId = R.drawable.default_folder;
			data.isDirectory = true;
			data.title = file.getName();
			data.checked = false;
			data.datatype = BasicFunction.getMimeType(file);
			// The getPicturesDatas lookup later compares this path with each picture's parent
			// directory.
			data.path = file.getAbsolutePath();
			data.datasize = BasicFunction.getFileSize(file);
			data.lastModifiedDate = new Date(file.lastModified());
			data.itemNum = folderMap.get(key).itemNum; // number of files in folder
			data.member_ids = folderMap.get(key)._ids;
			
			mFoldersDatas.add(data);
		}

		Collections.sort(mFoldersDatas, new ContentBindData.ComparatorTitle());
		
		return true;
	}
	
	@Override
	public void PrepareOptionsMenu(Menu menu) {
		
		setActionBarMenu(menu);

	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean OptionsItemSelected(MenuItem item) {
		
        switch (item.getItemId()) {

	        case R.id.action_search:
	        	break;
	        	
        }
        
        // Every menu item is reported as handled, including search, which does nothing here.
        return true;
        
	}
	
	@Override
	public boolean KeyDown(int keycode, KeyEvent event) {
		
		// Back is consumed only while the grid is shown; from the folder list this returns false
		// so the caller handles it.
		boolean ret = false;
		
		if (keycode == KeyEvent.KEYCODE_BACK) {
			
			// From current folder
			if (mIsPicturesView) {
				
				showPicturesView(false);
				
				// Clear pictures source data
				mPicturesDatas.clear();
				
				mActivity.getSupportActionBar().setTitle(mActivity.getString(R.string.local_picture));
				ret = true;
				
			}
			
		}
		
		return ret;
		
	}
	
	class itemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// In multi-choice mode a tap toggles the row's checkbox, copies the new state into the
			// matching list entry, and keeps mCheckBoxCount in step with it.
			if (mIsMultiChoiceMode == true) { // add datas to array if checkbox is checked.	
				
				CheckBox chk = (CheckBox) view.findViewById(R.id.checkbox);
				chk.setChecked(!chk.isChecked());
				
				if (mIsPicturesView == true) {
					
					mPicturesDatas.get(position).checked = chk.isChecked();
					
				} else {
					
					mFoldersDatas.get(position).checked = chk.isChecked();
					
				}
				
				if (chk.isChecked() == true) {
					mCheckBoxCount++;
				} else {
					mCheckBoxCount--;
				}

				if (mActionMode != null) {
					mActionMode.setTitle(
							getString(R.string.actionview_multiselect_title,
							mCheckBoxCount));
					
					// Unchecking the last item ends the action mode, and onDestroyActionMode then
					// resets the whole selection.
					if (mCheckBoxCount == 0) {
						mActionMode.finish();
					}
				}

			} else {
				
				if (mIsPicturesView == true) {
					
					Uri imageUri = Uri.fromFile(new File(mPicturesDatas.get(position).path));
					
					// When the host activity's class name ends with "PickerActivity", the tapped
					// picture's file URI is returned as the result and the activity finishes
					// instead of opening a viewer.
					if (mActivity.getIntent().getComponent().getClassName().endsWith("PickerActivity")) {
						
						Intent resultIntent = new Intent();
						resultIntent.setData(imageUri);
						mActivity.setResult(Activity.RESULT_OK, resultIntent);
						mActivity.finish();
						
					} else {
						
						boolean openIn = SharedPreferenceUtil.getBoolean(
								mContext,
								SharedPreferenceUtil.key_openIn,
								false);
						
						// With the open-in preference off, the built-in viewer receives every path
						// in the folder plus the tapped index, so it can page through the folder
						// starting from that picture.
						if (openIn == false) { // openIn flag is false
						
							Intent intent = new Intent(mActivity, PictureViewerActivity.class);
							String[] pathsArray = new String[mPicturesDatas.size()];
							
							for (int i = 0; i < mPicturesDatas.size(); i++) {
								
								pathsArray[i] = mPicturesDatas.get(i).path;
								
							}
							
							intent.putExtra("pathsArray", pathsArray);
							intent.putExtra("playIndex", position);
							
							startActivity(intent);
							
						} else { // openIn flag is true
							
							// With the preference on, the picture goes to any app that views its
							// stored MIME type.
							Intent intent = new Intent(Intent.ACTION_VIEW, imageUri);
							intent.setDataAndType(imageUri, mPicturesDatas.get(position).datatype);
							// startActivity throws when no installed app views the type.
							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						
					}
					
				} else {
					
					// set title of actionbar to folder name
					mActivity.setTitle(mFoldersDatas.get(position).title);
					
					if (getPicturesDatas(mFoldersDatas.get(position).path) == true) {
						
						// A new adapter is built on each folder open, over the list
						// getPicturesDatas just refilled.
						mPicturesView.setAdapter(
								new ContentAdapter( 
										mContext, R.layout.item_picture_pictures, mPicturesDatas));
						
						showPicturesView(true);
						
					}
					
				}

			}

		}

	}

	class itemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Selection mode starts only from the grid and only when it is not already active;
			// long presses on folders do nothing.
			if (mIsMultiChoiceMode == false && mIsPicturesView == true) {
				
				mActionMode = mActivity.startSupportActionMode(new AnActionModeOfEpicProportions());
	        	switchToMultiChoiceModeView(true);
	        	
			}
			
			return false;
			
		}
		
	}
	
	/**
	 * Collects the checked pictures, then asks for confirmation. On OK it deletes their files,
	 * requests a media scan of their paths, and removes the pictures that are gone from both
	 * lists. Then it rebuilds the folder list and ends the action mode.
	 */
	public void deleteSelectingItems(final ActionMode mode) {

		final List<ContentBindData> fSelectedDatas = new ArrayList<ContentBindData>();

		// get datas what you select
		for (int i = 0; i < mPicturesDatas.size(); i++) {

			if (mPicturesDatas.get(i).checked == true) {

				fSelectedDatas.add(mPicturesDatas.get(i));

			}

		}
		
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.dialog_title_confirm))
				.setMessage(
						mContext.getString(R.string.dialog_message_confirm_discard))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
				
					new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog,
								int whichButton) {
		
							// Delete selected file from storage at once
							File f = null;
							
							int size = fSelectedDatas.size();
							String[] paths = new String[size];
							String[] mime_types = new String[size];
							
							for (int i = 0; i < size; i++) {
		
								// Selected items are handled last to first, so paths[0] holds the
								// last selected item's path.
								f = new File(fSelectedDatas.get(size - 1 - i).path);
								
								paths[i] = f.getPath();
								// Every MIME type passed to the media scan is null.
								mime_types[i] = null;
								
								// A failed delete only shows a toast; the loop goes on with the
								// remaining files.
								if (f.delete()) {
								} else {
									Toast.makeText(
											mActivity,
											mActivity.getString(R.string.toast_cannot_delete, f.getName()),
											Toast.LENGTH_SHORT).show();
								}
		
							}
							
							BasicFunction.startMediaScan(mContext, paths, mime_types);
							
							// Remove the deleted items from the pictures list
							int allDatasSize = mPicturesDatas.size();
							
							// Walking from the end means removing an index never shifts the ones
							// still to visit. With three items and indices 0 and 2 checked, index
							// 2 goes first, then index 0.
							for (int i = 0; i < allDatasSize; i++) {
							
								// An entry is dropped only if it was checked and its file no
								// longer exists, so pictures whose delete failed stay in the grid.
								if (mPicturesDatas.get(allDatasSize - 1 - i).checked == true
										&& !new File(mPicturesDatas.get(allDatasSize - 1 - i).path).exists()) {
		
									// mAllDatas loses the entry too, so the folder counts and a
									// reopened folder leave it out. A file whose delete failed stays.
									mAllDatas.remove(mPicturesDatas.get(allDatasSize - 1 - i));
									mPicturesDatas.remove(allDatasSize - 1 - i);
		
								}
		
							}
							// Counts and member ids are recomputed from the trimmed mAllDatas; a
							// folder whose last picture was deleted disappears from the list.
							getFoldersDatas();
							mFoldersView.setAdapter(new ContentAdapter(
									mContext, R.layout.item_picture_albums, mFoldersDatas));
		
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.toast_deleted_from_db),
									Toast.LENGTH_SHORT).show();
		
							// Finishing the mode calls onDestroyActionMode, which clears the
							// checked flags and the count.
							mode.finish();
		
						}
		
					}
		
				)
				.setNegativeButton(
						mContext.getString(R.string.dialog_cancel),
				
					new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int whichButton) {
		
							// no use
		
						}
		
					}
		
				).show();
		
	}

	/**
	 * Action-mode callback for selection in the picture grid; destroying the mode always turns
	 * multi-choice mode off.
	 */
	private final class AnActionModeOfEpicProportions implements
			ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			// The title is set only when a mode is already stored in mActionMode.
			if (mActionMode != null) {
				mActionMode.setTitle(getString(R.string.actionview_multiselect_title,
						mCheckBoxCount));
			}
			
			mActivity.getMenuInflater().inflate(R.menu.actionbar_picture_select, menu);
			
			return true;
			
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false tells the framework the menu was not changed.
			return false; // Return false if nothing is done
		
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			if (item.getItemId() == R.id.action_discard) {
				deleteSelectingItems(mode);
			} else if (item.getItemId() == R.id.action_select_all) {
				
				// Select all marks every entry of the visible list and sets the count to its size,
				// so later toggles count down from there.
				if (mIsPicturesView == true) {
					
					for (int i = 0; i < mPicturesDatas.size(); i++) {
						mPicturesDatas.get(i).checked = true;
					}
					mCheckBoxCount = mPicturesDatas.size();
					if (mActionMode != null) {
						mActionMode.setTitle(getString(R.string.actionview_multiselect_title,
								mCheckBoxCount));
					}
					if (mPicturesView.getAdapter() instanceof WrapperListAdapter) {
						
						((BaseAdapter) ((WrapperListAdapter) mPicturesView.getAdapter())
								.getWrappedAdapter()).notifyDataSetChanged();
						
					} else {
						
						((BaseAdapter) mPicturesView.getAdapter()).notifyDataSetChanged();
						
					}
					
				} else {
					
					for (int i = 0; i < mFoldersDatas.size(); i++) {
						mFoldersDatas.get(i).checked = true;
					}
					mCheckBoxCount = mFoldersDatas.size();
					if (mActionMode != null) {
						mActionMode.setTitle(getString(R.string.actionview_multiselect_title,
								mCheckBoxCount));
					}
					if (mFoldersView.getAdapter() instanceof WrapperListAdapter) {
						
						((BaseAdapter) ((WrapperListAdapter) mFoldersView.getAdapter())
								.getWrappedAdapter()).notifyDataSetChanged();
						
					} else {
						
						((BaseAdapter) mFoldersView.getAdapter()).notifyDataSetChanged();
						
					}
					
				}
				
				
			} else {
				// Any other item just ends the mode, which clears the selection through
				// onDestroyActionMode.
				mode.finish();
			}
			return true;
			
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
			switchToMultiChoiceModeView(false);
			
		}
	}
	
}
