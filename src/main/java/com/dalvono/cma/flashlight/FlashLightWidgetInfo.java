/*
 * Describes the 1x1 launcher widget for the flashlight by its icon, title and layout resource. The
 * span is set in the constructor fields and also returned by the getters.
 */
package com.dalvono.cma.flashlight;

import com.dalvono.launcherin.CmaWidgetInfo;
import com.dalvono.launcherin.R;

public class FlashLightWidgetInfo extends CmaWidgetInfo {

	public FlashLightWidgetInfo() {
		spanX = 1;
		spanY = 1;
	}

	@Override
	public int getIconId() {
		return R.drawable.ic_flashlight_on;
	}

	@Override
	public int getTitleId() {
		return R.string.ic_flashlight_title;
	}

	@Override
	public int getSpanx() {
		return 1;
	}

	@Override
	public int getSpanY() {
		return 1;
	}

	@Override
	public int getInflaterResId() {
		return R.layout.mobo_flashlight_layer;
	}

}
