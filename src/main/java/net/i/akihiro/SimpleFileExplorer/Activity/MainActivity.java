/*
 * Hosts the main screen, where a navigation drawer lists local media categories and, outside
 * picker mode, settings entries; choosing an entry swaps the matching fragment into the content
 * frame or starts another activity. onCreate builds the drawer rows from the launching intent,
 * creates or re-finds the content fragment, and opens the drawer. The inflate methods share one
 * pattern: set mFragment, record mDrawerMenuPosition, check the row and close the drawer. Menu,
 * Back key and focus callbacks forward to mFragment, and onWindowFocusChanged uses
 * mDrawerMenuPosition to pick the class to cast it to. The drawer position and open state survive
 * recreation through the saved-instance bundle.
 */
package net.i.akihiro.SimpleFileExplorer.Activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Adapter.DrawerMenuAdapter;
import net.i.akihiro.SimpleFileExplorer.Fragment.BaseFragment;
import net.i.akihiro.SimpleFileExplorer.Fragment.LocalFolderFragment;
import net.i.akihiro.SimpleFileExplorer.Fragment.LocalMusicFragment;
import net.i.akihiro.SimpleFileExplorer.Fragment.LocalPictureFragment;
import net.i.akihiro.SimpleFileExplorer.Fragment.LocalVideoFragment;
import net.i.akihiro.SimpleFileExplorer.R;
import net.i.akihiro.SimpleFileExplorer.data.DrawerMenuBindData;
import net.i.akihiro.SimpleFileExplorer.util.SharedPreferenceUtil;

public class MainActivity extends ActionBarActivity {

	/**
	 * Content fragment currently shown. Menu preparation, menu item selection, Back key handling
	 * and window focus changes are all handed to it, so it must be set before any of these run.
	 * Each instance keeps its own, so a picker instance opened beside this one leaves it alone.
	 */
	public BaseFragment mFragment;

	private DrawerLayout mDrawerLayout;

	private LinearLayout mDrawerList;

	private ListView mDrawerListListView;
	private Spinner mDrawerListSpinner;
	private List<String> mDrawerListSpinnerItems = new ArrayList<String>();
	private List<DrawerMenuBindData> mDrawerMenuBindDatas = new ArrayList<DrawerMenuBindData>();
	Context mContext = this;

	private CharSequence mTitle;

	private CharSequence mDrawerTitle;

	private ActionBarDrawerToggle mDrawerToggle;

	ActionBarActivity mActivity = this;

	String mPreTitle = new String();

