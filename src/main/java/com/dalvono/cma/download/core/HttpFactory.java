/*
 * Keeps one FinalHttp per directory string in the single enum instance, creating it on first
 * request; removal makes the next request create a fresh one.
 */
package com.dalvono.cma.download.core;

import net.tsz.afinal.FinalHttp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例，避免重复获取HttpInstance
 */
public enum HttpFactory {
    INSTANCE;
    private ConcurrentHashMap<String, FinalHttp> mInstances = new ConcurrentHashMap<String, FinalHttp>();

    public FinalHttp getHttpInstance(String directory) {
        FinalHttp mHttp = mInstances.get(directory);
        if (mHttp == null) {
            mHttp = new FinalHttp();
            mInstances.put(directory, mHttp);
        }
        return mHttp;
    }

    public void removeHttpInstance(String directory) {
        mInstances.remove(directory);
    }
}
