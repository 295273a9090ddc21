/*
 * Shows a quick-setting tile for auto-rotate whose icon and label color follow
 * DownloadApkUtils.getRotationStatus. A tap flips the displayed state at once and then writes the
 * opposite status, and a long press opens display settings. While registered, two sources refresh
 * the tile through updateSwitchState: a ContentObserver on the system accelerometer-rotation
 * setting and a receiver for "com.android.rotation" broadcasts.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboRotationSwitch extends SwitchItem implements MoboSwitch,DragGridItem.OnClickListener,DragGridItem.OnLongClickListener{

	private RotationObserver rotationObserver;
	private RotationReceiver rotationReceiver;
	
	public MoboRotationSwitch(Context context,
			SwitchMode mSwitchMode,
			MoboSwitchesFactory.MoboSwitchID mSwitchId) {
		super(context, mSwitchMode,mSwitchId);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		boolean status = DownloadApkUtils.getRotationStatus(mContext);
		return status?R.drawable.ic_settings_rotation_on:R.drawable.ic_settings_rotation_off;
	}

	@Override
	public void onLongClick() {
		mContext.startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
	}

	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext,"widget_click_qucik_more_auto_rotate");
		boolean status = DownloadApkUtils.getRotationStatus(mContext);
		ImageView iv = (ImageView)mView.getTag();
		// The icon and color are set to the new state before the setting is written, so the tile
		// changes immediately; for example, a status of true shows the off icon and off color and
		// then writes false.
		iv.setImageResource(status?R.drawable.ic_settings_rotation_off:R.drawable.ic_settings_rotation_on);
		setTextColor(status?R.color.switch_text_color_off:R.color.switch_text_color_on);
		DownloadApkUtils.setRotationStatus(mContext,status?false:true);
	}

	@Override
	public int getTitle() {
		return R.string.switch_rotation;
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
		if(rotationObserver == null){
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, normally the main thread, and onChange is delivered there.
			rotationObserver = new RotationObserver(new Handler());
			}
		// Each call registers both the observer and the receiver; unregisterBroadcastReceiver
		// removes both.
		rotationObserver.startObserver();
		if(rotationReceiver == null){
			rotationReceiver = new RotationReceiver();
		}
		rotationReceiver.registerself();
	}
		
	@Override
	public void unregisterBroadcastReceiver() {
		if(rotationObserver != null){
			rotationObserver.stopObserver();
		}
		rotationReceiver.unregisterself();
	}
	private class RotationObserver extends ContentObserver{
		ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = mContext.getContentResolver();
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateSwitchState();
		}

		public void startObserver() {
			// Passing false for notifyForDescendants means that only this exact settings URI
			// triggers onChange.
			mResolver.registerContentObserver(
					Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					false, this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}

	@Override
	public int getTextColor() {
		// Reads the same status as getCurrentStateIcon, so the icon and label agree after
		// updateSwitchState.
		boolean rotationStatus = DownloadApkUtils.getRotationStatus(mContext);
		return rotationStatus ? R.color.switch_text_color_on:R.color.switch_text_color_off;
	}
	class RotationReceiver extends BroadcastReceiver {
		private IntentFilter rotationFilter;

		public RotationReceiver() {
			super();
			rotationFilter = new IntentFilter();
			rotationFilter.addAction("com.android.rotation");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, rotationFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}

	}

}
