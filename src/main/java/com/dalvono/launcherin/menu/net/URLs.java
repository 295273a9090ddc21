/*
 * Holds the base addresses used for the online app search request and for building download and
 * icon URLs.
 */
package com.dalvono.launcherin.menu.net;

public class URLs {
	
	// 正式接口
	public static final String URL_SEARCH_MOBO = "http://search.appsearch.example/api/search.htm?";
	public static final String URL_MOBO_DOWNLOAD_HOST = "http://download.appstore.example/";

}
