/*
 * Registers a phone number passed in through the launching intent, using the password and invite
 * code the user types. onCreate checks the number with StringUtil.isMobileNum before wiring any
 * views. The submit button stays disabled until the code field has text. On submit, an empty
 * password only shows a toast; otherwise httpRegist queues a RegistRequest on GoldLibrary's shared
 * request queue. A successful response is handed to GoldLibrary.onLogin together with the phone
 * number, and the main tab screen is opened.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.RegistRequest;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.calrenor.goldlib.util.StringUtil;
import com.calrenor.goldlib.util.ToastMaster;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {

  private final String TAG = "RegistActivity";
  private String mAreaCode, mPhoneNumber;
  private EditText mCodeEditText, mPasswordEditText, mInviteCodeEditText;
  private Button mSubmitButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verifycode);

    // Both values come from the launching intent; the area code is put into the request without
    // any check.
    mAreaCode = getIntent().getStringExtra("areaCode");
    mPhoneNumber = getIntent().getStringExtra("phone");

    // When the number fails the check, only a toast is shown and none of the fields or listeners
    // are set up.
    if (!StringUtil.isMobileNum(mPhoneNumber)) {
      ToastMaster.showShort(mContext, R.string.data_error);
    } else {
      findViews();
    }
  }

  private void findViews() {

    mCodeEditText = (EditText) findViewById(R.id.verifycode_code);
    mPasswordEditText = (EditText) findViewById(R.id.verifycode_pwd);
    mInviteCodeEditText = (EditText) findViewById(R.id.verifycode_invite);
    findViewById(R.id.verifycode_noreceive).setOnClickListener(this);
    mSubmitButton = (Button) findViewById(R.id.verifycode_submit);
    mSubmitButton.setOnClickListener(this);
    findViewById(R.id.header_left).setOnClickListener(this);
    // Starts disabled. The watcher below enables the button as soon as the code field holds at
    // least one character and disables it again when the field is cleared.
    mSubmitButton.setEnabled(false);

    ((TextView) findViewById(R.id.verifycode_phone)).setText(mPhoneNumber);

    mCodeEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        mSubmitButton.setEnabled(!TextUtils.isEmpty(s));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {}
    });

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.header_left) {
      finish();
    } else if (v.getId() == R.id.verifycode_submit) {
      String pwd = mPasswordEditText.getText().toString();
      // Only the password is required here; the invite field may be empty and is sent as an empty
      // string.
      if (TextUtils.isEmpty(pwd)) {
        Toast.makeText(mContext, "请输入密码!", Toast.LENGTH_SHORT).show();
      } else {
        httpRegist();
      }
    }
  }

  private void httpRegist() {
    // The dialog is shown before the request is queued, and the same dialog is also handed to the
    // RegistRequest constructor.
    if (!mDialog.isShowing()) {
      mDialog.show();
    }
    RegistRequest req = new RegistRequest(new Response.Listener<LoginResponse>() {
      @Override
      public void onResponse(LoginResponse result) {
        // On success the dialog is closed before login and navigation.
        if (mDialog.isShowing()) {
          mDialog.cancel();
        }
        GoldLibrary.getInstance().onLogin(result.getData(),mPhoneNumber);
        // This screen is not finished, so it stays below the main tab screen on the back stack.
        startActivity(new Intent(mContext, MainTabActivity.class));

      }
    }, mDialog);
    req.setPwd(mPasswordEditText.getText().toString());
    req.setTel(mPhoneNumber);
    req.setAc(mAreaCode);
    req.setInvite(mInviteCodeEditText.getText().toString());
    // Volley delivers onResponse on the main thread, so the listener above can touch the dialog
    // and start activities directly.
    GoldLibrary.getInstance().getRequestQueue().add(req);
  }
}
