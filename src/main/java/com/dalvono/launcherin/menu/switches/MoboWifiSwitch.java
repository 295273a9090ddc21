/*
 * Shows a grid switch for Wi-Fi: the icon and text color follow DownloadApkUtils.isWifiEnable, the
 * label shows the connected network name, a click toggles Wi-Fi, and a long click opens the Wi-Fi
 * settings screen. The constructor inflates the view before updateSwitchState, which writes into
 * it. While SwitchItem keeps the receiver registered, Wi-Fi state and connectivity broadcasts call
 * updateSwitchState to redraw the icon, color and label together.
 */
package com.dalvono.launcherin.menu.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.DragGridItem;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;

/**
 * A switch can turn on/off the wifi.
 */
public class MoboWifiSwitch extends SwitchItem 
        implements MoboSwitch, DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {

    private WifiReceiver wifiReceiver; // Wifi Broadcast Receiver.
    
    public MoboWifiSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
        super(context, mode, id);
        inflateView();
        updateSwitchState();
        setOnClickListener(this);
        setOnLongClickListener(this);
    }
    /**
     * According to the wifi status to get current text color id which is for on or off.
     */
    @Override
    public int getTextColor() { 
        boolean isNetwork = DownloadApkUtils.isWifiEnable(mContext);
        return (isNetwork == true) ? 
                R.color.switch_text_color_on : R.color.switch_text_color_off;
    }
    
    
    @Override
    public int getCurrentStateIcon() {
        // Check the wifi current status.
        boolean isNetwork = DownloadApkUtils.isWifiEnable(mContext);
        return isNetwork == true ? R.drawable.ic_settings_wifi_on
                : R.drawable.ic_settings_wifi_off;
    }

    /**
     * Go to the WIFI_SETTINGS Activity 
     */
    @Override
    public void onLongClick() {
        mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));   
    }

    /**
     * Click the wifi switch to change the state of the wifi
     */
    @Override
    public void onClick() {
    	UmengUtils.UserEvent( mContext, "widget_click_qucik_more_wlan");
        // The color and icon are set from the state read before the toggle. Only a later broadcast
        // handled by WifiReceiver redraws them from the new state.
        boolean isNetwork = DownloadApkUtils.isWifiEnable(this.mContext);
        int textcolor = isNetwork ? R.color.switch_text_color_on : R.color.switch_text_color_off;
        this.setTextColor(textcolor); 
        ImageView iv = (ImageView) this.mView.getTag();
        iv.setImageResource(isNetwork ? R.drawable.ic_settings_wifi_on 
                : R.drawable.ic_settings_wifi_off);                
        // Requests the opposite of the state read above, so a Wi-Fi that was enabled becomes a
        // request to disable.
        DownloadApkUtils.setWifiEnable(mContext, isNetwork == true ? false : true);
    }

    @Override
    public int getTitle() {
        return R.string.switch_wifi;
    }

    @Override
    public void inflateView() {
        inflateSwitchItem(getCurrentStateIcon(), getTitle());
    }

    @Override
    public void updateSwitchState() { 
        setIconResource(getCurrentStateIcon());
        setTextColor(getTextColor());
        // The label is replaced by the network name on each update. It shows the switch title only
        // when getWifiName falls back to it.
        setText(getWifiName());
    }

    @Override
    public void registerBroadcastReceiver() {
        if (wifiReceiver == null) {
        	wifiReceiver = new WifiReceiver();
        }
        wifiReceiver.registerself();
    }
    
    @Override
    public void unregisterBroadcastReceiver() {
        if (wifiReceiver != null) {
            wifiReceiver.unregisterself();
        }
    }  
    
    private String getWifiName() {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();
        String wifiName = null;
        if (info != null) {
            wifiName = info.getSSID();
        }
        
        // Falls back to the switch title when there is no connection info, when the platform
        // reports its unknown-SSID placeholder, or when the name contains 0x.
        if (wifiName == null || wifiName.equals("<unknown ssid>")
                || wifiName.contains("0x")) {
            wifiName = mContext.getResources().getString(getTitle());
        } else {
            // A quoted SSID keeps the text between its first and last double quote. For example,
            // Office wrapped in double quotes becomes Office.
            if (wifiName.contains("\"")) {
                wifiName = wifiName.substring(wifiName.indexOf("\"") + 1,
                        wifiName.lastIndexOf("\""));
            }

        }
    	return wifiName;

    }

    class WifiReceiver extends BroadcastReceiver {

        private IntentFilter wifiFilter;

        public WifiReceiver() {
            wifiFilter = new IntentFilter();
            wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            // Connectivity changes are caught as well, so the label follows a change of connected
            // network and not only Wi-Fi being turned on or off.
            wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	MoboWifiSwitch.this.updateSwitchState();
        }

        public void registerself() {
        	MoboWifiSwitch.this.mContext.registerReceiver(this, wifiFilter);
        }

        public void unregisterself() {
        	MoboWifiSwitch.this.mContext.unregisterReceiver(this);
        }
    } // End of class Wifireceiver

   
}
