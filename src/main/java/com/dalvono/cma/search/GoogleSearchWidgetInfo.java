/*
 * Describes the search widget to the launcher: its layout, icon, title, and a 4×1 cell span set in
 * the constructor and returned by the span getters.
 */
package com.dalvono.cma.search;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class GoogleSearchWidgetInfo extends CmaWidgetInfo {

	@Override
	public int getInflaterResId() {
		return R.layout.google_search_widget;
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
	public int getIconId() {
		return R.drawable.ic_shortcutmenu_searcher;
	}

	@Override
	public int getTitleId() {
		return R.string.mobo_searcher_title;
	}

	public GoogleSearchWidgetInfo() {
		spanX = 4;
		spanY = 1;
	}
}
