/*
 * Supplies the music pager with one LocalMusicViewPagerFragment per tab title, passing the tab
 * index under "tab_number". The page count and titles come from the list given to setItems.
 */
package net.i.akihiro.SimpleFileExplorer.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.i.akihiro.SimpleFileExplorer.Fragment.LocalMusicViewPagerFragment;

public class MusicFragmentAdapter extends FragmentPagerAdapter {
	List<String> mTabs = new ArrayList<>();

	public MusicFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Builds a new fragment for the position; FragmentPagerAdapter calls this only when no
	 * fragment exists yet for that page.
	 */
	@Override
	public Fragment getItem(int tabnumber) {
		Fragment fragment = new LocalMusicViewPagerFragment();
		Bundle args = new Bundle();
		args.putInt("tab_number", tabnumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Keeps the given list itself, so getCount and getPageTitle read it as it changes.
	 */
	public void setItems(List<String> tabs) {
		mTabs = tabs;
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position);
	}
}
