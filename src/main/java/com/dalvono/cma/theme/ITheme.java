package com.dalvono.cma.theme;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 描述主题的接口
 */
public interface ITheme {
	// 遮罩层图片默认索引
	public static final int DEFAULT_MASK_INDEX = -2;
	// 底板默认索引
	public static final int DEFAULT_MAT_INDEX = -1;
	// 主题信息后缀
	public static final String INFO_SUB_NAME = ".prop";
	// 主题信息名称
	public static final String INFO_NAME = "info";
	// 密度键
	public static final String DENSITY = "density";
	// 版本号
	public static final String VERSION_CODE = "version_code";
	// icon字体颜色
	public static final String ICON_FONT_COLOR = "icon_font_color";
	// 全部遮罩开启状态
	public static final String ICON_MASK_ALL = "mask_all";
	// 智能调色开启状态
	public static final String ICON_SMART_PALLET = "smart_pallet";

	/**
	 * 获取应用图标(app)icon
	 * 
	 * @param component 唯一标示：包名/类名
	 * @return
	 */
	public Bitmap getAppBitmap(String component);
	
	/**
	 * 获取应用图标(app)icon
	 *  
	 * @param pkgName 包名
	 * @param className 类名
	 * @return
	 */
	public Bitmap getAppBitmap(String pkgName,String className);

	/**
	 * 获得mat图标
	 * 
	 * @param index 图标索引
	 * @return
	 */
	public Bitmap getMatBitmap(int index);

	/**
	 * 获得mat资源的默认图片
	 * 
	 * @return
	 */
	public Bitmap getDefaultMatBitmap();
	
	/**
	 * 获得cover资源的默认图片
	 * 
	 * @return
	 */
	public Bitmap getDefaultCoverBitmap();

	/**
	 * 获得mask资源的默认图片
	 * 
	 * @return
	 */
	public Bitmap getDefaultMaskBitmap();

	/**
	 * 获得cma运营位置图片
	 * 
	 * @param componentName 唯一标识
	 * @return
	 */
	public Bitmap getCmaWidgetBitmap(String componentName);

	/**
	 * 获得Dock栏图片
	 * 
	 * @param name 名称
	 * @return
	 */
	public Bitmap getDockBitmap(String name);

	/**
	 * 获得主题资源
	 * 
	 * @return
	 */
	public IThemeSource getThemeSource();

	/**
	 * 设置主题资源
	 * 
	 * @param themeResource 主题来源
	 */
	public void setThemeSource(IThemeSource themeResource);

	/**
	 * 当前是否启用主题
	 * 
	 * @return
	 */
	public boolean isEnable();

	/**
	 * 应用所下载的壁纸
	 * @param app
	 * @return
	 */
	public boolean applyWallpaper(Context app);

	/**
	 * 主题是否是clauncherAct
	 * @return
	 */
	public boolean isClauncherAct();

	/**
	 * 获得icon字体颜色
	 * 
	 * @return
	 */
	public int getIconFontColor();

	/**
	 * 获得开启状态(全部遮罩开启状态)
	 * 
	 * @return
	 */
	public boolean getMaskAllEnable();

	/**
	 * 获得开启状态(智能调色开启状态)
	 * 
	 * @return
	 */
	public boolean getSmartPalletEnable();

}
