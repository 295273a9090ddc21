package com.dalvono.cma.cmawidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.dalvono.cma.Constant;
import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;
import com.dalvono.cma.cmawidget.service.ICmaWidgetService;
import com.dalvono.launcherin.Launcher;

/**
 * Keeps the views of the third-party CMA widgets of one host (the launcher), as AppWidgetHost
 * does for system widgets: it takes new widget ids from the CMA widget service, makes a view per
 * widget (createView, through onCreateView) and, while listening, hands each view the views its
 * provider sends through the service. deleteCmaWidgetId forgets a widget.
 */
public class CmaWidgetHost {
    private static final String TAG = "CmaWidgetHost";

    /** The service's broadcast (to this app only) of a provider's views for some widgets. */
    public static final String ACTION_HOST_UPDATE = "com.dalvono.cma.cmawidget.action.HOST_UPDATE";
    /** The views (a Bundle for the widgets' ICmaWidget) in ACTION_HOST_UPDATE. */
    public static final String EXTRA_VIEWS = "cmaWidgetViews";

    private final Context mContext;
    private final int mHostId;
    private final SparseArray<CmaWidgetHostView> mViews = new SparseArray<CmaWidgetHostView>();
    private boolean mListening;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int[] ids = intent.getIntArrayExtra(CmaWidgetHostManager.EXTRA_CMAWIDGET_IDS);
            Bundle views = intent.getBundleExtra(EXTRA_VIEWS);
            if (ids == null) {
                return;
            }
            for (int id : ids) {
                CmaWidgetHostView view = getView(id);
                if (view != null) {
                    view.updateCmaWidget(views);
                }
            }
        }
    };

    public CmaWidgetHost(Context context, int hostId) {
        mContext = context;
        mHostId = hostId;
    }

    /**
     * From now on the views get what their providers send.
     */
    public void startListening() {
        if (mListening) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_HOST_UPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUpdateReceiver, filter, Constant.PERMISSION_PRIVATE_BROADCAST, null);
        }
        mListening = true;
    }

    public void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(mUpdateReceiver);
            mListening = false;
        }
    }

    /**
     * A new widget id from the service, or INVALID_CMAWIDGET_ID while the service is not bound.
     */
    public int allocateCmaWidgetId() {
        ICmaWidgetService service = Launcher.getCmaWidgetService();
        if (service == null) {
            return CmaWidgetHostManager.INVALID_CMAWIDGET_ID;
        }
        try {
            return service.allocateCmaWidgetId(mHostId);
        } catch (RemoteException e) {
            Log.w(TAG, "allocate a widget id", e);
            return CmaWidgetHostManager.INVALID_CMAWIDGET_ID;
        }
    }

    /**
     * The view of a widget, made by onCreateView and kept under its id.
     */
    public final CmaWidgetHostView createView(Context context, int cmaWidgetId,
            CmaWidgetProviderInfo info) {
        CmaWidgetHostView view = onCreateView(context, cmaWidgetId, info);
        view.setCmaWidget(cmaWidgetId, info);
        synchronized (mViews) {
            mViews.put(cmaWidgetId, view);
        }
        return view;
    }

    protected CmaWidgetHostView onCreateView(Context context, int cmaWidgetId,
            CmaWidgetProviderInfo info) {
        return new CmaWidgetHostView(context);
    }

    /**
     * Forgets a widget that left the home screen: its view hears of it, the service frees the id
     * and tells the provider.
     */
    public void deleteCmaWidgetId(int cmaWidgetId) {
        final CmaWidgetHostView view;
        synchronized (mViews) {
            view = mViews.get(cmaWidgetId);
            mViews.remove(cmaWidgetId);
        }
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.onDeleted();
                }
            });
        }
        ICmaWidgetService service = Launcher.getCmaWidgetService();
        if (service != null) {
            try {
                service.deleteCmaWidgetId(cmaWidgetId);
            } catch (RemoteException e) {
                Log.w(TAG, "delete widget " + cmaWidgetId, e);
            }
        }
    }

    public CmaWidgetHostView getView(int cmaWidgetId) {
        synchronized (mViews) {
            return mViews.get(cmaWidgetId);
        }
    }

    protected void clearViews() {
        synchronized (mViews) {
            mViews.clear();
        }
    }
}
