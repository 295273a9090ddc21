package com.dalvono.cma.weather.newWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for one parsed weather report. Text fields start as "" but the parser can overwrite them
 * with null when an attribute is absent.
 */
public class NewWeatherDetailBean {
	/**
	 * 城市名字
	 */
	public String CityName="";
	/**
	 * 国家名称
	 */
	public String Country="";
	/**
	 * 当前摄氏温度
	 */
	public String NowTemperatureC="";
	/**
	 * 当前华氏温度
	 */
	public String NowTemperatureF="";
	/**
	  * 当前天气编码
	  */
	public int NowWeatherCode;
	/**
	 * 当前天气描述
	 */
	public String NowWeatherText="";
	/**
	 * 天气预报
	 */
	public List<Forecast> Forecasts = new ArrayList<NewWeatherDetailBean.Forecast>();
	
	/**
	 * One day's forecast. The Fahrenheit values are derived from the Celsius ones when the report
	 * is parsed.
	 */
	public static class Forecast{
		/**
		 * 周几
		 */
		public String Day="";
		/**
		 * 日期
		 */
		public String Date="";
		/**
		 * 摄氏度 最低温度
		 */
		public String LowC="";
		/**
		 * 华氏度 最低温度
		 */
		public String LowF="";
		/**
		 * 摄氏度 最高 温度
		 */
		public String HighC="";
		/**
		 * 华氏度 最高 温度
		 */
		public String HighF="";
		/**
		 * 天气描述
		 */
		public String Text="";
		/**
		 * 天气编码
		 */
		public int Code;
	}

}
