/*
 * Shows one tab of the device's local music (artists, albums, songs, playlists or genres, picked
 * by the "tab_number" argument) as a list that can be opened one level deep, played or edited.
 * getDatas starts a GetLocalMusicDataAsyncTask for the tab's kind together with a progress-dialog
 * task. gotDatas cancels both, stores the list and, when the result's kind matches the request,
 * binds a ContentAdapter and titles the action bar. mTarget and mIsItemInDirectory record whether
 * the list is the top level or the contents of one entry; tapping an entry opens it and the back
 * key returns to the top. A long press starts a support ActionMode; checked rows are kept in each
 * ContentBindData's checked flag and counted in mCheckBoxCount, and ending the mode clears both.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Activity.MusicPlayerActivity;
import net.i.akihiro.SimpleFileExplorer.Adapter.ContentAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.BasicFunction;
import net.i.akihiro.SimpleFileExplorer.util.GetLocalMusicDataAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.PlaylistUtils;
import net.i.akihiro.SimpleFileExplorer.util.ProgressDialogAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

public class LocalMusicViewPagerFragment extends BaseFragment{

	FrameLayout mSectionindexLayout;

	// UI
	View mFragmentView;
	/**
	 * Bound to a new ContentAdapter on each installed result; its adapter may be wrapped, so code
	 * that reaches ContentAdapter unwraps a WrapperListAdapter first.
	 */
	ListView mListView;

	//Async
	private GetLocalMusicDataAsyncTask mGetDataTask;
	private ProgressDialogAsyncTask mProgressTask;

	// Data
	private List<ContentBindData> mDatas = new ArrayList<ContentBindData>();
	/**
	 * True while the list shows the contents of one entry (a non-empty mTarget); it switches the
	 * row layout, the action-mode menu and what the back key and discard do.
	 */
	public boolean mIsItemInDirectory = false;
	/**
	 * Kind of the latest request; gotDatas only rebinds the list when the result's kind equals it.
	 */
	int mTargetKind = 0;
	/**
	 * Title or id of the item whose contents are shown; empty at the top level.
	 */
	String mTarget = "";

	private static final String tag = "LocalMusicFragment";
	public Boolean mIsRestoring;


	public LocalMusicViewPagerFragment() {

	}

	/**
	 * Loads the top level of this tab, with the empty target.
	 */
	public void getDatas(){
		getDatas("");
	}

	public void getDatas(String target){

		// Reads the argument without a null check, so the fragment must be created with arguments.
		// For example, tab_number 3 requests PLAYLISTS, and any value outside 0 to 4 falls back to
		// SONGS.
		int MTabNumber = getArguments().getInt("tab_number", 0);

		switch (MTabNumber) {
		case 0:
			mGetDataTask = new GetLocalMusicDataAsyncTask(mActivity, this, GetLocalMusicDataAsyncTask.ARTISTS);
			mTargetKind = GetLocalMusicDataAsyncTask.ARTISTS;
			break;

		case 1:
			mGetDataTask = new GetLocalMusicDataAsyncTask(mActivity, this, GetLocalMusicDataAsyncTask.ALBUMS);
			mTargetKind = GetLocalMusicDataAsyncTask.ALBUMS;
			break;

		case 2:
			mGetDataTask = new GetLocalMusicDataAsyncTask(mActivity, this, GetLocalMusicDataAsyncTask.SONGS);
			mTargetKind = GetLocalMusicDataAsyncTask.SONGS;
			break;

		case 3:
			mGetDataTask = new GetLocalMusicDataAsyncTask(mActivity, this, GetLocalMusicDataAsyncTask.PLAYLISTS);
			mTargetKind = GetLocalMusicDataAsyncTask.PLAYLISTS;
			break;

		case 4:
			mGetDataTask = new GetLocalMusicDataAsyncTask(mActivity, this, GetLocalMusicDataAsyncTask.GENRES);
			mTargetKind = GetLocalMusicDataAsyncTask.GENRES;
			break;

		default:
			mGetDataTask = new GetLocalMusicDataAsyncTask(mActivity, this, GetLocalMusicDataAsyncTask.SONGS);
			mTargetKind = GetLocalMusicDataAsyncTask.SONGS;
			break;
		}

		// With an empty target the task runs with no parameters; otherwise the target is its only
		// parameter. For example, opening playlist _id 12 runs execute("12").
		if(target.equals("")){
			mGetDataTask.execute();
		}else{
			mGetDataTask.execute(target);
		}

		// The dialog task runs beside the data task and is cancelled with it in cancelGetDatas, so
		// the dialog lasts only as long as the load.
		mProgressTask = new ProgressDialogAsyncTask(
				mContext, mContext.getString(R.string.loading_title),
				mContext.getString(R.string.loading_message));
		mProgressTask.execute();
	}

	public void gotDatas(Boolean result, List<ContentBindData> Datas, int TaskKind, String target){
		gotDatas(result, Datas, TaskKind, target, null);
	}

	public void gotDatas(Boolean result, List<ContentBindData> Datas, int TaskKind, String target, String targetName){
		// Stops the progress dialog first, whatever the result kind, so the dialog never outlives
		// a finished load.
		cancelGetDatas();
		mDatas = Datas;

		// A result of another kind leaves mTarget, the adapter and the title untouched.
		if(mTargetKind == TaskKind){

			// An empty target marks the top level. The target is kept for reloads and playlist
			// edits, so a reload after an edit stays on the level it was made on.
			mTarget = target;
			if(target.equals("")){
				mIsItemInDirectory = false;
			}else{
				mIsItemInDirectory = true;
			}

			// Every opened level uses the song row layout. The title prefers targetName and
			// otherwise shows the raw target, which on the playlists and genres tabs is an id
			// string such as "12".
			if(mIsItemInDirectory){
				mListView.setAdapter(new ContentAdapter(mContext,
						R.layout.item_music_songs, mDatas));

				if(targetName != null){
					setTitle(targetName);
				}else{
					setTitle(target);
				}


			}else{
				// At the top level the row layout and title follow the tab, with the same fallback
				// to songs as getDatas.
				int MTabNumber = getArguments().getInt("tab_number", 0);

				switch (MTabNumber) {
				case 0:
					mListView.setAdapter(new ContentAdapter(mContext,
							R.layout.item_music_artists, mDatas));
					setTitle(mContext.getString(R.string.music_tab_artist));
					break;

				case 1:
					mListView.setAdapter(new ContentAdapter(mContext,
							R.layout.item_music_albums, mDatas));
					setTitle(mContext.getString(R.string.music_tab_album));
					break;

				case 2:
					mListView.setAdapter(new ContentAdapter(mContext,
							R.layout.item_music_songs, mDatas));
					setTitle(mContext.getString(R.string.music_tab_songs));

					break;

				case 3:
					mListView.setAdapter(new ContentAdapter(mContext,
							R.layout.item_music_playlists, mDatas));
					setTitle(mContext.getString(R.string.music_tab_playlist));
					break;

				case 4:
					mListView.setAdapter(new ContentAdapter(mContext,
							R.layout.item_music_genres, mDatas));
					setTitle(mContext.getString(R.string.music_tab_genre));
					break;

				default:
					mListView.setAdapter(new ContentAdapter(mContext,
							R.layout.item_music_songs, mDatas));
					setTitle(mContext.getString(R.string.music_tab_songs));
					break;
				}

			}

		}

	}

	/**
	 * The pager makes the pages beside the shown one too: only the shown page titles the action
	 * bar.
	 */
	private void setTitle(String title){
		if(getUserVisibleHint()){
			mActivity.getSupportActionBar().setTitle(title);
		}
	}

	/**
	 * A page made earlier beside the shown one loads again when it is shown, so it lists the media
	 * store as it is then and titles the action bar.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// getView() is null before onCreateView, which does the first load itself, so this only
		// reloads a page whose view already exists, keeping its current level through mTarget.
		if(isVisibleToUser && getView() != null){
			getDatas(mTarget);
		}
	}

	public void cancelGetDatas(){
		// The null checks let this run before any load has started; cancel(true) also interrupts a
		// running background step.
		if (mProgressTask != null && !mProgressTask.isCancelled())
			mProgressTask.cancel(true);
		if (mGetDataTask != null && !mGetDataTask.isCancelled())
			mGetDataTask.cancel(true);
	}

	@Override
	public void onPause() {
		// mProgressTask is not null-checked here; it is set by getDatas, which onCreateView either
		// calls or skips only when an earlier load, and so an earlier progress task, exists.
		mProgressTask.dismissDialog();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The dialog dismissed in onPause comes back only if both the data load and its progress
		// task are still running.
		if(mGetDataTask != null){
			if(mGetDataTask.isInProcess()){
				if (mProgressTask != null && mProgressTask.isInProcess()){
					mProgressTask.showDialog();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getArguments();

		initViews(inflater, container, savedInstanceState);


		// A load still running from before is left to finish instead of being started twice;
		// otherwise the view starts at the top level.
		if(mGetDataTask != null){
			if(mGetDataTask.isInProcess()){

			}else{
				getDatas();
			}
		}else{
			getDatas();
		}

		return mFragmentView;
	}

	@Override
	public void WindowFocusChanged(boolean hasFocus) {

	}

	@Override
	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_music_local_viewpager,
				container, false);

		initActionBarActivity();
		initListView();

		// Stores this tab's index under key_lastSelectedTabIndex each time the view is built.
		if(getArguments() != null){
			SharedPreferenceUtil.putInt(mContext, SharedPreferenceUtil.key_lastSelectedTabIndex, getArguments().getInt("tab_number", 0));
		}
	}

	public void initActionBarActivity() {
		// The host activity must be an ActionBarActivity, or this cast throws ClassCastException;
		// mContext is the same object.
		mActivity = (ActionBarActivity) getActivity();
		mContext = mActivity;
	}

	public void initListView() {
		mListView = (ListView) mFragmentView.findViewById(R.id.view_folders);
		mListView.setTextFilterEnabled(true);

		mListView.setOnItemLongClickListener(new itemLongClickListener());
		mListView.setOnItemClickListener(new itemClickListener());

	}


	/**
	 * リストのチェックボックスを見えるまたは見えなくするメッソド
	 *
	 * @param ifShow
	 *            true ... checkboxを見えるには
	 * 			false... checkboxを見えないには
	 */
	public void switchToMultiChoiceModeView(boolean ifShow) {

		// Leaving multi-choice clears every checked flag and resets the counter to 0, so the next
		// selection starts empty. Both list levels are handled the same way, unwrapping a
		// WrapperListAdapter to reach the ContentAdapter and redraw it.
		if (!ifShow) {
			mIsMultiChoiceMode = false;
			mCheckBoxCount = 0;

			for (int i = 0; i < mDatas.size(); i++) {
				mDatas.get(i).checked = false;
			}

			if(mIsItemInDirectory){
				if(mListView.getAdapter() instanceof WrapperListAdapter){
					((ContentAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}else{
					((ContentAdapter) mListView.getAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}

			}else{
				if(mListView.getAdapter() instanceof WrapperListAdapter){
					((ContentAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}else{
					((ContentAdapter) mListView.getAdapter()).setIsMultiChoiceMode(false);
					((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			}

		} else {
			// Entering does not touch the counter; it relies on the reset done when the last mode
			// ended.
			mIsMultiChoiceMode = true;

			if(mIsItemInDirectory){ //各アイテムをタップしたフォルダー内部
					if(mListView.getAdapter() instanceof WrapperListAdapter){
						((ContentAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(true);
						((BaseAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					}else{
						((ContentAdapter) mListView.getAdapter()).setIsMultiChoiceMode(true);
						((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}

			}else{
				if(mListView.getAdapter() instanceof WrapperListAdapter){
					((ContentAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).setIsMultiChoiceMode(true);
					((BaseAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}else{
					((ContentAdapter) mListView.getAdapter()).setIsMultiChoiceMode(true);
					((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			}
		}

	}

	private void setActionBarTab(){

	}

	@SuppressLint("NewApi")
	@Override
	public boolean OptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			break;
		}
		return true;
	}

	@Override
	public boolean KeyDown(int keyCode, KeyEvent event){

		// Back inside an opened entry reloads the top level and consumes the key. At the top level
		// it returns false, so the key is left to the caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(mIsItemInDirectory){
				getDatas();
				return true;
			}
		}
		return false;
	}


	/**
	 * 長押し削除のボタンダイヤログを実現します
	 *
	 * @param mode
	 *            サポートライブラリーで内蔵してくれたクリエイトされたActionMode
	 */
	public void deleteSelectingItems(final ActionMode mode) {

		// Snapshot of the checked rows taken when the dialog opens, used by the OK handler.
		final List<ContentBindData> fSelectedDatas = new ArrayList<ContentBindData>();
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).checked) {
				fSelectedDatas.add(mDatas.get(i));
			}
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.dialog_title_confirm))
				.setMessage(
						mContext.getString(R.string.dialog_message_confirm_discard))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String[] paths = new String[fSelectedDatas.size()];
								String[] mimeTypes = new String[fSelectedDatas.size()];
								// Paths are filled from the last selected row backwards; with
								// three rows selected, paths[0] is the third. A file that fails to
								// delete shows a toast but its path is still scanned.
								for (int i = 0; i < paths.length; i++) {
									File f = new File(fSelectedDatas.get(paths.length - 1 - i).path);
									paths[i] = f.getPath();
									mimeTypes[i] = null;

									if (f.delete() == false) {
										Toast.makeText(mActivity,
												mActivity.getString(R.string.toast_cannot_delete, f.getName()) , Toast.LENGTH_SHORT)
												.show();
									}
								}

								// The mime types are left null, and the scan over these paths lets
								// the media store drop the removed files.
								BasicFunction.startMediaScan(mContext, paths, mimeTypes);

								// 後ろから削除するのでインデックスがずれない
								int allDatasSize = mDatas.size();
								for (int i = 0; i < allDatasSize; i++) {
									if (mDatas.get(allDatasSize - 1 - i).checked) {
										mDatas.remove(allDatasSize - 1 - i);
									}
								}

								// Finishing the mode runs onDestroyActionMode, which clears the
								// checks and redraws the now-shorter list.
								mode.finish();
							}


						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							// Cancel leaves the selection and the action mode as they were.
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
		alert.show();

	}

	/**
	 * サポートライブラリーの内蔵したものを使っています
	 *
	 */
	private final class AnActionModeOfEpicProportions implements android.support.v7.view.ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (mActionMode != null) {
				mActionMode.setTitle(getString(
						R.string.actionview_multiselect_title, mCheckBoxCount));
			}
			MenuInflater inflater = mActivity.getMenuInflater();
			
			int MTabNumber = getArguments().getInt("tab_number", 0);
			
			// On the playlists tab the top level gets the playlist menu and an opened playlist
			// gets the entry menu; every other tab uses the song selection menu.
			if(MTabNumber == 3){
				if(mIsItemInDirectory){
					inflater.inflate(R.menu.actionbar_music_playlists_items_select, menu);
				}else{
					inflater.inflate(R.menu.actionbar_music_playlists_select, menu);
				}
			}else{
				inflater.inflate(R.menu.actionbar_music_songs_select, menu);
			}

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the ActionMode the menu needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// Each checked row's _id is narrowed from long to int before it goes to
			// PlaylistUtils.addMusicsTo; the mode stays open afterwards.
			if(item.getItemId() == R.id.action_add){
				List<Integer> fSelectedSongIds = new ArrayList<Integer>();

				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).checked){
						fSelectedSongIds.add((int) mDatas.get(i)._id);}
				}

				PlaylistUtils.addMusicsTo(mContext, fSelectedSongIds);

				return true;
			}else if(item.getItemId() == R.id.action_select_all){
				for (int i = 0; i < mDatas.size(); i++) {
					mDatas.get(i).checked = true;
				}
				// Setting the counter to the full size keeps later taps, which decrement it,
				// consistent with the checked flags.
				mCheckBoxCount = mDatas.size();

				if (mActionMode != null){
					mActionMode.setTitle(getString(R.string.actionview_multiselect_title, mCheckBoxCount));
				}

				if(mIsItemInDirectory){
						if(mListView.getAdapter() instanceof WrapperListAdapter){
							((BaseAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
						}else{
							((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
						}

				}else{
					if(mListView.getAdapter() instanceof WrapperListAdapter){
						((BaseAdapter) ((WrapperListAdapter) mListView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					}else{
						((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}
				}


				return true;
			}else if(item.getItemId() == R.id.action_discard){
				int MTabNumber = getArguments().getInt("tab_number", 0);

				// On the playlists tab the ids are playlist ids at the top level and entry ids
				// inside a playlist. There mTarget holds the playlist _id stored as a string by
				// the click handler, such as "12", and parseInt turns it back into 12.
				if(MTabNumber == 3){
					List<Integer> fSelectedPlaylistIds = new ArrayList<Integer>();
					for (int i = 0; i < mDatas.size(); i++) {
						if (mDatas.get(i).checked){
							fSelectedPlaylistIds.add((int)mDatas.get(i)._id);}
					}

					if(! mIsItemInDirectory){
						PlaylistUtils.removePlaylists(mContext, fSelectedPlaylistIds);

					}else{
						PlaylistUtils.removeMusicFromPlaylists(mContext, Integer.parseInt(mTarget), fSelectedPlaylistIds);
					}

					// Reloads the current level so removed entries disappear, and ends the
					// selection, as a delete does.
					getDatas(mTarget);
					mode.finish();
					return true;
				}else{
					// Other tabs delete files only after the confirmation dialog; the mode stays
					// open until OK finishes it.
					deleteSelectingItems(mode);
				}


			}else{	
				// Any other menu item just ends the selection.
				mode.finish();
			}
			
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends (finish, back key or close button), so the checkbox state
			// is always reset here.
			switchToMultiChoiceModeView(false);

		}
	}

	/**
	 * リストビューでのクリックイベントです。
	 *
	 */
	class itemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			// A tap in multi-choice mode toggles the row's checkbox, which must have the id
			// R.id.checkbox, and copies its state into the data. Unchecking the last row brings
			// the count to 0 and ends the mode.
			if (mIsMultiChoiceMode) {
				CheckBox chk = (CheckBox) view.findViewById(R.id.checkbox);
				chk.setChecked(!chk.isChecked());
				mDatas.get(position).checked = chk.isChecked();

				if (chk.isChecked())
					mCheckBoxCount++;
				else
					mCheckBoxCount--;

				if (mActionMode != null) {
					mActionMode.setTitle(getString(R.string.actionview_multiselect_title, mCheckBoxCount));
					if (mCheckBoxCount ==  0) mActionMode.finish();
				}
			} else {


				// Artists and albums open by title, playlists and genres by _id as a string. The
				// songs tab and missing arguments (-1) do nothing.
				if(mDatas.get(position).isDirectory){
					switch (getArguments().getInt("tab_number", -1)) {
					case 0:
						getDatas(mDatas.get(position).title);
						break;
					case 1:
						getDatas(mDatas.get(position).title);
						break;
					case 2:

						break;
					case 3:
						getDatas(String.valueOf(mDatas.get(position)._id));
						break;
					case 4:
						getDatas(String.valueOf(mDatas.get(position)._id));
						break;

					default:
						break;
					}

				}else{

					// fromFile encodes the path, so a name holding "#" or "?" stays whole.
					Uri uri = Uri.fromFile(new File(mDatas.get(position).path));


					// When the launching activity's class name ends with "PickerActivity", the
					// file URI is returned as the result and the activity closes instead of
					// playing.
					if(mActivity.getIntent().getComponent().getClassName().endsWith("PickerActivity")){
						Intent resultIntent = new Intent();
						resultIntent.setData(uri);
						mActivity.setResult(Activity.RESULT_OK, resultIntent);
						mActivity.finish();
					}else{

						// With key_openIn false, the default, the song plays in
						// MusicPlayerActivity; otherwise an ACTION_VIEW intent lets another app
						// open it.
						if(! SharedPreferenceUtil.getBoolean(mContext, SharedPreferenceUtil.key_openIn, false)){
							//プリファレンスの中に　OPEN IN を
							//フラグを見ない場合は以下のように IntentのtypeをAUDIOに投げてやる
							Intent intent = new Intent(mActivity, MusicPlayerActivity.class);
							intent.setDataAndType(uri, "audio/");	

							// The array carries plain file paths, not URIs, in list order, so
							// playIndex equal to the tapped position points at the tapped song.
							String[] urisArray = new String[mDatas.size()];
							for(int i=0; i < mDatas.size(); i++){
								urisArray[i] = mDatas.get(i).path;
							}
							intent.putExtra("urisArray", urisArray);
							intent.putExtra("playIndex", position);

							startActivity(intent);

						}else{
							// プリファレンスの中に　OPEN IN を
							// フラグを見る場合は以下のように IntentのtypeをAUDIOに投げてやる
							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW, uri);
							intent.setDataAndType(uri, "audio/");	
							// startActivity throws when no installed app plays it.
							try{
								startActivity(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
						}

					}
				}
			}
		}
	}

	/**
	 * リストビューでの長押しのイベントタイします
	 *
	 */
	class itemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// A long press starts selection only outside multi-choice mode, on a song row or on
			// any row of the playlists tab, where the playlists themselves can be selected for
			// removal.
			if(! mIsMultiChoiceMode){
				if(!mDatas.get(position).isDirectory){
					mActionMode = mActivity.startSupportActionMode(new AnActionModeOfEpicProportions());
					switchToMultiChoiceModeView(true);

				}else if(getArguments().getInt("tab_number", 0) == 3){
					mActionMode = mActivity.startSupportActionMode(new AnActionModeOfEpicProportions());
					switchToMultiChoiceModeView(true);

				}
			}
			return false;
		}
	}

}
