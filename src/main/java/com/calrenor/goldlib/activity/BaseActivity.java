/*
 * Base for the app's screens. It locks the orientation to portrait, removes the title bar, and
 * gives each subclass a context field and a shared loading dialog.
 */
package com.calrenor.goldlib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.calrenor.goldlib.R;

import java.util.ArrayList;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends FragmentActivity {

	public static ArrayList<Activity> list = new ArrayList<Activity>();
	protected Dialog mDialog;
	protected Context mContext;// 上下文
	/**
	 * Once set, later orientation requests are ignored.
	 */
	private boolean mCalled = false;// 标记activity是否执行了setRequestedOrientation

	public BaseActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the orientation and window feature are set before any
		// content exists; requestWindowFeature must come before content is added.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		mContext = this;
		// mDialog is the loading spinner that subclasses show and cancel around network calls.
		mDialog = new Dialog(this,R.style.LoadingDialogStyle);
		mDialog.setContentView(View.inflate(this,R.layout.layout_dialog_progress,null));
	}
	
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only the first call reaches the framework, so the portrait lock from onCreate cannot be
        // changed later by subclasses.
        if (!mCalled) {
        	super.setRequestedOrientation(requestedOrientation);
        	mCalled = true;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
