/*
 * Holds a fixed four-slot digit buffer for a PIN pad. Subclasses append a digit, delete the last
 * one or clear them all, and each append, delete or clear that takes effect reports the new digit
 * count to a single InputPasswordListener. mPasswordIndex points at the last filled slot and is -1
 * when the buffer is empty, so the count is index + 1. A full buffer is turned into a string and
 * checked with KeyguardPasswordSetting.verifyPassword.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;

import java.util.concurrent.atomic.AtomicInteger;

public class KeyguardViewPasswordBase extends FrameLayout {
	static protected int MAX_NUM_PW = 4;
	static protected int INVALID_PW = -1;

	protected InputPasswordListener mListener;
	/**
	 * Unfilled slots hold INVALID_PW, and the array length must equal MAX_NUM_PW.
	 */
	protected int[] mInputPassword = new int[] { INVALID_PW, INVALID_PW,
			INVALID_PW, INVALID_PW };
	protected AtomicInteger mPasswordIndex = new AtomicInteger(-1);

	public KeyguardViewPasswordBase(Context context) {
		this(context, null);
	}

	public KeyguardViewPasswordBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void setInputPasswordListener(InputPasswordListener listener) {
		this.mListener = listener;
	}

	protected void deleteOneInputPassword() {
		deleteInputPassword(1);
	}

	protected void clearInputPassword() {
		deleteInputPassword(0);
	}

	private void deleteInputPassword(int type) {
		if (type == 0) {
			clearPasswordArray();
		} else if (type == 1) {
			clearLastInPasswordArray();
		}
	}

	private void clearPasswordArray() {
		int size = mInputPassword.length;
		for (int i = 0; i < size; ++i) {
			mInputPassword[i] = INVALID_PW;
		}
		mPasswordIndex.set(-1);
		notifyInputPasswordChanged();
		printPassword();
	}

	private void clearLastInPasswordArray() {
		// On an empty buffer nothing changes and the listener is not called.
		if (mPasswordIndex.get() > -1) {
			mInputPassword[mPasswordIndex.get()] = INVALID_PW;
			mPasswordIndex.decrementAndGet();
			notifyInputPasswordChanged();
		}
		printPassword();
	}

	protected void addInputPassword(int data) {
		// Once four digits are in, further digits are dropped silently. For example, after 1, 2, 3
		// the index is 2, the next digit goes into slot 3, and the listener receives 4.
		if (mPasswordIndex.get() < MAX_NUM_PW - 1) {
			mPasswordIndex.incrementAndGet();
			mInputPassword[mPasswordIndex.get()] = data;
			notifyInputPasswordChanged();
			printPassword();
		}
	}

	// prints the input state masked, entered digits are not revealed
	private void printPassword() {
		for (int i = 0; i < mInputPassword.length; i++) {
			System.out.print(mInputPassword[i] == INVALID_PW ? '_' : '*');
		}
		System.out.println("");
	}

	protected void notifyInputPasswordChanged() {
		if (mListener != null) {
			mListener.onInputPasswordChanged(mPasswordIndex.get() + 1);
		}
	}

	protected boolean isInputPasswordFull() {
		return mPasswordIndex.get() == MAX_NUM_PW - 1 ? true : false;
	}

	protected boolean hasInputPassword() {
		return mPasswordIndex.get() != -1 ? true : false;
	}

	/**
	 * Joins the four slots as integers, so digits 0, 4, 0, 7 give "0407". An unfilled slot adds
	 * "-1", which makes the string longer than four characters.
	 */
	public String getPasswordString() {
		StringBuffer sb = new StringBuffer();
		sb.append(mInputPassword[0])
		  .append(mInputPassword[1])
		  .append(mInputPassword[2]) 
		  .append(mInputPassword[3]);
		return sb.toString();
	}

	/**
	 * Returns false without checking the stored setting unless all four slots are filled.
	 */
	protected boolean verifyPassword() {
		boolean result = false;
		if (mPasswordIndex.get() == MAX_NUM_PW - 1) {
			String pswd = getPasswordString();
			result = KeyguardPasswordSetting.verifyPassword(getContext(), pswd);
		}
		return result;
	}

	public interface InputPasswordListener {
		void onInputPasswordChanged(int size);
	}

}
