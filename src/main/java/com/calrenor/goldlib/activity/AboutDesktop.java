/*
 * Shows the About screen: a header with a back button, and a version line that gets the installed
 * version name added to the text it already has. The version line and a separate check line both
 * start a version check through CheckVersionTask when tapped. Tapping the header's left button
 * closes the screen.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.upgrade.CheckVersionTask;

/**
 * 关于我们
 *
 */
public class AboutDesktop extends BaseActivity implements View.OnClickListener {
	
	private ImageView aboutUsBack;
	private TextView versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_desktop);
		Intent intent = getIntent();
		changeBackground(intent);
		init();
		// init() must run first, because it looks up the versionName view that is read here.
		setVersionName();
	}
	
	private void changeBackground(Intent intent) {
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		changeBackground(intent);
	}

	private void init(){
		((TextView) findViewById(R.id.header_title)).setText(R.string.aboutus);
		findViewById(R.id.header_left).setOnClickListener(this);
		versionName = (TextView)findViewById(R.id.tv_version);
	}
	
	private void setVersionName(){
		// Adds to the layout's existing label text, so "Version" becomes, for example, "Version
		// 1.2" when versionName is "1.2".
		String versionPreName = versionName.getText().toString();
		String version = versionPreName+" "+getVersion();
		versionName.setText(version);
		
		// Each tap makes a new CheckVersionTask, because an AsyncTask-style instance can only be
		// executed once.
		versionName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CheckVersionTask checkVersionTask = new CheckVersionTask(AboutDesktop.this, false, true);
				checkVersionTask.execute();
			}
		});
		
		TextView checkTV = (TextView)findViewById(R.id.tv_check);
		checkTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CheckVersionTask checkVersionTask = new CheckVersionTask(AboutDesktop.this, false, true);
				checkVersionTask.execute();
			}
		});
	}
	
	//返回当前程序版本名称
	private String getVersion() {
		// Stays null if the package lookup throws, and the label then shows the text "null" after
		// the prefix.
		String versionName = null;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.header_left){
			finish();
		}
	}

}
