/*
 * Makes a LinearLayout row Checkable by keeping its own checked flag and mirroring it onto the
 * CheckedTextView with id effect_text.
 */
package com.dalvono.launcherin.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.dalvono.launcherin.R;

public class EffectItemView extends LinearLayout implements Checkable {
	private CheckedTextView mCheckedTextView;
	private boolean mChecked = false;

	public EffectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mCheckedTextView = (CheckedTextView) findViewById(R.id.effect_text);
		mCheckedTextView.setChecked(mChecked);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Before inflation finishes, the child is not found yet, so only the flag is stored and
		// onFinishInflate applies it.
		mChecked = checked;
		if (mCheckedTextView != null)
			mCheckedTextView.setChecked(checked);
	}

	@Override
	public void toggle() {
	}

}
