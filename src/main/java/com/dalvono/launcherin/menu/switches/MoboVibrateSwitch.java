/*
 * Shows a grid switch for vibrate ringer mode: the icon and text color read the ringer mode
 * through DownloadApkUtils, a click moves into or out of vibrate, and a long click opens the
 * system sound settings. The constructor inflates the view before updateSwitchState because the
 * icon and color setters write into that inflated view. Once SwitchItem registers the receiver,
 * ringer mode broadcasts redraw the whole switch, while a separate vibrate-off broadcast resets
 * only the icon.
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

public class MoboVibrateSwitch extends SwitchItem 
        implements MoboSwitch, DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {
    
    private VirbateReceiver virbateReceiver; // Virbate Chenge Broadcast Receiver.  
    /**
     * Set once in the constructor to whether the ringer mode was normal at that moment, and
     * afterwards changed only by openSoundSetVibrate. It can therefore differ from the real ringer
     * mode when the mode is changed elsewhere.
     */
    private boolean soundRingerStatus;    
    
    public MoboVibrateSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
        super(context, mode, id);
        soundRingerStatus = DownloadApkUtils.getRingerMode(context) 
                == AudioManager.RINGER_MODE_NORMAL; // false mean to vibrate;true mean to sound.
        inflateView();
        updateSwitchState();
        setOnClickListener(this);
        setOnLongClickListener(this);
    }
    
    /**
     * According to the virbatemode to get current state icon.
     */
    @Override
    public int getCurrentStateIcon() {
    	int ringerMode = DownloadApkUtils.getRingerMode(mContext);
    	// Only vibrate mode draws the on icon. Silent and normal both draw the off icon, so the
    	// switch reads as on solely while the phone vibrates.
    	switch(ringerMode) {
        case AudioManager.RINGER_MODE_SILENT:
                return R.drawable.ic_settings_vibrate_off; // silent.
        case AudioManager.RINGER_MODE_NORMAL:
            return R.drawable.ic_settings_vibrate_off; // sound.
        case AudioManager.RINGER_MODE_VIBRATE:
                return R.drawable.ic_settings_vibrate_on; // open virbate.
        default:
            return ringerMode; // unknown mode is returned as is.
    	}
    }

    /**
     * Config the virbate/sound.
     */
    @Override
    public void onLongClick() {
        mContext.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));           
    }

    /**
     * Click the virbate/soound switch to change the status of virbate between.
     */
    @Override
    public void onClick() {
        UmengUtils.UserEvent( mContext, "widget_click_quick_more_vibration");
        
        int status = DownloadApkUtils.getRingerMode(mContext);
        ImageView iv = (ImageView) this.mView.getTag();
        // Any mode other than vibrate, silent included, goes to openVibrateCloseSound. Only
        // vibrate mode takes the other branch.
        if (status != AudioManager.RINGER_MODE_VIBRATE) {
            openVibrateCloseSound(iv);
        } else { // virbate ring mode then to set sound on
            openSoundSetVibrate(iv);
        }
    }
    
    /**
     * To set virbate off and sound on.
     */
    private void openSoundSetVibrate(ImageView iv) {
        // The icon chosen here follows the stored soundRingerStatus flag, not the mode being set,
        // and the flag flips on each call. For example, a flag of false draws the off icon and
        // becomes true, and the next call draws the on icon and sets it back to false.
        if (!soundRingerStatus) {
        	iv.setImageResource(R.drawable.ic_settings_vibrate_off);
            soundRingerStatus = true;
        } else {
                iv.setImageResource(R.drawable.ic_settings_vibrate_on);
                soundRingerStatus = false;
        }    
        DownloadApkUtils.setRingerMode(mContext, 2);          
    }
    
    /**
     * To set virbate on and sound off.
     */
    private void openVibrateCloseSound(ImageView iv) {
        DownloadApkUtils.setRingerMode(mContext, 1);
        // The on icon is set right away instead of waiting for the ringer mode broadcast. That
        // broadcast calls updateSwitchState later, but only while the receiver is registered.
        iv.setImageResource(R.drawable.ic_settings_vibrate_on);                
    }

    @Override
    public int getTitle() {
        return R.string.switch_vibrate;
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
        if (virbateReceiver == null) {
        	virbateReceiver = new VirbateReceiver();
        }
        virbateReceiver.registerself();
        
    }
    
    @Override
    public void unregisterBroadcastReceiver() {
        if (virbateReceiver != null) {
        	virbateReceiver.unregisterself();
        }
    }  
    
    class VirbateReceiver extends BroadcastReceiver {

        private IntentFilter virbateFilter;

        public VirbateReceiver() {
            virbateFilter = new IntentFilter();
            virbateFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            // This second action is a custom string. Receiving it runs virbateIconClose, which
            // changes only the icon and leaves the text color as it was.
            virbateFilter.addAction("com.android.vibrate.off");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                MoboVibrateSwitch.this.updateSwitchState();
            }  else if ("com.android.vibrate.off".equals(intent.getAction())) {
                MoboVibrateSwitch.this.virbateIconClose();
            }
        }

        public void registerself() {
            MoboVibrateSwitch.this.mContext.registerReceiver(this, virbateFilter);
        }

        public void unregisterself() {
            MoboVibrateSwitch.this.mContext.unregisterReceiver(this);
        }
    } // End of class VirbateReceiver
    /**
     *  Set off the virbate's Icon.
     */
    private void virbateIconClose() {
        // Relies on the ImageView that the inflated layout keeps as its tag, so it must not run
        // before inflateView.
        ImageView iv = (ImageView) this.mView.getTag();
        iv.setImageResource(R.drawable.ic_settings_vibrate_off);
        
    }
    @Override
    public int getTextColor() { 
    	int ringerMode = DownloadApkUtils.getRingerMode(mContext);
    	// Mirrors getCurrentStateIcon: only vibrate mode uses the on color, and silent and normal
    	// both use the off color.
    	switch(ringerMode) {
        case AudioManager.RINGER_MODE_SILENT:
            return R.color.switch_text_color_off;
            
        case AudioManager.RINGER_MODE_NORMAL:
            return R.color.switch_text_color_off;
            
        case AudioManager.RINGER_MODE_VIBRATE:
            return R.color.switch_text_color_on;
            
        default:
            return ringerMode;
    	}
    }

}
