/*
 * Quick-settings tile for airplane mode, whose state is read through
 * DownloadApkUtils.isAirplaneModeOn. On API 17 and above a tap opens settings. Older versions send
 * a custom "com.android.close3g" broadcast and set the mode directly. A long press always opens
 * settings. FlightModeReceiver refreshes the tile on Intent.ACTION_AIRPLANE_MODE_CHANGED, which
 * also corrects the icon and color that onClick set from the pre-toggle state.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboFlightModeSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener,
		DragGridItem.OnLongClickListener {
	private FlightModeReceiver airReceiver;

	public MoboFlightModeSwitch(Context context, MoboSwitch.SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		boolean modeOn = DownloadApkUtils.isAirplaneModeOn(mContext);
		return modeOn ? R.drawable.ic_settings_airplane_on : R.drawable.ic_settings_airplane_off;
	}

	@Override
	public void onLongClick() {
		flyToFlightMode();
	}

	/**
	 * Tries the airplane-mode settings screen first. If starting it throws, for example when no
	 * activity handles that action, it falls back to the wireless settings screen. A failure of
	 * the fallback is only printed.
	 */
	private void flyToFlightMode() {
		boolean success = false;
		try {
			mContext.startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
			success = true;
		} catch (Exception e) {
		}
		if (!success) {
			try {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext, "widget_click_qucik_more_airplane_mode");
		// From API 17 the airplane mode setting is no longer writable by ordinary apps, so the
		// tile sends the user to settings.
		if (Build.VERSION.SDK_INT >= 17) {
			flyToFlightMode();
		} else {
			boolean modeOn = DownloadApkUtils.isAirplaneModeOn(mContext);
			ImageView iv = (ImageView) mView.getTag();
			// This shows the state before the toggle. The airplane-mode broadcast later redraws
			// the tile with the new state.
			iv.setImageResource(modeOn ? R.drawable.ic_settings_airplane_on : R.drawable.ic_settings_airplane_off);
			Intent flightIntent = new Intent();
			flightIntent.setAction("com.android.close3g");
			mContext.sendBroadcast(flightIntent);
			DownloadApkUtils.setAirplaneMode(mContext, modeOn ? false : true);
		}
		// This runs on both branches and reads the state before any change takes effect, so it
		// shows the old color until the receiver fires.
		setTextColor(getTextColor());
	}

	@Override
	public int getTitle() {
		return R.string.switch_airplane;
	}

	@Override
	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	@Override
	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
		setTextColor(getTextColor());
	}

	/**
	 * The receiver is created lazily once and reused. The unregister below is guarded, so it is
	 * harmless before any registration.
	 */
	@Override
	public void registerBroadcastReceiver() {
		if (airReceiver == null) {
			airReceiver = new FlightModeReceiver();
		}
		airReceiver.registerself();
	}

	@Override
	public void unregisterBroadcastReceiver() {
		if (airReceiver != null) {
			airReceiver.unregisterself();
		}
	}

	@Override
	public int getTextColor() {
		boolean modeOn = DownloadApkUtils.isAirplaneModeOn(mContext);
		return modeOn ? R.color.switch_text_color_on : R.color.switch_text_color_off;
	}

	class FlightModeReceiver extends BroadcastReceiver {
		private IntentFilter airFilter = new IntentFilter();
		{
			airFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, airFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}
}
