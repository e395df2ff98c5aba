/*
 * Pager adapter that builds a new MusicListFragment with the stored context for every position and
 * reports the tab count given at construction.
 */
package com.ralvonia.smartess.video.maker.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ViewPagerAudioAdapter extends FragmentStatePagerAdapter {
	int NumbOfTabs;
	Context mContext;

	public ViewPagerAudioAdapter(FragmentManager fm) {
		super(fm);
	}

	public ViewPagerAudioAdapter(FragmentManager fm, int NumOfTabs,
			Context context) {
		super(fm);
		this.mContext = context;
		this.NumbOfTabs = NumOfTabs;
	}

	@Override
	public Fragment getItem(int position) {

		return new MusicListFragment(mContext);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager discard and rebuild all pages on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return NumbOfTabs;
	}
}
