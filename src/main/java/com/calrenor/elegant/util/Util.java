/*
 * Bitmap helpers and a storage-path lookup. Bitmap2IS re-encodes a bitmap into an in-memory
 * stream, and saveBitmapToFile writes a PNG only when no file with that name exists yet.
 * loadBitmap decodes a file twice: first the bounds alone, from which calculateInSampleSize picks
 * a power-of-two downsampling, then the pixels. The nested Storage class lists external storage
 * paths by API level: app-specific directories from getExternalFilesDirs on 19 and above, mounted
 * volumes through reflective StorageManager calls on 15 to 18, and below that the /proc/mounts
 * entries that also appear in vold.fstab.
 */
package com.calrenor.elegant.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public final class Util {

    private Util() {
    };

    public static InputStream Bitmap2IS(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole JPEG is held in memory twice, once in the output buffer and once in the copied
        // byte array behind the returned stream.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }
    
    public static void saveBitmapToFile(String filePath, String fName,Bitmap bitmap) {
        if (filePath == null || fName == null || bitmap == null) {
            return;
        }
        File file =new File(filePath);   
        if (!file.exists()){   
            // Creates every missing parent directory so that the file can be created beneath them.
            file.mkdirs(); 
        }
        filePath = filePath+File.separator+fName;
        file =new File(filePath);
        // An existing file is never overwritten: the method returns at once. A directory with that
        // name is deleted first, which File.delete only manages when the directory is empty.
        if(file.isFile()) {
            return;
        }else if(file.isDirectory()) {
            file.delete();
        }
        try {
            file.createNewFile();
            
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG,90 , fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns 1 when either requested size is not positive or the image already fits. Otherwise it
     * doubles while both halved sides, divided by the factor, stay above the request. Example: a
     * 4000x3000 image with a 500x500 request has halves of 2000x1500; the factor goes 1, 2, 4, and
     * stops because 2000/4 = 500 is not above 500. The result of 4 gives 1000x750, both sides
     * still at least the request.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        
        // These fields are filled in only by a preceding bounds-only decode; loadBitmap sets
        // inJustDecodeBounds for exactly that.
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    public static Bitmap loadBitmap(String filePath, int width,int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        if(TextUtils.isEmpty(filePath) || width <= 0 || height <= 0) {
            return bitmap;
        }
        File file = new File(filePath);
        if(!file.exists()) {
            return bitmap;
        }
        FileInputStream fileStream = null;
        ByteArrayOutputStream baos = null;
        try {
            fileStream = new FileInputStream(filePath);
            // The first pass reads only the dimensions, without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileStream.getFD(), null,options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            // Must be reset, or the second decode would again return no bitmap.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(fileStream.getFD(), null,options);
            if(bitmap == null) {
                return null;
            }
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if(baos != null) {
                    baos.close();
                }
                if(fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    
    public static class Storage {

        private static final int MAX_EXTERNAL_STORAGE_NUM = 4;
        private static final String VOLUME_MOUNTED_STATE = "mounted";
     
        private Storage() {
        }
     
        /**
         * Returns null if a NullPointerException occurs on any branch, so callers must check for
         * null as well as for an empty list.
         */
        public static ArrayList<String> getAllExternalStorages(Context context) {
            ArrayList<String> paths = null;
            
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    paths = getExternalPaths(context);
                } else if (Build.VERSION.SDK_INT > 14) {
                    paths = getVolumePaths(context);
                } else {
                    paths = filterExternalPaths();
                }
            } catch (NullPointerException e) {
            }
            return paths;
        }
     
        public static long getAvailableSpace(String path) {
            final StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            // Both values are held as long before multiplying. Example: 4096-byte blocks times
            // 1,000 free blocks gives 4,096,000 bytes.
            return blockSize * availableBlocks;
        }
     
        public static String getDefaultExternalStorage() {
            File f = null;
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            if (sdCardExist) {
                f = Environment.getExternalStorageDirectory();
            }
            // Null when the primary external storage is not mounted.
            String path = f != null ? f.getAbsolutePath() : null;
            return path;
        }
        @SuppressLint("NewApi")
        private static ArrayList<String> getExternalPaths(Context context) {
            // The entries are app-specific directories on each volume rather than volume roots;
            // null entries stand for volumes that are currently unavailable and are skipped.
            File[] files = context.getExternalFilesDirs(null);
     
            // Only the initial capacity of the list; it does not limit how many paths are added.
            int maxCnt = files.length + 1;
     
            ArrayList<String> paths = new ArrayList<String>(maxCnt);
            for (File file : files) {
                if (file != null) {
                    paths.add(file.getPath());
                }
            }
            return paths;
        }
     
        // Lists mounted volumes through the hidden StorageManager methods, looked up by reflection.
        private static ArrayList<String> getVolumePaths(Context context) {
            final StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            final ArrayList<String> paths = new ArrayList<String>(MAX_EXTERNAL_STORAGE_NUM);
            try {
                // Any reflection failure is printed and swallowed, so the list returned may be
                // empty or hold only the volumes checked before the failure.
                Method mMethodpath = StorageManager.class.getMethod("getVolumePaths");
                String[] volumes = (String[])mMethodpath.invoke(sm);
     
                if (volumes != null) {
                    for (int i = 0; i < volumes.length; i++) {
                        Method mMethodState = StorageManager.class.getMethod("getVolumeState",String.class);
                        String path = volumes[i];
                        String state = (String)mMethodState.invoke(sm, path);
                        // Only volumes whose state string is "mounted" are kept, and each path is
                        // added once.
                        if (VOLUME_MOUNTED_STATE.equals(state)) {
                            if (!paths.contains(path))
                                paths.add(path);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return paths;
        }
     
        // Keeps only the /proc/mounts entries that are also listed in vold.fstab.
        private static ArrayList<String> filterExternalPaths() {
            ArrayList<String> procMounts = getProcMounts();
            List<String> mountPoints = getMountPoints();
     
            // Removing through the iterator keeps the loop valid while the list shrinks in place.
            // The result follows /proc/mounts order, and if vold.fstab could not be read, every
            // entry is removed.
            for (Iterator<String> itr = procMounts.iterator(); itr.hasNext();) {
                String mount = itr.next(); 
                if (!mountPoints.contains(mount)) {
                    itr.remove();
                }
            }
            return procMounts;
        }
     
        /**
         * Reads the mount points declared in /system/etc/vold.fstab.
         * @return
         */
        private static ArrayList<String> getMountPoints() {
            ArrayList<String> mountPoints = new ArrayList<String>();
            File vold = new File("/system/etc/vold.fstab");
            Scanner s = null;
            try {
                s = new Scanner(new FileInputStream(vold));
                while (s.hasNextLine()) {
                    String line = s.nextLine();
                    if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                        // The third whitespace-separated field is the mount point, and any suffix
                        // from a colon onward is cut. Example: "/mnt/sdcard:x" becomes
                        // "/mnt/sdcard".
                        String mountPoint = line.split("\\s+")[2];
                        if (mountPoint.contains(":")) {
                            mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
                        }
                        mountPoints.add(mountPoint);
                    }
                }
     
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (s != null)
                    s.close();
            }
            // Empty when the file is missing.
            return mountPoints;
        }
        
            
       /**
        * Reads the block device mount points from /proc/mounts, skipping asec entries.
        * 
        * @return
        */
       private static ArrayList<String> getProcMounts() {
           ArrayList<String> mountPoints = new ArrayList<String>();

           /* Open up the file*/
           File pm = new File("/proc/mounts");
           Scanner s = null;
           try {
               s = new Scanner(new FileInputStream(pm));
               while (s.hasNextLine()) {
                   String line = s.nextLine();
                   // Only block-device lines are used, and those mentioning asec are skipped.
                   if (line.startsWith("/dev/block") && !line.contains("asec")) {
                       // The second whitespace-separated field of a mounts line is the mount
                       // point; duplicates are added once.
                       String mountPoint = line.split("\\s+")[1];
                       if (!mountPoints.contains(mountPoint)) {
                           mountPoints.add(mountPoint);
                       }
                   }
               }
           } catch (FileNotFoundException e) {
               e.printStackTrace();
           } finally {
               if (s != null)
                   s.close();
           }
           return mountPoints;
       }
    }
}
