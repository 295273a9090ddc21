package com.calrenor.goldlib.base;

/**
 * <b>application 全局intent信息</b>
 * <p/>
 */
public class Intents {
/**
 * ------------Download-------------
 */

    /**
     * Download status change action.
     */
    public static final String ACTION_DOWNLOAD_STATUS_CHANGE = "com.money.uclocker.download_changed";

}
