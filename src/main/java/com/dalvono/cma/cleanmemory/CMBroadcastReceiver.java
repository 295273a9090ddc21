/*
 * Receives broadcasts for the clear-memory action, keeps the latest memory reading, and publishes
 * derived figures into the static fields of Constants before calling the subclass hook. Callers
 * pair registerSelf with unregisterSelf on the same context. Subclasses implement update and can
 * read the getters afterwards.
 */
package com.dalvono.cma.cleanmemory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class CMBroadcastReceiver extends BroadcastReceiver
{
    private Context      mContext;

    private IntentFilter mIntentFilter   = new IntentFilter();

    private Long         mFreeMem;

    private Long         mTotalMem;

    private Long         mNewAvailMem;

    private int          mWhich;

    public CMBroadcastReceiver(Context context) {
        mContext = context;
        mIntentFilter.addAction(Constants.CLEAR_MEM_RECEIVER_ACTION);
    }

    public Long getFreeMem() {
        return mFreeMem;
    }

    public Long getTotalMem() {
        return mTotalMem;
    }

    public Long getNewAvailMem() {
        return mNewAvailMem;
    }

    public void registerSelf() {
        mContext.registerReceiver(this, mIntentFilter);
    }

    public void unregisterSelf() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MemInfo memInfo = intent.getParcelableExtra(Constants.KEY_MEMORY_INFO);
        // A reading is accepted only when total RAM is positive and available memory lies within
        // 0..total, so the percent division below never divides by zero; a rejected reading leaves
        // the fields and Constants unchanged.
        if (null != memInfo && memInfo.getTotalRam() > 0 && memInfo.getNewAvailMem() >= 0
                && memInfo.getNewAvailMem() <= memInfo.getTotalRam()) {
            mFreeMem = memInfo.getFreeRam();
            mNewAvailMem = memInfo.getNewAvailMem();
            mTotalMem = memInfo.getTotalRam();
            mWhich = intent.getIntExtra(Constants.RECEIVER_WHICH, Constants.DEFAULT_FLAG_RECEIVER);
            // Used share rounded down, e.g. total 2000 and available 500 give (1500*100)/2000 =
            // 75.
            Constants.percent = (int) ((mTotalMem - mNewAvailMem) * 100 / mTotalMem);
            Constants.freeMem = Math.abs(mFreeMem.longValue());
            Constants.usedMem = mTotalMem - mNewAvailMem;
            Constants.availMem = mNewAvailMem;
            Constants.mTotalMem = mTotalMem;
        }
        // update runs even for a rejected reading, so the Long getters still return null until a
        // valid broadcast arrives.
        update();
    }

    protected abstract void update();
    
    public int getWhich() {
        return mWhich;
    }
}
