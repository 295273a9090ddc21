/*
 * Registers the activity with LauncherApplication on create and releases it on destroy, like
 * CmaActivity but with no null check and no destroy flag.
 */
package com.dalvono.launcherin;

import android.os.Bundle;

public class CmaFragmentSupportActivity extends FixeOrientationFragmentSupportActivity {

    private LauncherApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LauncherApplication) getApplication();
        mApp.holdActivity(this);
    }

    @Override
    protected void onDestroy() {
        mApp.releaseActivity(this);
        super.onDestroy();
    }
}
