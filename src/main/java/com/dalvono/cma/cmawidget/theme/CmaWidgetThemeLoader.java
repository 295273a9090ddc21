/*
 * Loads a list of widget themes published by another installed package. A package context is
 * created for the given package name, and its asset root is searched for a file whose name ends
 * with theme.xml. That file is streamed through a SAX parser whose handler appends theme objects
 * to a new list. Failures are printed and turned into a null or partial result rather than thrown.
 */
package com.dalvono.cma.cmawidget.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CmaWidgetThemeLoader {

	private static CmaWidgetThemeLoader sInstance;
	protected Context mContext;
	protected Context mRemoteContext;
	protected String mPackageName;  //使用主题的包名
	private CmaWidgetThemeLoader(Context context) {
		mContext = context;
	}
	
	/**
	 * Lazily created process-wide instance; the context passed on the first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static CmaWidgetThemeLoader getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new CmaWidgetThemeLoader(context);
		}
		return sInstance;
	}
	
	public Context getRemoteContext(String pkgName) {
		Context remoteContext = null;
		try {
			// CONTEXT_IGNORE_SECURITY lets the other package's assets and resources be read; a
			// package that is not installed yields null after the stack trace is printed.
			remoteContext = mContext.createPackageContext(pkgName,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		return remoteContext;
	}
	
	/**
	 * 第三方主题xml文件，名以theme.xml结尾
	 */
	private String getAssetThemeData(AssetManager am) {
		String result = null;
		try {
			// Only the asset root is listed, so blue_theme.xml matches while themes.xml or a file
			// in a subfolder does not; the first match wins, and a listing error yields null.
			String[] themes = am.list("");
			for (String filter : themes) {
				if (filter.endsWith("theme.xml")) {
					result = filter; 
					break;
				}
			}
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * 加载主题数据
	 * @param pkgName  要加载主题所源自的包名
	 */
	public ArrayList<CmaWidgetTheme> loadCmaWidgetThemeList(String pkgName) {
		// Stays null when the package is missing, has no theme asset, or the asset cannot be
		// opened; once parsing starts, a list, possibly empty, is returned.
		ArrayList<CmaWidgetTheme> lst = null;
		Context remoteContext = getRemoteContext(pkgName);
		if (remoteContext == null) {
			return lst;
		}
		AssetManager am = remoteContext.getAssets();
		String assetThemeData = getAssetThemeData(am);
		if (assetThemeData != null) {
			InputStream inputStream = null;
			try {
			  inputStream = am.open(assetThemeData);
			  lst = parseThemeXml(remoteContext, inputStream);
			

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			}
		
	return lst;
		
		
	}
	
	
	/** 
	 * 解析theme.xml，解析失败时返回已解析的部分（可能为空）
	 */

	private ArrayList<CmaWidgetTheme> parseThemeXml(Context remoteContext,
			InputStream inputStream) {

		// Created before parsing so the handler fills it in place, and themes added before a parse
		// error are still returned.
		ArrayList<CmaWidgetTheme> lst = new ArrayList<CmaWidgetTheme>();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general and parameter entities are switched off, so entity references in
			// the theme file are not fetched from outside.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			SaxDefaultHandler saxDefaultHandler = new SaxDefaultHandler(remoteContext, lst);
	
			parser.parse(inputStream, saxDefaultHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	
	

}
