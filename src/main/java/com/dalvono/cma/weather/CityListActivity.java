/*
 * Lets the user search for a weather city by name and pick one. Each non-empty edit restarts a
 * one-second timer; when it fires, the current text goes to WeatherService as a query. The reply
 * arrives as a broadcast that AutoCompleteReceiver turns into rows for the adapter.
 * mSearchCityListResult backs the list and mCityArrays keeps the raw maps in the same order, so a
 * clicked position reads its woeid from mCityArrays. A pick saves that woeid and starts
 * NewWeatherService. The locate button instead closes the screen and asks WeatherService to
 * locate.
 */
package com.dalvono.cma.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.cma.weather.newWeather.NewWeatherService;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CityListActivity extends CmaActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = CityListActivity.class.getSimpleName();

	ListView autoListView;
	ImageView backImage;
	ImageView locateImage;
	EditText searchEditText;
	ProgressBar mProgressBar;
	ArrayList<String> completedCitys;
	Layout layout;
	AutoCompleteReceiver mReceiver;

	/**
	 * Pending search timer; replaced on every non-empty edit and cancelled when the text empties
	 * or is deleted, so only the last pause in typing sends a query.
	 */
	private Timer mTimer;

	/**
	 * Created in initParms; the receiver posts its work through it, so it must exist before the
	 * receiver is registered.
	 */
	private Handler mHandler;

	// 发起查询时间延迟
	private int editTimeMark = 1000;

	private TextView mTvBack;

	CityListAdatper mCityListAdapter;
	/**
	 * Rows shown by the adapter; cleared and refilled on each reply, or holding a single
	 * placeholder row when nothing matched.
	 */
	List<CityItem> mSearchCityListResult;
	/**
	 * Raw city maps from the latest reply, indexed like the rows; onItemClick reads their woeid
	 * key.
	 */
	ArrayList<HashMap<String, String>> mCityArrays;

	View mbgBlur;

	ImageView mDeleteImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		// An Error thrown while inflating the layout is caught and finishes the activity.
		try{
			setContentView(R.layout.new_weather_citylist);
		}catch (Error e){
			finish();
		}
		getIntent();
		// initData runs first because initParms hands mCityListAdapter to the list view.
		initData();

		initParms();
	}

	/*
	 * 设置边距
	 */
	private void setWindow() {
		getWindow().setBackgroundDrawableResource(R.color.transparente);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timeweather_citylist);

		DisplayMetrics metric = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metric);

		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.width = (int) (metric.widthPixels * TWConstants.WINDOW_WIDTH_RADIO);
		params.height = params.width;
		getWindow().setAttributes(params);
	}

	private void initData() {
		mSearchCityListResult = new ArrayList<CityItem>();
		mCityListAdapter = new CityListAdatper();
	}

	private void initParms() {
		findViewById(R.id.bg_blur).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
		mHandler = new Handler();

		mProgressBar = (ProgressBar) findViewById(R.id.citylist_progressbar);

		searchEditText = (EditText) findViewById(R.id.timeweather_search_city_edittext);
		mDeleteImage = (ImageView) findViewById(R.id.timeweather_citylist_edittext_delete);
		mDeleteImage.setVisibility(View.INVISIBLE);

		autoListView = (ListView) findViewById(R.id.timeweather_citylist_autolistview);
		autoListView.setOnItemClickListener(this);

		 mTvBack=(TextView) findViewById(R.id.tv_back);
		 mTvBack.setOnClickListener(this);

		mDeleteImage.setOnClickListener(this);

		locateImage = (ImageView) findViewById(R.id.timeweather_locate_button);
		locateImage.setOnClickListener(this);

		autoListView.setAdapter(mCityListAdapter);

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Offline, an edit only shows a toast and leaves any pending timer alone, so a
				// search scheduled earlier still fires.
				if (!DownloadApkUtils.isNetworkAvailable(CityListActivity.this)) {
					ToastMaster.makeText(CityListActivity.this, R.string.str_recommend_net_error, Toast.LENGTH_SHORT);
					return;
				}
				// Example: typing three letters with less than a second between them cancels the
				// first two timers, so one query with all three letters is sent a second after the
				// last key.
				if (arg0.length() != 0) {
					mDeleteImage.setVisibility(View.VISIBLE);
					if (mTimer != null) {
						cancelTimer(mTimer);
					}
					mTimer = setTimer();
				} else {
					// Emptying the field cancels the pending search but keeps the rows already
					// shown.
					mDeleteImage.setVisibility(View.INVISIBLE);
					if (mTimer != null) {
						cancelTimer(mTimer);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered here and unregistered in onDetachedFromWindow, tying the receiver to the
		// window's lifetime.
		mReceiver = new AutoCompleteReceiver();
		mReceiver.registSelf();
	}

	private void sendToService(RequestResponseInfoBase info) {
		Intent intent = new Intent(CityListActivity.this,
				WeatherService.class);
		intent.putExtra("info", info);
		startService(intent);
	}

	/**
	 * 反转Hash 取出map中的值为了加入到listview
	 * 
	 * @param completedCitys
	 * @return
	 */
	private ArrayList<String> reverseHashToTextViewItem(
			ArrayList<HashMap<String, String>> completedCitys) {
		// Null or empty input returns null, which receiveAfter takes as no match. Otherwise each
		// map yields one display string and, as a side effect, one CityItem appended to
		// mSearchCityListResult, so callers clear that list first.
		if (completedCitys == null || completedCitys.size() == 0) {
			return null;
		}

		ArrayList<String> arrayList = new ArrayList<String>();

		int len = completedCitys.size();

		for (int i = 0; i < len; i++) {
			CityItem cityItem = new CityItem();
			StringBuffer resultString = new StringBuffer("");
			String name = new String(completedCitys.get(i).get("name"));
			resultString.append(name);
			cityItem.Name = name;
			StringBuffer descriptionString = new StringBuffer("");
			// Admin levels run from admin3 down to admin1, skipping missing keys, then the country
			// follows; for name A, admin2 B, admin1 C and country D the description is B-C-D and
			// the display string AB-C-D. A missing country appends the text null.
			for (int j = 3; j >= 1; j--) {
				if (completedCitys.get(i).containsKey("admin" + j))
					descriptionString.append((completedCitys.get(i)
							.get("admin" + j) + "-"));
			}
			descriptionString.append(completedCitys.get(i).get("country"));
			resultString.append(descriptionString);
			cityItem.Description = descriptionString.toString();
			arrayList.add(resultString.toString());
			mSearchCityListResult.add(cityItem);
		}

		return arrayList;

	}

	private Timer setTimer() {
		// The Timer runs its task once, after editTimeMark milliseconds, on its own thread; the
		// task only sends message 1 to a Handler built here on the main thread, so
		// sendRequestSearch touches views on that thread.
		Timer timer;
		timer = new Timer();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					sendRequestSearch();
					break;
				}
			}
		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, editTimeMark);
		return timer;
	}

	private void cancelTimer(Timer timer) {
		// A cancelled Timer cannot schedule again, which is why setTimer builds a new one each
		// time.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.timeweather_citylist_edittext_delete:
			// Clearing the text runs onTextChanged, which hides this icon and, when online,
			// cancels the timer; the explicit cancel below also covers the offline case.
			searchEditText.setText("");
			mSearchCityListResult.clear();
			mProgressBar.setVisibility(View.INVISIBLE);
			if (mTimer != null) {
				cancelTimer(mTimer);
			}
			mCityListAdapter.notifyDataSetChanged();
			break;
		case R.id.timeweather_back:
			finish();
			break;
		case R.id.timeweather_locate_button:
			// The screen closes first; the broadcast and the locate request still go out from the
			// finishing activity.
			UmengUtils.UserEvent(this,
					"widget_timeweather_choose_city_auto_location");
			finish();
			Intent intent = new Intent();
			intent.setAction("com.dalvono.cma.weather.locating");
			sendBroadcast(intent);
			updateLocation();
			break;
		}
	}

	private void updateLocation() {
		ResponseCityList2ServiceForLocate info = new ResponseCityList2ServiceForLocate();
		sendToService(info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDetachedFromWindow();
	}

	private void sendRequestSearch() {
		// The spinner stays visible until a reply reaches receiveAfter; the query uses the text as
		// it is when the timer fires, not when it was scheduled.
		mProgressBar.setVisibility(View.VISIBLE);
		String searchKey = searchEditText.getText().toString();
		ResponseCityList2ServiceForQueryAuto queryCityInfo = new ResponseCityList2ServiceForQueryAuto(
				searchKey);
		sendToService(queryCityInfo);
	}

	private class AutoCompleteReceiver extends BroadcastReceiver {
		IntentFilter mIntentFilter = new IntentFilter();

		public AutoCompleteReceiver() {
			mIntentFilter
					.addAction("com.dalvono.cma.weather.auto.complete.citys");
		}

		@Override
		public void onReceive(Context context, final Intent intent) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					receiveAfter(intent);
				}
			});
		}

		private void receiveAfter(Intent intent) {
			autoListView.setVisibility(View.VISIBLE);
			// The cast expects the service to put a ResponseService2CityListForCityArrays in the
			// info extra; any other type throws ClassCastException.
			ResponseService2CityListForCityArrays info = (ResponseService2CityListForCityArrays) intent
					.getSerializableExtra("info");

			mProgressBar.setVisibility(View.INVISIBLE);
			mCityArrays = info.cityArrays;
			mSearchCityListResult.clear();
			completedCitys = reverseHashToTextViewItem(info.cityArrays);
			// With matches the click listener is restored; with none a single placeholder row is
			// shown and clicks are disabled, since mCityArrays has no entry for it.
			if (completedCitys != null) {
				int len = completedCitys.size();
				for (int i = 0; i < len; i++) {
				}
				mCityListAdapter.notifyDataSetChanged();
				autoListView.setOnItemClickListener(CityListActivity.this);
			} else {
				CityItem cityItem = new CityItem();
				cityItem.Name = getString(R.string.new_weahter_select_city_not_result_title);
				cityItem.Description = getString(R.string.new_weahter_select_city_not_result_description);
				mSearchCityListResult.add(cityItem);
				mCityListAdapter.notifyDataSetChanged();
				autoListView.setOnItemClickListener(null);
			}
		}

		public void registSelf() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// RECEIVER_NOT_EXPORTED exists from API 33. It limits delivery to broadcasts sent
				// from inside this app; before that, the app's own signature permission does.
				registerReceiver(this, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(this, mIntentFilter, Constant.PERMISSION_PRIVATE_BROADCAST, null);
			}
		}

		public void unregistSelf() {
			unregisterReceiver(this);
		}
	}

	/**
	 * Stores the chosen city and asks the weather service to update now.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		UmengUtils.UserEvent(this, "widget_timeweather_choose_city_search_result");

		// position maps straight into mCityArrays because reverseHashToTextViewItem builds rows in
		// list order.
		String woeid = mCityArrays.get(position).get("woeid");

		BasePreference basePreference = BasePreference.getInstance();

		basePreference.setWeatherCurrentCityWoeid(woeid);
		Intent intent = new Intent(this, NewWeatherService.class);
		intent.putExtra("key_update_weather_right_now", NewWeatherService.VALUE_UPDATE_WEATHER_RIGHT_NOW);
		startService(intent);
		finish();

	}

	/**
	 * Row data: Name fills the top text view and Description the second.
	 */
	private static class CityItem {
		public String Name;
		public String Description;
	}

	private class ViewHolder {
		TextView textView;
	}

	private class CityListAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return mSearchCityListResult.size();
		}

		/**
		 * getItem and getItemId carry no data; clicks are resolved by position alone.
		 */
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
			CityItem cityItem = mSearchCityListResult.get(position);

			// A recycled row is reused as is; a new one is inflated without a parent, and both
			// text views are reset for the current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(CityListActivity.this)
						.inflate(R.layout.new_weather_select_city_list_item,
								null);
			}

			TextView cityName = (TextView) DownloadApkUtils.ViewHolder.get(
					convertView, R.id.tv_city_name);
			cityName.setText(cityItem.Name);

			TextView countyProvince = (TextView) DownloadApkUtils.ViewHolder.get(convertView,
					R.id.tv_county_province);
			countyProvince.setText(cityItem.Description);

			return convertView;
		}
	}
}
