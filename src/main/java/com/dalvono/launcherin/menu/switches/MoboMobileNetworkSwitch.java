/*
 * Shows a quick-setting tile for mobile data. The icon reads "on" only when a SIM is present,
 * airplane mode is off and DownloadApkUtils.is3GEnable reports true, while the label color uses
 * is3GEnable alone. A tap logs an event, shows a toast when there is no usable SIM, and otherwise
 * writes the opposite data state through DownloadApkUtils.setMoileData, first opening the data
 * usage screen on API 20 and above. While registered, G3Receiver refreshes the tile on
 * connectivity changes and on "com.android.close3g" broadcasts.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboMobileNetworkSwitch extends SwitchItem implements MoboSwitch,DragGridItem.OnClickListener,DragGridItem.OnLongClickListener{

	private G3Receiver g3Receiver;

	public MoboMobileNetworkSwitch(Context context, SwitchMode mSwitchMode,
			MoboSwitchesFactory.MoboSwitchID mSwitchId) {
		super(context, mSwitchMode,mSwitchId);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		int resId = R.drawable.ic_settings_3g_off;
		TelephonyManager    tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		// An absent or unknown SIM state short-circuits to the off icon before airplane mode or
		// the data state are queried.
		if(TelephonyManager.SIM_STATE_ABSENT  ==  simState||TelephonyManager.SIM_STATE_UNKNOWN  ==  simState)
		{
			return resId;
		}else{
			boolean flightMode = DownloadApkUtils.isAirplaneModeOn(mContext);
			if(flightMode)
				return resId;
			else{
				boolean status = DownloadApkUtils.is3GEnable(mContext);
				return status?R.drawable.ic_settings_3g_on:R.drawable.ic_settings_3g_off;
			}
		}
	}

	@Override
	public void onLongClick() {
		// On API 11 and below this opens wireless settings and then still continues to the data
		// usage attempt below; each start is wrapped so that a missing activity only prints a
		// stack trace.
		if (Build.VERSION.SDK_INT <= 11) {
			try {
				mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		try {
			Intent intent = new Intent();
			// Targets the Settings app's data usage activity by explicit component name; if the
			// device lacks it, startActivity throws and the catch below swallows the exception.
			intent.setComponent(new ComponentName("com.android.settings",  
					"com.android.settings.Settings$DataUsageSummaryActivity"));
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext,"widget_click_qucik_more_mobile_network");
		ImageView iv = (ImageView)mView.getTag();
		TelephonyManager    tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		if(TelephonyManager.SIM_STATE_ABSENT == simState||TelephonyManager.SIM_STATE_UNKNOWN == simState)
		{
			ToastMaster.makeText(mContext, R.string.setting_3g_sim, Toast.LENGTH_LONG);
			iv.setImageResource(R.drawable.ic_settings_3g_off);
		}else{
			boolean flightMode = DownloadApkUtils.isAirplaneModeOn(mContext);
			// In airplane mode nothing is written, and only the label color is refreshed at the
			// end.
			if(!flightMode){
				boolean status = DownloadApkUtils.is3GEnable(mContext);
				// The icon is set from the state read before the toggle, so it keeps showing that
				// state until a connectivity broadcast triggers updateSwitchState.
				iv.setImageResource(status?R.drawable.ic_settings_3g_on:R.drawable.ic_settings_3g_off);
				// On API 20 and above the data usage screen opens in addition to the setMoileData
				// call below.
				if(Build.VERSION.SDK_INT >= 20){
					onLongClick();
				}
				DownloadApkUtils.setMoileData(mContext,status?false:true);
			}
			
			
		}
		
		setTextColor(getTextColor());
	}

	@Override
	public int getTitle() {
		return R.string.switch_mobile_network;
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
		if(g3Receiver == null){
			g3Receiver = new G3Receiver();
			}
		g3Receiver.registerself();
	}
		
	@Override
	public void unregisterBroadcastReceiver() {
		if(g3Receiver != null){
			g3Receiver.unregisterself();
		}
	}
	
	@Override
	public int getTextColor() {
		boolean g3Status = DownloadApkUtils.is3GEnable(mContext);
		return g3Status ? R.color.switch_text_color_on:R.color.switch_text_color_off;
	}
	
	class G3Receiver extends BroadcastReceiver {
		private IntentFilter g3Filter;

		public G3Receiver() {
			super();
			g3Filter = new IntentFilter();
			g3Filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			g3Filter.addAction("com.android.close3g");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, g3Filter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}

	}

}
