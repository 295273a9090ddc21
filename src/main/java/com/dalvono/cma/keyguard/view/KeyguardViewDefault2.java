/*
 * Lock-screen content view that fills a clock, a date line and a time-of-day greeting, and passes
 * lifecycle and notification events on to a host child and a slide tips bar. onFinishInflate finds
 * the child views by id, applies asset fonts to the clock and greeting, and fills the clock and
 * date once. onResume repeats that fill so the values are current after a pause. Whether the
 * greeting shows depends on a last-period value kept in BasePreference across calls, compared with
 * TimeDateHelper's current one. The battery, missed-call, unread-message and cleanup callbacks do
 * nothing here.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.util.TimeDateHelper;
import com.dalvono.launcherin.R;

public class KeyguardViewDefault2 extends KeyguardViewBase {

	private TextView mGreeting;
	private TextView mTime;
	private TextView mDate;
	// notification
	private KeyguardViewHost2 mHost;
	// bottom bar
	private KeyguardSlideView mSlide;

	private int mLastPeriod = -1;
	private boolean mIsFirstStart = true;

	public KeyguardViewDefault2(Context context) {
		this(context, null);
	}

	public KeyguardViewDefault2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyguardViewDefault2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHost = (KeyguardViewHost2) findViewById(R.id.layer_host);
		mTime = (TextView) findViewById(R.id.slide_top_time);
		mDate = (TextView) findViewById(R.id.slide_bottom_bar_date);
		mSlide = (KeyguardSlideView) findViewById(R.id.keyguard_bottom_bar_tips);

		Typeface tf = Typeface.createFromAsset(getResources().getAssets(),
				"font/keyguard_time.ttf");
		mTime.setTypeface(tf);
		
		Typeface f = Typeface.createFromAsset(getResources().getAssets(),
				"font/kalinga.ttf");
		mGreeting = (TextView) findViewById(R.id.slide_bottom_bar_greet);
		mGreeting.setTypeface(f);

		// Fill the clock, greeting and date now so they show values right after inflation instead
		// of waiting for onResume.
		onTimeChangeReceiver();
		onDateTimeObserver();
	}

	KeyguardViewHost2 getHost() {
		return mHost;
	}

	@Override
	public boolean needInfoCallback() {
		return true;
	}

	@Override
	public boolean needCallSmsCallback() {
		return false;
	}

	@Override
	public void onResume() {
		if (mHost != null) {
			mHost.onResume();
		}
		if (mSlide != null) {
			mSlide.onResume(KeyguardSlideView.MODE_REPEAT_THREE);
		}
		onTimeChangeReceiver();
		onDateTimeObserver();

		if (mIsFirstStart) {
			mIsFirstStart = false;
		}
	}

	@Override
	public void onPause() {
		// Clearing the greeting here means it comes back only when onTimeChangeReceiver sees a
		// period that differs from the stored one.
		if (mGreeting != null) {
			mGreeting.setText("");
			mGreeting.setVisibility(View.GONE);
		}
		if (mHost != null) {
			mHost.onPause();
		}
		if (mSlide != null) {
			mSlide.onPause();
		}
	}

	@Override
	public void onReset() {
		if (mHost != null) {
			mHost.onReset();
		}
		if (mSlide != null) {
			mSlide.onPause();
		}
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public void onTimeChangeReceiver() {
		if (mTime != null) {
			String time = TimeDateHelper.getFormatTime(getContext());
			mTime.setText(time);
		}
		if (mHost != null) {
			mHost.onTimeChanged();
		}
		// The greeting is shown only when the stored period is unset (-1) or differs from
		// TimeDateHelper.getLastPeriod(). The new period is then saved, so later calls within the
		// same period leave the greeting's text and visibility as they are. A null greeting string
		// hides it.
		String greeting = TimeDateHelper.isTimeInPeriod(getContext());
		mLastPeriod = BasePreference.getInstance().getLastPeriod();
		if (mGreeting != null && greeting != null) {
			if (mLastPeriod == -1
					|| mLastPeriod != TimeDateHelper.getLastPeriod()) {
				BasePreference.getInstance().setLastPeriod(
						TimeDateHelper.getLastPeriod());
				mGreeting.setText(greeting);
				mGreeting.setVisibility(View.VISIBLE);
			} else if (mLastPeriod != TimeDateHelper.getLastPeriod()) {
				mGreeting.setText("");
				mGreeting.setVisibility(View.GONE);
			}
		} else {
			mGreeting.setText("");
			mGreeting.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshBatteryInfo(boolean plugged, int level) {
	}

	@Override
	public void onDateTimeObserver() {
		if (mDate != null) {
			// date
			String date = TimeDateHelper.getFormatDate(getContext());
			String week = TimeDateHelper.getFormatWeek(getContext());
			String countryCode = getResources().getConfiguration().locale
					.getCountry();
			boolean isZhOrTw = false;
			// Mainland China and Taiwan locales put the date first ("<date>   <week>"). Other
			// locales get "<week>,  <date>".
			if ("CN".equals(countryCode) || "TW".equals(countryCode)) {
				isZhOrTw = true;
			}
			StringBuffer sb = new StringBuffer();
			if (isZhOrTw) {
				sb.append(date).append("   ").append(week);
			} else {
				sb.append(week).append(",  ").append(date);
			}
			mDate.setText(sb.toString());
		}
	}

	@Override
	public void onMissedCallObserver() {
	}

	@Override
	public void onUnreadMsgObserver() {
	}

	@Override
	public void onNotificationChanged(NotificationData data) {
		if (mHost != null) {
			mHost.onNotificationChanged(data);
		}
	}
}
