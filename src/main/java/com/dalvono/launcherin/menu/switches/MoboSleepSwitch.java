/*
 * Shows a quick-setting tile for the screen timeout, choosing an icon from
 * DownloadApkUtils.getScreenTimeout in milliseconds. Each tap logs an event, sets the icon for the
 * next step and writes the next timeout, cycling through 15s, 30s, 1m, 3m, 5m, 10m and 15m and
 * then back to 15s; a long press opens display settings. The label color never changes. While
 * registered, SleepReceiver refreshes the tile on screen-on and on BATTERY_MODE_CHANGE broadcasts.
 */
package com.dalvono.launcherin.menu.switches;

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

public class MoboSleepSwitch extends SwitchItem implements MoboSwitch,DragGridItem.OnClickListener,DragGridItem.OnLongClickListener{
	private SleepReceiver sleepReceiver;
	/**
	 * A custom action that, alongside screen-on, makes SleepReceiver refresh the tile.
	 */
	private static final String BATTERY_MODE_CHANGE ="com.dalvono.cma.battery.modeReceiver";
	public MoboSleepSwitch(Context context, SwitchMode mSwitchMode,
			MoboSwitchesFactory.MoboSwitchID mSwitchId) {
		super(context, mSwitchMode,mSwitchId);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		// The 1-minute icon is the fallback: 60000 has no case of its own, and any unlisted value,
		// such as 45000, also shows it.
		int resId = R.drawable.ic_settings_sleep_1m;
		int timeout = DownloadApkUtils.getScreenTimeout(mContext);
		switch(timeout){
			case 15000:
				resId = R.drawable.ic_settings_sleep_15s;
				break;
			case 30000:
				resId = R.drawable.ic_settings_sleep_30s;
				break;
			case 180000:
				resId = R.drawable.ic_settings_sleep_3m;
				break;
			case 300000:
				resId = R.drawable.ic_settings_sleep_5m;
				break;
			case 600000:
				resId = R.drawable.ic_settings_sleep_10m;
				break;
			case 900000:
				resId = R.drawable.ic_settings_sleep_15m;
				break;
			default:				
				break;
		}
		return resId;
	}

	@Override
	public void onLongClick() {
		mContext.startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
	}

	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext,"widget_click_qucik_more_sleep");
		int timeout = DownloadApkUtils.getScreenTimeout(mContext);
		ImageView iv = (ImageView)mView.getTag();
		// Cases match exact millisecond values only, so a timeout set elsewhere to a value such as
		// 120000 lands in default.
		switch(timeout){
			case 15000:
				iv.setImageResource(R.drawable.ic_settings_sleep_30s);
				DownloadApkUtils.setScreenTimeout(mContext,30000);
				break;
			case 30000:
				iv.setImageResource(R.drawable.ic_settings_sleep_1m);
				DownloadApkUtils.setScreenTimeout(mContext,60000);
				break;
			case 60000:
				iv.setImageResource(R.drawable.ic_settings_sleep_3m);
				DownloadApkUtils.setScreenTimeout(mContext,180000);
				break;
			case 180000:
				iv.setImageResource(R.drawable.ic_settings_sleep_5m);
				DownloadApkUtils.setScreenTimeout(mContext,300000);
				break;
			case 300000:
				iv.setImageResource(R.drawable.ic_settings_sleep_10m);
				DownloadApkUtils.setScreenTimeout(mContext,600000);
				break;
			case 600000:
				iv.setImageResource(R.drawable.ic_settings_sleep_15m);
				DownloadApkUtils.setScreenTimeout(mContext,900000);
				break;
			case 900000:
				iv.setImageResource(R.drawable.ic_settings_sleep_15s);
				DownloadApkUtils.setScreenTimeout(mContext,15000);
				break;
			default:		
				iv.setImageResource(R.drawable.ic_settings_sleep_1m);
				// Any unlisted timeout writes 180000 ms, so the next tap continues from the
				// 3-minute step to 5 minutes.
				DownloadApkUtils.setScreenTimeout(mContext,180000);
				break;
		}
	}

	@Override
	public int getTitle() {
		return R.string.switch_sleep;
	}

	@Override
	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(),
				getTitle());
	}

	@Override
	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
		setTextColor(getTextColor());
	}
	@Override
	public void registerBroadcastReceiver() {
		if(sleepReceiver == null){
			sleepReceiver = new SleepReceiver();
			}
		sleepReceiver.registerself();
	}
	
	@Override
	public void unregisterBroadcastReceiver() {
		if(sleepReceiver != null){
			sleepReceiver.unregisterself();
		}
	}
	
	@Override
	public int getTextColor() {
		// The label color is the same for every timeout, because the tile has no off state.
		return R.color.switch_text_color_on;
	}
	
	class SleepReceiver extends BroadcastReceiver {
		private IntentFilter sleepFilter;

		public SleepReceiver() {
			super();
			sleepFilter = new IntentFilter();
			// Refreshing on screen-on picks up a timeout that was changed while the screen was
			// off.
			sleepFilter.addAction(Intent.ACTION_SCREEN_ON);
			sleepFilter.addAction(BATTERY_MODE_CHANGE);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, sleepFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}

	}

}
