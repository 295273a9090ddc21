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

/**
 * A switch can turn on/off the data syncing of account.
 */
public class MoboSyncAccountSwitch extends SwitchItem 
        implements MoboSwitch, DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {

    private SyncReceiver syncReceiver; // Sync Broadcast Receiver.
    
    /**
     * inflateView must run before updateSwitchState, because updateSwitchState writes into the
     * mView that inflateView creates.
     */
    public MoboSyncAccountSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
        super(context, mode, id);
        inflateView();
        updateSwitchState();
        setOnClickListener(this);
        setOnLongClickListener(this);
    }
    /**
     * According to the Asyncstatus to get current state icon id which is for on or off.
     */
    @Override
    public int getCurrentStateIcon() {
        // Check the sync account current status.
        boolean status = DownloadApkUtils.getAsynStatus();
        if (status) { // status = true means it is automatically to sync
            return R.drawable.ic_settings_autosync_on;
        } else {
            return R.drawable.ic_settings_autosync_off;
        }
    }

    /**
     * Config the sync
     */
    @Override
    public void onLongClick() {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);   
        mContext.startActivity(intent);

    }

    /**
     * Click the sync account switch to close or open sync.
     */
    @Override
    public void onClick() {
    	UmengUtils.UserEvent( mContext, "widget_click_qucik_more_auto_sync");
        // The status is toggled first, so the icon and color set here come from the new state.
        boolean status = DownloadApkUtils.getAsynStatus();
        DownloadApkUtils.setAsynStatus(status == true ? false : true);
        status = DownloadApkUtils.getAsynStatus();
        ImageView iv = (ImageView) this.mView.getTag();
        iv.setImageResource(status == true ? 
                R.drawable.ic_settings_autosync_on : R.drawable.ic_settings_autosync_off);
        this.setTextColor(this.getTextColor()); 
        // The receiver redraws from the new status when the sync broadcast arrives while it is
        // registered.
    }

    @Override
    public int getTitle() {
        return R.string.switch_sync_account;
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
        // One receiver instance is kept, so the object that is unregistered is the same one that
        // was registered.
        if (syncReceiver == null) {
        	syncReceiver = new SyncReceiver();
        }
        // SwitchItem's registration flag prevents a second registration of this receiver.
        syncReceiver.registerself();
        
    }
    
    @Override
    public void unregisterBroadcastReceiver() {
        if (syncReceiver != null) {
        	syncReceiver.unregisterself();
        }
    }  
    
  
    @Override
    public int getTextColor() { 
        boolean status = DownloadApkUtils.getAsynStatus();
        return (status == true) ? 
                R.color.switch_text_color_on : R.color.switch_text_color_off;
    }

    /**
     * Broadcast receiver for sync change.
     */
    class SyncReceiver extends BroadcastReceiver {

        private IntentFilter syncFilter;

        public SyncReceiver() {
            syncFilter = new IntentFilter();
            // Only this action refreshes the switch, so sync changes that do not broadcast it are
            // not shown until the next updateSwitchState.
            syncFilter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	MoboSyncAccountSwitch.this.updateSwitchState();
        }

        public void registerself() {
        	MoboSyncAccountSwitch.this.mContext.registerReceiver(this, syncFilter);
        }

        public void unregisterself() {
        	// unregisterReceiver throws if the receiver is not registered. SwitchItem only calls
        	// this after a registration.
        	MoboSyncAccountSwitch.this.mContext.unregisterReceiver(this);
        }
    } // End of class SyncReceiver

   
}
