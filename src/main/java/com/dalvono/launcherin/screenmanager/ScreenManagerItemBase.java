/*
 * LinearLayout base for screen-management tiles with no added behaviour; the one-argument
 * constructor passes null attributes.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 屏幕管理中Item的基础布局
 */
public class ScreenManagerItemBase extends LinearLayout {

    public ScreenManagerItemBase(Context context) {
        this(context, null);
    }

    public ScreenManagerItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
