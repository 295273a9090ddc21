/*
 * Reports device RAM. Available memory comes from ActivityManager each time it is asked. Total
 * memory is read once from the first line of /proc/meminfo and kept in PreferenceFile, so later
 * runs skip the file. getRamRunningInfo and getMemoryOccupyPercent build on initPhoneRamInfo.
 */
package com.dalvono.cma.cleanmemory;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class RamUtils {
	public long mTotalRamSize;
	public long mAvailRamSize;
	private ActivityManager mActivityManager;
	private Context mContext;

	/**
	 * Refreshes only the available size; mTotalRamSize stays at whatever initPhoneRamInfo last
	 * set.
	 */
	public long getRamAvailSize(){
		if(mActivityManager != null){
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();  
			mActivityManager.getMemoryInfo(info);  
			mAvailRamSize = info.availMem;
		}
		return mAvailRamSize;
	}
	
	private RamUtils(Context context) {
		mActivityManager = null;
		mContext = null;
		
		mContext = context;
		mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	public static RamUtils create(Context context) {
		return new RamUtils(context);
	}
	
	public void initPhoneRamInfo(){
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();   
		mActivityManager.getMemoryInfo(info); 
		mAvailRamSize = info.availMem;
		
		long totalSize = PreferenceFile.getPhoneRamTotalSize(mContext);
		if(totalSize == 0){
			BufferedReader bufferedReader = null;
			String sys_file = "/proc/meminfo";
			try {
				FileReader fileReader = new FileReader(sys_file);
				bufferedReader = new BufferedReader(fileReader , 2048);
				//MemTotal:         361856 kB
				mTotalRamSize = Long.valueOf(bufferedReader.readLine().split("\\s+")[1]) * 1024;
				PreferenceFile.savePhoneRamTotalSize(mContext, mTotalRamSize);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (ArrayIndexOutOfBoundsException e) {
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
					}
				}
			}
		}else{
			mTotalRamSize = totalSize;
		}
	}
	
	public SdMountsInfo getRamRunningInfo() {
		// Reloads only when a value is still zero; otherwise it returns the values from the
		// previous load.
		if( mTotalRamSize == 0 || mAvailRamSize == 0){
			initPhoneRamInfo();
		}
		SdMountsInfo info = new SdMountsInfo();
		info.totalSize = mTotalRamSize;
		info.availSize = mAvailRamSize;
		
		return info;
	}

	public int getMemoryOccupyPercent() {
		initPhoneRamInfo();
		long occupy = mTotalRamSize - mAvailRamSize;
		// For example, total 1000 and available 250 give occupy 750 and 75 percent. Dividing as
		// double avoids truncating before the multiply by 100.
		return (int) ((double)occupy/mTotalRamSize*100);
	}
}
