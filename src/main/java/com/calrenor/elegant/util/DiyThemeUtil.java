/*
 * Builds a VIEW intent for a URL that targets a browser chosen from a fixed preference list.
 * getAllBrowsers asks PackageManager which activities handle an http URI, and getPreferred picks
 * the first listed browser whose package is installed. getPreferredBrowserIntent falls back to an
 * untargeted VIEW intent when none matches or the chosen one does not resolve.
 */
package com.calrenor.elegant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义工具类
 * 
 *
 */
public class DiyThemeUtil {

	/**
	 * Order is priority: getPreferred tries these from first to last and stops at the first
	 * installed match.
	 */
	private static final String[] sPreferredBrowsers = { "com.android.chrome", // Google
																				// Chrome安卓版
			"com.UCMobile", // UC手机浏览器
			"com.uc.browser.hd", // UC平板国际版
			"com.sec.android.app.sbrowser",// Internet 三星原生浏览器
			"com.android.browser"// 安卓原生

	};

	/**
	 * 获取所有浏览器
	 */
	public static List<String> getAllBrowsers(Context context) {
		/*
		 * 第一：创建PackageManager对象
		 */
		PackageManager pm = context.getPackageManager();

		/*
		 * 第二：获取一个Intent对象
		 */
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		/*
		 * 第三：调用queryIntentActivites方法获取到所有系统安装的浏览器
		 */
		List<ResolveInfo> rl = pm.queryIntentActivities(intent, 0);

		// One entry per resolved activity, so a package with several handling activities appears
		// more than once.
		List<String> browserList = new ArrayList<String>(rl.size());
		for (ResolveInfo ri : rl) {
			String pkgName = ri.activityInfo.packageName;
			browserList.add(pkgName);
		}
		return browserList;
	}
	
	
	/**
	 * 获取默认的浏览器
	 */
	public static Intent getPreferredBrowserIntent(Context context,String url) {
		Intent intent=null;
		List<String> browserPkgNames=getAllBrowsers(context);
		intent =getPreferred(browserPkgNames,url);
		
		// The explicit package is checked with resolveActivity; if it cannot be resolved, the
		// plain intent lets the system choose a handler.
		if (intent == null || context.getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		
		return intent;
	}
	

	/**
	 * 返回要打开的的默认浏览器，但不保证首选浏览器一定存在
	 * 
	 * @param pNames
	 * @param url
	 * @return
	 */
	private static Intent getPreferred(List<String> pNames,String url) {
		if (pNames != null && pNames.size() > 0) {
			Intent intent = null;
			// 获取到优先浏览器
			for (String pName : sPreferredBrowsers) {
				String preferredBrowser = getPreferredBrowser(pNames, pName);
				if (!TextUtils.isEmpty(preferredBrowser)) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setPackage(preferredBrowser);
					break;
				}
			}

			return intent;
		}
		return null;
	}

	
	/**
	 * 获取默认的浏览器，可能为空
	 * 
	 * @param pNames
	 *            设备上所有的浏览器包名
	 * @param pName
	 *            想要打开的浏览器包名
	 * @return
	 */
	private static String getPreferredBrowser(List<String> pNames, String pName) {
		if (!TextUtils.isEmpty(pName)) {
			Iterator<String> iterator = pNames.iterator();
			while (iterator.hasNext()) {
				String browserPName = iterator.next();
				// Prefix match, so "com.UCMobile" also matches "com.UCMobile.intl"; the first
				// installed name that matches wins.
				if (browserPName.startsWith(pName)) {
					return browserPName;
				} 
			}
		}

		return null;
	}
}
