/*
 * Shows a quick-setting tile for GPS whose icon and label color follow
 * DownloadApkUtils.getGpsStatus. A tap logs an analytics event and hands off to
 * DownloadApkUtils.openGPSSettings, and a long press opens the system location settings screen.
 * While registered, the inner GPSReceiver refreshes the tile through updateSwitchState each time
 * an "android.gps.change" broadcast arrives; registerBroadcastReceiver and
 * unregisterBroadcastReceiver are meant to be called in pairs.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboGpsSwitch extends SwitchItem implements MoboSwitch,DragGridItem.OnClickListener,DragGridItem.OnLongClickListener{
	private GPSReceiver gpsReceiver;
	
	/**
	 * Builds the tile from the current icon and title, reapplies icon and text color, then routes
	 * taps and long presses to this object's onClick and onLongClick.
	 */
	public MoboGpsSwitch(Context context, SwitchMode mSwitchMode,
			MoboSwitchesFactory.MoboSwitchID mSwitchId) {
		super(context, mSwitchMode,mSwitchId);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		boolean status = DownloadApkUtils.getGpsStatus(mContext);
		return status?R.drawable.ic_settings_gps_on:R.drawable.ic_settings_gps_off;
	}

	@Override
	public void onLongClick() {
		mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext,"widget_click_qucik_more_gps");
		DownloadApkUtils.openGPSSettings(mContext);
		
		// Recolors the label from the GPS status read right after the settings call; the icon is
		// not touched here and changes only on a receiver broadcast or an updateSwitchState call.
		setTextColor(getTextColor());
	}

	@Override
	public int getTitle() {
		return R.string.switch_gps;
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
		// The receiver is created once and reused, so a later unregister targets the same instance
		// that was registered.
		if(gpsReceiver == null){
			gpsReceiver = new GPSReceiver();
			}
		gpsReceiver.registerself();
	}
	
	@Override
	public void unregisterBroadcastReceiver() {
		if(gpsReceiver != null){
			gpsReceiver.unregisterself();
		}
	}
	
	@Override
	public int getTextColor() {
		boolean gpsStatus = DownloadApkUtils.getGpsStatus(mContext);
		return gpsStatus ? R.color.switch_text_color_on
				: R.color.switch_text_color_off;
	}
	
	class GPSReceiver extends BroadcastReceiver {
		private IntentFilter gpsFilter;

		public GPSReceiver() {
			super();
			gpsFilter = new IntentFilter();
			gpsFilter.addAction("android.gps.change");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, gpsFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}

	}

}
