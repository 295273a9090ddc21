/*
 * Acts as the screen-based fallback light. On creation it records the current brightness, keeps
 * the screen awake and announces the light as on. On destruction it restores and persists the
 * recorded brightness and announces the light as off. Both announcements go through
 * tellServiceAndLayer.
 */
package com.dalvono.cma.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.menu.switches.MoboFlashSwitch;

public class FlashLightBackLightActivity extends CmaActivity {
	
	int lastBrightness = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		StatisticsItems.STAT_4004.plus(1);
		
		// Read first so that onDestroy can put back the value the user had before this screen
		// changed it.
		lastBrightness = DownloadApkUtils.getBrightness(FlashLightBackLightActivity.this);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.flashlight_backlight);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//超时后让屏幕不休眠

		tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_ON);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//恢复原有亮度
		DownloadApkUtils.setScreenBrightness(FlashLightBackLightActivity.this, lastBrightness);
		//恢复原亮度并持久化
		DownloadApkUtils.saveScreenBrightness(this.getContentResolver(), lastBrightness);
		tellServiceAndLayer(ConstantsFlashlight.FILTER_LIGHT_OFF);
	}
	
    private void tellServiceAndLayer(String actionstring){
        // Fans one status out three ways. The switch gets its own on or off action. The service is
        // started with the status, which sets isOpen and stops it. A plain broadcast reaches any
        // registered layer.
        MoboFlashSwitch.sendBroadcast(this, ConstantsFlashlight.FILTER_LIGHT_ON.equals(actionstring)
                ? "com.dalvono.cma.flash.statusReceiver.on" : "com.dalvono.cma.flash.statusReceiver.off");
        Intent intent =new Intent();
        intent.setClass(FlashLightBackLightActivity.this, FlashLightService.class);
        intent.setAction(actionstring);
        startService(intent);
        sendBroadcast(new Intent(actionstring));
    }
	
}
