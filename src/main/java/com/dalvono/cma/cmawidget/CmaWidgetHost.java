package com.dalvono.cma.cmawidget;

import android.content.Context;
import android.util.SparseArray;

/**
 * Keeps the views of the third-party CMA widgets of one host (the launcher), as AppWidgetHost
 * does for system widgets: createView makes a view per widget id through onCreateView, and
 * deleteCmaWidgetId forgets one.
 */
public class CmaWidgetHost {
    private final Context mContext;
    private final int mHostId;
    private final SparseArray<CmaWidgetHostView> mViews = new SparseArray<CmaWidgetHostView>();
    private boolean mListening;

    public CmaWidgetHost(Context context, int hostId) {
        mContext = context;
        mHostId = hostId;
    }

    public int getHostId() {
        return mHostId;
    }

    public void startListening() {
        mListening = true;
    }

    public void stopListening() {
        mListening = false;
    }

    public boolean isListening() {
        return mListening;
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
     * Forgets a widget that left the home screen.
     */
    public void deleteCmaWidgetId(int cmaWidgetId) {
        synchronized (mViews) {
            mViews.remove(cmaWidgetId);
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

    protected Context getContext() {
        return mContext;
    }
}
