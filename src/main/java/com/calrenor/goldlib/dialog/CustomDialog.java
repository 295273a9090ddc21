/*
 * Builds a styled two-button dialog whose title and message can come from strings or resource ids.
 * The OK button reports to an optional DialogListener, and both buttons then close the dialog. The
 * views are looked up once in the constructor, so the setters can be called any time after
 * construction.
 */
package com.calrenor.goldlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calrenor.goldlib.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface DialogListener {
		public void onOkClick();

		public void onCancelClick();
	}

	private Context mContext;
	private DialogListener mListener;
	private TextView mTitleTextView;
	private TextView mMessageTextView;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		mContext = context;
		setContentView(R.layout.dialog_custom);

		mTitleTextView = (TextView) findViewById(R.id.dialog_title);
		mMessageTextView = (TextView) findViewById(R.id.dialog_message);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);

	}

	public void setListener(DialogListener listener) {
		this.mListener = listener;
	}

	public void setMessage(int resId) {
		setMessage(mContext.getString(resId));
	}

	public void setMessage(String msg) {
		mMessageTextView.setText(msg);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	/**
	 * A null or empty title hides the title view, so the layout collapses instead of showing a
	 * blank row.
	 */
	public void setTitle(String title) {
		mTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE
				: View.VISIBLE);
		mTitleTextView.setText(title);
	}

	/**
	 * Only the OK button calls the listener. cancel() runs on every click, including OK and clicks
	 * made when no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			if (v.getId() == R.id.dialog_btn_ok) {
				mListener.onOkClick();
			}
		}
		cancel();
	}
}
