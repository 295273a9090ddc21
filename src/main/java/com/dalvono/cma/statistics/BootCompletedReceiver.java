/*
 * On every broadcast it receives, starts StatisticsService with the STATISTICS_INIT command, which
 * then queues the individual collectors.
 */
package com.dalvono.cma.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * system boot completed receiver
 */
public class BootCompletedReceiver extends BroadcastReceiver {    
    @Override
    public void onReceive(Context context, Intent intent) {
    	StatisticsService.initialization(context);
    }
}
