/*
 * Asks for a password in a two-button dialog. When OK is pressed with a non-empty field, it passes
 * the typed text to an InputDialogListener.
 */
package com.calrenor.goldlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.util.ToastMaster;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mTitleTextView;
	private InputDialogListener mListener;
	private EditText mContextEditText;

	public PasswordInputDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		mContext = context;
		setContentView(R.layout.layout_pwd_input_dialog);
		mTitleTextView = (TextView) findViewById(R.id.dialog_title);
		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
		mContextEditText = (EditText) findViewById(R.id.dialog_edittext);
	}

	public void setListener(InputDialogListener listener) {
		this.mListener = listener;
	}

	/**
	 * With a listener set, OK on an empty field shows a toast and returns early, so the dialog
	 * stays open. Otherwise OK hands the text over, and every click ends in cancel(). Without a
	 * listener no check is made, and any button just closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			if (v.getId() == R.id.dialog_btn_ok) {
				if(mContextEditText.getText().toString().length()==0){
					ToastMaster.showShort(mContext, R.string.productdetail_toast_input_pwd);
					return;
				}
				mListener.onOkClick(mContextEditText.getText().toString());
			}
		}
		cancel();
	}

	@Override
	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	/**
	 * Unlike the other dialogs, an empty title leaves the title view visible.
	 */
	public void setTitle(String msg) {
		mTitleTextView.setText(msg);
	}

	public interface InputDialogListener {
		public void onOkClick(String text);

		public void onCancelClick();
	}
}
