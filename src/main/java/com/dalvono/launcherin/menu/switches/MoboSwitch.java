/*
 * Contract giving each switch tile its state icon, label color and title resource ids.
 */
package com.dalvono.launcherin.menu.switches;

/**
 * 功能：QuickSettingItem的接口
 */
public interface MoboSwitch{
	
	public enum SwitchMode {
		QUICK_SETTING, COMMON_SETTING
	};
	public int  getCurrentStateIcon();
	public int getTextColor();
	public int getTitle();
}
