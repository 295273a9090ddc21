/*
 * Keeps the chosen web search engine in a static field and in BasePreference, and gives the URL
 * prefix for that engine's queries. The field is read once from the stored integer when the class
 * loads, and setCrueentSearchEngine updates both copies.
 */
package com.dalvono.launcherin.menu.searchmenu;

import com.dalvono.cma.BasePreference;

import java.util.ArrayList;
import java.util.List;

public class SearchSettings {

	public  enum SearchEngine {
		Baidu(0),Bing(1),Google(2);
		
		private int value;
		private SearchEngine(int value){
			this.value = value;
		}
	}
	/**
	 * The stored value is used as an index into values(). This works because each engine's value
	 * equals its ordinal (Baidu 0, Bing 1, Google 2). A stored value outside 0..2 throws at class
	 * load.
	 */
	private static SearchEngine sCurrentEngine=SearchEngine.values()[getCurrentSearchEngine()];
	
	public SearchSettings(){
		
	}
	public static void setCrueentSearchEngine(SearchEngine engine){
		sCurrentEngine = engine;
		BasePreference bp = BasePreference.getInstance();
		bp.setCurSeachEngine(engine.value);
	}
	public static int getCurrentSearchEngine(){
		BasePreference bp = BasePreference.getInstance();
		return bp.getCurSearchEngine();
	}
	public static List<SearchEngine> getCLauncherSearchEngines(){
		ArrayList<SearchEngine> engines = new ArrayList<SearchEngine>();
		for(SearchEngine engine : SearchEngine.values()){
			engines.add(engine);
		}
		return engines;
	}
	public static String getCrueentSearchUrl(){
		String resultUrl = "";
		switch (sCurrentEngine) {
		case Google:
			resultUrl+="https://www.google.com/search?q=";
			break;
		case Baidu:
			resultUrl+="https://www.baidu.com/s?wd=";
			break;
		case Bing:
			resultUrl+="https://www.bing.com/search?q=";
			break;
		}
		return resultUrl;

	}
}
