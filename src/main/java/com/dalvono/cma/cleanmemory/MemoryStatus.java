/*
 * Static accessors that prefer the last figures published in Constants and fall back to TaskUtils
 * when a figure is zero or negative; values are narrowed to int.
 */
package com.dalvono.cma.cleanmemory;

import android.content.Context;

public class MemoryStatus {
	
	private MemoryStatus(){
		
	}

	public static int getPercent(Context context){
		return Constants.percent <= 0 ? TaskUtils.getUsedPercent(context) : Constants.percent;
	}
	
	public static int getAvailMem(Context context){
		return Constants.availMem <= 0 ? (int) TaskUtils.getAvailRam(context) : (int) Constants.availMem ;
	}
	
	public static int getUsed(Context context){
		return Constants.usedMem <= 0 ? (int) TaskUtils.getUsedRam(context) : (int) Constants.usedMem;
	}
	
	public static int getTotalMem(Context context){
		return Constants.mTotalMem <= 0 ? (int) TaskUtils.getTotalRam(context) : (int) Constants.mTotalMem ;
	}
	
	/**
	 * Unlike the others, free memory has no fallback and returns 0 until a valid broadcast
	 * arrives.
	 */
	public static int getFreeMem(Context context){
		return (int) Constants.freeMem;
	}
}
