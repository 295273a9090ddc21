/*
 * Broadcast receiver whose onReceive body is empty, so each delivered broadcast has no effect.
 */
package com.dalvono.cma.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirstTimeStartup extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
