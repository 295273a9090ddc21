/*
 * Acts as a client-side front for an ICmaWidgetService taken from the Launcher, forwarding update,
 * bind and query calls to it. The service reference is static and shared by every instance.
 * getInstance fills it on first need and then returns the manager cached for the given Context,
 * creating one if none is cached. Each forwarding method catches RemoteException without
 * rethrowing, so a failure shows up only as a null result or as a call with no effect.
 * getCmaWidgetInfo also converts the provider's minimum sizes from packed dimension values to
 * pixels.
 */
package com.dalvono.cma.cmawidget.manager;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;
import com.dalvono.cma.cmawidget.service.ICmaWidgetService;
import com.dalvono.launcherin.Launcher;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

public class CmaWidgetHostManager
{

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
    /**
     * Id 0 is reserved as the invalid id, so a Bundle lookup that defaults to 0 cannot be mistaken
     * for a real widget.
     */
    public static final int INVALID_CMAWIDGET_ID = 0;

    /**
     * Same key string as EXTRA_CMAWIDGET_ID, so both constants address the same Bundle entry.
     */
    public static final String CMAWIDGET_ID = "cmaWidgetId";

    static ICmaWidgetService sService;
    /**
     * Both the keys and the values are weak, so the cache keeps neither a Context nor its manager
     * alive. Once a manager is collected, the next getInstance for that context builds a new one.
     */
    static WeakHashMap<Context, WeakReference<CmaWidgetHostManager>> sManagerCache = new WeakHashMap<Context, WeakReference<CmaWidgetHostManager>>();

    Context mContext;

    private DisplayMetrics mDisplayMetrics;
    public static String TAG = "CmaWidgetManager";
    
    public static CmaWidgetHostManager getInstance(Context context)
    {
        // The lock covers only the service lookup. The cache read and write below run outside it.
        synchronized ( sManagerCache )
        {
            // The service is taken from the Launcher only while sService is null. Nothing in this
            // class clears it again.
            bindCmaWidgetService( context );
        }
        
        WeakReference<CmaWidgetHostManager> ref = sManagerCache.get( context );
        CmaWidgetHostManager result = null;
        if ( ref != null )
        {
            // get() returns null if the manager was collected, which falls through to creating a
            // fresh one.
            result = ref.get();
        }
        if ( result == null )
        {
            result = new CmaWidgetHostManager( context );
            sManagerCache.put( context,
                    new WeakReference<CmaWidgetHostManager>( result ) );
        }
        return result;
    }

    public CmaWidgetHostManager( Context context )
    {
        mContext = context;

        // Metrics are read once here and are used only by getCmaWidgetInfo for dimension
        // conversion.
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    private static void bindCmaWidgetService( Context context )
    {
        if ( sService == null )
        {
           sService = Launcher.getCmaWidgetService();
        }
    }
    
    public boolean isBindToCmaWidgetService()
    {
        return this.sService != null;
    }

    
    public void updateCmaWidget( int[] cmaWidgetIds, Bundle extras )
    {
        try
        {
            sService.updateCmaWidgetIds( cmaWidgetIds, extras );
        }
        catch ( RemoteException e )
        {

        }

    }

    
    /**
     * Wraps the single id into a one-element array and delegates to the array overload.
     */
    public void updateCmaWidget( int cmaWidgetIds, Bundle extras )
    {
        this.updateCmaWidget( new int[] { cmaWidgetIds }, extras );

    }

    
    public void updateCmaWidget( ComponentName componentName, Bundle extras )
    {
        try
        {
            sService.updateCmaWidgetProvider( componentName, extras );
        }
        catch ( RemoteException e )
        {

        }

    }

    
    public List<CmaWidgetProviderInfo> getInstalledProviders()
    {
        List<CmaWidgetProviderInfo> cmaWidgetInfo = null;
        try
        {
            // Stays null if the remote call throws, so callers must handle a null list.
            cmaWidgetInfo = sService.getInstalledProviders();
        }
        catch ( RemoteException e )
        {

        }

        return cmaWidgetInfo;
    }

    
    public CmaWidgetProviderInfo getCmaWidgetInfo( int cmaWidgetId )
    {
        CmaWidgetProviderInfo cmaWidgetInfo = null;
        try
        {
            cmaWidgetInfo = sService.getCmaWidgetInfo( cmaWidgetId );
            if ( cmaWidgetInfo != null )
            {
                // The fields arrive as packed complex dimensions and are overwritten in place with
                // pixels. For example, 40dp is packed as 10241 (mantissa 40<<8 with unit DIP) and
                // becomes 80 px at density 2.0. Each call fetches a fresh object, so the
                // conversion happens once per returned object.
                cmaWidgetInfo.minWidth = TypedValue
                        .complexToDimensionPixelSize( cmaWidgetInfo.minWidth,
                                mDisplayMetrics );
                cmaWidgetInfo.minHeight = TypedValue
                        .complexToDimensionPixelSize( cmaWidgetInfo.minHeight,
                                mDisplayMetrics );
            }
        }
        catch ( RemoteException e )
        {

        }
        return cmaWidgetInfo;
    }


    public void updateCmaWidget( int cmaWidgetId )
    {
        try
        {
            sService.updateCmaWidgetById( cmaWidgetId );
        }
        catch ( RemoteException e )
        {

        }

    }

    public void bindCmaWidgetId( int cmaWidgetId, int themeId, ComponentName componentName )
    {
        try
        {
            sService.bindCmaWidgetId( cmaWidgetId, themeId, componentName );
        }
        catch ( RemoteException e )
        {

        }

    }

    
    public void bindCmaWidgetId( int cmaWidgetId, ComponentName componentName )
    {
        try
        {
            // Theme id 0 is passed when the caller gives none.
            sService.bindCmaWidgetId( cmaWidgetId, 0, componentName );
        }
        catch ( RemoteException e )
        {

        }

    }

    
    public int[] getCmaWidgetIds( ComponentName componentName )
    {
        int[] cmaWidgetIds = null;
        try
        {
            // Returns null when the remote call throws.
            cmaWidgetIds = sService.getCmaWidgetIds( componentName );
        }
        catch ( RemoteException e )
        {

        }
        return cmaWidgetIds;
    }

}
