/*
 * Does nothing else: it starts the home screen, and finish removes this launcher, so back from the
 * home screen does not return to it.
 */
package com.obdevio.bgnnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: shows the splash, opens the home screen and closes itself.
 */
public class Start extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
