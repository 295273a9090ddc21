/*
 * Describes the all-apps widget: its icon, its title and the layout inflated for it, with the span
 * fixed by the constructor to one cell in each direction.
 */
package com.dalvono.cma.allappwidget;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class AllAppWidgetInfo extends CmaWidgetInfo{

    public AllAppWidgetInfo() {
        super();
        spanX = 1;
        spanY = 1;
    }
    
    @Override
    public int getIconId() {
        return R.drawable.ic_widget_all_apps;
    }

    @Override
    public int getTitleId() {
        return R.string.str_widget_all_app;
    }

    @Override
    public int getSpanx() {
        return spanX;
    }

    @Override
    public int getSpanY() {
        return spanY;
    }

    @Override
    public int getInflaterResId() {
        return R.layout.all_apps_widget_layer;
    }
    
}
