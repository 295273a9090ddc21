/*
 * A broadcast receiver whose onReceive accepts every intent and does nothing with it.
 */
package com.dalvono.cma.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadProgressReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
