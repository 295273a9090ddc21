package com.dalvono.cma.cmawidget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame of a third-party CMA widget on the home screen: it holds the widget's id and its
 * provider's info, and the widget's own view as its child.
 */
public class CmaWidgetHostView extends FrameLayout {
    private int mCmaWidgetId;
    private CmaWidgetProviderInfo mInfo;

    public CmaWidgetHostView(Context context) {
        super(context);
    }

    public void setCmaWidget(int cmaWidgetId, CmaWidgetProviderInfo info) {
        mCmaWidgetId = cmaWidgetId;
        mInfo = info;
    }

    public int getCmaWidgetId() {
        return mCmaWidgetId;
    }

    public CmaWidgetProviderInfo getCmaWidgetInfo() {
        return mInfo;
    }
}
