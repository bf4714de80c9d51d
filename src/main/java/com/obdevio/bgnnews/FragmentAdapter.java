/*
 * Hands out the caller's fragments by index instead of creating them; the array's length fixes the
 * page count, and getItem expects positions within it.
 */
package com.obdevio.bgnnews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One pager page per array slot; page i shows fragments[i].
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public FragmentAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
