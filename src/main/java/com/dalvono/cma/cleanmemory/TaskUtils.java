/*
 * Static helpers for a memory and storage cleaner. They estimate RAM totals and usage from
 * /proc/meminfo plus the memory of background processes, read external and internal storage sizes
 * through StatFs, make a reflective request to free cached storage, and check for a running
 * service. The RAM methods chain: getUsedPercent uses getUsedRam, which uses getTotalRam and
 * getAvailRam. mIsInterrupt and mIsClearCacheOver are public static flags shared with callers of
 * cleanAllCache.
 */
package com.dalvono.cma.cleanmemory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class TaskUtils {

	private static final String TAG = "TaskUtils";
	private static final long SECONDARY_SERVER_MEM = 16384L;
	public static boolean mIsInterrupt = false;
	public static boolean mIsClearCacheOver = false;
	/**
	 * Caches the total from getTotalRam; -1 means it has not been read yet or the last read
	 * failed.
	 */
	private static long totalArm = -1;

	private TaskUtils() {
		/* can't construct */
	}

	public static int getRunningProcessCount(Context context) {
		ActivityManager am = null;
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apList = am.getRunningAppProcesses();
		return apList.size();
	}

	public static long getTotalRam(Context context) {
		long totalTamSize;
		if (totalArm > 0) {
			return totalArm;
		}
		try {
			File file = new File("/proc/meminfo");
			FileInputStream fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String memStr = reader.readLine();
			// Keeps every digit of the first line, so "MemTotal: 361856 kB" becomes 361856, left
			// in the file's kB unit.
			char[] arr = memStr.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (char c : arr) {
				if (c >= 48 && c <= 57) {
					sb.append(c);
				}
			}
			totalTamSize = Integer.parseInt(sb.toString());
			totalArm = totalTamSize;
		} catch (Exception e) {
			// Returns 0 without caching, so a later call reads the file again.
			totalTamSize = 0;
			e.printStackTrace();
		}
		return totalTamSize;
	}

	public static long getAvailRam(Context context) {
		// For example, 200000 free plus cached, plus 50000 in background processes, minus 16384
		// gives 233616.
		return getAvailMemFromInfo() + getBackgroundProcessMem(context) - SECONDARY_SERVER_MEM;
	}

	public static long getUsedRam(Context context) {
		return getTotalRam(context) - getAvailRam(context);
	}

	public static int getUsedPercent(Context context) {
		// For example, total 1000000 and available 233616 give used 766384. Times 100 and divided
		// by the total, that is 76 with integer division.
		return (int) ((getUsedRam(context) * 100) / getTotalRam(context));
	}

	private static long getAvailMemFromInfo() {
		StringBuffer sb = new StringBuffer();
		long memFree = 0L;
		long cached = 0L;
		try {
			BufferedReader burf = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
			// Relies on line order: the digits of the second line go into memFree and those of the
			// fourth into cached, while the first and third lines are skipped.
			burf.readLine();
			char[] chInfo = burf.readLine().toCharArray();
			int size = chInfo.length;
			for (int i = 0; i < size; i++) {
				if (chInfo[i] <= '9' && chInfo[i] >= '0') {
					sb.append(chInfo[i]);
				}
			}
			memFree = Long.parseLong(sb.toString());
			sb.delete(0, sb.length());
			burf.readLine();
			chInfo = burf.readLine().toCharArray();
			size = chInfo.length;
			for (int i = 0; i < size; i++) {
				if (chInfo[i] <= '9' && chInfo[i] >= '0') {
					sb.append(chInfo[i]);
				}
			}
			cached = Long.parseLong(sb.toString());
			if (burf != null) {
				burf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or parse error makes the whole result 0 rather than a partial sum.
			return 0L;
		}
		return memFree + cached;
	}

	private static long getBackgroundProcessMem(Context context) {
		long nativePssSum = 0L;
		long otherPssSum = 0L;
		ActivityManager am = null;
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcessInfos = am.getRunningAppProcesses();
		int pid;
		for (ActivityManager.RunningAppProcessInfo info : runningProcessInfos) {
			// Counts only processes at background importance or a less important level. Each
			// process needs its own getProcessMemoryInfo call with one pid, and the PSS values are
			// in kB.
			if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {// >=400
				pid = info.pid;
				Debug.MemoryInfo[] processMemoryInfo = am.getProcessMemoryInfo(new int[] { pid });
				nativePssSum += processMemoryInfo[0].nativePss;
				otherPssSum += processMemoryInfo[0].otherPss;
			}
		}
		return nativePssSum + otherPssSum;
	}

	public static String getSDInfo(Context context) throws SdCardException {
		String SDStatus = Environment.getExternalStorageState();
		String str = null;
		long blockSize;
		long availableBlocks;
		long totalBlocks;
		String totalCapability;
		String availableCapability;
		if (Environment.MEDIA_MOUNTED.equals(SDStatus)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getAbsolutePath());
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
			totalBlocks = statFs.getBlockCount();

			totalCapability = formatFileSize(blockSize * totalBlocks, context);
			availableCapability = formatFileSize(blockSize * availableBlocks, context);
			str = totalCapability + "@" + availableCapability;
		} else {
			throw new SdCardException("no sdcard");
		}
		return str;
	}

	/**
	 * Despite the name, returns bytes: block size times available blocks. Throws SdCardException
	 * when storage is not mounted.
	 */
	public static long getSDAvailableBlocks() throws Exception {
		String SDStatus = Environment.getExternalStorageState();
		long blockSize;
		long availableBlocks;
		if (Environment.MEDIA_MOUNTED.equals(SDStatus)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getAbsolutePath());
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
		} else {
			throw new SdCardException("no sdcard");
		}
		return blockSize * availableBlocks;
	}

	public static long getSDTotalBlocks() throws Exception {
		String SDStatus = Environment.getExternalStorageState();
		long blockSize;
		long totalBlocks;
		if (Environment.MEDIA_MOUNTED.equals(SDStatus)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getAbsolutePath());
			blockSize = statFs.getBlockSize();
			totalBlocks = statFs.getBlockCount();
		} else {
			throw new SdCardException("no sdcard");
		}
		return blockSize * totalBlocks;
	}

	public static String getInternalStorage(Context context) {
		StatFs mStatFs = new StatFs("/data");
		int blockSize = mStatFs.getBlockSize();
		int availableBlocks = mStatFs.getAvailableBlocks();
		int totalBlocks = mStatFs.getBlockCount();
		// Casting to long before multiplying keeps a value such as 1000000 blocks of 4096 bytes,
		// 4096000000, from overflowing int.
		long totalSize = ((long) totalBlocks) * blockSize;
		long availableSize = ((long) availableBlocks) * blockSize;
		String str = formatFileSize(totalSize, context) + "@" + formatFileSize(availableSize, context);
		return str;
	}

	public static long getAvailabeRom() {
		StatFs mStatFs = new StatFs("/data");
		int blockSize = mStatFs.getBlockSize();
		int availableBlocks = mStatFs.getAvailableBlocks();
		long availableSize = ((long) blockSize) * availableBlocks;
		return availableSize;
	}

	public static long getTotalRom() {
		StatFs mStatFs = new StatFs("/data");
		int blockSize = mStatFs.getBlockSize();
		int totalBlocks = mStatFs.getBlockCount();
		long totalSize = ((long) blockSize) * totalBlocks;
		return totalSize;
	}

	private static String formatFileSize(long number, Context context) {
		return Formatter.formatFileSize(context, number);
	}

	public static void cleanAllCache(Context context) {
		mIsClearCacheOver = false;
		// Scans PackageManager's public methods for the first one named freeStorageAndNotify, so
		// no compile-time reference to it is needed.
		Method[] methods = PackageManager.class.getMethods();
		for (Method method : methods) {
			// Setting mIsInterrupt stops the scan and returns with mIsClearCacheOver left false.
			if (mIsInterrupt) {
				return;
			}
			if (method.getName().equals("freeStorageAndNotify")) {
				try {
					// Asks for Long.MAX_VALUE bytes, the largest amount the parameter can hold.
					// The observer's callback does nothing, so no per-package result is reported.
					method.invoke(context.getPackageManager(), Long.MAX_VALUE, new IPackageDataObserver.Stub() {

						@Override
						public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// Set true whether the call succeeded, threw, or the method was not found.
		mIsClearCacheOver = true;
	}

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager am = null;
		am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 running services and matches them by fully qualified class
		// name.
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			String service = info.service.getClassName();
			if (service.equals(serviceClass.getName())) {
				return true;
			}
		}
		return false;
	}

}
