/*
 * Hosts an ImageGridFragment as the whole content view of a FragmentActivity, after turning on
 * StrictMode through Utils.
 */
package com.obdevio.bgnnews.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.obdevio.bgnnews.util.Utils;

public class ImageGridActivity extends FragmentActivity {

    private static final String TAG="ImageGridActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activate a StrictMode
        Utils.enableStrictMode();

        super.onCreate(savedInstanceState);
        // The tag lookup finds a fragment the FragmentManager restored after a configuration
        // change, so only the first creation adds one and rotations don't stack duplicates.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new ImageGridFragment(), TAG);
            ft.commit();
        }
    }




}
