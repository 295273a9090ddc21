/*
 * Describes the DIY theme launcher item: it takes one cell in each direction and supplies its
 * icon, its title string and the layout inflated to create its view.
 */
package com.dalvono.cma.diytheme;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class DiyThemeInfo extends CmaWidgetInfo {
	
	public DiyThemeInfo() {
		super();
		spanX = 1;
	    spanY = 1;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.ic_launcher_home;
	}

	@Override
	public int getTitleId() {
		return R.string.widget_diy_theme;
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
		return R.layout.widget_diy_theme_layer;
	}

	

}
