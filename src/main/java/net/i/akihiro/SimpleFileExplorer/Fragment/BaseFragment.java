/*
 * Supplies the shared state and helpers that the app's content fragments build on. Hook methods
 * such as initViews, PrepareOptionsMenu, OptionsItemSelected, KeyDown and WindowFocusChanged do
 * nothing or return a fixed value here and are meant to be overridden. fitNumColumns sizes a
 * thumbnail grid from its measured width, deferring itself to the next layout pass while the width
 * is still zero. refreshSectionIndexView rebuilds a list's section index through its
 * ContentAdapter and then nudges the list's width by one pixel, alternating direction through
 * FLAG_THUMB_PLUS. Subclasses must set mContext and mActivity, since nothing in this class assigns
 * them.
 */
package net.i.akihiro.SimpleFileExplorer.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.WrapperListAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import net.i.akihiro.SimpleFileExplorer.Adapter.ContentAdapter;
import net.i.akihiro.SimpleFileExplorer.util.TransferProgressAsyncTask;
import net.i.akihiro.SimpleFileExplorer.widget.SaferPullToRefreshListView;

public class BaseFragment extends Fragment {

	private static final String tag = "BaseFragment";
	/**
	 * Set by subclasses in onCreateView, as LocalMusicFragment does, before any helper that uses
	 * them runs.
	 */
	ActionBarActivity mActivity;
	Context mContext;
    boolean mIsMultiChoiceMode = false;
	ActionMode mMode;
    ActionMode mActionMode;
	SearchView mSearchView;
	int mCheckBoxCount = 0;
    /**
     * Flips on each nudge so the width alternates between w+1 and w instead of growing by a pixel
     * on every refresh.
     */
    private boolean FLAG_THUMB_PLUS = false;

	// Static variables
	public static final String ARG_TAB_NUMBER = "tab_number";
	public static final String ARG_TARGET_PATH = "target_path";
	public static final String ARG_CATEGORY_NUMBER = "category_number";
    
	public void WindowFocusChanged(boolean hasFocus) {
	}

	public void PrepareOptionsMenu(Menu menu) {
	}

	public boolean OptionsItemSelected(MenuItem item) {
    	return true;
	}

	public void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	}
    
    public boolean KeyDown(int keyCode, KeyEvent event) {
		return false;
	}

    /**
     * Adjust number of columns and image dimensions 
     * so that no space is wasted at the edges.
     * 
     * @param gridview is a Gridview which display thumbnail images.
     * @param threshold is the minimum width of a column.
     */
    @SuppressLint("NewApi")
	public void fitNumColumns(GridView gridview, final double threshold){
    	
    	// getWidth is 0 until the grid has been laid out, for example when called from
    	// onCreateView.
    	final float gridview_width = gridview.getWidth();
    	
    	// if gridview is not displayed or gridview_width == 0, then
    	if(gridview_width == 0){

			@SuppressWarnings("deprecation")
			final GridView fGridview = gridview;
	    	final ViewTreeObserver observer = gridview.getViewTreeObserver();
	    	// The listener runs fitNumColumns once after layout and then removes itself, so it
	    	// does not fire on every later layout; if the width is still 0 then, the recursive
	    	// call registers a fresh listener.
	    	observer.addOnGlobalLayoutListener(
	           new ViewTreeObserver.OnGlobalLayoutListener(){
	               @Override
	               public void onGlobalLayout() {
	                   fitNumColumns(fGridview, threshold);
	                   removeOnGlobalLayoutListener(fGridview, this);
	               }

	               @SuppressLint("NewApi")
	           	@SuppressWarnings("deprecation")
	               public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
	                   // removeGlobalOnLayoutListener is the name before Jelly Bean;
	                   // removeOnGlobalLayoutListener exists only from API 16.
	                   if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	                       v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	                   } else {
	                       v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	                   }
	               }
	           }
	    	);
    	}
    	else{
    		// gridview_width / threshold
    		double dnum = gridview_width / threshold;

    		int num = 0;
    		
    		// Example: width 1080 and threshold 200 give 5.4, floored to 5 columns; width 150
    		// gives 0.75, clamped to 1 column, so there is always at least one.
    		if(dnum < 1.0)
    			num = 1;
    		else
    			num = (int) Math.floor(dnum);
    		
        	// getNumColumns exists only from API 11, so older versions set the count
        	// unconditionally; newer ones skip an unchanged value to avoid a needless relayout.
        	if(Build.VERSION.SDK_INT < 11){
            	gridview.setNumColumns(num);
            }
            else{
            	if(gridview.getNumColumns() != num)
            		gridview.setNumColumns(num);
            }
    	}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private void customizeFastScroller(SaferPullToRefreshListView listView)
	{
		  try {
		    Class<?> clazz = Class.forName("android.widget.FastScroller");
		    Constructor<?> constructor = clazz.getConstructor(Context.class, AbsListView.class);
		    Object newFastScroller = constructor.newInstance(this, listView);
		    Field f = clazz.getDeclaredField("mLongList");
		    f.setAccessible(true);
		    f.set(newFastScroller, true);

		    Field f2 = AbsListView.class.getDeclaredField("mFastScroller");
		    f2.setAccessible(true);
		    f2.set(listView, newFastScroller);

		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		}
    
    /**
     * Passes mContext to the task, so it must already be set.
     */
    void setNotifyForTransferProgress(){

		TransferProgressAsyncTask thread = new TransferProgressAsyncTask();
		thread.execute(mContext);
	}
    
    /**
     * The list's adapter must be a ContentAdapter, directly or inside a WrapperListAdapter; any
     * other type throws ClassCastException. A null list does nothing.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public void refreshSectionIndexView(Context context, FrameLayout sectionindexLayout, 
    		SaferPullToRefreshListView listview){
    	
    	if(listview != null){

    		// Fast scroll is off while the index is rebuilt from the list's current height, and is
    		// turned back on only once an adapter was found; with no adapter it stays off.
    		listview.setFastScrollEnabled(false);
    		
    		int listview_height = listview.getHeight();

        	ContentAdapter myAdapter;
        	if(listview.getAdapter() instanceof WrapperListAdapter){
        		myAdapter = (ContentAdapter) ((WrapperListAdapter)listview.getAdapter()).getWrappedAdapter();
        	}
        	else{
        		myAdapter = (ContentAdapter) listview.getAdapter();
        	}

        	if(myAdapter != null){
            		myAdapter.updateSectionIndexView(context,sectionindexLayout,listview_height);
            		myAdapter.notifyDataSetChanged();
            		listview.setFastScrollEnabled(true);
            		
                    // Toggle the width by one pixel to force a relayout
                    if(listview.getWidth() > 0){

                    	int newWidth = 0;
                    	// Example: width 720 with the flag false becomes 721 and sets the flag;
                    	// the next call makes it 720 again. The layout params now hold a fixed
                    	// pixel width instead of any earlier value such as match_parent.
                    	if(FLAG_THUMB_PLUS)
                    		newWidth = listview.getWidth()-1;
                    	else
                    		newWidth = listview.getWidth()+1;
            			ViewGroup.LayoutParams params = listview.getLayoutParams();
            			params.width = newWidth;
            			listview.setLayoutParams(params);
            			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
                    }
        		}
    	}
    }
    
	@Override
	public void onDestroy() {
    	Log.d(tag,"onDestroying");
		super.onDestroy();
	}
}
