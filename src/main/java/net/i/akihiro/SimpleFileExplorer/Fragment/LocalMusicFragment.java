/*
 * Shows local music in five swipeable tabs (artists, albums, songs, playlists and genres), whose
 * pages come from MusicFragmentAdapter through the child fragment manager and are linked to a
 * SlidingTabLayout. onCreateView must inflate the layout through initViews before looking up the
 * pager and tabs. The action bar menu and its search box follow the page the pager currently
 * shows: each query change finds that page's list and filters its ContentAdapter. Back key presses
 * are passed to the current page as well.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.example.android.common.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Adapter.ContentAdapter;
import net.i.akihiro.SimpleFileExplorer.Adapter.MusicFragmentAdapter;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.ContentBindData;
import net.i.akihiro.SimpleFileExplorer.util.GetLocalMusicDataAsyncTask;
import net.i.akihiro.SimpleFileExplorer.util.ProgressDialogAsyncTask;

public class LocalMusicFragment extends BaseFragment {

	private static final String tag = "LocalMusicFragment";

	private ProgressDialogAsyncTask mProgressTask;
	private GetLocalMusicDataAsyncTask mGetDataTask;

    ViewPager mViewpager;
	ListView mListView;
    FrameLayout mSectionindexLayout;
	private List<ContentBindData> mDatas = new ArrayList<ContentBindData>();
	View mFragmentView;

    public boolean mIsItemInDirectory = false;

	int mTargetKind = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getArguments();

        // Sets mFragmentView, which the findViewById calls below depend on.
        initViews(inflater,container,savedInstanceState);

	    // Fills both fields of BaseFragment; mContext is needed at once for the tab titles.
	    mContext = mActivity = (ActionBarActivity) getActivity();

	    // Child fragment manager so the pages live inside this fragment; currentPage searches this
	    // same manager for them.
	    FragmentManager fragmentManager =  getChildFragmentManager();
		MusicFragmentAdapter adapter = new MusicFragmentAdapter(fragmentManager);
		// The order here fixes the positions 0 to 4 that setActionBarMenu's switch maps to menus.
		List<String> tabs = new ArrayList<String>();
		tabs.add(mContext.getString(R.string.music_tab_artist));
		tabs.add(mContext.getString(R.string.music_tab_album));
		tabs.add(mContext.getString(R.string.music_tab_songs));
		tabs.add(mContext.getString(R.string.music_tab_playlist));
		tabs.add(mContext.getString(R.string.music_tab_genre));
		adapter.setItems(tabs);
		

		mViewpager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
		mViewpager.setAdapter(adapter);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) mFragmentView.findViewById(
				R.id.sliding_tabs);
		slidingTabLayout.setViewPager(mViewpager);
		
		return mFragmentView;
	}

	@Override
	public void WindowFocusChanged(boolean hasFocus) {
	}

    @Override
	public void PrepareOptionsMenu(Menu menu) {
		setActionBarMenu(menu);
	}
    
	@SuppressWarnings("deprecation")
	private void setActionBarMenu(Menu menu){

		// Cleared first so the previous page's items are not kept next to the new ones.
		menu.clear();
		MenuInflater inflater = mActivity.getMenuInflater();
		
		// Needs mViewpager, so this runs only after onCreateView.
		int index = mViewpager.getCurrentItem();

		switch(index){
		case 0:
			inflater.inflate(R.menu.actionbar_music_artists_normal, menu);
			break;
		case 1:
			inflater.inflate(R.menu.actionbar_music_albums_normal, menu);
			break;
		case 2:
			inflater.inflate(R.menu.actionbar_music_songs_normal, menu);
			break;
		case 3:
			inflater.inflate(R.menu.actionbar_music_playlists_normal, menu);
			break;
		case 4:
			inflater.inflate(R.menu.actionbar_music_genres_normal, menu);
			break;
		// Any other index falls back to the songs menu.
		default:
			inflater.inflate(R.menu.actionbar_music_songs_normal, menu);
			break;
		}

		// Not every menu resource may define a search item, hence the null checks.
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if(searchItem != null){
			// Get the SearchView
			mSearchView = (SearchView)MenuItemCompat.getActionView(searchItem);

			if(mSearchView != null){
				// Both branches filter the current page's unwrapped ContentAdapter. Any exception,
				// such as a page not yet made or an adapter of another type, is swallowed.
				mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String query) {
						try{
							// Looked up on each change, so after a tab switch the query filters
							// the newly shown page.
							mListView = currentPage().mListView;
							if(TextUtils.isEmpty(query)){
								if(mListView.getAdapter() instanceof WrapperListAdapter)
									((ContentAdapter) ((WrapperListAdapter)mListView.getAdapter()).getWrappedAdapter()).getFilter().filter(query);
								else
									((ContentAdapter) mListView.getAdapter()).getFilter().filter(query);
							}
							else{
								if(mListView.getAdapter() instanceof WrapperListAdapter)
									((ContentAdapter) ((WrapperListAdapter)mListView.getAdapter()).getWrappedAdapter()).getFilter().filter(query);
								else
									((ContentAdapter) mListView.getAdapter()).getFilter().filter(query);
							}
						}catch(Exception e){
						}
				        return true;
				    }
	
				    @Override
				    public boolean onQueryTextSubmit(String query) {
				    	// Submit only hides the soft keyboard, since filtering already happened on
				    	// each change; returning false leaves the SearchView's default submit
				    	// handling in place.
				    	InputMethodManager imm = (InputMethodManager) 
				    			mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    			imm.hideSoftInputFromWindow(
				    			mSearchView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				        return false;
				    }
				});
				mSearchView.setQueryHint(mContext.getString(R.string.search_query_hint));
			}
		}
	}

	/**
	 * The page the pager shows. FragmentPagerAdapter tags each page with the pager's id and its
	 * position.
	 */
	private LocalMusicViewPagerFragment currentPage() {
		// findFragmentByTag returns null when the page has not been created yet; the cast requires
		// the adapter's pages to be LocalMusicViewPagerFragment.
		return (LocalMusicViewPagerFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + mViewpager.getCurrentItem());
	}

	/**
	 * Back goes to the current page, which leaves an opened artist, album, playlist or genre.
	 */
	@Override
	public boolean KeyDown(int keyCode, KeyEvent event) {
		return currentPage().KeyDown(keyCode, event);
	}

	@Override
    public void initViews(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false: container only supplies layout params, and onCreateView returns
		// the view for the framework to attach.
		mFragmentView = inflater.inflate(R.layout.fragment_music_local, container, false);
	}
}
