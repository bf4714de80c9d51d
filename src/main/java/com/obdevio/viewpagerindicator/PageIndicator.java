package com.obdevio.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator {

	/** Binds the indicator to the pager; the indicator becomes the pager's page listener. */
	void setViewPager(ViewPager view);

	/** The listener that receives every page event the indicator gets from its pager. */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
