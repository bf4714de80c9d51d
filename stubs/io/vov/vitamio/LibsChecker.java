// Stand-in for Vitamio's LibsChecker: this stand-in plays through the platform's media
// framework, which needs no native libraries to be unpacked, so they are always ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
