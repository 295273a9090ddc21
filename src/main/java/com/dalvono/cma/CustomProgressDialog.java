/*
 * An alert dialog without a title that shows a bobbing icon, a message and an optional percentage.
 * Values set before the views exist are kept in fields. onCreate inflates the layout, applies the
 * stored message and percent flag, wraps the dismiss listener and starts the animation, and
 * onStart then marks the dialog started and pushes the stored progress. Progress updates go
 * through a Handler that keeps at most one pending message and reads the latest mProgressVal when
 * it runs. The animation stops on onStop and on dismissal.
 */
package com.dalvono.cma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.elegant.R;

import java.text.NumberFormat;

public class CustomProgressDialog extends AlertDialog {
	private String mProgressNumberFormat;
	private int mMax = 100;
	/**
	 * Starts at -1; onProgressChanged posts an update only for values above zero, so no percentage
	 * text is set until positive progress arrives.
	 */
	private int mProgressVal = -1;
	private ImageView mIcon;
	private DialogInterface.OnDismissListener mOnDismiss;
	private boolean mHasStarted;
	private Handler mViewUpdateHandler;
	private TextView mProgressPercent;
	private TextView mMessageView;
	private CharSequence mMessage;
	private NumberFormat mProgressPercentFormat;
	private Context mContext;
	private boolean mNeedPercent = false;

	public CustomProgressDialog(Context context) {
		super(context);
		// Window features must be requested before any content is added, so this runs in the
		// constructor, ahead of onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mProgressNumberFormat = "%1d%%";
		mProgressPercentFormat = NumberFormat.getPercentInstance();
		mProgressPercentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Before onCreate only the flag is stored, as mProgressPercent exists only after it. onCreate
	 * applies the stored flag again.
	 */
	public void setNeedPercent(boolean need) {
		mNeedPercent = need;
		if (mProgressPercent != null)
			mProgressPercent.setVisibility(mNeedPercent ? View.VISIBLE
					: View.INVISIBLE);
	}

	/**
	 * The listener is told of dismissal by the dialog's own listener, which onCreate sets.
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismiss = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();

		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(R.layout.custom_progress_dialog);
		mViewUpdateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The value is clamped to mMax and turned into a whole percentage by integer
				// division: with setMax(200) and setProgress(50), 50 * 100 / 200 gives 25, shown
				// as "25%".
				int progress = Math.abs(mProgressVal);
				if (progress >= mMax) {
					progress = mMax;
				}
				int max = mMax;
				if (mProgressNumberFormat != null) {
					String format = mProgressNumberFormat;
					mProgressPercent.setText(String
							.format(format, progress * 100 / max));
				} else {
					mProgressPercent.setText("");
				}
			}
		};
		mIcon = (ImageView) window.findViewById(R.id.custom_progress_icon);
		mMessageView = (TextView) window
				.findViewById(R.id.custom_progress_message);
		mProgressPercent = (TextView) window
				.findViewById(R.id.custome_progress_value);
		mMessageView.setText(mMessage);
		setNeedPercent(mNeedPercent);
		// The overridden setOnDismissListener only stores the listener, so the wrapper is
		// registered through super; it stops the animation and then forwards the call.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				stopAnimation();
				if (mOnDismiss != null) {
					mOnDismiss.onDismiss(dialog);
				}
			}
		});
		startAnimation();
	}

	@Override
	public void onStart() {
		super.onStart();
		startAnimation();
		// Set once the views exist; setProgress and setMessage update the screen directly only
		// while this is true.
		mHasStarted = true;
		onProgressChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHasStarted = false;
		stopAnimation();
	}

	public void setProgress(int value) {
		mProgressVal = value;
		if (mHasStarted) {
			onProgressChanged();
		}
	}

	public int getProgress() {
		return mProgressVal;
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		// Values of zero or less are ignored, which keeps the divisor in the handler positive.
		if (max > 0) {
			mMax = max;
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mHasStarted) {
			mMessageView.setText(message);
		}
	}

	public void setMessage(int stringId) {
		setMessage(mContext.getText(stringId));
	}

	private void onProgressChanged() {
		if (null != mViewUpdateHandler && !mViewUpdateHandler.hasMessages(0)
				&& mProgressVal > 0) {
			mViewUpdateHandler.sendEmptyMessage(0);
		}
	}

	private void startAnimation() {
		int[] location = new int[2];
		mIcon.getLocationOnScreen(location);
		// Moves the icon up by a quarter of its own height over 600 ms, then reverses, repeating
		// without end.
		TranslateAnimation tanim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-0.25f);
		tanim.setDuration(600);
		tanim.setInterpolator(new DecelerateInterpolator());
		tanim.setRepeatMode(TranslateAnimation.REVERSE);
		tanim.setRepeatCount(TranslateAnimation.INFINITE);
		mIcon.startAnimation(tanim);
	}

	private void stopAnimation() {
		mIcon.clearAnimation();
	}

}
