/*
 * Shows the current weather and a forecast list for the saved city, with a switch between Celsius
 * and Fahrenheit. onCreate binds the views first, then initData fills the bean with placeholder
 * rows, restores the unit from preferences and calls getTemperature, which either parses cached
 * XML from preferences or fetches it over HTTP by woeid. Parsed results reach the main thread
 * through handler as MSG_PARSE_FINISH, which swaps mWeatherDetailBean and calls updateViews to
 * redraw the header and the adapter. A receiver registered in initData and unregistered in
 * onDestroy re-reads the data when NewWeatherService broadcasts a successful fetch.
 */
package com.dalvono.cma.weather.newWeather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.weather.CityListActivity;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;
import com.dalvono.launcherin.menu.net.http.core.NetAction;
import com.dalvono.launcherin.menu.net.http.interfaces.IHttpListener;

import java.net.HttpURLConnection;

public class NewWeatherDetial extends CmaActivity implements View.OnClickListener {
	/**
	 * value is what gets stored in preferences, and initData turns it back into a constant by
	 * indexing values(), so each value must equal its ordinal: 0 is NONE, 1 is C, 2 is F.
	 */
	public enum TemperatureTypeEnum {
		NONE(0), C(1), F(2);
		public int value;

		TemperatureTypeEnum(int value) {
			this.value = value;
		}
	}

