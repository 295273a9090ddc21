/*
 * Opens the launcher's home screen: it first closes the running launcher's overlay views, then
 * starts a HOME intent for this package with the caller's flags, and finishes itself.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class VirtualEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        closeInvalidViews();
        super.onCreate(savedInstanceState);
        startLauncher();
    }

    private void startLauncher() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory(Intent.CATEGORY_HOME);
        if (getIntent() != null) {
            intent.setFlags(getIntent().getFlags());
        }
        // If starting by package throws, it retries with the explicit Launcher component. finish()
        // runs in either case.
        try {
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(intent);
        } finally {
            finish();
        }
    }

    private void closeInvalidViews() {
        if (Launcher.getLauncher() != null) {
            Launcher launcher = Launcher.getLauncher();
            launcher.closeOverLayerViews();
        }
    }
}
