/*
 * A ViewPager subclass that adds no behaviour and offers only the code and layout-inflation
 * constructors, each passing straight to ViewPager.
 */
package com.dalvono.launcherin.shortcutmenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the add-to-home sheet; its pages are grids of things to add.
 */
public class ShortcutViewPager extends ViewPager {

    public ShortcutViewPager(Context context) {
        super(context);
    }

    public ShortcutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
