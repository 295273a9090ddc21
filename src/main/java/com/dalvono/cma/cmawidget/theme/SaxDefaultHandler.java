/*
 * SAX callbacks that turn a theme XML document into CmaWidgetTheme entries in a caller-owned list.
 * A widget_theme element creates the entries, one per attribute. Later theme_preview and
 * theme_title elements fill those entries by attribute position, resolving each value as a
 * drawable or string name in the remote package's resources. A widget element stores its theme_id
 * into a field.
 */
package com.dalvono.cma.cmawidget.theme;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxDefaultHandler extends DefaultHandler {
	private ArrayList<CmaWidgetTheme> mThemeList;

	protected StringBuffer sb = new StringBuffer();
	private Context mContext;
	private String mPackageName;
	private Resources mResources;
	private int mThemeId;
	private int mStyleId;
	public SaxDefaultHandler(Context remoteContext,
			ArrayList<CmaWidgetTheme> themeList) {


		mThemeList = themeList;
		mContext = remoteContext;

		// Package name and resources come from the remote context, so resource names in the XML
		// are looked up in the theme package, not in the host app.
		mPackageName = mContext.getPackageName();
		mResources = mContext.getResources();

	}

	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Character data accumulates across calls and is reset at every closing tag.
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if(localName.equalsIgnoreCase("widget_theme")) {
			/**
			 * 创建theme对象的tag
			 */
			
			int count = attributes.getLength();
			for(int i = 0; i < count; i++) {

				CmaWidgetTheme theme = new CmaWidgetTheme();
				// Each attribute value must be a decimal integer, otherwise NumberFormatException
				// escapes the parse. Example: a widget_theme element with attributes a=3 and b=7
				// adds two themes, with ids 3 and 7, in attribute order.
				theme.themeId = Integer.parseInt(attributes.getValue(i)); 

				mThemeList.add(theme);

			}

		} else if(localName.equalsIgnoreCase("theme_preview")) {

			int count = attributes.getLength();
			for(int i = 0; i < count; i++) {

				String value = attributes.getValue(i);
				int id = mResources.getIdentifier(value,
						"drawable", mPackageName);
				// The i-th attribute fills the i-th theme in the list, so widget_theme must come
				// first and have at least as many attributes. A name with no drawable in the
				// package gives id 0 and leaves that preview null.
				if(id != 0) {
					//从资源文件中读取到指定的文件
						mThemeList.get(i).themePreview = mResources.getDrawable(id);

				}

			}
		} else if(localName.equalsIgnoreCase("theme_title")) {

			int count = attributes.getLength();
			for(int i = 0; i < count; i++) {

				String value = attributes.getValue(i);
				int id = mResources.getIdentifier(value,
							"string", mPackageName);
				// Same positional pairing as the previews, but using string resources; an
				// unresolved name leaves that title null.
				if(id != 0) {
					mThemeList.get(i).themeTitle = mResources.getString(id);
				}

			}
		}
		

		
		if(localName.equalsIgnoreCase("widget")) {
	
			// getValue returns null when theme_id is absent, and parseInt then throws.
			String value = attributes.getValue("theme_id"); 
			mThemeId = Integer.parseInt(value);

		} else if(localName.equalsIgnoreCase("widget_bg")) {
			int count = attributes.getLength();
			for(int i = 0; i < count; i++) {
			}
		} 
		
		
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("widget_bg")) {
			
			
		} else if (localName.equalsIgnoreCase("widget_headline")) {

		}
		
		// Clears the buffer so it holds only text read since the last closing tag.
		sb.setLength(0);
	
	}
	

}
