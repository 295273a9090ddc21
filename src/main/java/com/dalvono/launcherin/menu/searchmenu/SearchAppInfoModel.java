/*
 * One row of the search result list, used alike for section titles, installed-app matches and
 * online matches, with type telling which. Both URL fields start as the download host, so a parser
 * appends a relative path to them. Text fields start empty rather than null.
 */
package com.dalvono.launcherin.menu.searchmenu;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.menu.net.URLs;
import com.dalvono.launcherin.menu.net.http.constants.Constants;

public class SearchAppInfoModel {

	public String apkDownloadUrl = URLs.URL_MOBO_DOWNLOAD_HOST;
	public String appIconPath = URLs.URL_MOBO_DOWNLOAD_HOST;
	public Intent intent;
	public ApplicationInfo appInfo; // 本地安装app不为空
	public String appLabel = Constants.EMPTY_STR;
	public String version = Constants.EMPTY_STR;
	public String apkSize = Constants.EMPTY_STR;
	public Drawable appIcon;
	public String Title = Constants.EMPTY_STR;
	public SearchMenu.AppInfoType type;// 标题、本地app搜索结果、线上搜索结果等
	public String packageName = Constants.EMPTY_STR;
}
