/*
 * Describes the wheel widget to the launcher: a fixed one-by-one cell footprint, its menu icon and
 * title strings, and the layout resource inflated to build it.
 */
package com.dalvono.cma.wheelwidget;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class wheelWidgetInfo extends CmaWidgetInfo{
	public wheelWidgetInfo()
	{
		spanX = 1;
		spanY = 1;
	}
	@Override
	public int getIconId() {
		return R.drawable.ic_menu_wheel;
	}

	@Override
	public int getTitleId() {
		return R.string.pic_wheel_tittle;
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
		return R.layout.wheel_apps_widget_layer;
	}

}
