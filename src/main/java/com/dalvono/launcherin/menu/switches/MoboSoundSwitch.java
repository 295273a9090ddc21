/*
 * Shows a quick-setting tile for the ringer whose icon and label color are "on" only in normal
 * ringer mode, as read by DownloadApkUtils.getRingerMode. A tap toggles between silent and normal,
 * setting the icon first and then writing the mode; a long press opens sound settings. While
 * registered, SoundReceiver refreshes the tile on ringer-mode changes and on the custom volume
 * broadcasts, while a "com.android.sound.off" broadcast only swaps the icon to off.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

public class MoboSoundSwitch extends SwitchItem implements MoboSwitch,DragGridItem.OnClickListener,DragGridItem.OnLongClickListener{
	private SoundReceiver soundReceiver;

	public MoboSoundSwitch(Context context, SwitchMode mSwitchMode,
			MoboSwitchesFactory.MoboSwitchID mSwitchId) {
		super(context, mSwitchMode,mSwitchId);
		inflateView();
		updateSwitchState();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		int resId = R.drawable.ic_settings_sound_off;
		int ringerMode = DownloadApkUtils.getRingerMode(mContext);
		// Silent and vibrate both keep the off icon, and any mode outside these three also stays
		// off.
		switch(ringerMode){
			case AudioManager.RINGER_MODE_NORMAL:
				resId =	R.drawable.ic_settings_sound_on;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				resId =	R.drawable.ic_settings_sound_off;
				break;
		}
		return resId;
	}

	@Override
	public void onLongClick() {
		mContext.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
	}

 	@Override
	public void onClick() {
		UmengUtils.UserEvent(mContext,"widget_click_qucik_more_ring");
		int status = DownloadApkUtils.getRingerMode(mContext);
		ImageView iv = (ImageView)mView.getTag();
		// Only silent switches to normal, and both normal and vibrate go to silent; for example,
		// from vibrate one tap gives silent and a second tap gives normal.
		switch(status){
			case AudioManager.RINGER_MODE_SILENT:
				openSoundCloseVibrate(iv);
				break;
			default:
				closeSoundAndVibrate(iv);
			break;
		}
	}
 	
 	/**
 	 * Sets the icon before writing the mode so the tile changes at once; the label color is not
 	 * touched here and follows on the next updateSwitchState, such as from a ringer-changed
 	 * broadcast while registered.
 	 */
 	private void closeSoundAndVibrate(ImageView iv){
 		iv.setImageResource(R.drawable.ic_settings_sound_off);
 		DownloadApkUtils.setRingerMode(mContext,AudioManager.RINGER_MODE_SILENT);
 	}
 	
 	private void openSoundCloseVibrate(ImageView iv){
 		iv.setImageResource(R.drawable.ic_settings_sound_on);
 		DownloadApkUtils.setRingerMode(mContext,AudioManager.RINGER_MODE_NORMAL);
 	}
 	
 	private void closeVibrate(){
 		Intent intent = new Intent();
 		intent.setAction("com.android.vibrate.off");
 		mContext.sendBroadcast(intent);
 	}
 	
	@Override
	public int getTitle() {
		return R.string.switch_sound;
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
		if(soundReceiver == null){
			soundReceiver = new SoundReceiver();
			}
		soundReceiver.registerself();
	}
		
	@Override
	public void unregisterBroadcastReceiver() {
		if(soundReceiver != null){
			soundReceiver.unregisterself();
		}
	}
	
	/**
	 * Changes only the icon, and the label color stays as it was until the next updateSwitchState.
	 */
	public void soundIconClose(){
		ImageView iv = (ImageView)mView.getTag();
		iv.setImageResource(R.drawable.ic_settings_sound_off);
	}
	
	@Override
	public int getTextColor() {
		// Mirrors the switch in getCurrentStateIcon so the icon and the label agree.
		int colorId = R.color.switch_text_color_off;
		int ringerMode = DownloadApkUtils.getRingerMode(mContext);
		switch(ringerMode){
			case AudioManager.RINGER_MODE_NORMAL:
				colorId =	R.color.switch_text_color_on;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				colorId =	R.color.switch_text_color_off;
				break;
		}
		return colorId;
	}
	class SoundReceiver extends BroadcastReceiver {
		private IntentFilter soundFilter;

		public SoundReceiver() {
			super();
			soundFilter = new IntentFilter();
			soundFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			soundFilter.addAction("com.android.volume.up");
			soundFilter.addAction("com.android.volume.down");
			soundFilter.addAction("com.android.sound.off");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// This custom action skips the ringer-mode read, so the icon shows off even if the
			// ringer mode is still normal.
			if(intent.getAction().equals("com.android.sound.off")){
				soundIconClose();
			}else{
				updateSwitchState();
			}
		}

		public void registerself() {
			mContext.registerReceiver(this, soundFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}

	}

}
