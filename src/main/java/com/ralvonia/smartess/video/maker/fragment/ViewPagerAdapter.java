/*
 * Pager adapter that builds a fresh MyVideoFragment from the stored context and image loader for
 * every position; the page count is the number given at construction.
 */
package com.ralvonia.smartess.video.maker.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	int NumbOfTabs;
	Context pagerContext;
	ImageLoader imgLoader;

	/**
	 * NumbOfTabs stays 0 here, so getCount reports no pages.
	 */
	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ViewPagerAdapter(FragmentManager fm, int NumOfTabs,
			Context context, ImageLoader imgloader) {
		super(fm);
		this.pagerContext = context;
		this.NumbOfTabs = NumOfTabs;
		this.imgLoader = imgloader;
	}

	@Override
	public Fragment getItem(int position) {
		return new MyVideoFragment(pagerContext, imgLoader);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager each existing fragment is gone, so notifyDataSetChanged
		// recreates every page.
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
