/*
 * Builds the pages of a swipeable picture viewer, one fragment per picture, from either MediaStore
 * image ids or file paths, whichever array the constructor received. getItem packs the id or path
 * for a position into the new fragment's arguments, and the fragment's onCreateView reads them
 * back to load a bitmap, preferring a non-zero id over a path. Each page image forwards taps to
 * one static listener, when one is set, that is shared by all adapters and fragments, so setting
 * or removing it affects pages already on screen.
 */
package net.i.akihiro.SimpleFileExplorer.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import net.i.akihiro.SimpleFileExplorer.widget.PictureViewerListener;

public class PictureViewerAdapter extends FragmentPagerAdapter {
	/**
	 * Each constructor fills only one of _ids and paths; the other stays null.
	 */
	private int[] _ids  = null;
	private String[] paths  = null;
	private Context mContext;
	/**
	 * Static so the nested static fragment can reach it without a reference to the adapter.
	 */
	static PictureViewerListener mPictureViewerListener = null;
	
	public PictureViewerAdapter(Context context,FragmentManager fm, int[] ids) {
		super(fm);
		mContext = context;
		_ids = ids;
	}

	public PictureViewerAdapter(Context context,FragmentManager fm, String[] paths) {
		super(fm);
		mContext = context;
		this.paths = paths;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment	fragment = new PictureSlideFragment();
	    Bundle args = new Bundle();
	    
	    // A position past the array end leaves the key out, so the fragment sees no id (0) or no
	    // path (null).
	    if(_ids != null && _ids.length > position ){
	    	args.putInt(PictureSlideFragment.ARG_IMAGE__ID,
					_ids[position]);
	    }
	    
	    if(paths != null && paths.length > position ){
	    	args.putString(PictureSlideFragment.ARG_IMAGE_URI,
	    			paths[position]);
	    }

	    fragment.setArguments(args);
	    return fragment;
	}

	@Override
	public int getCount() {
		// Ids take precedence: when _ids is set, paths is not consulted.
		return (_ids != null ? _ids.length : paths.length);
	}
	
	//ページタイトルを取得
	@Override 
    public String getPageTitle(int position) {
	    // The title is the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". Pages over
	    // image ids have no path, and no title, as the base adapter gives.
	    if (paths == null) {
	    	return null;
	    }
	    File file = new File(paths[position]);
		return file.getName();
	}

	public static class PictureSlideFragment extends Fragment {
		static String ARG_IMAGE__ID = "image_id";
	    static String ARG_IMAGE_URI = "imageUri";
	    ContentResolver mResolver;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {

	    	// 0 is the default for a missing id, so an id of 0 is treated as absent and the path
	    	// branch runs instead.
	    	int _id = getArguments().getInt(ARG_IMAGE__ID, 0);
	    	String path = getArguments().getString(ARG_IMAGE_URI);
	    	
	    	ImageView image = new ImageView(getActivity());
	    	if(_id != 0){
	    		// The resolver is looked up once per fragment and reused.
	    		if ( mResolver == null )
					mResolver = getActivity().getContentResolver();
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mResolver, _id, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, null);
		    	image.setImageBitmap(bitmap);
	    	}
	    	else if(path != null){
	    		// decodeFile reads the whole file at its native size and returns null when it
	    		// cannot decode it, which leaves the ImageView empty.
	    		Bitmap bitmap = BitmapFactory.decodeFile(path);
		    	image.setImageBitmap(bitmap);
	    	}
	    	
			image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, not at view creation, so a later set or
					// remove takes effect on existing pages.
					if(mPictureViewerListener != null)
						mPictureViewerListener.onClicked();
				}
	    	});
			
	    	LinearLayout layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(image);

	        return layout;
	    }
	}
	
	public void setPictureViewerListener(PictureViewerListener listener){
		mPictureViewerListener = listener;
	}
	
	public void removePictureViewerListener(){
		mPictureViewerListener = null;
	}
}
