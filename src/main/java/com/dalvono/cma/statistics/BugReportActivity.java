/*
 * Displays a crash report sent by CrashHandler: the "crash_info" extra fills the info view, the
 * "path" extra names the saved file, and the ok button finishes the activity.
 */
package com.dalvono.cma.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvono.launcherin.R;

public class BugReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bug_report_activity);

		String crashReport = getIntent().getStringExtra("crash_info");
		TextView tv = (TextView) findViewById(R.id.info);
		tv.setText(crashReport);

		String path = getIntent().getStringExtra("path");
		TextView tips = (TextView) findViewById(R.id.tips);
		// When save2File could not write the report it returns an empty name, so the shown path
		// then ends at the folder separator.
		tips.setText("Crash info already saved to:\n" + path);

		findViewById(com.calrenor.elegant.R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
