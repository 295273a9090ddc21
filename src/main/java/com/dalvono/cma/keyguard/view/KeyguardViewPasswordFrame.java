/*
 * Runs a PIN entry screen on top of the four-digit buffer. Digit keys append, the left button
 * clears, and the right button deletes one digit or, when nothing is entered, cancels. In setting
 * mode a full entry is stored and must be typed again to match; otherwise it is checked against
 * the saved password. Buffer changes come back through onInputPasswordChanged, which lights the
 * header dots and relabels the right button, and a wrong entry clears the buffer, shows a tip and
 * shakes the dots. Subclasses decide the mode and react to cancel and success.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalvono.launcherin.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Arrays;
import java.util.List;

abstract public class KeyguardViewPasswordFrame extends
		KeyguardViewPasswordBase implements View.OnClickListener,
		KeyguardViewPasswordBase.InputPasswordListener, ViewPager.OnPageChangeListener {

	private static final int HEADER_TITLE_FIRST = R.string.keyguard_settings_pswd_input;
	private static final int HEADER_TITLE_SECOND = R.string.keyguard_settings_pswd_input_again;
	private static final int HEADER_WRONG_SECOND = R.string.keyguard_settings_pswd_input_again_err;
	private static final int BUTTON_TEXT_CANCEL = R.string.keyguard_settings_pswd_cancel;
	private static final int BUTTON_TEXT_DELETE = R.string.keyguard_settings_pswd_delete;

	private static final long DURATION = 300;
	private static final float SVALUE = 60;

	private TextView mButtonReset;
	private TextView mButtonCancel;
	private TextView mHeaderTitle;
	private TextView mHeaderWrongTip;
	private View mHeaderPasswordDots;

	private static final int FIRST_INPUT_PASSWORD = 0;
	private static final int SECOND_INPUT_PASSWORD = 1;
	private int mPasswordState = FIRST_INPUT_PASSWORD;
	private String mTmpPassword;

	private final int ID_RESET = R.id.password_tailer_left;
	private final int ID_DELETE = R.id.password_tailer_right;

	/**
	 * Alternating translationX offsets in pixels for the shake of the header dots, played over
	 * DURATION milliseconds.
	 */
	private float[] mShakeValues = new float[] { -SVALUE, 0, SVALUE, 0,
			-SVALUE, 0, SVALUE, 0, -SVALUE, 0, SVALUE, 0 };
	/**
	 * A key id's index in this array is the digit that key enters, so the order must run from zero
	 * to nine.
	 */
	private final Integer[] mIds = new Integer[] {
			R.id.password_body_input_zero, R.id.password_body_input_one,
			R.id.password_body_input_two, R.id.password_body_input_three,
			R.id.password_body_input_four, R.id.password_body_input_five,
			R.id.password_body_input_six, R.id.password_body_input_seven,
			R.id.password_body_input_eight, R.id.password_body_input_nine };
	private View[] mNumberViews = new View[10];

	private final Integer[] mTipIds = new Integer[] { R.id.password_header_first, R.id.password_header_second, 
			R.id.password_header_third, R.id.password_header_four };
	/**
	 * Header dots: when n digits are entered, the first n dots are selected.
	 */
	private View[] mTipViews = new View[4];

	public KeyguardViewPasswordFrame(Context context) {
		this(context, null);
	}

	public KeyguardViewPasswordFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mButtonReset = (TextView) findViewById(R.id.password_tailer_left);
		mButtonCancel = (TextView) findViewById(R.id.password_tailer_right);
		mButtonReset.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);

		mHeaderTitle = (TextView) findViewById(R.id.password_header_title);
		mHeaderWrongTip = (TextView) findViewById(R.id.password_header_description);
		mHeaderWrongTip.setVisibility(View.INVISIBLE);
		mHeaderPasswordDots = findViewById(R.id.password_header_lin);

		Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font/keyguard_time.ttf");
		for (int i = 0, max = mIds.length; i < max; ++i) {
			TextView v = (TextView) findViewById(mIds[i]);
			v.setOnClickListener(this);
			v.setTypeface(tf);
			mNumberViews[i] = v;
		}

		for (int i = 0, max = mTipIds.length; i < max; ++i) {
			View v = findViewById(mTipIds[i]);
			mTipViews[i] = v;
		}

		// Registers this frame as the buffer listener so the dots and the right-button label
		// follow every change.
		setInputPasswordListener(this);

	}

	abstract void onCancelClick();

	abstract boolean isPasswordSettingMode();

	abstract void onPasswordVerifySuccess();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ID_DELETE is the right button, whose label switches between cancel and delete.
		case ID_RESET: {
			handleReset();
			break;
		}
		case ID_DELETE: {
			handleCancel();
			break;
		}
		default: {
			handleNumberView(v);
		}
		}
	}

	private boolean isPasswordAvailible(String pwd) {
		// Only a four-character string counts, and getPasswordString gives one only when every
		// slot holds a single digit.
		return !TextUtils.isEmpty(pwd) && pwd.length() == 4;
	}

	private boolean verifyPasswordWithFirstInput() {
		boolean result = false;
		if (isPasswordSettingMode()) {
			String pswdSecond = getPasswordString();
			if (isPasswordAvailible(pswdSecond)
					&& isPasswordAvailible(mTmpPassword)
					&& pswdSecond.equals(mTmpPassword)) {
				result = true;
			}
		}
		return result;
	}

	private void handleNumberView(View v) {
		// A key pressed while the buffer is still full, with a check pending, adds nothing and
		// schedules another check.
		if (handlePasswordIfNeeded()) {
			return;
		}
		hideHeaderWrongTip();
		int id = v.getId();
		List<Integer> list = Arrays.asList(mIds);
		if (list == null) {
			return;
		}
		// Maps the key id to its digit through its position in mIds.
		int data = list.indexOf(id);
		if (id != -1) {
			addInputPassword(data);
			handlePasswordIfNeeded();
		}
	}

	private boolean handlePasswordIfNeeded() {
		boolean result = false;
		if (isInputPasswordFull()) {
			// The 150 ms delay lets the fourth dot show before the entry is checked and cleared.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					handlePassword();
				}
			}, 150);
			result = true;
		}
		return result;
	}

	private void handlePassword() {
		if (isPasswordSettingMode()) {
			// The first entry in setting mode is kept in mTmpPassword, and the buffer is cleared
			// for the repeat.
			if (mPasswordState == FIRST_INPUT_PASSWORD) {
				// keep the first input and ask for it again
				mTmpPassword = getPasswordString();
				clearInputPassword();
				mHeaderTitle.setText(HEADER_TITLE_SECOND);
				mPasswordState = SECOND_INPUT_PASSWORD;
			} else if (mPasswordState == SECOND_INPUT_PASSWORD) {
				// A mismatch drops the first entry and goes back to the first step, with the
				// mismatch text shown as the tip.
				if (verifyPasswordWithFirstInput()) {
					onPasswordVerifySuccess();
				} else {
					// inputs differ, start over from the first input
					mTmpPassword = null;
					clearInputPassword();
					mHeaderTitle.setText(HEADER_TITLE_FIRST);
					mHeaderWrongTip.setText(HEADER_WRONG_SECOND);
					mPasswordState = FIRST_INPUT_PASSWORD;
					handlePasswordWrong();
				}
			}
		} else {
			if (verifyPassword()) {
				// unlock
				onPasswordVerifySuccess();
			} else {
				handlePasswordWrong();
			}
		}
	}

	private void handlePasswordWrong() {
		clearInputPassword();
		showHeaderWrongTip();
		showHeaderWrongAnim();
	}

	private void showHeaderWrongTip() {
		if (mHeaderWrongTip != null) {
			mHeaderWrongTip.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideHeaderWrongTip() {
		if (mHeaderWrongTip != null) {
			mHeaderWrongTip.setVisibility(View.INVISIBLE);
		}
	}
	

	private void showHeaderWrongAnim() {
		if (mHeaderPasswordDots != null) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(mHeaderPasswordDots,
					"translationX", mShakeValues);
			oa.setDuration(DURATION);
			oa.start();
		}
	}

	private void updateRightText(boolean hasPswd) {
		if (mButtonCancel != null) {
			if (hasPswd) {
				mButtonCancel.setText(BUTTON_TEXT_DELETE);
			} else {
				mButtonCancel.setText(BUTTON_TEXT_CANCEL);
			}
		}
	}

	private void handleReset() {
		clearInputPassword();
		updateRightText(false);
	}

	private void handleCancel() {
		if (!hasInputPassword()) {
			onCancelClick();
		} else {
			deleteOneInputPassword();
		}
		// Computed after the change because deleting the last digit must switch the label back to
		// cancel.
		updateRightText(hasInputPassword());

	}

	@Override
	public void onInputPasswordChanged(int inputNum) {
		updateTipDots(inputNum);
		updateRightText(inputNum > 0 ? true : false);
	}

	private void updateTipDots(int inputNum) {
		// Counts outside 0 to 4 leave the dots unchanged.
		if (inputNum < 0 || inputNum > 4) {
			return;
		}
		for (int i = 0, max = mTipIds.length; i < max; ++i) {
			mTipViews[i].setSelected(i < inputNum);
		}
	}

	public boolean isFirstInputState() {
		return mPasswordState == FIRST_INPUT_PASSWORD;
	}

	/**
	 * Abandons a half-finished set-and-confirm sequence: clears the buffer and stored first entry
	 * and shows the first prompt again.
	 */
	public void goToFirstInputState() {
		clearInputPassword();
		mTmpPassword = null;
		mPasswordState = FIRST_INPUT_PASSWORD;
		mHeaderTitle.setText(HEADER_TITLE_FIRST);
		hideHeaderWrongTip();
	}


	/**
	 * Clears the buffer and the wrong tip, the same way a pager drag does, for callers outside the
	 * page listener.
	 */
	protected void resetByScroll(){
		clearInputPassword();
		hideHeaderWrongTip();
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When unlocking, starting to drag the pager throws away a partial entry and hides the
		// wrong tip. In setting mode the entry survives a swipe.
		if (!isPasswordSettingMode() && state == ViewPager.SCROLL_STATE_DRAGGING) {
			clearInputPassword();
			hideHeaderWrongTip();
		}
	}
}
