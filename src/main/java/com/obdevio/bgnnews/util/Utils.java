/*
 * Turns on StrictMode only in debug builds, logging every violation the thread and VM policies
 * detect; release builds keep the platform defaults.
 */
package com.obdevio.bgnnews.util;

import android.os.StrictMode;

import com.obdevio.bgnnews.BuildConfig;

public class Utils {

	/** In debug builds, logs disk/network work on the UI thread and leaked objects. */
	public static void enableStrictMode() {
		if (BuildConfig.DEBUG) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll()
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll()
					.penaltyLog()
					.build());
		}
	}
}
