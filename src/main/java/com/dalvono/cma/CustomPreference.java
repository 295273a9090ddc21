/*
 * A settings-screen preference that, when its row is bound, shows an optional head icon, hides its
 * divider on the last row, and adds a new-feature badge to the title for the "appearance_settings"
 * and "locker_settings" keys. The two badge flags are read from BasePreference at construction.
 * notifyDataChanged re-reads them and asks for a rebind only when either flag changed.
 */
package com.dalvono.cma;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.launcherin.R;

public class CustomPreference extends Preference {

	private boolean mIsLast = false;

	private int mHeadIcon = 0;

	boolean showTip = false;
	boolean showLockTip = false;

	/**
	 * With only a context, no attributes are read: there is no head icon, the divider is shown,
	 * and both badges stay off until notifyDataChanged runs.
	 */
	public CustomPreference(Context context) {
		super(context);
	}

	public CustomPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DesktopSetting, defStyle, 0);
		// Indices 0 and 1 follow the attribute order of the DesktopSetting styleable; a missing
		// icon yields 0, which means none.
		mIsLast = a.getBoolean(0, false);
		mHeadIcon = a.getResourceId(1, 0);

		a.recycle();

		showTip = BasePreference.getInstance().showIndividuationNewTip();
		showLockTip = BasePreference.getInstance().showLockerNewTip();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		View iconView = view.findViewById(android.R.id.icon);
		ImageView headIcon = null;
		if (iconView != null) {
			headIcon = (ImageView) iconView;
		}

		if (headIcon != null && mHeadIcon > 0) {
			headIcon.setVisibility(View.VISIBLE);
			headIcon.setImageResource(mHeadIcon);
		}

		View divider = view.findViewById(com.calrenor.elegant.R.id.divider);
		if (divider != null) {
			divider.setVisibility(mIsLast ? View.GONE : View.VISIBLE);
		}
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// Clears any badge first, so the title shows one only when a check below matches.
		setNewSettingTip(titleView, null);
		//个性化
		if ("appearance_settings".equals(getKey()) && showTip) {
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.ic_new_function_tip);
			setNewSettingTip(titleView, drawable);
		}
		//锁屏
		if ("locker_settings".equals(getKey()) && showLockTip) {
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.ic_new_function_tip);
			setNewSettingTip(titleView, drawable);
		}
	}

	private void setNewSettingTip(TextView t, Drawable d) {
		if (d != null) {
			// setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
			// its intrinsic size; passing null removes the right-hand badge.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		t.setCompoundDrawables(null, null, d, null);
	}

	public void notifyDataChanged() {
		boolean needUpdate = false;
		boolean tip = BasePreference.getInstance().showIndividuationNewTip();
		if (showTip != tip) {
			showTip = tip;
			needUpdate = true;
		}
		boolean lockerTip = BasePreference.getInstance().showLockerNewTip();
		if (showLockTip != lockerTip) {
			showLockTip = lockerTip;
			needUpdate = true;
		}
		if (needUpdate) {
			notifyChanged();
		}
	}

}
