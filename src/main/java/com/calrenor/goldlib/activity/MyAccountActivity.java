/*
 * The account screen shows the logged-in user's id and phone number from GoldLibrary and opens
 * ChangePasswordActivity from its change-password row.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.header_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.extractmoney_myaccount_title);

        ((TextView) findViewById(R.id.settings_goldenbox_id)).setText(""
                + GoldLibrary.getInstance().getLoginUserId());
        ((TextView) findViewById(R.id.settings_goldenbox_phone)).setText(""
                + GoldLibrary.getInstance().getPhoneNumber());
        findViewById(R.id.settings_myaccount_changepwd).setOnClickListener(
                this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            finish();
        } else if (v.getId() == R.id.settings_myaccount_changepwd) {
            startActivity(new Intent(mContext, ChangePasswordActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
