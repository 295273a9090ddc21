/*
 * Abstract download callback whose methods are empty defaults, so subclasses override only the
 * events they need.
 */
package com.calrenor.goldlib.core;

public abstract class DownLoadListener<T> {
	
	public void onDownLoading(long mTotalLength, long currentLength,String key) {
		
	}

	public void onSuccess(T t,String key) {
		
	}
	
	public void onFailure(int statusCode,String key) {
		
	}


}
