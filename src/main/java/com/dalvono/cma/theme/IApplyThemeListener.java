package com.dalvono.cma.theme;

/**
 * 应用主题监听接口
 */
public interface IApplyThemeListener {
	/**
	 * 开始应用主题
	 */
	public void onStartApplyTheme();
	
	/**
	 * 结束应用主题
	 */
	public void onFinishApplyTheme();
}
