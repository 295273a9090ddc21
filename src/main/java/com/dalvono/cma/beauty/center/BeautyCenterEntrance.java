/*
 * Acts as a pass-through screen. If no SD card is present or external storage is not writable, it
 * shows a long toast and finishes without counting. Otherwise it adds one to STAT_1000, starts
 * ThemeStoreActivity and finishes itself.
 */
package com.dalvono.cma.beauty.center;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calrenor.elegant.theme.ThemeStoreActivity;
import com.dalvono.cma.IoUtil;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.utils.SystemUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;

public final class BeautyCenterEntrance extends CmaActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isSdcardValidate = SystemUtils.INSTANCE.isSdcardExisted() && IoUtil.isExternalStorageWritable();
		if(!isSdcardValidate){
			ToastMaster.makeText(BeautyCenterEntrance.this, R.string.SdCard_CanNotUse, Toast.LENGTH_LONG);
			finish();
			return;
		}
		StatisticsItems.STAT_1000.plus(1);
		// The entrance of the beauty center: after the count it opens the theme store and closes.
		startActivity(new Intent(this, ThemeStoreActivity.class));
		finish();
	}
}
