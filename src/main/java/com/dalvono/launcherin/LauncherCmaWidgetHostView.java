package com.dalvono.launcherin;

import android.content.Context;
import android.view.MotionEvent;

import com.dalvono.cma.cmawidget.CmaWidgetHostView;

/**
 * The frame of a third-party CMA widget on the home screen. A long press on the widget is taken
 * from its children so that the launcher can start dragging it.
 */
public class LauncherCmaWidgetHostView extends CmaWidgetHostView {
    private final LongPressHelper mLongPressHelper = new LongPressHelper(this);

    public LauncherCmaWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mLongPressHelper.onInterceptTouchEvent(ev);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }
}
