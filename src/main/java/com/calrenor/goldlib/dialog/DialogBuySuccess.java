/*
 * Shows the result of a purchase with two buttons. One of them opens the purchase history screen,
 * and either one closes the dialog.
 */
package com.calrenor.goldlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.activity.BuyHistoryActivity;

public class DialogBuySuccess extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mTitleTextView;

	public DialogBuySuccess(Context context,boolean suc) {
		super(context, R.style.CustomDialogStyle);
		mContext=context;
		setContentView(R.layout.dialog_buy_result);
		mTitleTextView=(TextView)findViewById(R.id.dialogbuy_title);
		findViewById(R.id.dialogbuy_btn_earn).setOnClickListener(this);
		findViewById(R.id.dialogbuy_btn_history).setOnClickListener(this);
		// The hint is visible when suc is true and removed from the layout (GONE) otherwise.
		findViewById(R.id.dialogbuy_hint).setVisibility(suc?View.VISIBLE:View.GONE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	public void setTitle(String title) {
		mTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE
				: View.VISIBLE);
		mTitleTextView.setText(title);
	}

	/**
	 * The history button starts BuyHistoryActivity from the dialog's context before cancel(). The
	 * other button only closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.dialogbuy_btn_history){
			mContext.startActivity(new Intent(mContext, BuyHistoryActivity.class));
		}
		cancel();
	}

}
