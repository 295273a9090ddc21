/*
 * Helpers for files on external storage. It defines fixed paths under a picture folder, checks
 * that storage is mounted and that folders exist, decodes bitmaps with sampling to shrink them
 * toward a target size, saves bitmaps as PNG, and copies, moves and deletes files. moveFile is
 * built on copyFile and deleteFile. The String overloads of copyFile and deleteFile stop on empty
 * paths and otherwise delegate to the File versions.
 */
package com.calrenor.goldlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static final String FILEPATH_ROOT = Environment.getExternalStorageDirectory()+File.separator+"Etown";
	/**
	 * Ends with a separator so file names can be appended directly, as the two constants below do.
	 */
	public static final String FILEPATH_PICTURE = FILEPATH_ROOT+File.separator+"Picture"+File.separator;
	public static final String FILEPATH_HEAD = FILEPATH_PICTURE+"head.jpg";
	public static final String FILEPATH_SHENFENZHENG = FILEPATH_PICTURE+"shenfenzheng.jpg";
	
	public static final int IMAGE_SIZE = 300;
	public static final int IMAGE_SHENFENZHENG_SIZE = 600;
	
	//检查外部存储是否可用
	public static boolean isExternalStorageEnable(){
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	//检查外部存储文件夹是否存在,不存在就创建
	public static void inSureExists(String filePath){
		File dir = new File(filePath);
		if(!dir.exists()){
			// mkdirs also creates any missing parent folders; whether it succeeded is not checked.
			dir.mkdirs();
		}
	}
	/**
     * 压缩图片到指定范围内，按照图片分辨率的比例来压缩
     * */
    public static Bitmap compressBySize(String pathName, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        try {
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // In this first pass the decoder only fills outWidth and outHeight and returns no
	        // bitmap, so no pixel memory is used yet.
	        opts.inJustDecodeBounds = true;
	        bitmap = BitmapFactory.decodeFile(pathName, opts);
	        float w = opts.outWidth;
	        float h = opts.outHeight;
	        // Ratios round up. Example: a 1000x600 image with a 300x300 target gives widthRatio
	        // ceil(3.33)=4 and heightRatio 2, so inSampleSize 4 yields about 250x150.
	        int widthRatio = (int) Math.ceil(w / targetWidth);
	        int heightRatio = (int) Math.ceil(h / targetHeight);
	        // When both ratios are 1 or less, inSampleSize keeps its default and the image is
	        // decoded at full size.
	        if (widthRatio > 1 || heightRatio > 1) {
	            if (widthRatio > heightRatio) {
	            	opts.inSampleSize = widthRatio;
	            } else {
	            	opts.inSampleSize = heightRatio;
	            }  
	        }
	        opts.inJustDecodeBounds = false;
	        // The second pass decodes real pixels. Any exception leaves bitmap null, because the
	        // bounds-only pass returned no bitmap.
	        bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (Exception e) {
        	
        }
        return bitmap;
    }
	public static void saveBitmap(Bitmap bm, File saveFile) throws IOException {
        if (!saveFile.getParentFile().exists())
            saveFile.getParentFile().mkdirs();
        // Deleting and recreating the file makes the output start empty rather than overwrite part
        // of an old file.
        if (saveFile.exists())
            saveFile.delete();
        saveFile.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality argument has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	public static boolean moveFile(File oldPath,File targeFile,boolean cover) {
		if(copyFile(oldPath, targeFile, cover)){
			// The source is removed only after copyFile reports success.
			deleteFile(oldPath);
		}
		return false;
	}
	public static boolean copyFile(String oldPath, File targeFile,boolean cover) {
    	if(TextUtils.isEmpty(oldPath)){
    		return false;
    	}
    	return copyFile( new File(oldPath), targeFile, cover);
    }
	/**
	 * Returns false for a missing, non-file or unreadable source and for an I/O failure. Returns
	 * true when source and target are the same path, when the target exists and cover is false
	 * (the target is left as is), and after a completed copy.
	 */
	public static boolean copyFile(File oldPath, File targeFile,boolean cover) {
        int byteread = 0;
        if (!oldPath.exists()) {
            return false;
        }
        if (!oldPath.isFile() || !oldPath.canRead()) {
        	return false;
        }
        // Opening the target for writing would truncate the very file being read, so the same path
        // returns early without copying.
        if(oldPath.getAbsolutePath().equals(targeFile.getAbsolutePath())){
        	Log.e("aaa", "getAbsolutePath"+oldPath.getAbsolutePath());
        	return true;
        }
        if(!targeFile.getParentFile().exists()){
        	targeFile.getParentFile().mkdirs();
        }
        if (targeFile.exists()) {
        	if(cover){
        		targeFile.delete();//存在直接覆盖
        	}else{
				return true;
			}
        }
		FileInputStream inStream = null;
    	FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(oldPath);
            fs = new FileOutputStream(targeFile);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of file, which ends the loop; each pass copies up to 1024
            // bytes.
            while ( (byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            } 
        }catch (Exception e) {

            e.printStackTrace();
            return false;
        }finally{
        	// Both streams are closed after success and after failure alike; errors while closing
        	// are ignored.
        	if(inStream != null){
        		try {
					inStream.close();
				} catch (IOException e) {
				}
        	}
        	if(fs != null){
	            try {
					fs.close();
				} catch (IOException e) {
				}
        	}
        }
        return true;
    } 
	public static void deleteFile(String filePath) {
		if(!TextUtils.isEmpty(filePath)){
			deleteFile(new File(filePath));
		}
	}
	public static void deleteFile(File file) {
		// A null or missing file does nothing; whether delete succeeded is not reported.
		if(file != null && file.exists()){
			file.delete();
		}
	}
	public static boolean isFileViald(String filePath) {
		if(TextUtils.isEmpty(filePath)){
			return false;
		}
		File file = new File(filePath);
		// Only existence is checked, so a directory at this path also counts.
		return file.exists();
	}


    
}
