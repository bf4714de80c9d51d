/*
 * Has no behaviour of its own: the three fields start null and stay null until a subclass assigns
 * them, so code using them must run after that.
 */
package com.obdevio.bgnnews;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.obdevio.viewpagerindicator.PageIndicator;

/**
 * Base of the pager screens: holds the pager, its circle indicator and its adapter, which each
 * subclass binds in its own FormShow.
 */
public class BaseSampleActivity extends FragmentActivity {
	protected ViewPager mPager;
	protected PageIndicator mCircleIndicator;
	protected FragmentAdapter mCircleAdapter;
}
