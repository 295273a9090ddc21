/*
 * Quick-settings tile for Bluetooth. Its icon and text color follow
 * DownloadApkUtils.getBluetoothStatus, a tap flips that state, and a long press opens the system
 * Bluetooth settings. The inner receiver listens for BluetoothAdapter.ACTION_STATE_CHANGED and
 * calls updateSwitchState, so the tile also follows changes made elsewhere.
 * registerBroadcastReceiver and unregisterBroadcastReceiver register on mContext and should be
 * paired.
 */
package com.dalvono.launcherin.menu.switches;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboBluetoothSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener,
		DragGridItem.OnLongClickListener {
	private BluetoothReceiver bluetoothReceiver;

	public MoboBluetoothSwitch(Context context, MoboSwitch.SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		boolean mode = DownloadApkUtils.getBluetoothStatus();
		return mode ? R.drawable.ic_settings_bluetooth_on : R.drawable.ic_settings_bluetooth_off;
	}

	@Override
	public void onLongClick() {
		Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		mContext.startActivity(intent);
	}

	/**
	 * The icon and color are set from the state read before the toggle, so they show the old state
	 * until the state-change broadcast redraws the tile. For example, with Bluetooth off, the off
	 * icon is set and then setBluetoothStatus(true) is requested.
	 */
	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext, "widget_click_qucik_more_bluetooth");
		boolean mode = DownloadApkUtils.getBluetoothStatus();
		ImageView iv = (ImageView) mView.getTag();
		iv.setImageResource(mode ? R.drawable.ic_settings_bluetooth_on : R.drawable.ic_settings_bluetooth_off);
		setTextColor(getTextColor());
		DownloadApkUtils.setBluetoothStatus(mode ? false : true);
	}

	@Override
	public int getTitle() {
		return R.string.switch_bluetooth;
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
	 * The receiver is created lazily once and reused across later register and unregister calls.
	 */
	@Override
	public void registerBroadcastReceiver() {
		if (bluetoothReceiver == null) {
			bluetoothReceiver = new BluetoothReceiver();
		}
		bluetoothReceiver.registerself();
	}

	/**
	 * The null check lets this run before any registration without touching mContext.
	 */
	@Override
	public void unregisterBroadcastReceiver() {
		if (bluetoothReceiver != null) {
			bluetoothReceiver.unregisterself();
		}
	}

	@Override
	public int getTextColor() {
		boolean mode = DownloadApkUtils.getBluetoothStatus();
		return mode ? R.color.switch_text_color_on : R.color.switch_text_color_off;
	}

	class BluetoothReceiver extends BroadcastReceiver {
		private IntentFilter bluetoothFilter = new IntentFilter();
		{
			bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, bluetoothFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}
}