	/**
	 * Sent by changeTemperatureType after the new unit has been stored, so any receiver reading
	 * preferences sees the new value.
	 */
	public static final String ACTION_CHANGED_TEMPERATURE_TYPE = "action_changed_temperature_type";
	/**
	 * msg.obj may be null (cached path in getTemperature), in which case the handler keeps the
	 * bean already assigned and only redraws.
	 */
	public static final int MSG_PARSE_FINISH = 1;
	/**
	 * Read once in initData and used only when no cached XML exists; a city picked later is not
	 * picked up until a new broadcast or restart.
	 */
	private String mWoeid;
	private LinearLayout mllChangeTemperature;
	private WeatherDetailAdapter mWeatherDetaiAdapter;
	private ListView mListViewWeatherDetial;
	private NewWeatherDetailBean mWeatherDetailBean;
	private TemperatureTypeEnum mTemperatureType;
	private NewWeatherDetailReceiver mReceiver;
	private TextView mTvCityName;
	private TextView mTvNowTemperature, mTvNowWeatherText, mTvF, mTvC;
	private ImageView mIvNowWeatherImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.new_weather_activity);
		// initViews must run before initData, because the placeholder data and
		// setTemperatureTypeForUI write into the views found here.
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyleData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city_name:
			Intent intent = new Intent(this, CityListActivity.class);
			startActivity(intent);

			break;
		case R.id.ll_change_temperature_container:
			// The unit switch is followed by a reload so updateViews and the list redraw with the
			// other set of temperature fields.
			changeTemperatureType();
			getTemperature();
			break;
		}
	}

	private void initViews() {
		//获取底部虚拟按键的高度;
		if (Utils.hasKitkat()
				&& DownloadApkUtils.hasNavigationBar()) {
			findViewById(com.calrenor.goldlib.R.id.ll_content).setPadding(
					0,
					findViewById(com.calrenor.goldlib.R.id.ll_content).getPaddingTop(),
					0,
					DownloadApkUtils
							.getNavigationBarHeight(this));
		}
		findViewById(R.id.bg_blur).setBackgroundDrawable(
				WallPaperBlurManager.getDrawable(this));
		mllChangeTemperature = (LinearLayout) findViewById(R.id.ll_change_temperature_container);
		mTvCityName = (TextView) findViewById(R.id.tv_city_name);
		mListViewWeatherDetial = (ListView) findViewById(R.id.listview_weather);
		mTvNowTemperature = (TextView) findViewById(R.id.tv_now_temperature);
		mTvNowWeatherText = (TextView) findViewById(R.id.tv_now_weather_text);
		mIvNowWeatherImg = (ImageView) findViewById(R.id.iv_weather_img);
		mTvF = (TextView) findViewById(R.id.tv_f);
		mTvC = (TextView) findViewById(R.id.tv_c);
		mllChangeTemperature.setOnClickListener(this);
		mTvCityName.setOnClickListener(this);
	}

	private void initData() {
		mReceiver = new NewWeatherDetailReceiver();
		mReceiver.registerSelf();
		BasePreference sp = BasePreference.getInstance();
		mWeatherDetailBean = new NewWeatherDetailBean();
		mWeatherDetaiAdapter = new WeatherDetailAdapter();
		// Placeholders are added before the adapter is attached, so the list first shows five rows
		// instead of being empty.
		createPlaceHolderData();
		mListViewWeatherDetial.setAdapter(mWeatherDetaiAdapter);
		// The stored int is used as an index, so it must be 0, 1 or 2; a stored 2 gives F, which
		// makes updateViews and the adapter read the Fahrenheit fields.
		mTemperatureType = TemperatureTypeEnum.values()[sp
				.getWeatherTemperatureType()];
		setTemperatureTypeForUI();
		mWoeid = sp.getWeatherCurrentCityWoeid();
		getTemperature();
	}

	private void recyleData() {
		if (mReceiver != null) {
			mReceiver.unregisterSelf();
		}
	}

	private class NewWeatherDetailReceiver extends BroadcastReceiver {
		private IntentFilter filter = new IntentFilter();

		public NewWeatherDetailReceiver() {
			filter.addAction(NewWeatherService.ACTION_GET_WEATHER_SCUESS);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					NewWeatherService.ACTION_GET_WEATHER_SCUESS)) {
				getTemperature();
			}
		}

		public void registerSelf() {
			registerReceiver(this, filter);
		}

		public void unregisterSelf() {
			unregisterReceiver(this);
		}
	}

	/**
	 * Cached XML in preferences wins over the network; it is parsed right here on the calling
	 * thread. The network path always asks for Celsius ("c"), because the parser derives the
	 * Fahrenheit fields from the Celsius ones.
	 */
	private void getTemperature() {
		BasePreference sp = BasePreference.getInstance();
		String xmlString = sp.getWeatherXML();
		if (!TextUtils.isEmpty(xmlString)) {
			mWeatherDetailBean = NewWeatherService.parseString(xmlString);
			// An empty message is enough: mWeatherDetailBean was just replaced, and the handler
			// keeps it when msg.obj is null.
			handler.sendEmptyMessage(MSG_PARSE_FINISH);

		} else {
			NetAction httpAction = new NetAction(this, httpListner);
			String temperatureType = "c";
			String url = NewWeatherApiUrl.makeUrlIdToWeather(mWoeid,
					temperatureType);
			httpAction.executeGet(url, null);
		}

	}

	/**
	 * Builds five forecast rows with "0" for the low and high Celsius values and null day and
	 * date. The Fahrenheit fields keep their "" defaults, so in F mode the rows are built from
	 * empty strings.
	 */
	private void createPlaceHolderData() {
		mWeatherDetailBean.CityName = getString(R.string.new_weather_select_city_plz);
		mWeatherDetailBean.Country = getString(R.string.new_weather_unknow);
		mTvNowWeatherText.setText(getString(R.string.new_weather_unknow));
		mTvCityName.setText((mWeatherDetailBean.CityName));
		mTvNowTemperature.setText(NewWeatherUtils.getTemperatureTextByC("0"));
		for (int i = 0; i < 5; i++) {
			NewWeatherDetailBean.Forecast forecast = new NewWeatherDetailBean.Forecast();
			forecast.Code = 0;
			forecast.Date = null;
			forecast.Day = null; // week day
			forecast.HighC = "0";
			forecast.LowC = "0";
			mWeatherDetailBean.Forecasts.add(forecast);
		}
	}

	/**
	 * Network results for the no-cache path: an empty body or a failure shows the same toast, and
	 * a non-empty body is parsed on a new thread so XML parsing stays off the caller.
	 */
	private IHttpListener httpListner = new IHttpListener() {

		@Override
		public void httpSuccess(final String responseString,
				HttpURLConnection coon) {
			if (TextUtils.isEmpty(responseString)) {
				Toast.makeText(
						NewWeatherDetial.this,
						getString(R.string.load_recommend_exception_txt),
						Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						parseString(responseString);
					}
				}).start();
			}
		}

		@Override
		public void httpFail(HttpURLConnection coon, Throwable e) {
			Toast.makeText(NewWeatherDetial.this,
					getString(R.string.load_recommend_exception_txt),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs on the worker thread started by httpSuccess. The result is posted only when it has at
	 * least one forecast, and only then is the raw XML cached, so preferences never keep a
	 * response that produced no rows.
	 */
	private void parseString(String xmlString) {
		NewWeatherDetailBean newWeatherDetailBean = NewWeatherService
				.parseString(xmlString);
		if (newWeatherDetailBean != null
				&& newWeatherDetailBean.Forecasts != null
				&& newWeatherDetailBean.Forecasts.size() > 0) {
			// Handing the bean over as msg.obj makes the field swap happen on the handler's
			// thread, where the adapter also reads it.
			handler.obtainMessage(MSG_PARSE_FINISH, newWeatherDetailBean).sendToTarget();
			saveWeather(xmlString);
		}
	}

	/**
	 * Redraws the header from mWeatherDetailBean and then tells the adapter to rebind its rows,
	 * which read the same field. The temperature shown depends on mTemperatureType: C uses
	 * NowTemperatureC, any other value uses NowTemperatureF.
	 */
	private void updateViews() {
		mTvCityName.setText(mWeatherDetailBean.CityName);
		if (mTemperatureType == TemperatureTypeEnum.C) {
			mTvNowTemperature.setText(NewWeatherUtils
					.getTemperatureTextByC(mWeatherDetailBean.NowTemperatureC));
		} else {
			mTvNowTemperature.setText(NewWeatherUtils
					.getTemperatureTextByC(mWeatherDetailBean.NowTemperatureF));
		}
		NewWeatherUtils.setWeatherImg(mIvNowWeatherImg,
				mWeatherDetailBean.NowWeatherCode);
		NewWeatherUtils.setWeatherText(mTvNowWeatherText,
				mWeatherDetailBean.NowWeatherCode);
		mWeatherDetaiAdapter.notifyDataSetChanged();
	}

	/**
	 * Created during construction of the activity, so it handles messages on the thread that built
	 * the activity.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PARSE_FINISH:
				if (msg.obj != null) {
					mWeatherDetailBean = (NewWeatherDetailBean) msg.obj;
				}
				updateViews();
				break;
			}
		};
	};

	private void saveWeather(String xmlString) {
		BasePreference sp = BasePreference.getInstance();
		sp.setWeatherXML(xmlString);
	}

	/**
	 * Rows come straight from mWeatherDetailBean.Forecasts by position, so replacing the bean and
	 * calling notifyDataSetChanged is enough to refresh the list; getItem and getItemId are not
	 * used for that.
	 */
	private class WeatherDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWeatherDetailBean.Forecasts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewWeatherDetailBean.Forecast forecast = mWeatherDetailBean.Forecasts.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(NewWeatherDetial.this)
						.inflate(R.layout.new_weather_detail_list_item, null);
			}
			// Background is set on every bind because recycled views keep their old colour; rows
			// 0, 2 and 4 get the light tint and rows 1 and 3 stay transparent.
			if (position % 2 == 0) {
				convertView
						.setBackgroundResource(R.color.white_5per_alpha);
			} else {
				convertView.setBackgroundResource(R.color.transparente);
			}
			TextView tv_day;
			tv_day = DownloadApkUtils.ViewHolder.get(convertView, R.id.tv_day);
			tv_day.setText(NewWeatherUtils.getWeekDayText(forecast.Day));
			TextView tv_date_text;
			tv_date_text = DownloadApkUtils.ViewHolder.get(convertView, R.id.tv_date);
			tv_date_text.setText(NewWeatherUtils.getDateText(
					NewWeatherDetial.this, forecast.Date));
			ImageView imageViewWeather;
			imageViewWeather = DownloadApkUtils.ViewHolder.get(convertView, R.id.iv_weather);
			TextView tv_weather_descr;
			tv_weather_descr = DownloadApkUtils.ViewHolder.get(convertView,
					R.id.tv_weather_descr);
			NewWeatherUtils.setWeatherText(tv_weather_descr, forecast.Code);
			NewWeatherUtils.setWeatherImg(imageViewWeather, forecast.Code);
			TextView tv_temperature;
			tv_temperature = DownloadApkUtils.ViewHolder.get(convertView, R.id.tv_temperature);
			// Same unit rule as updateViews: only C shows the Celsius pair, and NONE or F shows
			// the Fahrenheit pair.
			if (mTemperatureType == TemperatureTypeEnum.C) {
				String temperatureText = NewWeatherUtils
						.getTemperatureTextByC(forecast.LowC, forecast.HighC);
				tv_temperature.setText(temperatureText);

			} else {
				tv_temperature.setText(NewWeatherUtils.getTemperatureTextByC(
						forecast.LowF, forecast.HighF));
			}
			return convertView;
		}

	}

	/**
	 * C switches to F; F or NONE switches to C. The chosen label turns white and the other turns
	 * half-transparent, then the new value is stored and broadcast.
	 */
	private void changeTemperatureType() {
		BasePreference sp = BasePreference.getInstance();
		if (mTemperatureType == TemperatureTypeEnum.C) {
			mTvF.setTextColor(getResources().getColor(com.calrenor.goldlib.R.color.white));
			mTvC.setTextColor(getResources().getColor(R.color.white_50per_alpha));
			mTemperatureType = TemperatureTypeEnum.F;
		} else {
			mTvF.setTextColor(getResources().getColor(R.color.white_50per_alpha));
			mTvC.setTextColor(getResources().getColor(com.calrenor.goldlib.R.color.white));
			mTemperatureType = TemperatureTypeEnum.C;
		}
		sp.setWeatherTemperatureType(mTemperatureType.value);
		Intent intent = new Intent();
		intent.setAction(ACTION_CHANGED_TEMPERATURE_TYPE);
		sendBroadcast(intent);
	}

	/**
	 * Applies the stored unit's colours without changing it; NONE is shown like F, with the F
	 * label white.
	 */
	private void setTemperatureTypeForUI() {
		if (mTemperatureType == TemperatureTypeEnum.C) {
			mTvF.setTextColor(getResources().getColor(R.color.white_50per_alpha));
			mTvC.setTextColor(getResources().getColor(com.calrenor.goldlib.R.color.white));
		} else {
			mTvF.setTextColor(getResources().getColor(com.calrenor.goldlib.R.color.white));
			mTvC.setTextColor(getResources().getColor(R.color.white_50per_alpha));
		}
	}

}
