/*
 * Invite screen showing the user's invite code and the reward amount. launch passes the prize as a
 * float extra, and onCreate reads it before findViews formats it into the prize field and the
 * description text. The invite code shown is the login user id from GoldLibrary.
 */
package com.calrenor.goldlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.util.StringUtil;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

	private TextView mDescriptionTV;
	private float prize;
	
	/**
	 * Callers use this so the "prize" key matches what onCreate reads. A missing extra gives 0.
	 */
	public static void launch(Context context, float prize) {
		Intent intent = new Intent(context, InviteActivity.class);
		intent.putExtra("prize", prize);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_new);
		prize = getIntent().getFloatExtra("prize", 0);
		findViews();
	}

	private void findViews() {
		mDescriptionTV = (TextView) findViewById(R.id.my_invite_des);
		findViewById(R.id.header_left).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.invite_topbar_invite);
		((TextView) findViewById(R.id.my_invite_code)).setText(String.valueOf( GoldLibrary.getInstance().getLoginUserId()));
		((TextView) findViewById(R.id.invite_prize)).setText("$" + StringUtil.getTwoFloatPrice(prize, false));
		// The formatted prize is appended to the layout's existing description text rather than
		// replacing it.
		mDescriptionTV.setText(mDescriptionTV.getText().toString() + StringUtil.getTwoFloatPrice(prize, false) + "dollors");
	}
	
	@Override
	public void onClick(View v) {
		// Every click closes the screen; only the header back view has this listener.
		finish();
	}

}
