/*
 * Describes the one-key clean widget to the launcher: a 1x1 cell span, the layout it inflates, and
 * the icon and title it shows.
 */
package com.dalvono.cma.cleanmemory;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class CleanMemoryWidgetInfo extends CmaWidgetInfo
{

    /**
     * The spans set here are the ones getSpanx and getSpanY return.
     */
    public CleanMemoryWidgetInfo(){
        spanX = 1;
        spanY = 1;
    }
    @Override
    public int getInflaterResId() {
        return R.layout.cleanmemory_widget;
    }

    @Override
    public int getSpanx() {
        return this.spanX;
    }

    @Override
    public int getSpanY() {
        return this.spanY;
    }

    @Override
    public int getIconId() {
        return R.drawable.onekey_clean_background_default;
    }

    @Override
    public int getTitleId() {
        return R.string.clean_memory_title;
    }

}
