/*
 * An activity that searches installed apps as the user types. On creation it copies every
 * non-hidden launcher app into mAllAppsInfo, registers a package status receiver and binds the
 * shared mSearchResult list to the list adapter. Each text change clears that list and, for
 * non-empty input, rebuilds it from case-insensitive label-prefix matches framed by a local title
 * row and web search rows. Tapping a row that carries an intent launches it. The receiver is
 * unregistered in onDestroy, and helper methods build online search request parameters and turn a
 * JSON search response into rows.
 */
package com.dalvono.launcherin.menu.searchmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.keyguard.util.SystemUIStatusUtil;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;
import com.dalvono.launcherin.menu.net.ResponseCode;
import com.dalvono.launcherin.menu.net.http.core.NetAction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMenu extends CmaActivity {

	private static final int CONST_MOBO_SEARCH_COUNT = 5;
	/**
	 * The very list instance handed to the adapter in initViews; it is cleared and refilled in
	 * place, so it must not be reassigned or the adapter would keep showing the old list.
	 */
	private List<SearchAppInfoModel> mSearchResult = new ArrayList<SearchAppInfoModel>();
	/**
	 * Catalog of installed apps searched by queryApp, filled once by getAllApps and extended by
	 * addNewApp; entries are not checked for duplicates.
	 */
	private List<SearchAppInfoModel> mAllAppsInfo = new ArrayList<SearchAppInfoModel>();
	private List<SearchMenuListAdapter.DownloadView> mDownloadingViews = new ArrayList<SearchMenuListAdapter.DownloadView>();
	private List<SearchAppInfoModel> mDownloadingApps = new ArrayList<SearchAppInfoModel>();

	public List<SearchAppInfoModel> getDownloadingApps() {
		return mDownloadingApps;
	}

	public List<SearchAppInfoModel> getAllAppsInfo() {
		return mAllAppsInfo;
	}

	/**
	 * Set only in doSeach, so this is the last non-empty keyword searched, not necessarily the
	 * current text.
	 */
	public String getKeyword() {
		return mKeyword;
	}

	public enum LocalResultModeType {
		/** 搜索栏处于编辑状态 **/
		Edit,
		/** 普通状况 **/
		Common,
	}
	
	public enum AppInfoType {
		Title_Local, Title_Mobo, Result_Local, Result_Mobo, Not_Found, Title_Web_Search, Result_Web_Search
	};

	public interface DownloadAppCallback {

		void onDonwloadFailure(String reason);

		void onDownloadSuccess(String url, String pkgNameApk);

		void onDownloadStart();

	}

	public interface InstallAppsListener {
		void Installed(String packageName);
	}

	private RelativeLayout mRlRootView;
	private Context mContext;
	private ListView mListView;
	private SearchMenuListAdapter mLocalAdapter;
	private EditText mEtSearch;
	private LocalResultModeType mLocalResultMode;
	private View blurBg;
	private Button mBtnClear;
	private SearchMenuPackageStatusReceiver mInstallAppsReceiver;
	private String mKeyword;

	/**
	 * Fixed rows created once in initData and reused in every rebuild of mSearchResult; their
	 * intent stays null, so tapping them does nothing.
	 */
	private SearchAppInfoModel mWebSearchTitle;
	private SearchAppInfoModel mWebSearch;
	private SearchAppInfoModel mLocalTitle;
	private SearchAppInfoModel mMoboTitle;
	private SearchAppInfoModel mNotFound;

	private NetAction netAction;

	public LocalResultModeType getLocalResultMode() {
		return mLocalResultMode;
	}

	public void setLocalResultMode(LocalResultModeType mLocalResultMode) {
		this.mLocalResultMode = mLocalResultMode;
	}

	public SearchMenuListAdapter getLocalAdapter() {
		return mLocalAdapter;
	}

	public void setLocalAdapter(SearchMenuListAdapter mLocalAdapter) {
		this.mLocalAdapter = mLocalAdapter;
	}

	public List<SearchMenuListAdapter.DownloadView> getDownloadingViews() {
		return mDownloadingViews;
	}

	public SearchMenuPackageStatusReceiver getmInstallAppsReceiver() {
		return mInstallAppsReceiver;
	}

	public List<SearchAppInfoModel> getmDownloadingApps() {
		return mDownloadingApps;
	}

	public void setmDownloadingApps(List<SearchAppInfoModel> mDownloadingApps) {
		this.mDownloadingApps = mDownloadingApps;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getViewsRef must run before initData, which sets the background on
		// blurBg, and initData before initViews, whose adapter and listeners rely on the data and
		// rows it prepares.
		super.onCreate(savedInstanceState);
		UmengUtils.UserEvent(this, "menu_click_search_box");
		setContentView(R.layout.apps_search_result);
		mContext = this;
		SystemUIStatusUtil.onCreate(mContext, getWindow());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// These flags let the window extend under the system bars, which is why initViews adds
		// bottom padding when a navigation bar is present.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getViewsRef();
		initData();
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration done in initData.
		unregisterReceiver();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the activity without a transition.
		overridePendingTransition(0, 0);
	}

	private void getViewsRef() {

		mRlRootView = (RelativeLayout) findViewById(R.id.rl_root_view);
		blurBg = findViewById(R.id.bg_blur);
		mEtSearch = (EditText) findViewById(R.id.atv_search);
		mBtnClear = (Button) findViewById(R.id.btn_clear);
		mListView = (ListView) findViewById(R.id.listview_result);

	}

	private void initData() {

		// Loads the app catalog before any text can be typed, so the first keystroke already has
		// apps to match.
		getAllApps();
		registerReceiver();
		mLocalResultMode = LocalResultModeType.Common;
		Drawable d = WallPaperBlurManager.getDrawable(this);
		blurBg.setBackgroundDrawable(d);
		mLocalTitle = new SearchAppInfoModel();
		mLocalTitle.type = AppInfoType.Title_Local;
		mLocalTitle.Title = getResources().getString(R.string.menu_search_title_local);
		mMoboTitle = new SearchAppInfoModel();
		mMoboTitle.type = AppInfoType.Title_Mobo;
		mMoboTitle.Title = getResources().getString(R.string.menu_search_title_mobo);
		mNotFound = new SearchAppInfoModel();
		mNotFound.type = AppInfoType.Not_Found;
		mWebSearchTitle = new SearchAppInfoModel();
		mWebSearchTitle.type = AppInfoType.Title_Web_Search;
		mWebSearch = new SearchAppInfoModel();
		mWebSearch.type = AppInfoType.Result_Web_Search;

	}

	private void initViews() {

		mLocalAdapter = new SearchMenuListAdapter(this, mSearchResult);
		mListView.setAdapter(mLocalAdapter);
		mListView.setOnItemClickListener(

		new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				ListView searchList = (ListView) parent;
				SearchAppInfoModel appInfo = (SearchAppInfoModel) searchList
						.getItemAtPosition(position);
				// Title and web search rows have a null intent and are skipped; only installed-app
				// rows carry one, set in getAppInfo. setFlags replaces any existing flags with
				// FLAG_ACTIVITY_NEW_TASK.
				if (null != appInfo && null != appInfo.intent) {
					appInfo.intent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(appInfo.intent);
				}
			}
		});

		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so each keystroke triggers a full search of the catalog.
				textChangedToSearch(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEtSearch.requestFocus();
		mEtSearch.setFocusable(true);

		InputMethodManager inm = (InputMethodManager) mEtSearch.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inm.showSoftInput(mEtSearch, 0);

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Touching the list hides the keyboard; returning false leaves the event
				// unconsumed, so scrolling and item clicks still work.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				return false;
			}
		});

		mBtnClear.setOnClickListener(

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSearchResult.clear();
				// Setting empty text fires the text watcher, which notifies the adapter and hides
				// this button.
				mEtSearch.setText("");
			}
		});

		if (DownloadApkUtils.hasNavigationBar()
				&& Utils.hasKitkat()) {
			// Adds bottom padding equal to the navigation bar height on KitKat and later, so the
			// last rows are not drawn under the bar.
			findViewById(R.id.search_content).setPadding(0, 0, 0,
					DownloadApkUtils.getNavigationBarHeight(this));
		}
	}

	private void textChangedToSearch(String keyWord) {

		setLocalResultMode(LocalResultModeType.Common);
		mSearchResult.clear();
		mLocalAdapter.notifyDataSetChanged();
		String block = " ";
		// Input of exactly one space is reset to empty. Because setText fires this watcher again
		// with "", the second pass hides the clear button and skips the search, so a leading space
		// never starts a query.
		if (block.equals(keyWord)) {
			mEtSearch.setText("");
		} else {
			if (TextUtils.isEmpty(keyWord)) {
				mBtnClear.setVisibility(View.GONE);
			} else {
				mBtnClear.setVisibility(View.VISIBLE);
			}
			mLocalAdapter.mKeyword = keyWord;
			// Any held network request is cancelled before the new keyword is handled, so a late
			// reply cannot mix with the new list.
			if (null != netAction) {
				netAction.cancel();
			}
			if (!TextUtils.isEmpty(keyWord)) {
				doSeach(keyWord);
			}
		}

	}

	private void registerReceiver() {

		// Reuses an existing receiver instead of creating a second one.
		if (null == mInstallAppsReceiver) {
			mInstallAppsReceiver = new SearchMenuPackageStatusReceiver(this);
		}
		mInstallAppsReceiver.registerself();
	}

	private void unregisterReceiver() {
		if (null != mInstallAppsReceiver) {
			mInstallAppsReceiver.unregisterself();
		}
	}

	public void addNewApp(ArrayList<ApplicationInfo> apps) {
		// A null or empty list adds nothing; each app is converted the same way getAllApps
		// converts it.
		if (null != apps && apps.size() > 0) {
			for (ApplicationInfo app : apps) {
				SearchAppInfoModel appInfo = getAppInfo(app);
				mAllAppsInfo.add(appInfo);
			}
		}
	}

	/** 找到里面符合输入的关键字的APP **/
	public List<SearchAppInfoModel> queryApp(String appName) {
		List<SearchAppInfoModel> resultApp = new ArrayList<SearchAppInfoModel>();
		String keyWordAppNameUp;
		keyWordAppNameUp = appName.toUpperCase();
		String appInfoAppNameUp;
		for (SearchAppInfoModel app : mAllAppsInfo) {
			appInfoAppNameUp = app.appLabel.toUpperCase();
			if (appInfoAppNameUp.startsWith(keyWordAppNameUp)) {
				app.type = AppInfoType.Result_Local;
				resultApp.add(app);
			}
		}

		return resultApp;
	}

	/** 取得所有未隐藏的ApplicationInfo **/
	public void getAllApps() {
		if (null == Launcher.getLauncher() || null == Launcher.getLauncher().getLauncherModel()
				|| null == Launcher.getLauncher().getLauncherModel().mAllAppsList) {
			return;
		}
		int length = Launcher.getLauncher().getLauncherModel().mAllAppsList.data.size();
		for (int i = 0; i < length; i++) {
			ApplicationInfo info = Launcher.getLauncher().getLauncherModel().mAllAppsList.data.get(i);
			if (!info.isHide ) {
				SearchAppInfoModel appInfo = getAppInfo(info);
				mAllAppsInfo.add(appInfo);
			}
		}
	}

	/** 从Application取得自定义的AppInfo **/
	private SearchAppInfoModel getAppInfo(ApplicationInfo app) {
		SearchAppInfoModel appInfo = new SearchAppInfoModel();
		appInfo.appLabel = app.title.toString();
		appInfo.packageName = app.getPackageName();
		Bitmap appIcon = app.getIcon(((LauncherApplication) getApplicationContext())
				.getIconCache());
		appInfo.appIcon = new FastBitmapDrawable(appIcon);
		Intent intent = new Intent();
		intent.setComponent(app.getComponentName());
		appInfo.intent = intent;
		appInfo.appInfo = app;
		return appInfo;
	}

	/**
	 * With no local matches the list is left untouched; since textChangedToSearch already cleared
	 * it, the screen stays empty. Otherwise the rows are, in order, the local title, each match,
	 * the web search title and the web search entry.
	 */
	public void doSeach(String keyWord) {

		mKeyword = keyWord;
		List<SearchAppInfoModel> localApps = queryApp(keyWord);

		if (null != localApps && localApps.size() > 0) {
			mSearchResult.clear();
			mSearchResult.add(mLocalTitle);
			mSearchResult.addAll(localApps);
			mSearchResult.add(mWebSearchTitle);
			mSearchResult.add(mWebSearch);
			mLocalAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the query map: q is the keyword URL-encoded as UTF-8 (for example "file manager"
	 * becomes "file+manager"), a is the area code, f is the platform, t is the content type and ps
	 * is the page size of 5. UTF-8 is always supported by Java, so in practice q is always
	 * present.
	 */
	private HashMap<String, String> createSearchRequestParams(
			String keyWord) {

		String type = "app";
		String pageCount = "5";
		String platform = "android";
		HashMap<String, String> searchRequest = new HashMap<String, String>();
		try {
			searchRequest.put("q", URLEncoder.encode(keyWord, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		searchRequest.put("a", getAreaParam());
		searchRequest.put("f", platform);
		searchRequest.put("t", type);
		searchRequest.put("ps", pageCount);
		return searchRequest;
	}

	/**
	 * Lowercases the locale's country code and sends it only when it is one of the seven listed
	 * codes; any other country, or an empty one, falls back to "gl". For example "VN" gives "vn"
	 * and "US" gives "gl".
	 */
	private String getAreaParam() {

		String result = "gl";
		String area = getResources().getConfiguration().locale.getCountry()
				.toLowerCase();
		String[] areas = new String[] { "vn", "id", "in", "th", "br", "kr",
				"me" };
		for (String targetArea : areas) {
			if (area.equals(targetArea)) {
				result = targetArea;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns an empty list for empty input, for a response without data, or when data.code is not
	 * the success code or searchList is absent. A missing key or bad JSON throws JSONException,
	 * which is caught, so the rows added before the failure are still returned.
	 */
	private List<SearchAppInfoModel> createMoboApps(
			String responseString) {

		List<SearchAppInfoModel> resultApp = new ArrayList<SearchAppInfoModel>();
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);

				if (jsonObject.has("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (dataObject.get("code").equals(ResponseCode.RES_CODE_SUCCESS)
							&& dataObject.has("searchList")) {
						JSONArray searchListObject = dataObject
								.getJSONArray("searchList");
						for (int i = 0; i < searchListObject.length(); i++) {

							JSONObject searchListItem = searchListObject
									.getJSONObject(i);
							SearchAppInfoModel appInfo = new SearchAppInfoModel();
							String comeFromGp = searchListItem
									.getString("isdownload");
							// An item whose isdownload is empty is skipped; an item is added only
							// when it equals "1", ignoring case, even though its fields are filled
							// first.
							if (TextUtils.isEmpty(comeFromGp)) {
								continue;
							}
							appInfo.appLabel = searchListItem
									.getString("orignName");
							appInfo.version = searchListItem
									.getString("version");
							appInfo.apkSize = searchListItem
									.getString("apkSize");
							// Relative paths are appended to the download host preset in the
							// model; for example apkPath "a/b.apk" gives the host followed by
							// "a/b.apk". The icon URL joins iconPath and largeIcon after the host.
							appInfo.apkDownloadUrl += searchListItem
									.getString("apkPath");
							appInfo.appIconPath += searchListItem
									.getString("iconPath")
									+ searchListItem.getString("largeIcon");
							appInfo.type = AppInfoType.Result_Mobo;
							appInfo.packageName = searchListItem
									.getString("apkId");
							if ("1".equalsIgnoreCase(comeFromGp)) {
								resultApp.add(appInfo);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultApp;
	}

}
