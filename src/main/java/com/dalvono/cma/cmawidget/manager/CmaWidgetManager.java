/*
 * Provides the same service front as CmaWidgetHostManager, but obtains the service by binding to
 * an explicit component through a static ServiceConnection. It also adds a theme-id extra key, an
 * unbind method and a listener setter. getInstance requests a bind whenever the static service is
 * still null. The proxy arrives later in onServiceConnected, and isBindToCmaWidgetService reports
 * whether it has arrived. The two methods that rethrow RemoteException as RuntimeException are the
 * three-argument bindCmaWidgetId and getCmaWidgetIds. The remaining service calls catch it without
 * rethrowing.
 */
package com.dalvono.cma.cmawidget.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;
import com.dalvono.cma.cmawidget.service.ICmaWidgetService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

public class CmaWidgetManager {

	public static final String CMAWIDGATE_SERVICE = "com.dalvono.cma.cmawidget.service";
	public static final String CMAWIDGET_REMOTE_ACTIVITY = "com.dalvono.cma.remote.activity";
	public static final String ACTION_CMAWIDGET_UPDATE = "android.cmawidget.action.CMAWIDGET_UPDATE";
	public static final String ACTION_CMAWIDGET_PICK = "android.appwidget.action.CMAWIDGET_PICK";
	public static final String ACTION_CMAWIDGET_CONFIGURE = "android.cmawidget.action.CMAWIDGET_CONFIGURE";
	public static final String ACTION_CMAWIDGET_DELETED = "android.cmawidget.action.CMAWIDGET_DELETED";
	public static final String ACTION_CMAWIDGET_ENABLED = "android.cmawidget.action.CMAWIDGET_ENABLED";
	public static final String ACTION_CMAWIDGET_DISABLED = "android.cmawidget.action.CMAWIDGET_DISABLED";
	public static final String META_DATA_CMAWIDGET_PROVIDER = "android.cmawidget.provider";
	public static final String META_DATA_CMAWIDGET_OLD_NAME = "android.cmawidget.oldName";
	public static final String EXTRA_CMAWIDGET_IDS = "cmaWidgetIds";
	public static final String EXTRA_CMAWIDGET_ID = "cmaWidgetId";
	public static final String EXTRA_CUSTOM_INFO = "customInfo";
	public static final String EXTRA_CUSTOM_EXTRAS = "customExtras";
	public static final String EXTRA_CMAWIDGET_THEME_ID = "cmaWidgetThemeId";
	public static final int INVALID_CMAWIDGET_ID = 0;
	
	  static ICmaWidgetService sService;
	  static WeakHashMap<Context, WeakReference<CmaWidgetManager>> sManagerCache = new WeakHashMap<Context, WeakReference<CmaWidgetManager>>();
	  /**
	   * Holds the context whose bindService call succeeded, because unbindService must go through
	   * that same context. The reference is weak so the bind does not keep the context alive.
	   */
	  private static WeakReference<Context> sBoundContext;
	  
	Context mContext;
	
	private DisplayMetrics mDisplayMetrics;
	public static String TAG = "CmaWidgetManager";
	
