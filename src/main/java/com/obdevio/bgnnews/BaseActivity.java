/*
 * Every activity extending this class is counted by the analytics tracker between onStart and
 * onStop, so subclasses overriding these must still call super.
 */
package com.obdevio.bgnnews;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Plain activity that reports its screen to the analytics tracker while it is started.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
