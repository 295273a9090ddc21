/*
 * Manages files on external storage: it resolves a fixed app folder and its folderBg subfolder,
 * and offers recursive delete, size, copy and move helpers, plus string helpers for sizes, paths
 * and file names. The helpers are static and share no state. The recursive ones walk the tree
 * through listFiles and skip a null listing.
 */
package com.dalvono.cma.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;

/**
 * fileUtils
 * @desc 文件沙盒 管理文件相关 
 *
 */
public class FileUtils {
	/**
	 * Ends with a separator so it can be appended straight to getClauncherPath.
	 */
	public final static String FOLDER_BG	= "folderBg"+File.separator;
	
	public static String getClauncherPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"goldenlauncher.dalvono.inc"+File.separator;
	}
	
	/**
	 * Creates the folder on demand; the mkdirs result is not checked, so the returned File may not
	 * exist if creation failed.
	 */
	public static File getFolderBgDir(){
		File dir = new File(getClauncherPath()+FOLDER_BG);
        if (!dir.exists()) {
        	dir.mkdirs();
	    }
        return dir;
	}

    /**
     * Every name in the path, including the last one, is created as a directory; an existing path
     * is left as it is.
     */
    public static void createFile(String newFilePath) {
        File file = new File(newFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    //删除指定文件
    public static void deleteFile(File f) {
        // Children go first because File.delete cannot remove a non-empty directory; a null
        // listing is skipped and failed deletes are ignored.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
        f.delete();
    }
    
    /**
     * Renames within the same parent; the same name is a no-op and the renameTo result is
     * discarded.
     */
    public static void renameFile(File f, String newName) {
		if (!f.getName().equals(newName)) {
			File newFileName = new File(f.getParent(), newName);
			f.renameTo(newFileName);
		}
	}
    
    public static boolean hasImgPath(String path) {//判断指定路径内文件是否存在
		File file = new File(path);
		return file.exists();
	}
    
    // 计算文件内容
    public static long calcFileContent(File f) {
		// Sums file lengths recursively; a path that is neither a file nor a directory, such as a
		// missing one, counts as 0.
		long size = 0;

		if (f.isFile()) {
			size += f.length();
		} else if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					size += FileUtils.calcFileContent(files[i]);
				}
			}
		}

		return size;
	}
    
    /**
     * Copies in 10 KB chunks, creating or overwriting the target. Returns false if opening,
     * reading or writing throws, and also if closing a stream throws, because the return in
     * finally wins.
     */
    public static boolean saveAsFile(String toFilePath, String fromFilePath) { //复制单个文件
    	FileOutputStream fos = null;
		FileInputStream fis = null;
    	byte[] buffer = new byte[10240]; // 拷贝文件用的缓冲区
    	try {
    		File fromFile = new File(fromFilePath);
    		File toFile = new File(toFilePath);
    		fis = new FileInputStream(fromFile);
    		fos = new FileOutputStream(toFile);
    		
		    int len;
		    while ((len = fis.read(buffer)) != -1) {
		    	fos.write(buffer, 0, len);
		    }

    	} catch (Exception e) {
        	Log.e("app", "saveAsFile error", e);
        	return false;
    	} finally {
    		try {
    			if (fos != null) {
    				fos.close();
    			}
    			if (fis != null) {
    				fis.close();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    			// 关闭失败时视为复制失败
    			return false;
    		}
    	}
    	
    	return true;
	}
    /**
     * Drops the first slash-and-word segment and appends a slash: /storage/emulated/0 becomes
     * /emulated/0/.
     */
    public static String reviseFilePath(String path) {
        String temp = path.replaceFirst("/\\w+", "");
        StringBuffer temp1 = new StringBuffer(temp);
        temp1.append("/");
        return temp1.toString();
    }
    
    // 格式化文件大小
 	public static String formatSize(long size) {
 		// Below 0.1 MB (104857 bytes) it shows whole bytes or truncated KB, so 5000 gives 4KB;
 		// from 0.1 to 1 MB, 524288 gives 0.50M; at 1 MB and above, 1572864 gives 1.50M.
 		String newSize = "";
 		int finalData = 1024 * 1024;
 		DecimalFormat df = new DecimalFormat("###.00");
 		float result = ((float) size / finalData);

 		if (result < 1) {
 			if (result < 0.1) {
 				int temp = (int) (size / 1024L);
 				if (temp < 1) {
 					newSize = size + "B";
 				} else {
 					newSize = temp + "KB";
 				}
 			} else {
 				// The ###.00 pattern prints .50 for 0.5 with no leading digit, which is why a 0 is
 				// added in front.
 				newSize = "0" + df.format((float) size / (1024 * 1024)) + "M";
 			}
 		} else {
 			newSize = df.format((float) size / (1024 * 1024)) + "M";
 		}
 		return newSize;
 	}
 	
 	/**
 	 * Keeps the text after the last slash (all of it if there is none), cuts any ?query and
 	 * URL-decodes it as UTF-8, so a/b%20c.png?x=1 gives b c.png. A null path throws in the first
 	 * try and is returned unchanged.
 	 */
 	public static String getFileName(String path) {
 		String s = null;
 		try {
 			s = path.substring(path.lastIndexOf('/') + 1);
 		} catch (Exception e) {
 			return path;
 		}

 		int param = s.indexOf('?');
 		if (param >= 0) 
 			s = s.substring(0, param);
 		
 		try {
 			s = URLDecoder.decode(s, "UTF-8");
 		} catch (UnsupportedEncodingException e) {
 			
 		}
 		
 		return s;
 	}
 	
 	//copy文件及文件夹到指定路径; false when any file was not copied
	public static boolean copyFile(File oldFile, String newPath) {
		// Accumulated with &= so that one failed child does not stop the rest; an exception at
		// this level returns false at once.
		boolean copied = true;
		int i = 0;
		String newfolder = "";
		try {
			File targetFolder = new File(newPath);
			targetFolder.mkdirs();
			// Copies the directory's contents, not the directory itself: subfolders go to
			// newPath/name and files go straight into newPath, so a/x.txt and a/s/y.txt copied to
			// /t end up as /t/x.txt and /t/s/y.txt.
			if (oldFile.isDirectory()) {
				File[] files = oldFile.listFiles();
				if (files != null && files.length > 0) {
					for (i = 0; i < files.length; i++) {
						copied &= copyFile(files[i], files[i].isDirectory() ? newPath + "/" + files[i].getName() : newPath);
					}
				}
			} else {
				FileInputStream fis = new FileInputStream(oldFile);
				// newfolder holds the destination file path, newPath/name.
				newfolder = newPath + "/" + oldFile.getName();
				FileOutputStream fos = new FileOutputStream(newfolder);
				byte[] b = new byte[10 * 1024];// 拷贝文件用的缓冲区
				int len = 0;
				while ((len = fis.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				fos.flush();
				fos.close();
				fis.close();
			}

		} catch (Exception e) {
			Log.i("app", "copyFile error");
			return false;
		}
		return copied;
	}
	
	//剪切文件、文件夹
	public static void clipFile(File oldFile, String newPath) {
		
		// The source is deleted only when every file was copied.
		if (copyFile(oldFile, newPath))
			deleteFile(oldFile);
	}
}
