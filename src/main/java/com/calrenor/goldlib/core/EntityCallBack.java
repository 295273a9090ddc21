/*
 * Single-method callback that reports a task's total size, downloaded size and completion.
 */
package com.calrenor.goldlib.core;

public interface EntityCallBack {

	
	/**
	 * @param totalSize 总大小
	 * @param currentSize 当前已下载大小
	 * @param isDone 任务是否已完成
	 */
	public void callBack(long totalSize , long currentSize, boolean isDone);
	
}
