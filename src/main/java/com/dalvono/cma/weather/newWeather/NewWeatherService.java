/*
 * Refreshes the weather for the saved woeid every four hours with a Timer, and also on demand when
 * started with KEY_UPDATE_WEATHER_RIGHT_NOW set to 1. A fetch stores the raw XML in preferences,
 * parses it into sNewWeatherBean and broadcasts ACTION_GET_WEATHER_SCUESS. onCreate starts a
 * looper thread (run) that publishes mServiceLooper and mServiceHandler, and onStartCommand and
 * onDestroy wait until they exist. The static parseString is also used by the detail screen.
 */
package com.dalvono.cma.weather.newWeather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.menu.net.http.core.NetAction;
import com.dalvono.launcherin.menu.net.http.interfaces.IHttpListener;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * 更新天气service
 * 
 */
public class NewWeatherService extends Service implements Runnable {
	public static final String ACTION_GET_WEATHER_SCUESS = "action_get_weather_scuess";
	public static final String ACTION_GET_WEATHER_FAIL = "action_get_weather_fail";
	public static final String ACTION_NO_WOEID = "action_no_woeid";
	/**
	 * Extra read in onStartCommand into msg.what; only VALUE_UPDATE_WEATHER_RIGHT_NOW (1) triggers
	 * a fetch, and a missing extra gives 0, which is ignored.
	 */
	public static final String KEY_UPDATE_WEATHER_RIGHT_NOW = "key_update_weather_right_now";
	public static final int VALUE_UPDATE_WEATHER_RIGHT_NOW = 1;
    /**
     * Holds the most recent parse from httpSuccess; it stays null until the first non-empty
     * response.
     */
    public static NewWeatherDetailBean sNewWeatherBean;
	private Timer timer;
	/**
	 * volatile so the polling loops in onStartCommand and onDestroy see the values written by the
	 * looper thread in run.
	 */
	private volatile Looper mServiceLooper;
	private volatile Handler mServiceHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		Thread thread = new Thread(null, this, "NewWeatherService");
		thread.start();
		timer = new Timer();
		// 4 * 60 * 60 * 1000 = 14,400,000 ms; with an initial delay of 0, the first fetch starts
		// as soon as the service is created.
		long period = 4 * 60 * 60 * 1000;
		timer.schedule(new GetWeatherTask(), 0, period);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing calls notify, so each wait simply times out after 100 ms and the loop checks
		// again until run has created the handler.
		while (mServiceHandler == null) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		// The "info" extra is placed in obj, but the handler only looks at what.
		msg.obj = intent.getSerializableExtra("info");
		msg.what = intent.getIntExtra(KEY_UPDATE_WEATHER_RIGHT_NOW, 0);
		mServiceHandler.sendMessage(msg);
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Waits in the same way for the looper before quitting it; quit ends Looper.loop in run,
		// so the thread finishes.
		while (mServiceLooper == null) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		mServiceLooper.quit();
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(13);
		Looper.prepare();
		mServiceLooper = Looper.myLooper();
		// Created after Looper.prepare, so it is bound to this thread's looper and runs
		// getTemperature there.
		mServiceHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case VALUE_UPDATE_WEATHER_RIGHT_NOW:
					getTemperature();
					break;
				}
			}
		};
		Looper.loop();
	}

	/**
	 * Runs on the Timer's own thread, so getTemperature is reached from both this thread and the
	 * looper thread.
	 */
	private class GetWeatherTask extends TimerTask {
		@Override
		public void run() {
			getTemperature();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Does nothing when no woeid is saved; otherwise it always requests Celsius.
	 */
	private void getTemperature() {
		BasePreference sp = BasePreference.getInstance();
		String woeid = sp.getWeatherCurrentCityWoeid();
		if (!TextUtils.isEmpty(woeid)) {
			NetAction httpAction = new NetAction(this, httpListner);
			String temperatureType = "c";
			String url = NewWeatherApiUrl.makeUrlIdToWeather(woeid,
					temperatureType);
			httpAction.executeGet(url, null);
		}
	}

	private IHttpListener httpListner = new IHttpListener() {

		@Override
		public void httpSuccess(String responseString, HttpURLConnection coon) {
			// Order matters: the XML is saved before the broadcast, so the detail screen's
			// receiver finds the new data in preferences when it calls getTemperature. An empty
			// response is dropped without any notice.
			if (!TextUtils.isEmpty(responseString)) {
				saveWeather(responseString);
                sNewWeatherBean = parseString(responseString);
                Intent intent = new Intent();
                intent.setAction(NewWeatherService.ACTION_GET_WEATHER_SCUESS);
                sendBroadcast(intent);
			}

		}

		@Override
		public void httpFail(HttpURLConnection coon, Throwable e) {
			Toast.makeText(NewWeatherService.this,
					getString(R.string.load_recommend_exception_txt),
					Toast.LENGTH_SHORT).show();
		}
	};

	private void saveWeather(String xmlString) {
		BasePreference sp = BasePreference.getInstance();
		sp.setWeatherXML(xmlString);
	}

	/**
	 * Walks the pull events and reads attributes from location, condition and forecast start tags.
	 * Fahrenheit values come from TemperatureC2F, and a missing or non-numeric code becomes 0. An
	 * exception ends the walk, and whatever forecasts were collected up to then are still
	 * returned.
	 */
	public static NewWeatherDetailBean parseString(String xmlString) {
		XmlPullParser parser = Xml.newPullParser();
		int eventType;
		NewWeatherDetailBean newWeatherDetailBean = null;
		NewWeatherDetailBean.Forecast forecast;
		List<NewWeatherDetailBean.Forecast> tempForecasts = new ArrayList<NewWeatherDetailBean.Forecast>();
		try {
			parser.setInput(new StringReader(xmlString));
			eventType = parser.getEventType();
			newWeatherDetailBean = new NewWeatherDetailBean();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (tagName.equals("location")) {
						newWeatherDetailBean.CityName = parser.getAttributeValue(null,
								"city");
						newWeatherDetailBean.Country = parser.getAttributeValue(null,
								"country");
					} else if (tagName.equals("condition")) {
						newWeatherDetailBean.NowTemperatureC = parser.getAttributeValue(null,
								"temp");
						newWeatherDetailBean.NowTemperatureF = NewWeatherUtils.TemperatureC2F(newWeatherDetailBean.NowTemperatureC);
						int code = 0;
						try {
							code = Integer.parseInt(parser.getAttributeValue(
									null, "code"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						newWeatherDetailBean.NowWeatherCode = code;
					} else if (tagName.equals("forecast")) {
						forecast = new NewWeatherDetailBean.Forecast();
						forecast.Day = parser.getAttributeValue(null, "day");
						forecast.Date = parser.getAttributeValue(null, "date");
						forecast.LowC = parser.getAttributeValue(null, "low");
						forecast.LowF = NewWeatherUtils.TemperatureC2F(forecast.LowC);
						forecast.HighC = parser.getAttributeValue(null, "high");
						forecast.HighF = NewWeatherUtils.TemperatureC2F(forecast.HighC);
						int code = 0;
						try {
							code = Integer.parseInt(parser.getAttributeValue(
									null, "code"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						forecast.Code = code;
						tempForecasts.add(forecast);
					}
					break;
				}
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replacing the list instead of appending means the bean holds only this document's
		// forecasts, in document order; for example, three forecast tags give exactly three rows.
		newWeatherDetailBean.Forecasts.clear();
		newWeatherDetailBean.Forecasts.addAll(tempForecasts);
		return newWeatherDetailBean;
	}

}
