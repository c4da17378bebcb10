/*
 * Shows one local directory as either a grid or a pull-to-refresh list, with both views fed from
 * the same entry list. getDatas starts a background load together with a progress dialog and
 * switches the current path at once. gotDatas receives the outcome: on failure it returns to the
 * previous path, and on success it builds new adapters, resets the search widget and, when the
 * fragment is resumed, resets the dropdown kind filter. A tap opens a folder, hands a file back to
 * a picker caller, or launches a viewer. A long press starts a multi-select action mode whose
 * checked flags drive select-all and recursive deletion, and Back loads the parent folder.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Activity.MusicPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.PictureViewerActivity;
import net.i.akihiro.SimpleFileExplorer.Activity.VideoPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.Adapter.ContentAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;
import net.i.akihiro.SimpleFileExplorer.util.GetLocalFolderDataAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.ProgressDialogAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;
import net.i.akihiro.SimpleFileExplorer.widget.SaferPullToRefreshListView;

public class LocalFolderFragment  extends BaseFragment {
	private static final String tag = "LocalFileFragment";
	
	View mFragmentView;
	TextView mFullPathTextView;
	GridView mGridview;
	SaferPullToRefreshListView mListview;
	FrameLayout mListview_frame;
	FrameLayout mSectionindexLayout;
	MenuItem mSearchMenuItem;//for Search Widget
	
	private GetLocalFolderDataAsyncTask mGetDataTask;
	private ProgressDialogAsyncTask mProgressTask;
	
	
	/**
	 * Entries of the folder on screen; the checked flag on each entry holds the multi-select state
	 * read by select-all and deleteSelectingItems.
	 */
	private List<ContentBindData> mDatas= new ArrayList<ContentBindData>();
	/**
	 * Last path segment including its slash, e.g. "/a/b" gives "/b" and "/" gives "/"; it is only
	 * the initial action bar title.
	 */
	private String mCurrentFolder = "";
	/**
	 * Set to the target as soon as a load starts, so refresh, Back and mkdir act on the folder
	 * being loaded; gotDatas puts it back to mPreAbsPath on failure.
	 */
	private String mAbsPath = "/";
	/**
	 * Holds one step only: a second getDatas before the first finishes stores the path still being
	 * loaded here.
	 */
	private String mPreAbsPath;//this memory absPath that getDatas executes;
	public boolean mIsGridView = false;//this is about View - GridView/ListView;
	private String mPreTitle;
	private String mTitle;
	
	
	
	/**
	 * Begins a load of absPath; the result comes back through gotDatas, which fills mDatas and the
	 * adapters.
	 */
	public void getDatas(String absPath){
		
		// Cancels any earlier load and dialog before their fields are overwritten, because
		// afterwards they could no longer be reached.
		cancelGetDatas();
		
		mPreAbsPath = mAbsPath;
		mAbsPath = absPath;
		
		// A fresh task is needed for each load because an AsyncTask instance can execute only
		// once.
		mGetDataTask = new  GetLocalFolderDataAsyncTask(mActivity,this,mListview);
		mGetDataTask.execute(absPath);
		
		// The progress dialog runs as its own task beside the load, and onPause and onResume hide
		// and reshow it.
		mProgressTask = new ProgressDialogAsyncTask(mContext, mContext.getString(R.string.loading_title) , mContext.getString(R.string.loading_message));
		mProgressTask.execute();
		
	}
	
	
	/**
	 * Takes the load outcome and the entries; both tasks are cancelled first whether or not the
	 * load succeeded.
	 */
	public void gotDatas(Boolean result,List<ContentBindData> datas){
		
		cancelGetDatas();
		
		// A false result keeps the old entries on screen and restores the previous path, title and
		// path text.
		if(result == false){
			mAbsPath = mPreAbsPath;
			File f = new File(mAbsPath);
			// The title is File.getName(), so for "/" it is an empty string.
			mActivity.getSupportActionBar().setTitle(f.getName());
			mFullPathTextView.setText(f.getPath());
			
			Toast.makeText(mActivity, mActivity.getString(R.string.toast_cannot_access), Toast.LENGTH_SHORT).show();
		}
		else{
		
		File f = new File(mAbsPath);
		mActivity.getSupportActionBar().setTitle(f.getName());
		mFullPathTextView.setText(f.getPath());
		
		// Replacing the list drops any checked flags from the previous folder.
		mDatas = datas;
		
		//This Sets Source of FolderContentView(GridView/ListView);
		mGridview.setAdapter(new ContentAdapter(mContext,R.layout.item_folder_gridview , mDatas));
		// Both views get their own adapter over the same entries, so toggling grid and list needs
		// no reload.
		mListview.setAdapter(new ContentAdapter(mContext,R.layout.item_folder_listview ,mDatas));
		
		// Rebuilt here because the list adapter has just been replaced.
		refreshSectionIndexView(mContext,mSectionindexLayout,mListview);
		
		
		// The search widget is collapsed and cleared so the last folder's query doesn't filter the
		// new one; setQuery with submit true passes the empty text on to onQueryTextChange.
		if(mSearchMenuItem != null){
			MenuItemCompat.collapseActionView(mSearchMenuItem);
		}
		
		if(mSearchView != null){
			mSearchView.setQuery("",true);
			mSearchView.setIconified(true);//for close;
		}
		
		ActionBar ab = mActivity.getSupportActionBar();
		// The support library's Toolbar action bar answers getNavigationMode() and
		// getNavigationItemCount() with 0, so the shown fragment sets its dropdown up again, in
		// list mode, and returns it to its first entry for the newly loaded folder.
		if(isResumed()){
			setActionBarDropdownList();
		ab.setSelectedNavigationItem(0);//initialize for menu selection; 
		}
		
		}//else
		
	}//gotDatas;
	
	/**
	 * Safe to call before any load: both fields are null then; cancel(true) also interrupts a
	 * running background thread.
	 */
	public void cancelGetDatas(){
		if(mProgressTask != null && !mProgressTask.isCancelled())
			mProgressTask.cancel(true);
		if(mGetDataTask != null && !mGetDataTask.isCancelled())
			mGetDataTask.cancel(true);
	}
	
	/**
	 * Hides the progress dialog while paused; the load keeps running and onResume shows the dialog
	 * again.
	 */
	@Override
	public void onPause() {
		
		mProgressTask.dismissDialog();
		
		super.onPause();
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		
		// Reshows the dialog only when both the load and the dialog task are still in progress.
		if(mGetDataTask!=null && mGetDataTask.isInProcess() && mProgressTask!=null && mProgressTask.isInProcess()){
			mProgressTask.showDialog();
		}
	}
	
	
	/**
	 * Stored under "AbsPath", the key onCreateView reads back when recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("AbsPath", mAbsPath);
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater,
							ViewGroup container,
							Bundle savedInstanceState) {
		
		// A saved path takes priority over the "target_path" argument; with neither, mAbsPath
		// keeps its default "/".
		if(savedInstanceState != null){
			mAbsPath = savedInstanceState.getString("AbsPath");
		}
		else{
			String target_path = getArguments().getString("target_path");
			if(target_path !=null){
				mAbsPath = target_path;
			}
		}
		
		getArguments();
		// Must run before initViews, because initActionBarActivity uses mCurrentFolder as the
		// title.
		mCurrentFolder = mAbsPath.substring(mAbsPath.lastIndexOf("/"));
		
		initViews(inflater,container,savedInstanceState);
		
		
		// Avoids starting a second load while this fragment's task is still running.
		if(mGetDataTask == null || !mGetDataTask.isInProcess())
		getDatas(mAbsPath);//execute AsyncTask and set adapter
		
		
		return mFragmentView;
	}
	
	@Override
	public void WindowFocusChanged(boolean bool) {
		
		// Recomputes the list's section index whenever the window gains or loses focus.
		refreshSectionIndexView(mContext,mSectionindexLayout,mListview);
	}



	
	/**
	 * if "true" , this Fragment changes view as GridView
	 * if "false", this Fragment changes view as ListView
	 * @param = true - false
	 */
	public void showGridView(boolean flag){
		
		// mIsGridView records the visible view; item clicks use it to decide whether the list
		// header shifts positions.
		if(flag){
			mGridview.setVisibility(View.VISIBLE);
			mListview_frame.setVisibility(View.GONE);
			mIsGridView = true;
		}
		else{
			mGridview.setVisibility(View.GONE);
			mListview_frame.setVisibility(View.VISIBLE);
			mIsGridView = false;
		}
		
	}//showGridView
	

	@Override
	public void initViews(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		
		// Inflated first, because every init method below looks its views up in mFragmentView.
		mFragmentView = inflater.inflate(R.layout.fragment_folder_local, container, false);
		
		// Runs first, so mActivity and mContext are set before getDatas uses them.
		initActionBarActivity();
		initFullPathTextView();
		initGridview();
		
		initListview();
		
		
		// Always starts in list mode with the grid hidden.
		showGridView(false);//initialize mIsGridView	;
	}//initViews;
	
	
	public void initActionBarActivity() {
	
		// mContext and mActivity both refer to the hosting ActionBarActivity; other code here
		// reads either field.
		mContext = mActivity = (ActionBarActivity)getActivity();
		mActivity.getSupportActionBar().setTitle(mCurrentFolder);
	}//initActionBarActivity;
	

	public void initFullPathTextView(){
		
		mFullPathTextView = (TextView) mFragmentView.findViewById(R.id.abspath);
		mFullPathTextView.setText(mAbsPath);
		
	}//initFullPathTextView;
	
	public void initGridview(){
		
		mGridview = (GridView) mFragmentView.findViewById(R.id.gridview);
		mGridview.setTextFilterEnabled(true);//add for filtering text;
		
		mGridview.setOnItemLongClickListener(new itemLongClickListener());
		mGridview.setOnItemClickListener(new itemClickListener());
	}//initGridview;
	
	@SuppressLint("NewApi")
	public void initListview(){
		mListview_frame = (FrameLayout) mFragmentView.findViewById(R.id.listview_frame);
		mListview = (SaferPullToRefreshListView) mFragmentView.findViewById(R.id.listview);
		mListview.setFastScrollEnabled(true);//Fast scroller activation..
		// setFastScrollAlwaysVisible exists only from API 11, hence the guard and the NewApi
		// suppression.
		if(android.os.Build.VERSION.SDK_INT >= 11){
			mListview.setFastScrollAlwaysVisible(true); //Fast scroller visible : true; Fast scroller settings..
		}
			
		
		mListview.setOnItemLongClickListener(new itemLongClickListener());
		mListview.setOnItemClickListener(new itemClickListener());
		
		//when touch pull to reflesh
		mListview.setOnRefreshListener(new SaferPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDatas(mAbsPath);
				
			}
		});
		
		
		mSectionindexLayout = (FrameLayout) mFragmentView.findViewById(R.id.sectionindex);
	}//initListview;
	
	
	/**
	 * Clearing first keeps repeated prepare calls from stacking duplicate items.
	 */
	private void setActionBarMenu(Menu menu){
		
		menu.clear();
		
		mActivity.getMenuInflater().inflate(R.menu.actionbar_file_normal, menu);
		
		mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
		
		if(mSearchView != null){
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Submitting only hides the keyboard; returning false leaves the rest to the
				// SearchView's own handling.
				inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Every text, empty or not, is passed to both adapters' filters. A list with
				// header rows hands out a wrapping adapter, so the ContentAdapter is unwrapped
				// first. The catch absorbs failures such as a null adapter before the first load.
				try {
				
					if(TextUtils.isEmpty(newText)){
						
						if(mGridview.getAdapter() instanceof WrapperListAdapter){
							((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).getFilter().filter(newText);
						}
						else{
							((ContentAdapter)mGridview.getAdapter()).getFilter().filter(newText);
						}
						
						if(mListview.getAdapter() instanceof WrapperListAdapter){
							((ContentAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).getFilter().filter(newText);
						}
						else{
							((ContentAdapter)mListview.getAdapter()).getFilter().filter(newText);
						}
						
						
						
					}else{
						
						if(mGridview.getAdapter() instanceof WrapperListAdapter){
							((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).getFilter().filter(newText);
						}
						else{
							((ContentAdapter)mGridview.getAdapter()).getFilter().filter(newText);
						}
						
						if(mListview.getAdapter() instanceof WrapperListAdapter){
							((ContentAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).getFilter().filter(newText);
						}
						else{
							((ContentAdapter)mListview.getAdapter()).getFilter().filter(newText);
						}
						
					}//else{};
				
				} catch (Exception e) {
				}
					
			// Returning true marks the text change as handled.
			return true;}//onQueryTextChange();
			
		});//setOnQueryTextListener;
		
		
		mSearchView.setQueryHint(getString(R.string.search_query_hint));
		
		}//mSearchView != null
		
	}//setOptionMenu;
	
	/**
	 * *for ActionBar DropDown ListNavigation Settings*
	 * */
	private void setActionBarDropdownList(){
		
		ActionBar acttionBar = mActivity.getSupportActionBar();
		
		//make ActionBar DropDownList menu
		String[] menu_list = getResources().getStringArray(R.array.filter_menu_array);
		// Dropdown labels come from filter_menu_array and are shown with the platform's
		// single-line list item.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1 , menu_list);
		acttionBar.setListNavigationCallbacks(listAdapter,new ActionBar.OnNavigationListener() {
			
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				
				ContentAdapter adapterG = null;
				ContentAdapter adapterL = null;
				
				// Each view's adapter may be wrapped for header rows, so the ContentAdapter inside
				// is fetched from the wrapper.
				if(mGridview.getAdapter() instanceof WrapperListAdapter){
					adapterG = (ContentAdapter)((WrapperListAdapter) mGridview.getAdapter()).getWrappedAdapter();
				}
				else{
					adapterG = (ContentAdapter)mGridview.getAdapter();
				}
				
				if(mListview.getAdapter() instanceof WrapperListAdapter){
					adapterL = (ContentAdapter)((WrapperListAdapter) mListview.getAdapter()).getWrappedAdapter();
				}
				else{
					adapterL = (ContentAdapter)mListview.getAdapter();
				}
					
				// Both adapters are null until the first successful load. Dropdown positions 0 to
				// 3 pick FILTER_NONE to FILTER_MUSIC, so the order of filter_menu_array must
				// match those kinds; other positions do nothing.
				if((adapterG != null) && (adapterL != null)){
					switch(position){
					
					case 0:
						adapterG.filterByKind(ContentAdapter.FILTER_NONE);
						adapterL.filterByKind(ContentAdapter.FILTER_NONE);
						break;
					case 1:
						adapterG.filterByKind(ContentAdapter.FILTER_PICTURE);
						adapterL.filterByKind(ContentAdapter.FILTER_PICTURE);
						break;
					case 2:
						adapterG.filterByKind(ContentAdapter.FILTER_MOVIE);
						adapterL.filterByKind(ContentAdapter.FILTER_MOVIE);
						break;
					case 3:
						adapterG.filterByKind(ContentAdapter.FILTER_MUSIC);
						adapterL.filterByKind(ContentAdapter.FILTER_MUSIC);
						break;
					
					default:
						break;
					}
					
				}//if((adapterG != null) && (adapterL != null));
				
				// Every selection is reported as handled, including positions that do nothing.
				return true;
			}//onNavigationItemSelected;
			
		});//setOnNavigationListener;
		
		// The callbacks are set before list mode is turned on, so the dropdown has entries when it
		// appears.
		acttionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}//setActionBarDrownList();
	
	
	/**
	 * Switch from Normal mode to MultiChoice Mode VIEW;
	 * @param = true - false;
	 * 
	 * */
	public void switchToMultiChoiceModeView(boolean flag){
		
		// Leaving the mode clears every checked flag and the count, so the next selection starts
		// at zero; entering it leaves the flags as they are. Both views get the new mode and are
		// redrawn so their checkboxes show or hide.
		if(!flag){
			//init
			mIsMultiChoiceMode = false;
			mCheckBoxCount = 0;
			for(int i = 0; i < mDatas.size(); i++){
				mDatas.get(i).checked = false;
			}
			//update
			if(mGridview.getAdapter() instanceof WrapperListAdapter){
				((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(false);
				((BaseAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}
			else{
				((ContentAdapter)mGridview.getAdapter()).setIsMultiChoiceMode(false);
				((BaseAdapter)mGridview.getAdapter()).notifyDataSetChanged();
			}
			if(mListview.getAdapter() instanceof WrapperListAdapter){
				((ContentAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(false);
				((BaseAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}
			else{
				((ContentAdapter)mListview.getAdapter()).setIsMultiChoiceMode(false);
				((BaseAdapter)mListview.getAdapter()).notifyDataSetChanged();
			}
		}
		else{
			//init
			mIsMultiChoiceMode = true;
			//update
			if(mGridview.getAdapter() instanceof WrapperListAdapter){
				((ContentAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(true);
				((BaseAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}
			else{
				((ContentAdapter)mGridview.getAdapter()).setIsMultiChoiceMode(true);
				((BaseAdapter)mGridview.getAdapter()).notifyDataSetChanged();
			}
			
			if(mListview.getAdapter() instanceof WrapperListAdapter){
				((ContentAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(true);
				((BaseAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}
			else{
				((ContentAdapter)mListview.getAdapter()).setIsMultiChoiceMode(true);
				((BaseAdapter)mListview.getAdapter()).notifyDataSetChanged();
			}
			
		}
	}//switchToMultiChoiceModeView;
	
	
	@Override
	public void PrepareOptionsMenu(Menu menu) {
		
		// Both the menu and the dropdown are rebuilt each time the options menu is prepared.
		setActionBarMenu(menu);
		
		setActionBarDropdownList();
		
	}//PrepareOptionsMenu();
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean OptionsItemSelected(MenuItem item) {
		
		// The search item opens its action view itself, so nothing is done here.
		if(item.getItemId() == R.id.action_search){
		}
		
		
		else if(item.getItemId() == R.id.action_changeview){
			// Toggles the view; the new icon shows the layout a further tap would switch to.
			if(!mIsGridView){
				//GridView;
				showGridView(true);
				
				item.setIcon(R.drawable.ic_action_view_as_list);
			}else{
				
				//ListView;
				showGridView(false);
				// Fast scrolling is turned on again each time the list comes back.
				mListview.setFastScrollEnabled(true);//Fast scroller activation..
				if(android.os.Build.VERSION.SDK_INT >= 11){
					mListview.setFastScrollAlwaysVisible(true); //Fast scroller visible : true; Fast scroller settings..
				}
				
				item.setIcon(R.drawable.ic_action_view_as_grid);
			}
			
		}//changeview;
		else if(item.getItemId() == R.id.action_add){
			mkNewDir();
		}
		
		
		
		// True is returned for every item, including ones not matched above.
		return true;
	}//optionsItemSelected;

	
	/**
	 * Back loads the parent folder and reports the key as consumed, e.g. "/a/b" loads "/a". At "/"
	 * there is no parent, so false is returned and the activity handles Back.
	 */
	@Override
	public boolean KeyDown(int keyCode, KeyEvent event){
		boolean bool = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			File f = new File(mAbsPath);
			File f2 = f.getParentFile();
			
			
			if(f2 != null){
					
					getDatas(f2.getAbsolutePath());
					
					bool = true;
			}			
		}
		
		return (bool);
	}
	
	
	/**
	 * Asks for a name and creates one directory level under mAbsPath, then reloads on success.
	 */
	public void mkNewDir(){
		
		final EditText edittext = new EditText(mContext);
		edittext.setInputType(InputType.TYPE_CLASS_TEXT);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mContext.getString(R.string.dialog_title_mkdir))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(edittext)
		.setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String dirpath = "";
				// Joins with exactly one slash: "/" plus "x" gives "/x", and "/a" plus "x" gives
				// "/a/x". An empty name gives "/a/", which File treats as "/a", so the exists
				// branch reports it.
				if(mAbsPath.endsWith("/")){
					dirpath = mAbsPath+edittext.getText().toString();
				}
				else{
					dirpath = mAbsPath+"/"+edittext.getText().toString();
				}
				File file = new File(dirpath);
				
				if(!file.exists()){
			
					// mkdir creates a single level and returns false on failure, for example when
					// the folder isn't writable.
					if(file.mkdir()){//創造した後;
						getDatas(mAbsPath);
					}
					else{//cannot create;
						BasicFunction.showInfoDialog(mContext, mContext.getString(R.string.dialog_title_mkdir), mContext.getString(R.string.error_cannot_mkdir) , true , android.R.drawable.ic_dialog_alert);
					}
				}
				else{//folder is already exist;
					BasicFunction.showInfoDialog(mContext, mContext.getString(R.string.dialog_title_mkdir), mContext.getString(R.string.error_folder_is_exist) , true);
				}
				
			}//onClick;
		})//PositiveButton;
		.setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				
			}
			
		}).show();//showDialog();
		
	}//mkNewDirectory;
	
	
	/**
	 * Deletes a file, or a directory with all of its contents.
	 * @param backTarget
	 * @return boolean;
	 */
	public boolean deleteDir(File backTarget){
		
		// Children go first because File.delete removes only empty directories. Failed child
		// deletions aren't reported separately; they make this directory's delete return false.
		// When list() returns null, only the delete is tried.
		if(backTarget.isDirectory()){		
			String[] children = backTarget.list();
			if(children != null){
			int size = children.length;
			for(int i = 0; i < size ; i++){
				deleteDir(new File(backTarget,children[size-1-i]));
			}
			}
			
			return backTarget.delete();
		}
		else{
			return backTarget.delete();
		}
		
	}
	
	/**
	 * Collects the checked entries now, before the confirmation dialog is shown, so the dialog
	 * acts on that snapshot.
	 */
	public void deleteSelectingItems(ActionMode fMode){
		
		final ActionMode fmode = fMode;
		final List<ContentBindData> fSelectedDatas = new ArrayList<ContentBindData>();
		
		for(int i=0;i<mDatas.size();i++){
			if(mDatas.get(i).checked==true){
				fSelectedDatas.add(mDatas.get(i));
			}
		}
		
		
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mContext.getString(R.string.dialog_title_confirm))
		.setMessage(mContext.getString(R.string.dialog_message_confirm_discard))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
		// Deletes each selected entry, last first, with a toast for every failure. Every path,
		// failed or not, goes to the media scan with a null MIME type.
		final int size=fSelectedDatas.size();
		String[] paths = new String[size];
		String[] mimeTypes = new String[size];
		for(int i=0;i<paths.length;i++){
			
			File file = new File(fSelectedDatas.get(size-1-i).path);	
			paths[i] = file.getPath();
					if(! deleteDir(file)){
						Toast.makeText(mActivity, mActivity.getString(R.string.toast_cannot_delete,file.getName()), Toast.LENGTH_SHORT).show();
					}
					mimeTypes[i]=null;
			
		}
		
		// After the scan the folder is reloaded. Finishing the action mode then triggers
		// onDestroyActionMode, which clears the selection state.
		BasicFunction.startMediaScan(mContext,paths,mimeTypes);
		getDatas(mAbsPath);
		
		fmode.finish();
		
			}//onClick
			
		}).setNegativeButton(mContext.getString(R.string.dialog_cancel), 
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
			
		}).show();
		
	}//deleteSelectingItems;
	
	/**
	 * Action mode for multi-select: it shows the selected count in its title, offers new folder,
	 * delete and select-all, and on exit returns both views to normal mode.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			//overall initialize;
			if(mActionMode != null){
				mActionMode.setTitle(getString(R.string.actionview_multiselect_title , mCheckBoxCount));
			}
			
			mActivity.getMenuInflater().inflate(R.menu.actionbar_file_select, menu);
			
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			
			// Returning false tells the action mode that its menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
						if(item.getItemId() == R.id.action_add){
							mkNewDir();
						}
						else if(item.getItemId() == R.id.action_discard){
							deleteSelectingItems(mode);
						}
						else if(item.getItemId() == R.id.action_select_all){
							// Marks every entry, sets the count to the list size, updates the
							// title and redraws both views so the checkboxes show it.
							for(int i=0;i<mDatas.size();i++){
								mDatas.get(i).checked = true;
							}
							mCheckBoxCount = mDatas.size();
							
							if(mActionMode != null){
								mActionMode.setTitle(getString(R.string.actionview_multiselect_title , mCheckBoxCount));
							}
							
							
							if(mGridview.getAdapter() instanceof WrapperListAdapter){
								((BaseAdapter)((WrapperListAdapter)mGridview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
							}
							else{
								((BaseAdapter)mGridview.getAdapter()).notifyDataSetChanged();
							}
							
							if(mListview.getAdapter() instanceof WrapperListAdapter){
								((BaseAdapter)((WrapperListAdapter)mListview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
							}
							else{
								((BaseAdapter)mListview.getAdapter()).notifyDataSetChanged();
							}
							
					}
					else{	
							// Any other item ends the action mode.
							mode.finish();//-> invalidate;
						}
					
				return true;
		}//

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
			switchToMultiChoiceModeView(false);
			
		}
		
	}

	class itemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> listview, View row, int pos, long id){
			int position = pos;//make sure that position will be changed;
			
			if(mIsGridView == false){
				position = position-1;//listviewの時はheaderviewのため分ずれている!!
			}
			
			// A position below zero means the list's header row itself was tapped, and that
			// reloads the folder.
			if(position < 0){
				getDatas(mAbsPath);
				return;
			}
			
			// In multi-select a tap flips the row's checkbox and copies its state to the entry.
			// The count follows, and when it reaches zero the mode is finished, which clears
			// multi-select through onDestroyActionMode.
			if(mIsMultiChoiceMode){
				
				CheckBox chk = (CheckBox)row.findViewById(R.id.checkbox);
				chk.setChecked(!chk.isChecked());
				mDatas.get(position).checked = chk.isChecked();  
				
				if(chk.isChecked()){
					mCheckBoxCount++;
				}
				else{
					mCheckBoxCount--;
				}
				
				
					if(mActionMode != null){
						mActionMode.setTitle(getString(R.string.actionview_multiselect_title , mCheckBoxCount));
						
						if(mCheckBoxCount == 0){
							mActionMode.finish();
						}
					}
								
			}
			else{
			
			boolean isDirectory = mDatas.get(position).isDirectory;
			if(isDirectory){
			getDatas(mDatas.get(position).path);
			}
			else{
				Uri uri = Uri.fromFile(new File(mDatas.get( position ).path));
				
				// When the host activity's class name ends in "PickerActivity", a tapped file is
				// returned as a file URI and the activity closes. If the caller's intent type
				// contains "image", files that are not images only get a toast.
				if(mActivity.getIntent().getComponent().getClassName().endsWith("PickerActivity")){
					if(mActivity.getIntent().getType() != null && mActivity.getIntent().getType().contains("image")){
					
					if(mDatas.get(position).datatype.contains("image")){
						Intent intent = new Intent();
						intent.setData(uri);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
					else{
						Toast.makeText(mActivity, mActivity.getString(R.string.toast_picker_not_picture), Toast.LENGTH_SHORT).show();
					}
				
					}
					else{
						Intent intent = new Intent();
						intent.setData(uri);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				
				
				}
				else{
					
				
			// With the openIn preference off, images, video and audio go to the app's own players;
			// with it on, every file goes to a system VIEW intent.
			boolean m_isOpenIn = SharedPreferenceUtil.getBoolean(mContext, SharedPreferenceUtil.key_openIn,false);
			if(m_isOpenIn == false){
				if(mDatas.get(position).datatype.contains("image")){
					
					//building image arrays
					List<ContentBindData> picDatas = new ArrayList<ContentBindData>();
					int playIndex = 0;
					for(ContentBindData data : mDatas){
						if(data.datatype.contains("image")){
							if(data == mDatas.get(position)){
								playIndex = picDatas.size();
							}
							picDatas.add(data);
						}
					}
					
					Intent intent = new Intent(mActivity,PictureViewerActivity.class);
					String[] strArray = new String[picDatas.size()];
					for(int i = 0; i< picDatas.size(); i++){
						strArray[i] = picDatas.get(i).path;
					}
					intent.putExtra("pathsArray", strArray);
					intent.putExtra("playIndex", playIndex);
					startActivity(intent);
				}
				else if(mDatas.get(position).datatype.contains("video")){
					
					// Video is opened on its own, given only its URI.
					Intent intent = new Intent(mActivity,VideoPlayerActivity.class);
					intent.setData(uri);
					startActivity(intent);
					
				}
				else if(mDatas.get(position).datatype.contains("audio")){
					//building audio arrays
					List<ContentBindData> audioDatas = new ArrayList<ContentBindData>();
					int playIndex = 0;
					for(ContentBindData data : mDatas){
						if(data.datatype.contains("audio")){
							if(data == mDatas.get(position)){
								playIndex = audioDatas.size();
							}
							audioDatas.add(data);
						}
					}
					
					Intent intent = new Intent(mActivity,MusicPlayerActivity.class);
					String[] strArray = new String[audioDatas.size()];
					for(int i = 0; i< audioDatas.size(); i++){
						strArray[i] = audioDatas.get(i).path;
					}
					intent.putExtra("urisArray", strArray);
					intent.putExtra("playIndex", playIndex);
					
					startActivity(intent);
					
				}
				else{
					
					try{
					
					// Other types use the entry's datatype as the MIME type; if no app can handle
					// it, startActivity throws, and the exception is logged.
					Intent intent = new Intent("android.intent.action.VIEW",uri);
					intent.setDataAndType(uri, mDatas.get(position).datatype);
					
					
					startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			else{
				
					String datatype = mDatas.get(position).datatype;
					if(datatype.contains("image") || datatype.contains("video") || datatype.contains("audio")){
						Intent intent = new Intent("android.intent.action.VIEW",uri);
						intent.setDataAndType(uri, datatype);
						
						// No installed app may view it either.
						try{
						startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					else{
						//other types may have no viewer;
						try{
						
						Intent intent = new Intent("android.intent.action.VIEW",uri);
						intent.setDataAndType(uri, datatype);
						
						
						startActivity(intent);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
				}
					
				}//manager;
				
				}//item is not Directory;
			}//is not check mode;
		}//onItemClick
		
	}//ItemClickSelf;
	
	
	/**
	 * Starts the action mode and multi-select on a long press unless multi-select is already on.
	 * The long-pressed row isn't checked here.
	 */
	class itemLongClickListener implements AdapterView.OnItemLongClickListener{

			
			@Override
			public boolean onItemLongClick(AdapterView<?> listview, View row,
					int position, long id) {
				
				if(mIsMultiChoiceMode == false){
					mActionMode = mActivity.startSupportActionMode(new AnActionModeOfEpicProportions());
					switchToMultiChoiceModeView(true);
				}
				
				return false;
			}
			
		
	}

}//CLASS;
