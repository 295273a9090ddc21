/*
 * Enum singleton that caches one FinalHttp client per caller-supplied class name. getHttpInstance
 * creates a client on first request and returns the cached one afterward. removeHttpInstance drops
 * the entry, so the next request builds a fresh client.
 */
package com.calrenor.goldlib.core;

import net.tsz.afinal.FinalHttp;

import java.util.concurrent.ConcurrentHashMap;

public enum HttpFactory {

	INSTANCE;

	private ConcurrentHashMap<String, FinalHttp> mInstances = new ConcurrentHashMap<String, FinalHttp>();

	public FinalHttp getHttpInstance(String className) {
		FinalHttp http = mInstances.get(className);
		if (null == http) {
			http = new FinalHttp();
			mInstances.put(className, http);
		}
		return http;
	}

	public void removeHttpInstance(String className) {
		mInstances.remove(className);
	}

}
