/*
 * Quick-settings tile that switches screen brightness between manual (mode 0) and automatic (mode
 * 1), as read from DownloadApkUtils.getBrightnessMode. A tap sets the icon for the new mode,
 * applies the change through the static helpers and sends a custom broadcast. A long press opens
 * display settings. BrightReceiver listens only for the custom "com.android.change.bright" action,
 * so the tile refreshes on its own only when some component sends that action.
 */
package com.dalvono.launcherin.menu.switches;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboBrightSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener,
		DragGridItem.OnLongClickListener {
	private BrightReceiver brightReceiver;
	/**
	 * The constructor sets this before inflateView and updateSwitchState, because getTextColor and
	 * getCurrentStateIcon read it. The inner receiver and the click handler also use it.
	 */
	private Context mContext;

	public MoboBrightSwitch(Context context, MoboSwitch.SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		mContext = context;
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getTextColor() {
		// Only mode 1 counts as on. The icon test below treats every nonzero mode as automatic, so
		// an unexpected value shows the automatic icon with the off color.
		return (DownloadApkUtils.getBrightnessMode(mContext) == 1) ? R.color.switch_text_color_on : R.color.switch_text_color_off;
	}

	@Override
	public int getCurrentStateIcon() {
		int brightnessMode = DownloadApkUtils.getBrightnessMode(mContext);
		return brightnessMode == 0 ? R.drawable.ic_settings_bright_m : R.drawable.ic_settings_bright_a;
	}

	@Override
	public void onLongClick() {
		mContext.startActivity(new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS));
	}

	/**
	 * mContext is cast to Activity, so the tile must be built with an Activity context. A mode
	 * other than 0 or 1 changes nothing, but the color is still refreshed and the broadcast still
	 * sent.
	 */
	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext, "widget_click_qucik_more_brightness");
		ImageView iv = (ImageView) mView.getTag();
		final int brightnessMode = DownloadApkUtils.getBrightnessMode(mContext);
		if (brightnessMode == 0) {
			iv.setImageResource(R.drawable.ic_settings_bright_a);
			setNextBrightAuto((Activity) mContext);
		} else if (brightnessMode == 1) {
			iv.setImageResource(R.drawable.ic_settings_bright_m);
			setNextBrightManual((Activity) mContext);
		}
		setTextColor(getTextColor());
		sendSwitchBrightBroadCast();
	}

	/**
	 * Sends the custom action with no extras. Receivers learn only that the mode changed and must
	 * read the new mode themselves.
	 */
	private void sendSwitchBrightBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.dalvono.cma.battery.modeReceiver");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Applies and saves a brightness of 127 around enabling auto mode, so the window and the
	 * stored value agree.
	 */
	public static void setNextBrightAuto(Activity activity) {
		DownloadApkUtils.setScreenBrightness(activity, 127);
		DownloadApkUtils.startAutoBrightness(activity);
		DownloadApkUtils.saveScreenBrightness(activity.getContentResolver(), 127);
	}

	/**
	 * Stops auto mode first, then reapplies the system brightness setting to the window and saves
	 * it. If the setting is missing, getInt falls back to 255.
	 */
	public static void setNextBrightManual(Activity activity) {
		DownloadApkUtils.stopAutoBrightness(activity);
		int currentBright = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		DownloadApkUtils.setScreenBrightness(activity, currentBright);
		DownloadApkUtils.saveScreenBrightness(activity.getContentResolver(), currentBright);
	}

	@Override
	public int getTitle() {
		return R.string.switch_bright;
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

	@Override
	public void registerBroadcastReceiver() {
		if (brightReceiver == null) {
			brightReceiver = new BrightReceiver();
		}
		brightReceiver.registerself();
	}

	@Override
	public void unregisterBroadcastReceiver() {
		if (brightReceiver != null) {
			brightReceiver.unregisterself();
		}
	}

	class BrightReceiver extends BroadcastReceiver {
		private IntentFilter brightFilter = new IntentFilter();
		{
			brightFilter.addAction("com.android.change.bright");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, brightFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}
}
