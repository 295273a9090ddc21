/*
 * Defines the step that pushes an unpacked theme to the launcher UI. The caller fills a
 * ThemeApplyResource and passes a callback that runs UI work for it.
 */
package com.dalvono.cma.theme;

import com.dalvono.launcherin.IconCache;

public interface IThemeApply {
	/**
	 * 应用主题所需的资源
	 */
	public class ThemeApplyResource {
		public ITheme currentTheme;
		public IconCache iconCache;
		public IThemeSource mThemeSource;
		public ThemeUnzipResult mThemeUnzipResult;
	}

	/**
	 * 更改消息回调接口
	 */
	public interface IThemeCallBack {
		/**
		 * ThemeApplyAsyncTask implements this by publishing the task as progress, so the task runs
		 * on the UI thread.
		 */
		public void updateUI(Runnable task);
	}

	/**
	 * 修改主题和壁纸
	 * 
	 * @param callBack
	 * @param resource
	 */
	public void applyTheme(IThemeCallBack callBack, ThemeApplyResource resource);
}
