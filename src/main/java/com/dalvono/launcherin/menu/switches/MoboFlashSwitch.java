/*
 * Quick-settings tile for the flashlight. Its on/off state lives in the static IsFlashOn flag and
 * is never read from hardware. A tap only asks FlashLightService to change status. The static
 * sendBroadcast helper sends an on or off action and sets the flag, and FlashReceiver, on either
 * action, sets the flag again and redraws the tile. Long press does nothing.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.flashlight.ConstantsFlashlight;
import com.dalvono.cma.flashlight.FlashLightService;
import com.dalvono.launcherin.R;

public class MoboFlashSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener,
		DragGridItem.OnLongClickListener {
	private FlashReceiver mFlashReceiver;
	private Context mContext;
	/**
	 * Shared by every instance and by sendBroadcast. It starts false, so a tile built while the
	 * light is already on shows off until an on broadcast arrives.
	 */
	public static boolean IsFlashOn = false;

	public MoboFlashSwitch(Context context, MoboSwitch.SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		mContext = context;
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void onLongClick() {
	}

	/**
	 * The icon and color do not change here. They update when the status broadcast reaches
	 * FlashReceiver.
	 */
	@Override
	public void onClick() {
		Intent intent = new Intent();
		intent.setClass(mContext, FlashLightService.class);
		intent.setAction(ConstantsFlashlight.INTENT_ACTION_LAYER_STATUS_CHANGE);
		mContext.startService(intent);
	}

	@Override
	public int getCurrentStateIcon() {
		return IsFlashOn ? R.drawable.ic_settings_flash_on : R.drawable.ic_settings_flash_off;
	}

	@Override
	public int getTitle() {
		return R.string.switch_flash;
	}

	@Override
	public int getTextColor() {
		return IsFlashOn ? R.color.switch_text_color_on : R.color.switch_text_color_off;
	}

	@Override
	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
		setTextColor(getTextColor());
	}

	@Override
	protected void registerBroadcastReceiver() {
		if (mFlashReceiver == null) {
			mFlashReceiver = new FlashReceiver();
		}
		mFlashReceiver.registerself();
	}

	/**
	 * There is no null check here, unlike in registerBroadcastReceiver, so
	 * registerBroadcastReceiver must have run first.
	 */
	@Override
	protected void unregisterBroadcastReceiver() {
		mFlashReceiver.unregisterself();
	}

	@Override
	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	class FlashReceiver extends BroadcastReceiver {
		private IntentFilter flashFilter = new IntentFilter();
		{
			flashFilter.addAction("com.dalvono.cma.flash.statusReceiver.off");
			flashFilter.addAction("com.dalvono.cma.flash.statusReceiver.on");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the on action counts as off; the filter admits only the two
			// status actions.
			if (intent.getAction().equals("com.dalvono.cma.flash.statusReceiver.on")) {
				IsFlashOn = true;
				Log.d("FlashSwitch", "FlashReceiver:FLASH_ON");
			} else {
				IsFlashOn = false;
				Log.d("FlashSwitch", "FlashReceiver:FLASH_OFF");
			}
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, flashFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}

	/**
	 * The flag is set synchronously, since sendBroadcast delivers asynchronously. Any action but
	 * the on action clears it.
	 */
	public static void sendBroadcast(Context context, String action) {
		Intent flashStatusIntent = new Intent();
		flashStatusIntent.setAction(action);
		context.sendBroadcast(flashStatusIntent);
		if (action.equals("com.dalvono.cma.flash.statusReceiver.on")) {
			IsFlashOn = true;
		} else {
			IsFlashOn = false;
		}
	}
}
