/*
 * Activity base that registers itself with LauncherApplication through holdActivity on create and
 * releaseActivity on destroy; the public destroy flag turns true only after super.onDestroy
 * returns.
 */
package com.dalvono.launcherin;

import android.os.Bundle;

public class CmaActivity extends FixeOrientationActivity {
    public boolean destroy;

    private LauncherApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (LauncherApplication) getApplication();
        if(mApp!=null)
            mApp.holdActivity(this);

        destroy = false;
    }
    
    @Override
    protected void onDestroy() {
        if(mApp!=null)
            mApp.releaseActivity(this);
        super.onDestroy();
        destroy = true;
    }
}
