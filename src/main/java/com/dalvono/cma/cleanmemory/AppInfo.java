/*
 * Plain holder pairing an app's icon bitmap, display name and package name.
 */
package com.dalvono.cma.cleanmemory;

import android.graphics.Bitmap;

public class AppInfo {
    public  Bitmap appIcon ;
    public  String appName ;
    public  String packName ;
}
