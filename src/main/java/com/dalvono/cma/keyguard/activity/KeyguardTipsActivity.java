/*
 * Shows a dialog-style tip with a title, a message and an OK button that closes the activity. The
 * message starts as the Android 4.3 text and is then replaced. When there is no intent, or the
 * "tips_mode" extra is absent or equals TIPS_DEFAULT, the text is chosen by the running Android
 * version. Any other mode selects a text from the KeyguardSettingActivity constants.
 */
package com.dalvono.cma.keyguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;

/**
 * 提示
 *
 */
public class KeyguardTipsActivity extends CmaActivity implements View.OnClickListener {
	
	private TextView mTitleView;
	private TextView mMessageView;
	private Button mOkBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.keyguard_settings_dialog);
		mTitleView = (TextView)findViewById(R.id.alertTitle);
		mTitleView.setText(getResources().getString(R.string.keyguard_setting_text_tips_title));
		mMessageView = (TextView)findViewById(com.calrenor.elegant.R.id.message);
		mMessageView.setText(getResources().getString(R.string.keyguard_setting_text_tips_43));
		mOkBtn = (Button)findViewById(R.id.btn_ok);
		mOkBtn.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent == null) {
			defaultTipsSetting();
		} else {
			// A missing "tips_mode" extra reads as TIPS_DEFAULT and takes the same path as a null
			// intent.
			int extra = intent.getIntExtra("tips_mode", KeyguardSettingActivity.TIPS_DEFAULT);
			if (extra == KeyguardSettingActivity.TIPS_DEFAULT) {
				defaultTipsSetting();
			} else {
				// The 4.3 text is the fallback, so a mode matching none of the constants below
				// still shows it.
				int stringRes = com.dalvono.launcherin.R.string.keyguard_setting_text_tips_43;
				if (extra == KeyguardSettingActivity.TIPS_43) {
					stringRes = com.dalvono.launcherin.R.string.keyguard_setting_text_tips_43;
				} else if (extra == KeyguardSettingActivity.TIPS_40) {
					stringRes = com.dalvono.launcherin.R.string.keyguard_setting_text_tips_40;
				} else if (extra == KeyguardSettingActivity.TIPS_23_1) {
					stringRes = com.dalvono.launcherin.R.string.keyguard_setting_text_tips_23_1;
				} else if (extra == KeyguardSettingActivity.TIPS_23_2) {
					// TIPS_23_2 shows the 4.3 text as well.
					stringRes = com.dalvono.launcherin.R.string.keyguard_setting_text_tips_43;
				}
				mMessageView.setText(getResources().getString(stringRes));
			}
		}
	}
	
	private void defaultTipsSetting() {
		int stringRes;
		// SDK 18 and above (Android 4.3) get the 4.3 text and SDK below 14 the 2.3 text, while SDK
		// 16, for example, falls to the 4.0 branch.
		if(android.os.Build.VERSION.SDK_INT >= 18){//安卓4.3提示内容
			 stringRes = R.string.keyguard_setting_text_tips_43;
		}else if(android.os.Build.VERSION.SDK_INT < 14){
			stringRes = R.string.keyguard_setting_text_tips_23_1;
		}else{//安卓4.0提示内容
			 stringRes = R.string.keyguard_setting_text_tips_40;
		}
		mMessageView.setText(getResources().getString(stringRes));
	}

	@Override
	public void onClick(View v) {
		// Only the OK button is handled, and other views are ignored.
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();
			break;
		default:
			break;
		}
	}
}
