/*
 * The registration screen first requests a verification code for the phone number (AuthRequest),
 * then creates the account (RegistRequest) with password, code and invite code. A successful
 * registration is handled like a login: GoldLibrary records the user, MainTabActivity is brought
 * up with FLAG_ACTIVITY_CLEAR_TOP, and this screen closes. Both requests show the shared progress
 * dialog while pending.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.AuthRequest;
import com.calrenor.goldlib.http.request.RegistRequest;
import com.calrenor.goldlib.http.response.AuthResponse;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.calrenor.goldlib.util.StringUtil;
import com.calrenor.goldlib.util.ToastMaster;
import com.calrenor.goldlib.util.Utilities;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "RegistActivity";

    private EditText mPhoneEditText;
    private Button mAuthButton;
    private EditText mAuthCodeEditText;
    private EditText mPasswordEditText;
    private EditText mPwdConfirmEditText;
    private EditText mInviteCodeEditText;

    /**
     * Nothing in this class reassigns this value, so the code request always sends the China code,
     * while httpRegist picks its code from the number's length.
     */
    private String mAreaCode = Constants.COUNTRY_CODE_CHINA;

    /**
     * This listener is kept in a field and reused for each code request. The toast reads the phone
     * field when the response arrives, not when the request was sent.
     */
    Response.Listener<AuthResponse> authListener = new Response.Listener<AuthResponse>() {
        @Override
        public void onResponse(AuthResponse response) {
            if (mDialog.isShowing()) {
                mDialog.cancel();
            }

            ToastMaster.showShort(mContext, mContext
                    .getString(R.string.regist_toast_auth_sended,
                            mPhoneEditText.getText().toString()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        findViews();
    }

    private void findViews() {
        // header
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.regist_header_title);

        mPhoneEditText = (EditText) findViewById(R.id.regist_phone);
        findViewById(R.id.regist_confirm).setOnClickListener(this);
        findViewById(R.id.regist_login).setOnClickListener(this);
        findViewById(R.id.header_left).setOnClickListener(this);
        mAuthButton = (Button) findViewById(R.id.regist_get_auth);
        mAuthCodeEditText = (EditText) findViewById(R.id.regist_authcode);
        mPasswordEditText = (EditText) findViewById(R.id.regist_pwd);
        mPwdConfirmEditText = (EditText) findViewById(R.id.regist_pwd_confirm);
        mInviteCodeEditText = (EditText) findViewById(R.id.regist_invite);

        mAuthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            finish();
        } else if (v.getId() == R.id.regist_get_auth) {
            // A code is requested only for a number that passes StringUtil.isMobileNum. Otherwise
            // a toast is shown and nothing is sent.
            if (!StringUtil.isMobileNum(mPhoneEditText.getText().toString())) {
                Toast.makeText(mContext, "请输入有效的电话号码!", Toast.LENGTH_SHORT)
                        .show();
            } else {
                httpGetAuth();
            }
        } else if (v.getId() == R.id.regist_confirm) {
            // Confirmation checks, in order: a valid phone number, both password fields non-empty,
            // then the two passwords equal. The verification and invite codes are not checked here
            // and are sent as typed, even when empty.
            if (!StringUtil.isMobileNum(mPhoneEditText.getText().toString())) {
                Toast.makeText(mContext, "请输入有效的电话号码!", Toast.LENGTH_SHORT)
                        .show();
            } else if (TextUtils.isEmpty(mPasswordEditText.getText().toString())
                    || TextUtils.isEmpty(mPwdConfirmEditText.getText()
                            .toString())) {
                Toast.makeText(mContext,
                        R.string.regist_toast_input_password,
                        Toast.LENGTH_SHORT).show();
            } else if (!mPasswordEditText.getText().toString()
                    .equals(mPwdConfirmEditText.getText().toString())) {
                Toast.makeText(mContext, R.string.regist_toast_wrongpwd,
                        Toast.LENGTH_SHORT).show();
            } else {
                httpRegist();
            }
        }
    }

    private void httpGetAuth() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        AuthRequest request = new AuthRequest(authListener, mDialog);
        request.setTel(mPhoneEditText.getText().toString());
        request.setAc(mAreaCode);
        request.setType(AuthRequest.TYPE_REGIST);
        // Caching is off so each press really asks the server for a new code.
        request.setShouldCache(false);
        GoldLibrary.getInstance().getRequestQueue().add(request);
    }

    private void httpRegist() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The number is captured at send time, so the listener passes GoldLibrary the number that
        // was registered.
        final String phoneNum = mPhoneEditText.getText().toString();
        RegistRequest request = new RegistRequest(
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        if (mDialog.isShowing()) {
                            mDialog.cancel();
                        }

                        GoldLibrary.getInstance().onLogin(response.getData(),
                                phoneNum);
                        startActivity(new Intent(mContext, MainTabActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                }, mDialog);
        request.setPwd(mPasswordEditText.getText().toString());
        request.setTel(mPhoneEditText.getText().toString());
        // This follows the same rule as LoginActivity: exactly 11 characters selects the China
        // code, and any other length selects the India code.
        request.setAc(mPhoneEditText.getText().toString().length() == 11 ? Constants.COUNTRY_CODE_CHINA
                : Constants.COUNTRY_CODE_INDIA);
        request.setVc(mAuthCodeEditText.getText().toString());
        request.setInvite(mInviteCodeEditText.getText().toString());
        request.setBasicUserData(Utilities.getParamMapByUserData(this));
        // This request carries the same "login" tag as LoginActivity's request, so a Volley
        // cancelAll("login") would cancel either one.
        request.setTag("login");
        GoldLibrary.getInstance().getRequestQueue().add(request);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed so a pending request cannot leave it attached to the
        // destroyed window.
        mDialog.dismiss();
    }

}
