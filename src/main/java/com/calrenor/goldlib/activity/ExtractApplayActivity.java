/*
 * Withdrawal screen. The header back view closes it and the add-card row opens
 * AddCardInfoActivity.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrenor.goldlib.R;

public class ExtractApplayActivity extends BaseActivity implements View.OnClickListener {

	private Button mExtractButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extractmoney);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.header_left).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.extractmoney_header_title);
		mExtractButton = (Button) findViewById(R.id.extractmoney_extract);
		mExtractButton.setOnClickListener(this);
		// The whole add-card layout is the click target, so a tap anywhere in the row opens the
		// card screen.
		findViewById(R.id.extractmoney_addcard_layout).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left) {
			finish();
		} else if (v.getId() == R.id.extractmoney_extract) {
			// extract button has no action
		} else if (v.getId() == R.id.extractmoney_addcard_layout) {
			startActivity(new Intent(mContext, AddCardInfoActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
