/*
 * Describes the 4x2 time-and-weather widget to CmaWidgetInfo: the constructor stores a 4 by 2 span
 * in the inherited spanX and spanY fields, and the getters return those fields and fixed layout,
 * title and icon ids.
 */
package com.dalvono.cma.weather;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class TWWidgetInfo4x2 extends CmaWidgetInfo {
    @Override
    public int getInflaterResId() {
        return R.layout.timeweather_widget_4x2;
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
    public int getTitleId() {
        return R.string.time_weather_title4x2;
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_shortcutmenu_weather;
    }

	
	public TWWidgetInfo4x2() {
		spanX = 4;
		spanY = 2;
	}
}
