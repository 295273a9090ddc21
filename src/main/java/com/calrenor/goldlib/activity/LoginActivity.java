/*
 * The login screen checks the phone number and password, then sends a LoginRequest through the
 * shared Volley queue held by GoldLibrary. When the response arrives, it records the login, brings
 * up MainTabActivity and closes itself. The progress dialog `mDialog` and the activity list `list`
 * come from BaseActivity. MainTabActivity adds itself to `list`, so backing out of this screen
 * also closes the tab screen waiting underneath.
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
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.LoginRequest;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.calrenor.goldlib.util.StringUtil;
import com.calrenor.goldlib.util.Utilities;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "RegistActivity";

    private EditText mPhoneEditText;
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
    }

    private void findViews() {
        // header
        findViewById(R.id.header_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.login_header_title);

        mPhoneEditText = (EditText) findViewById(R.id.login_phone);
        mPasswordEditText = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_confirm).setOnClickListener(this);
        findViewById(R.id.header_left).setOnClickListener(this);
        findViewById(R.id.login_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Header back finishes this screen and every activity in `list`. MainTabActivity opens
        // this screen when no user is logged in, so leaving without logging in closes the app's
        // tab screen too, rather than returning to it with no user.
        if (v.getId() == R.id.header_left) {
            finish();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).finish();
            }
        } else if (v.getId() == R.id.login_regist) {
            startActivity(new Intent(mContext, RegistActivity.class));
        } else if (v.getId() == R.id.login_confirm) {

            // The phone number is checked first, then the password must be non-empty. Each failure
            // shows one toast and leaves the form as it is, and the request goes out only when
            // both checks pass.
            if (!StringUtil.isMobileNum(mPhoneEditText.getText().toString())) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.valid_phonenumber),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.input_password),
                        Toast.LENGTH_SHORT).show();
            } else {
                httpLogin();
            }
        }
    }

    private void httpLogin() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The number is captured when the request is sent, so the listener stores the number that
        // was actually submitted even if the field is edited while the request is pending.
        final String phoneNum = mPhoneEditText.getText().toString();
        LoginRequest request = new LoginRequest(new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (mDialog.isShowing()) {
                    mDialog.cancel();
                }
                
                // The response data and phone number are handed to GoldLibrary before navigating.
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainTabActivity in the task come back
                // with the activities above it closed, and finish() then removes this screen.
                GoldLibrary.getInstance().onLogin(response.getData(),
                        phoneNum);
                startActivity(new Intent(mContext, MainTabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }, mDialog);
        // The area code depends only on the length of the number: exactly 11 characters selects
        // the China code, and any other length, such as 10, selects the India code. Prefixing ""
        // turns the constant into a String.
        request.setAc(""
                + (mPhoneEditText.getText().toString().length() == 11 ? Constants.COUNTRY_CODE_CHINA
                        : Constants.COUNTRY_CODE_INDIA));

        request.setPwd(mPasswordEditText.getText().toString());
        request.setTel(mPhoneEditText.getText().toString());
        request.setBasicUserData(Utilities.getParamMapByUserData(this));
        request.setTag("login");
        // Caching is off so every login attempt reaches the server instead of reusing a stored
        // answer.
        request.setShouldCache(false);
        GoldLibrary.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key does the same as header back: this screen finishes, and so does each
        // activity in the shared list.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).finish();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still attached when its activity is destroyed leaks its window, so the progress
        // dialog is dismissed here.
        mDialog.dismiss();
    }

}
