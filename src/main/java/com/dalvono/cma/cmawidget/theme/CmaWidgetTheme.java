package com.dalvono.cma.cmawidget.theme;

import android.graphics.drawable.Drawable;

/**
 * One entry in the theme list, filled in by SaxDefaultHandler from a theme XML asset.
 */
public class CmaWidgetTheme {
	//显示在主题列表里面
	public int themeId; //主题id
	public String themeTitle;  //主题的名称， 与themeId 一一对应
	public Drawable themePreview; //主题预览图
}
