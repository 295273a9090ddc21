/*
 * Caches downloaded images as files on external storage, naming each file by the StrMD5.getStrMD5
 * value of its url. Lookups decode the file and delete it if decoding yields no bitmap. Most
 * readers also touch a hit's modification time on success, which removeCache uses to evict the
 * least recently touched files first. saveBitmap writes PNGs into the picture directory only while
 * enough free space remains, and the icon and theme readers use other directories.
 */
package com.dalvono.cma.picwall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {

	private static final String WHOLESALE_CONV = ".jpg";
	private static final int MB = 1024 * 1024;
	private static final int CACHE_SIZE = 10;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	public ImageFileCache() {

	}

	// 从缓存中获取图片
	public Bitmap getImage(final String url) {
		// Tries the bare hashed name, which is what saveBitmap writes, then the same name with
		// .png and then .jpg, returning null if none exists.
		String filename = convertUrlToFileName(url);
		String path = getPicDirectory() + "/" + filename;
		File file = new File(path);
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = getBitmapByFile(file, path);
		} else {
			path = getPicDirectory() + "/" + filename + ".png";
			file = new File(path);
			if (file.exists()) {
				bitmap = getBitmapByFile(file, path);
			} else{
				path = getPicDirectory() + "/" + filename + ".jpg";
				file = new File(path);
				if (file.exists()) {
					bitmap = getBitmapByFile(file, path);
				}
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapByFile(File file, String path) {

		Bitmap bitmap = null;
		// Error is caught as well, so an OutOfMemoryError while decoding ends as a null bitmap and
		// the file is deleted like a corrupt one.
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Error e) {

			e.printStackTrace();
		}
		if (bitmap == null) {
			file.delete();
			bitmap = null;
		} else
			updateFileTime(path);
		return bitmap;
	}

	public Bitmap getIconLogoFromFile(final String url) {
		String path = getIconbgDirectory() + convertUrlToFileName(url);
		File file = new File(path);
		Bitmap bmp = null;
		if (file.exists()) {
			bmp = BitmapFactory.decodeFile(path);
			if (bmp == null) {
				file.delete();
			} else {
				updateFileTime(path);
				return bmp;
			}
		}
		return null;
	}
	
	public Bitmap getIconMatFromFile(final String url,String id) {
		// Same as getIconLogoFromFile but inside a subfolder named by id.
		String path = getIconbgDirectory() + id + File.separator + convertUrlToFileName(url);
		File file = new File(path);
		Bitmap bmp = null;
		if (file.exists()) {
			bmp = BitmapFactory.decodeFile(path);
			if (bmp == null) {
				file.delete();
			} else {
				updateFileTime(path);
				return bmp;
			}
		}
		return null;
	}

	public Bitmap geThemeImageFromFile(final String url, final String sonPath) {

		// sonPath must end with a separator; unlike the other readers, a hit does not refresh the
		// file time.
		String path = sonPath + convertUrlToFileName(url);
		File file = new File(path);
		Bitmap bmp = null;
		if (file.exists()) {

			try {
				bmp = BitmapFactory.decodeFile(path);
			} catch (Error e) {
				e.printStackTrace();
			}
			if (bmp == null) {
				file.delete();
			} else {
				return bmp;
			}
		}
		return null;
	}

	// 将图片存入文件缓存
	public void saveBitmap(Bitmap bm, String url) {
		if (bm == null) {
			return;
		}
		// Both sides are in whole megabytes, so saving stops below 10 MB free.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;
		}
		String filename = convertUrlToFileName(url);
		String dir = getPicDirectory();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File file = new File(dir + "/" + filename);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			// PNG at quality 100 is lossless; I/O failures are only logged, so callers get no
			// signal that the save failed.
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.w("ImageFileCache", "FileNotFoundException");
		} catch (IOException e) {
			Log.w("ImageFileCache", "IOException : " + e.getMessage());
		}
	}

	/**
	 * 计算存储目录下的文件大小， 当文件总大小大于规定的CACHE_SIZE或者sdcard剩余空间小于
	 * FREE_SD_SPACE_NEEDED_TO_CACHE的规定 那么删除40%最近没有被使用的文件
	 */
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		// Only names containing .jpg count toward the size and are eligible for deletion.
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				dirSize += files[i].length();
			}
		}

		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// The count uses all listed files, before the .jpg filter: 12 files give (int)(4.8 +
			// 1) = 5 deletions, taken oldest first.
			int removeFactor = (int) ((0.4 * files.length) + 1);

			// 根据最后一次使用文件的时间排序
			Arrays.sort(files, new FileLastModifSort());

			// 删除40%的最近没有被使用的文件
			for (int i = 0; i < removeFactor; i++) {
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					files[i].delete();
				}

			}
		}

		// Returns true only if free space after eviction exceeds 10 MB.
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}

		return true;
	}

	// 修改文件的最后修改时间
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 计算sdcard上的剩余空间
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Available blocks times block size, divided into megabytes and truncated: 5000 blocks of
		// 4096 bytes are 20,480,000 bytes, about 19.5 MB, returned as 19.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	// 将url转成文件名
	public String convertUrlToFileName(String url) {
		String fileName = StrMD5.getStrMD5(url);
		return fileName;
	}
	
	public static String getDirectory() {
		String dir = getSDPath() + "/" + Constants.LIST_IMAGE_CACHDIR;
		return dir;
	}

	public String getPicDirectory() {
		String dir = getSDPath() + "/" + Constants.PIC_IMAGE_CACHDIR;
		return dir;
	}
	
	public String getIconbgDirectory() {
		String dir = getSDPath() + "/" + Constants.ICON_BG_CACHDIR;
		return dir;	
	}


	private static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}
		// When storage is not mounted no root is found, so the directory getters return paths that
		// start with the separator.
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * 根据文件的最后修改时间进行排序
	 */
	private class FileLastModifSort implements Comparator<File> {
		/**
		 * Ascending by modification time, so the oldest files come first in the sorted array.
		 */
		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
