/*
 * Parses theme data from another package into the shared static themeList, then shows a message
 * read from a fixed package's string resources. Unlike the loader, it takes the first root asset
 * whose name ends with xml. IO, parser and SAX errors are printed rather than thrown.
 */
package com.dalvono.cma.cmawidget.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ThemeUtils {

	static ArrayList<CmaWidgetTheme> themeList = new ArrayList<CmaWidgetTheme>();
	
	
	
	public static void loadThemeByPackage(Context remoteContext){

		AssetManager am = remoteContext.getAssets();
		try {
			String[] config = am.list("");

			String filename = null;
			for (int i=0; i<config.length; i++) {
				String name = config[i];
				// This is a suffix test only, so any name ending in xml matches, and the first one
				// in listing order wins.
				if (name.endsWith("xml")) {
					filename = name;
					break;
				}
			}
			
			// The list is cleared before the null check, so it ends up empty when the package has
			// no XML asset.
			themeList.clear();
			if (filename == null) {
				return;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			SaxDefaultHandler saxDefaultHandler = new SaxDefaultHandler(remoteContext, themeList);
			InputStream inputStream = am.open(filename);
			parser.parse(inputStream, saxDefaultHandler);
			inputStream.close();
			loadResources(remoteContext);
		    for (int i = 0; i < themeList.size(); i++) {
		    	CmaWidgetTheme theme = themeList.get(i);
			}
		    
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public static void loadResources(Context remoteContext) {
		Resources resources= remoteContext.getResources();
		// Looks the string up by name in a fixed package; id 0 means the string is absent, and
		// nothing is shown.
		int identifier = resources.getIdentifier("downloading_golaunerex", "string", "com.dalvono.cmawidget.cnote");
		if (identifier == 0) {
			return;
		}
	    String helloRemoteView = resources.getString(identifier);
	    
	    Toast.makeText(remoteContext, helloRemoteView, Toast.LENGTH_LONG).show();
		
	}
}
