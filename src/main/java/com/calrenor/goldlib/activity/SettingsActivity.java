/*
 * Shows a settings screen whose rows either open other screens or flip stored flags, with every
 * click routed through one onClick that dispatches on the view id. initViews must run in onCreate
 * first, because onResume reads the view fields it fills. The notification row toggles the
 * preference "notify_enable". Each onResume re-reads that flag and "locker_enable" from
 * ConfigUtil, and uses the user status from GoldLibrary to show either the login row or the logout
 * button.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.ConfigUtil;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldLibrary;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Only one of this button and mLoginLayout is visible at a time; onResume swaps them on every
   * resume.
   */
  private Button mLogoutButton;
  private ImageView mLockerImageView, mNotifyImageView;
  private View mLoginLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    initViews();
  }

  private void initViews() {
    findViewById(R.id.header_left).setOnClickListener(this);
    ((TextView) findViewById(R.id.header_title)).setText(R.string.settings_header_title);
    mLoginLayout = findViewById(R.id.settings_item_login);
    mLoginLayout.setOnClickListener(this);
    mLogoutButton = (Button) findViewById(R.id.settings_logout);
    mLogoutButton.setOnClickListener(this);
    findViewById(R.id.settings_locker_layout).setOnClickListener(this);
    findViewById(R.id.settings_notify_layout).setOnClickListener(this);
    findViewById(R.id.settings_extract_layout).setOnClickListener(this);
    findViewById(R.id.settings_earned_layout).setOnClickListener(this);
    findViewById(R.id.settings_buyed_layout).setOnClickListener(this);
    findViewById(R.id.settings_about_layout).setOnClickListener(this);
    mLockerImageView = (ImageView) findViewById(R.id.settings_locker);
    mNotifyImageView = (ImageView) findViewById(R.id.settings_notify);

    TextView myaccount = (TextView) findViewById(R.id.account);
    // Appending an empty string turns the user id into text. A bare int passed to setText would be
    // taken as a string resource id.
    myaccount.setText(GoldLibrary.getInstance().getLoginUserId() + "");
    findViewById(R.id.settings_myaccount_layout).setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {

    if (v.getId() == R.id.header_left) {

      finish();

    } else if (v.getId() == R.id.settings_locker_layout) {
      // Locker switch is not handled here

    } else if (v.getId() == R.id.settings_notify_layout) {
      // Reads, flips and writes the flag, then mirrors the new value on the image. With no stored
      // value the default true is read, so the first tap stores false and unselects the image.
      boolean notifyEnable = ConfigUtil.getPreferenceBoolean(mContext,
          "notify_enable", true);
      ConfigUtil.putPreferenceBoolean(mContext,
          "notify_enable", !notifyEnable);
      mNotifyImageView.setSelected(!notifyEnable);
    } else if (v.getId() == R.id.settings_myaccount_layout) {

      startActivity(new Intent(mContext, MyAccountActivity.class));

    } else if (v.getId() == R.id.settings_item_login) {

      startActivity(new Intent(mContext, LoginActivity.class));

    } else if (v.getId() == R.id.settings_logout) {

      // changeUser runs before the login screen opens. This screen is not finished, so it stays on
      // the back stack and onResume refreshes the row visibility when the user returns.
      GoldLibrary.getInstance().changeUser();
      startActivity(new Intent(mContext, LoginActivity.class));

    } else if (v.getId() == R.id.settings_extract_layout) {

      startActivity(new Intent(mContext, ExtractApplayActivity.class));

    } else if (v.getId() == R.id.settings_earned_layout) {

      startActivity(new Intent(mContext, BillActivity.class));

    } else if (v.getId() == R.id.settings_buyed_layout) {

      startActivity(new Intent(mContext, BuyHistoryActivity.class));

    } else if (v.getId() == R.id.settings_about_layout) {

      startActivity(new Intent(mContext, AboutDesktop.class));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Both flags default to true, so the images show as selected until a value has been stored.
    mLockerImageView.setSelected(ConfigUtil.getPreferenceBoolean(mContext,
        "locker_enable", true));
    mNotifyImageView.setSelected(ConfigUtil.getPreferenceBoolean(mContext,
        "notify_enable", true));

    // status 1 means the phone number is bound
    boolean bindPhone = GoldLibrary.getInstance().getUserStatus() == Constants.USER_STATUS_ACTIVE;
    // Recomputed on every resume, so a login or logout done on another screen is reflected when
    // the user returns here.
    mLoginLayout.setVisibility(bindPhone ? View.GONE : View.VISIBLE);
    mLogoutButton.setVisibility(bindPhone ? View.VISIBLE : View.GONE);
  }
}
