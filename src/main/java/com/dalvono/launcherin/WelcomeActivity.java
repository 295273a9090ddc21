/*
 * Forwards to the Launcher with an explicit HOME intent in a new task and finishes at once, so
 * this activity never stays on screen.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A second HOME activity of the package, declared disabled. DesktopSettings enables it for a
 * moment so that the system forgets the preferred home and shows its chooser. Should it be
 * started while enabled, it hands over to the Launcher and closes.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent home = new Intent(this, Launcher.class);
		home.setAction(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		// Finishing right after the start leaves no instance of this activity behind the Launcher.
		finish();
	}
}
