package com.dalvono.launcherin;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The frame of a system app widget on the home screen. A long press on the widget is taken from
 * its children so that the launcher can start dragging it.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private final LongPressHelper mLongPressHelper = new LongPressHelper(this);

    public LauncherAppWidgetHostView(Context context) {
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
