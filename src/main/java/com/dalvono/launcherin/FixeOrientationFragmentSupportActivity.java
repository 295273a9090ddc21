/*
 * Holds the orientation rule shared by both activity bases, applied right after onCreate: portrait
 * unless the screen is large.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A support-library FragmentActivity held in portrait on phones, as the home screen is; on
 * large screens it turns with the device.
 */
public class FixeOrientationFragmentSupportActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fixOrientation(this);
    }

    /** Portrait unless the screen is large or extra large (the size LauncherApplication scales for). */
    static void fixOrientation(Activity activity) {
        // The mask keeps only the size bits of screenLayout. A normal phone gives SIZE_NORMAL and
        // an undefined size gives SIZE_UNDEFINED, and both end up locked to portrait. Large
        // screens leave the requested orientation untouched.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean large = size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (!large) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
