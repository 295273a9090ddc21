/*
 * Receives broadcasts but takes no action on any intent it is given.
 */
package com.dalvono.launcherin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeskPreReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context arg0, Intent arg1) {
    }
}
