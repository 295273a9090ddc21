/*
 * A plain Activity that, right after the platform's onCreate, locks itself to portrait unless the
 * screen is large or extra large.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity held in portrait on phones, as the home screen is; on large screens it turns with
 * the device.
 */
public class FixeOrientationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FixeOrientationFragmentSupportActivity.fixOrientation(this);
    }
}
