/*
 * Describes the time widget for the launcher: it fills two cells across and one down, and it names
 * the icon, the title and the layout to inflate.
 */
package com.dalvono.cma.weather;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class TimeWidget extends CmaWidgetInfo {
    public TimeWidget(){
        this.spanX = 2;
        this.spanY = 1;
    }
    @Override
    public int getIconId() {
        return R.drawable.ic_shortcutmenu_time;
    }

    @Override
    public int getTitleId() {
        return R.string.time_layer_title;
    }
    @Override
    public int getInflaterResId() {
       return R.layout.widget_time_layer;
    }
    @Override
    public int getSpanx() {
        return this.spanX;
    }

    @Override
    public int getSpanY() {
        return this.spanY;
    }

}