	int mDrawerMenuPosition;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is read back at the start of onCreate so onWindowFocusChanged can still
		// find the row after recreation; the open state is read at the end of onCreate.
		outState.putInt("DrawerMenuPosition", mDrawerMenuPosition);
		if (mDrawerLayout != null) {
			if (Build.VERSION.SDK_INT >= 14) {
				outState.putBoolean("IsDrawerOpen",
						mDrawerLayout.isDrawerOpen(Gravity.START));
			} else {
				outState.putBoolean("IsDrawerOpen",
						mDrawerLayout.isDrawerOpen(Gravity.START));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without saved state mDrawerMenuPosition stays 0, which matches the folder fragment that
		// is inflated at position 0 further down.
		if (savedInstanceState != null) {
			mDrawerMenuPosition = savedInstanceState
					.getInt("DrawerMenuPosition");
		}
		UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// setTheme runs before super.onCreate so the chosen theme applies to the views inflated
		// afterwards; on a television or below API 14 the NoOverlay theme is used, otherwise the
		// manifest theme stays.
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			// Running on Television
			setTheme(R.style.Theme_Akihiro_Light_NoOverlay);
		} else if (Build.VERSION.SDK_INT < 14) {
			setTheme(R.style.Theme_Akihiro_Light_NoOverlay);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Both titles start as the activity label; setTitle later changes only mTitle.
		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (LinearLayout) findViewById(R.id.left_drawer);
		mDrawerListListView = (ListView) findViewById(R.id.left_drawer_ListView);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout
				.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		mDrawerMenuBindDatas = new ArrayList<DrawerMenuBindData>();

		if (mActivity.getIntent().getComponent().getClassName()
				.endsWith("PickerActivity")) {
			// All three layouts start with the same local-type row at position 0, so real entries
			// begin at position 1.
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(0, 0,
					getString(R.string.type_local), true));
			if (mActivity.getIntent().getType() != null
					&& mActivity.getIntent().getType().contains("image")) {
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_picture, R.drawable.home_photo,
						getString(R.string.local_picture), false));
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_folder, R.drawable.home_file,
						getString(R.string.local_folder), false));
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_home, R.drawable.home_file,
						getString(R.string.local_home), false));
			} else {
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_picture, R.drawable.home_photo,
						getString(R.string.local_picture), false));
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_movie, R.drawable.home_video,
						getString(R.string.local_movie), false));
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_music, R.drawable.home_audio,
						getString(R.string.local_music), false));
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_folder, R.drawable.home_file,
						getString(R.string.local_folder), false));
				mDrawerMenuBindDatas.add(new DrawerMenuBindData(
						R.string.local_home, R.drawable.home_file,
						getString(R.string.local_home), false));
			}
		} else {
			// Normal launches get ten rows: local-type row 0, picture 1, movie 2, music 3, folder
			// 4, home 5, a settings row 6, then settings 7, help 8 and transfer history 9.
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(0, 0,
					getString(R.string.type_local), true));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.local_picture, R.drawable.home_photo,
					getString(R.string.local_picture), false));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.local_movie, R.drawable.home_video,
					getString(R.string.local_movie), false));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.local_music, R.drawable.home_audio,
					getString(R.string.local_music), false));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.local_folder, R.drawable.home_file,
					getString(R.string.local_folder), false));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.local_home, R.drawable.home_file,
					getString(R.string.local_home), false));

			mDrawerMenuBindDatas.add(new DrawerMenuBindData(0,
					getString(R.string.type_setting), true));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.setting_settings, R.drawable.home_setting,
					getString(R.string.setting_settings), false));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.setting_help, R.drawable.home_setting,
					getString(R.string.setting_help), false));
			mDrawerMenuBindDatas.add(new DrawerMenuBindData(
					R.string.setting_transferhistory, R.drawable.home_setting,
					getString(R.string.setting_transferhistory), false));
		}
		// The adapter wraps the same list the click listener and onWindowFocusChanged index, so a
		// row's ListView position equals its index in mDrawerMenuBindDatas.
		DrawerMenuAdapter menuAdapter = new DrawerMenuAdapter(this,
				R.layout.item_drawermenu, mDrawerMenuBindDatas);
		mDrawerListListView.setAdapter(menuAdapter);
		mDrawerListListView.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Invalidating the menu on each open and close makes onPrepareOptionsMenu run again,
			// so the fragment rebuilds its menu items for the new drawer state.
			@Override
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu(); // creates call
												// to onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu(); // creates call
												// to onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// After recreation the FragmentManager has already restored the fragment in content_frame,
		// so only the reference is re-fetched instead of adding a second fragment.
		if (savedInstanceState == null) {
			// 0番目表示
			inflateLocalFolderFragment(0);
		} else {
			mFragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
		}
		// Runs on every onCreate, recreation included; the preference flags it checks decide
		// whether the welcome page starts.
		initWelcomePage();

		// The drawer opens on a fresh start, after the folder fragment's inflate closed it, and
		// after recreation only if it was open when state was saved.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("IsDrawerOpen")) {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * WelcomePageを起動する
	 */
	private void initWelcomePage() {
		// isFirstTime defaults to true when unset, so the first run turns into a showWelcomePage
		// request and clears isFirstTime; later runs skip this block.
		if (SharedPreferenceUtil.getBoolean(mContext,
				SharedPreferenceUtil.key_isFirstTime, true)) {
			SharedPreferenceUtil.putBoolean(mContext,
					SharedPreferenceUtil.key_showWelcomePage, true);
			SharedPreferenceUtil.putBoolean(mContext,
					SharedPreferenceUtil.key_isFirstTime, false);
		}

		// Whenever showWelcomePage is true here, the page starts and the flag is reset to false,
		// so each request shows the page once.
		if (SharedPreferenceUtil.getBoolean(mContext,
				SharedPreferenceUtil.key_showWelcomePage, false)) {
			startActivity(new Intent(this, WelcomePageActivity.class));
			SharedPreferenceUtil.putBoolean(mContext,
					SharedPreferenceUtil.key_showWelcomePage, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called whenever we call supportInvalidateOptionsMenu()
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The navigation mode is reset on every preparation before the fragment adjusts the menu;
		// this relies on onCreate having set mFragment.
		mActivity.getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);

		mFragment.PrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return mFragment.OptionsItemSelected(item);

	}

	/** Swaps fragments in the main content view */
	private void inflateLocalPictureFragment(int position) {
		// Each inflate creates a new fragment and passes the drawer position as "category_number";
		// replace() discards whatever fragment the frame held.
		mFragment = new LocalPictureFragment();
		Bundle args = new Bundle();
		args.putInt("category_number", position);
		mFragment.setArguments(args);

		// Set together with mFragment so onWindowFocusChanged and onSaveInstanceState see a
		// position that matches the fragment's class.
		mDrawerMenuPosition = position;

		// 選択した項目でフラグメントを入れ替える。
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, mFragment).commit();

		// ListViewの選択位置を記録する
		mDrawerListListView.setItemChecked(position, true);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Same steps as the picture version, with the video fragment.
	 */
	private void inflateLocalVideoFragment(int position) {
		mFragment = new LocalVideoFragment();
		Bundle args = new Bundle();
		args.putInt("category_number", position);
		mFragment.setArguments(args);

		mDrawerMenuPosition = position;

		// 選択した項目でフラグメントを入れ替える。
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, mFragment).commit();

		// ListViewの選択位置を記録する
		mDrawerListListView.setItemChecked(position, true);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** Swaps fragments in the main content view */
	private void inflateLocalMusicFragment(int position) {
		mFragment = new LocalMusicFragment();
		Bundle args = new Bundle();
		args.putInt("category_number", position);
		// Unlike the others, the music fragment also receives "tab_number" set to 0.
		args.putInt("tab_number", 0);
		mFragment.setArguments(args);

		mDrawerMenuPosition = position;

		// 選択した項目でフラグメントを入れ替える。
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, mFragment).commit();

		// ListViewの選択位置を記録する
		mDrawerListListView.setItemChecked(position, true);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** Swaps fragments in the main content view */
	private void inflateLocalFolderFragment(int position) {
		// A null path leaves "target_path" out of the bundle entirely rather than storing null.
		inflateLocalFolderFragment(position, null);
	}

	/** Swaps fragments in the main content view */
	private void inflateLocalFolderFragment(int position, String path) {
		mFragment = new LocalFolderFragment();
		Bundle args = new Bundle();
		args.putInt("category_number", position);
		// Only the home entry passes a path, the external storage root; the plain folder entry
		// passes none.
		if (path != null) {
			args.putString("target_path", path);
		}
		mFragment.setArguments(args);

		mDrawerMenuPosition = position;

		// 選択した項目でフラグメントを入れ替える。
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, mFragment).commit();

		// ListViewの選択位置を記録する
		mDrawerListListView.setItemChecked(position, true);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/** The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The checks run in sequence rather than as else-if, but resource ids differ, so at
			// most one matches; a row whose uid matches none of them does nothing.
			DrawerMenuBindData data = mDrawerMenuBindDatas.get(position);

			if (data.uid == R.string.local_picture) {
				inflateLocalPictureFragment(position);
			}
			if (data.uid == R.string.local_movie) {
				inflateLocalVideoFragment(position);
			}
			if (data.uid == R.string.local_music) {
				inflateLocalMusicFragment(position);
			}
			if (data.uid == R.string.local_folder) {
				inflateLocalFolderFragment(position);
			}
			if (data.uid == R.string.local_home) {
				// If getExternalStorageDirectory returns null, only a toast is shown, and
				// mFragment, the position and the drawer stay as they were.
				File sdcard = Environment.getExternalStorageDirectory();
				// sdcardが見つからなかった時
				if (sdcard == null) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.toast_cannot_access),
							Toast.LENGTH_SHORT).show();

				} else {
					inflateLocalFolderFragment(position,
							sdcard.getAbsolutePath());
				}
			}
			if (data.uid == R.string.local_setting) {
				// 設定
				startActivity(new Intent(MainActivity.this,
						AppPreferenceActivity.class));
			}
			// Settings entries launch separate activities and leave mFragment, mDrawerMenuPosition
			// and the drawer state untouched.
			if (data.uid == R.string.setting_transferhistory) {
				startActivity(new Intent(MainActivity.this,
						TransferHistoryActivity.class));
			}
			if (data.uid == R.string.setting_settings) {
				startActivity(new Intent(MainActivity.this,
						AppPreferenceActivity.class));
			}
			if (data.uid == R.string.setting_help) {
				// HELP
				startActivity(new Intent(MainActivity.this, HelpActivity.class));
			}
		}
	}

	private class SpinnerItemClickListener implements
			Spinner.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Spinner spinner = (Spinner) parent;
			// 選択されたアイテムを取得します
			spinner.getSelectedItem().toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// 何も選択されなかった時の処理
		}
	}

	/** When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()... */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Forwarding the configuration lets the toggle refresh its drawer indicator for the new
		// configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only mTitle changes; mDrawerTitle keeps the activity label set in onCreate.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret defaults to true, so a Back press the fragment handles, or one that only opens the
		// drawer, is reported as consumed.
		boolean ret = true;
		// ここでフラグメントにキーイベントを渡す。フラグメントでキーを処理した場合は何もしない。
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes to the fragment first; if the fragment doesn't handle it, a closed drawer
			// is opened, and only when the drawer is already open does the default Back behaviour
			// run. Example: with the drawer closed, the first unhandled Back opens it and the
			// second reaches super.
			if (!mFragment.KeyDown(keyCode, event)) {
				if (mDrawerLayout != null) {
					if (Build.VERSION.SDK_INT >= 14) {
						if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
							ret = super.onKeyDown(keyCode, event);
						} else {
							mDrawerLayout.openDrawer(mDrawerList);
						}
					} else {
						if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
							ret = super.onKeyDown(keyCode, event);
						} else {
							mDrawerLayout.openDrawer(mDrawerList);
						}
					}
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
			}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Position 0 is treated as the folder fragment that onCreate shows on a fresh start; other
		// positions look up the row's uid to choose the cast. Music and home rows match no branch,
		// so those fragments get no focus callback here.
		if (mDrawerMenuPosition == 0) {
			((LocalFolderFragment) mFragment)
					.WindowFocusChanged(hasFocus);
		} else {
			DrawerMenuBindData data = mDrawerMenuBindDatas
					.get(mDrawerMenuPosition);
			// The casts depend on each inflate method setting mFragment and mDrawerMenuPosition
			// together, so the row at this position names the fragment's class.
			if (data.uid == R.string.local_movie) {
				((LocalVideoFragment) mFragment)
						.WindowFocusChanged(hasFocus);
			} else if (data.uid == R.string.local_picture) {
				((LocalPictureFragment) mFragment)
						.WindowFocusChanged(hasFocus);
			} else if (data.uid == R.string.local_folder) {
				((LocalFolderFragment) mFragment)
						.WindowFocusChanged(hasFocus);
			}
		}
	}

}
