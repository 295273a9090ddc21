/*
 * Shows an about screen with a background drawable from WallPaperBlurManager, appends the
 * installed package's version name to the label text from the layout, and starts an update check
 * when the version label or check text is tapped. onCreate sets the layout, then init binds the
 * views before setVersionName reads the label, so that order must hold. onNewIntent only redraws
 * the background.
 */
package com.dalvono.launcherin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.picwall.CheckVersionTask;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

public class AboutDesktop extends CmaActivity implements View.OnClickListener {
	private ImageView aboutUsBack;
	private TextView versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.about_desktop);
		Intent mIntent = getIntent();
		changeBackground(mIntent);
		init();
		setVersionName();
		// On KitKat or later with a navigation bar, the bar's height is added to the bottom
		// padding; left, top and right padding are set to 0 at the same time.
		if (Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()) {// 如果有虚拟按键，调整显示位置
			View v = findViewById(R.id.bottom_text);
			v.setPadding(0, 0, 0, v.getPaddingBottom()
					+ DownloadApkUtils.getNavigationBarHeight(this));
		}
	}

	/**
	 * The intent argument is never read: the drawable always comes from WallPaperBlurManager, so a
	 * new intent only redraws the same source.
	 */
	private void changeBackground(Intent mIntent) {
		findViewById(R.id.base).setBackgroundDrawable(
				WallPaperBlurManager.getDrawable(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		changeBackground(intent);
	}

	/**
	 * Must run before setVersionName, which reads the versionName field assigned here. The
	 * activity itself handles clicks on the back button and the join view.
	 */
	private void init() {
		aboutUsBack = (ImageView) findViewById(R.id.btn_left);
		versionName = (TextView) findViewById(R.id.tv_version);
		((TextView) findViewById(R.id.title)).setText(R.string.aboutus);
		findViewById(R.id.join_facebook).setOnClickListener(this);

		aboutUsBack.setOnClickListener(this);
	}

	private void setVersionName() {
		// The layout's own text is kept as a prefix, e.g. a label "Version" with versionName 2.1
		// becomes "Version 2.1"; outside publish mode the mode's toString is appended after
		// another space.
		String versionPreName = versionName.getText().toString();
		String version = versionPreName + " " + getVersion();
		if (ServerConstants.mode != ServerConstants.Mode.publish) {
			version = version + " " + ServerConstants.mode.toString();
		}
		versionName.setText(version);
		versionName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The version label and the check text start the same kind of CheckVersionTask
				// with arguments false and true; each tap builds a new task.
				CheckVersionTask checkVersionTask = new CheckVersionTask(
						AboutDesktop.this, false, true);
				checkVersionTask.execute();
			}
		});
		TextView checkTV = (TextView) findViewById(R.id.tv_check);
		checkTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CheckVersionTask checkVersionTask = new CheckVersionTask(
						AboutDesktop.this, false, true);
				checkVersionTask.execute();
			}
		});
	}

	/**
	 * 取得版本号
	 */
	private String getVersion() {
		// Stays null if the package lookup throws; the exception is only printed.
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View view) {
		// Clicks from any other view id fall through with no action.
		switch (view.getId()) {
		case R.id.join_facebook:
			UmengUtils.UserEvent(this, " desktop_settings_about_facebook");
			Intent it = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/example-page"));
			startActivity(it);
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

}