	  /**
	   * One static connection is shared by all instances. Connecting turns the binder into a proxy
	   * through Stub.asInterface. A disconnect clears sService, so the next getInstance issues a
	   * new bind.
	   */
	  private static ServiceConnection mConnection = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	        	sService = ICmaWidgetService.Stub.asInterface(service);
	        }

	        public void onServiceDisconnected(ComponentName className) {
	        	sService = null;
	        }
	    };
	    
	    /**
	     * Unbinds the shared static connection through the context that bound it.
	     */
	    public void onDetachForCmaWidget()
	    {
	    	// Nothing happens if no bind succeeded or the bound context was collected. Clearing
	    	// sBoundContext afterwards makes a second call a no-op.
	    	Context bound = sBoundContext != null ? sBoundContext.get() : null;
	    	if (bound != null) {
	    		bound.unbindService(mConnection);
	    		sBoundContext = null;
	    	}
	    }
	  
	public static CmaWidgetManager getInstance( Context context) {
		// Only the bind request is serialized. The cache lookup and insert below run outside the
		// lock.
		synchronized (sManagerCache) {
			bindCmaWidgetService(context);
		}
		WeakReference<CmaWidgetManager> ref = sManagerCache
				.get(context);
		CmaWidgetManager result = null;
		if (ref != null) {
			// A collected manager yields null here, which leads to a new instance being created
			// and cached.
			result = ref.get();
		}
		if (result == null) {
			result = new CmaWidgetManager(context);
			sManagerCache.put(context,
					new WeakReference<CmaWidgetManager>(result));
		}
		return result;
	}

	/**
	 * The constructor is private, so instances come only from getInstance and its per-context
	 * cache.
	 */
	private CmaWidgetManager(Context context) {
		mContext = context;

		 mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	private static void bindCmaWidgetService(Context context) {
		if (sService == null) {
			// The service is bound explicitly by package and class name
			Intent intent = new Intent(CMAWIDGATE_SERVICE);
			
			intent.setClassName("com.dalvono.launcherin","com.dalvono.cma.cmawidget.service.CmaWidgetService");
		        
			// BIND_AUTO_CREATE starts the service if it is not running. A true result only means
			// the request was accepted. sService is still null until onServiceConnected runs.
			if (context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				sBoundContext = new WeakReference<Context>(context);
			}
		}
	}

	public boolean isBindToCmaWidgetService()
	{
	   return this.sService != null;
	}
	
	public void updateCmaWidget(int[] cmaWidgetIds,Bundle extras) {
		try {
			sService.updateCmaWidgetIds(cmaWidgetIds,extras);
		} catch (RemoteException e) {
			
		}
		
	}

	public void updateCmaWidget(int cmaWidgetIds,Bundle extras){
		// Wraps the single id into a one-element array and delegates to the array overload.
		this.updateCmaWidget(new int[]{cmaWidgetIds}, extras);
	
	}
	
	public void updateCmaWidget(int cmaWidgetId)
	{
		try {
			sService.updateCmaWidgetById(cmaWidgetId);
		} catch (RemoteException e) {
			
		}
	}
	
	/**
	 * 刷新指定组件的所有Widget
	 * @param componentName
	 * @param extras
	 */
	public void updateCmaWidget(ComponentName componentName,Bundle extras){
		// A RemoteException is caught here without rethrowing, so the caller cannot tell a failed
		// refresh from a successful one.
		try {
			sService.updateCmaWidgetProvider(componentName, extras);
		} catch (RemoteException e) {
			
		}
		
	}
	
	public List<CmaWidgetProviderInfo> getInstalledProviders(){
		List<CmaWidgetProviderInfo> cmaWidgetInfo = null;
		try {
			// Stays null if the remote call throws.
			cmaWidgetInfo =  sService.getInstalledProviders();
		} catch (RemoteException e) {
			
		}
		
		return cmaWidgetInfo;
	}
	
	public CmaWidgetProviderInfo getCmaWidgetInfo(int cmaWidgetId){
		CmaWidgetProviderInfo cmaWidgetInfo = null;
		try {
			cmaWidgetInfo = sService.getCmaWidgetInfo(cmaWidgetId);
			 if (cmaWidgetInfo != null) {
		            // The packed dimension values are replaced in place with pixels using the
		            // display metrics captured at construction. For example, 10241 (40dp) becomes
		            // 80 px at density 2.0.
		            cmaWidgetInfo.minWidth = TypedValue.complexToDimensionPixelSize(cmaWidgetInfo.minWidth,
		                    mDisplayMetrics);
		            cmaWidgetInfo.minHeight = TypedValue.complexToDimensionPixelSize(cmaWidgetInfo.minHeight,
		                    mDisplayMetrics);
		        }
		} catch (RemoteException e) {
			
		}
		return cmaWidgetInfo;
	}
	
	 /**
     * Set the component for a given cma-widget ID.
     *
     * @param cmaWidgetId The cma-widget ID for which to set the component
     * @param themeId the theme for this cma-widget
     * @param componentName The provider component for this cma-widget.
     */
    public void bindCmaWidgetId(int cmaWidgetId, int themeId, ComponentName componentName)
    {
    	try {
			sService.bindCmaWidgetId(cmaWidgetId,themeId,componentName);
		} catch (RemoteException e) {
			// A failed bind surfaces as an unchecked exception that keeps the remote cause, unlike
			// the two-argument overload below.
			throw new RuntimeException(" cma widget service  dead?",e);
		}
    }
    
    /**
     * Set the component for a given cma-widget ID.
     *
     * @param cmaWidgetId The cma-widget ID for which to set the component
     * @param componentName The provider component for this cma-widget.
     */
    public void bindCmaWidgetId(int cmaWidgetId, ComponentName componentName)
    {
    	try {
			// Theme id 0 is used when no theme is given. A RemoteException is caught without
			// rethrowing here.
			sService.bindCmaWidgetId(cmaWidgetId,0,componentName);
		} catch (RemoteException e) {
		}
    }
    
    
    
    public int[] getCmaWidgetIds(ComponentName componentName){
    	
    	try {
			// Unlike CmaWidgetHostManager, a remote failure throws rather than returning null.
			return sService.getCmaWidgetIds(componentName);
		} catch (RemoteException e) {
			throw new RuntimeException(" cma widget service  dead?",e);
		}
    	
    }
    
    
    public void setWidgetServiceCallbac(IWidgetService service){
    	// Replaces any earlier listener with a strong reference to the new one.
    	mCallback = service;
    }
    
    private IWidgetService mCallback; 
    public interface IWidgetService{
    	public void onServiceConnected();
    }
}
