/*
 * Changes the account password. onClick checks the inputs locally, and httpChangePwd sends the old
 * and new values in a ChangePwdRequest. On success the library's user is reset through changeUser,
 * LoginActivity is started and this screen finishes, so the user must sign in again.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.ChangePwdRequest;
import com.calrenor.goldlib.http.response.ChangePwdResponse;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText mCurrentPwdEditText;
	private EditText mNewPwdEditText;
	private EditText mConfirmPwdEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.header_left).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.settings_label_goldenbox_changepwd);
		mCurrentPwdEditText = (EditText) findViewById(R.id.changepwd_oldpwd);
		mNewPwdEditText = (EditText) findViewById(R.id.changepwd_newpwd);
		mConfirmPwdEditText = (EditText) findViewById(R.id.changepwd_confirm_newpwd);
		findViewById(R.id.changepwd_confirm).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left) {
			finish();
		} else if (v.getId() == R.id.changepwd_confirm) {
			// Only an empty current or new password stops here. An empty confirm field still fails
			// the equality check below whenever the new password is non-empty.
			if (TextUtils.isEmpty(mCurrentPwdEditText.getText().toString())
					|| TextUtils.isEmpty(mNewPwdEditText.getText().toString())) {
				Toast.makeText(mContext, R.string.regist_toast_input_password, Toast.LENGTH_SHORT).show();
			} else {
				if (!mNewPwdEditText.getText().toString().equals(mConfirmPwdEditText.getText().toString())) {
					Toast.makeText(mContext, R.string.regist_toast_wrongpwd, Toast.LENGTH_SHORT).show();
				} else {
					httpChangePwd();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void httpChangePwd() {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		// Success switches the user state, opens login and finishes this screen so back does not
		// return to it.
		ChangePwdRequest changePwdRequest = new ChangePwdRequest(new Response.Listener<ChangePwdResponse>() {
			@Override
			public void onResponse(ChangePwdResponse response) {
				if (mDialog.isShowing()) {
					mDialog.cancel();
				}
				Toast.makeText(mContext, R.string.settings_label_goldenbox_changepwd_success, Toast.LENGTH_SHORT).show();
				GoldLibrary.getInstance().changeUser();
				ChangePasswordActivity.this.startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
				ChangePasswordActivity.this.finish();
			}
		}, mDialog);
		changePwdRequest.setOldPwd(mCurrentPwdEditText.getText().toString());
        // The confirm field is sent as the new password. onClick only gets here when it equals the
        // new-password field, so both hold the same value.
        changePwdRequest.setNewPwd(mConfirmPwdEditText.getText().toString());
		GoldLibrary.getInstance().getRequestQueue().add(changePwdRequest);
	}
}
