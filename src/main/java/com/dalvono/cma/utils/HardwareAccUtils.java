/*
 * Turns on hardware acceleration for a window and reads or sets a view's layer type, gating each
 * call on the SDK level. The view methods call View members through reflection. Reflection
 * failures are swallowed or printed, which leaves the view as it was.
 */
package com.dalvono.cma.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HardwareAccUtils {
	
	/**
	 * Sets the window flag on API 14 and above; any exception is swallowed.
	 */
	public static void openHardwareAcceleratedOnWindow(Activity act) {
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			} catch (Exception e) {

			}
		}
	}
	
	public static void setLayerTypeAsSoftware(View view) {
		setViewLayerType(view, View.LAYER_TYPE_SOFTWARE);	
	}
	
	/**
	 * Runs only above API 11, and adds a hardware layer only to a view that is not already
	 * hardware accelerated.
	 */
	public static void setLayerTypeAsHardware(View view) {
		if (Build.VERSION.SDK_INT > 11) {
			try {
				Method getHAMethod = View.class.getMethod("isHardwareAccelerated");
				boolean hardWareAcceleraed = ((Boolean) getHAMethod.invoke(view)).booleanValue();
				if (hardWareAcceleraed == false) {
					setViewLayerType(view, View.LAYER_TYPE_HARDWARE);			
				} 
			} catch (Exception e) {

			}			
		}
	}	
	
	/**
	 * Invokes setLayerType with a null Paint; reflection errors are printed, not rethrown.
	 */
	public static void setViewLayerType(View view, int layerType) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Method setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
				setLayerTypeMethod.invoke(view, layerType, null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns 0, the value of View.LAYER_TYPE_NONE, below API 11 or when the call fails.
	 */
	public static int getViewLayerType(View view) {
		int nLayerType = 0;
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Method getLayerTypeMethod = View.class.getMethod("getLayerType");			
				nLayerType = ((Integer) getLayerTypeMethod.invoke(view)).intValue();
			} catch (Exception e) {

			}			
		}		
		return nLayerType;
	}
	
	/**
	 * Returns false below API 11 or when the reflective call fails.
	 */
	public static boolean isHardwareAccelerated(View view) {
		boolean hardWareAcceleraed = false;
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Method getHAMethod = View.class.getMethod("isHardwareAccelerated");
				hardWareAcceleraed = ((Boolean) getHAMethod.invoke(view)).booleanValue();
			} catch (Exception e) {

			}			
		}
		
		return hardWareAcceleraed;
	}
}
