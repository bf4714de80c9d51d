/*
 * Static fields shared across the app; getHbrCtx fills HbrCtx on first use with the application
 * context, which lives as long as the process, and returns the stored one after that.
 */
package com.obdevio.bgnnews.base;

import android.content.Context;
import android.view.Display;

/** Values the screens share. */
public class GlbVars {
	// Set by MainActivity; the DAOs open the local database with it
	public static Context HbrCtx;
	// Set by MultiNewDetail, read by FragmentNewDetail
	public static Display display;

	// No real Twitter application key exists here: placeholders
	public static final String TWITTER_CONSUMER_KEY = "consumer-key";
	public static final String TWITTER_CONSUMER_SECRET = "consumer-secret";

	public static Context getHbrCtx(Context c) {
		if (HbrCtx == null)
			HbrCtx = c.getApplicationContext();
		return HbrCtx;
	}
}
