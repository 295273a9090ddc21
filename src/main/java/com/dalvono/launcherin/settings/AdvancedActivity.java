/*
 * Shows one of four settings pages, chosen by an intent extra: page-transition effects, advanced
 * options, styles, or workspace grid rows. onCreate wires the title bar, then
 * changeAdvancedContent swaps the chosen fragment into the content container; after that it loads
 * the shared preferences and the memory-clean white list. The nested fragments reach back through
 * getActivity(): they call showDialog with this activity's private dialog ids, set its result and
 * finish it. StylesFragment starts this same activity again for the grid and effects pages and
 * refreshes its summaries when they return RESULT_OK. The mFragment field lets the row-change
 * dialog call back into the grid page.
 */
package com.dalvono.launcherin.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.CustomCheckPreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.CmaFragmentSupportActivity;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.LauncherModel;
import com.dalvono.launcherin.PageEffectFactory;
import com.dalvono.launcherin.PreferenceFragment;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.SelectAppList;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.WorkspaceRowColumnUtil;
import com.dalvono.launcherin.menu.bitmapfun.Utils;
import com.dalvono.launcherin.menu.searchmenu.SearchSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedActivity extends CmaFragmentSupportActivity {
	/**
	 * Intent extra key whose value picks the page; 1001 to 1004 select a page, and any other value
	 * falls back to the effects page.
	 */
	public final static String ADVANCED_ITEM = "advanced_item";
	public final static int ADVANCED_EFFECTS = 1001;
	public final static int ADVANCED_ADVANCED = 1002;
	public final static int ADVANCED_STYLES = 1003;
	public final static int ADVANCED_GRID = 1004;

	/**
	 * Ids for the managed dialogs built in onCreateDialog; the nested static fragments can pass
	 * these private constants to showDialog.
	 */
	private static final int DIALOG_RESET = 2001;
	private static final int DIALOG_EXIT = 2002;
	private static final int DIALOG_TIP_ROW_CHANGE = 2003;
	private static final int DIALOG_PRIVACY = 2004;
	private static final int DIALOG_WHITE_LIST = 2005;

	/**
	 * Set only when the grid page is chosen and null on every other page; the
	 * DIALOG_TIP_ROW_CHANGE confirm button calls successAndUpdate on it.
	 */
	private GridSettingFragment mFragment;

	private SharedPreferences mPreferences;

	private SelectAppList mViewList;

	private ArrayList<ApplicationInfo> mAppInfoList;

	/**
	 * In-memory copy of the package names stored under "clean_white_list", filled by
	 * updateWhiteList and refilled by saveWhiteList.
	 */
	private ArrayList<String> mWhiteList = new ArrayList<String>();
	
	private Drawable blurDrawable;

	/**
	 * Stays -1 until changeAdvancedContent sets it; the back button and back key read it to log a
	 * cancel event only on the effects page.
	 */
	private int mAdvancedItem = -1;

	private TextView mTitle;

	private final String SHARE_KEY_EFFECTS_SETTINGS = "effects_settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.desktop_setting_layout);

		mTitle = (TextView) findViewById(R.id.title);

		// Finishes without calling setResult, so a caller gets RESULT_CANCELED and StylesFragment
		// leaves its summaries as they were.
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdvancedActivity.this.finish();
				switch (mAdvancedItem) {
				case ADVANCED_EFFECTS:
					UmengUtils.UserEvent(AdvancedActivity.this,
							" desktop_settings_effects_cancel");
					break;

				default:
					break;
				}
			}
		});

		Intent intent = getIntent();

		// Must run after mTitle is looked up, because each page case sets the title text.
		changeAdvancedContent(intent);

		// "<package>_preferences" is the platform's default preferences file name;
		// MODE_MULTI_PROCESS makes it reload values written by other processes, and mPreferences
		// must be set before updateWhiteList reads it.
		String name = getApplication().getPackageName() + "_preferences";
		mPreferences = getSharedPreferences(name,
				MODE_MULTI_PROCESS | MODE_PRIVATE);
		updateWhiteList();
	}

	/**
	 * Rebuilds mWhiteList from a comma-joined string of package names. A missing or empty value
	 * leaves the list empty rather than holding one empty name.
	 */
	private void updateWhiteList() {
		mWhiteList.clear();
		String string = mPreferences.getString("clean_white_list", "");
		if (string == null || string.length() <= 0) {
			return;
		}
		// split drops trailing empty strings, so "a,b" gives two names and a stray trailing comma
		// adds no empty one.
		String[] lists = string.split(",");
		for (String item : lists) {
			mWhiteList.add(item);
		}
	}

	/**
	 * Joins the selected apps' package names with commas and stores them, as CleanMemoryLayer
	 * reads them. For example, "a" and "b" become "a,b,", and the trailing comma is then cut off
	 * to give "a,b". An empty selection stores "", which updateWhiteList reads back as an empty
	 * list.
	 */
	private void saveWhiteList(final ArrayList<ApplicationInfo> whiteList) {
		// The list is cleared on the calling thread and refilled on the worker thread, so a read
		// right after this call can see it partly filled.
		mWhiteList.clear();
		Thread th = new Thread("saveWhiteList") {
			@Override
			public void run() {
				super.run();
				String appList = "";
				for (int i = 0; i < whiteList.size(); i++) {
					ApplicationInfo info = whiteList.get(i);
					String name = info.getPackageName();
					mWhiteList.add(name);
					appList = appList + name + ",";
				}
				// appList is never null here; the length check matters because for an empty
				// selection lastIndexOf returns -1 and substring(0, -1) would throw.
				if (appList != null && appList.length() > 0) {
					appList = appList
							.substring(0, appList.lastIndexOf(","));
				}
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("clean_white_list", appList);
				// commit writes synchronously, which runs off the UI thread here.
				editor.commit();
			}
		};
		th.start();
	}

	/**
	 * Builds the white-list picker. The first list holds apps already on the white list, the
	 * second holds every other app. Apps whose class name contains "com.calrenor" are left out of the
	 * second list.
	 */
	private void showWhiteList() {

		// Inflated with no parent; CleanMemoryDialog receives it as its content view.
		mViewList = (SelectAppList) LayoutInflater.from(this).inflate(
				R.layout.privacy_applist, null);
		if (mAppInfoList != null) {
			mAppInfoList.clear();
		}

		// ArrayList.clone is a shallow copy, so the sorting and removals below change only this
		// list, not the model's app list.
		mAppInfoList = (ArrayList<ApplicationInfo>) ((LauncherApplication) getApplication())
				.getModel().mAllAppsList.data.clone();
		Collections.sort(mAppInfoList, LauncherModel.APP_NAME_COMPARATOR);

		ArrayList<ApplicationInfo> whiteList = new ArrayList<ApplicationInfo>();
		// After a removal the next element shifts into index i, so i-- makes the loop look at that
		// index again; without it the app after each removed one would be skipped.
		for (int i = 0; i < mAppInfoList.size(); i++) {
			ApplicationInfo info = mAppInfoList.get(i);
			if (info.getClassName().contains("com.calrenor")) {
				mAppInfoList.remove(i);
				i--;
			}
			if (mWhiteList.size() > 0
					&& mWhiteList.contains(info.getPackageName())) {
				whiteList.add(info);
			}
		}

		// Takes white-listed apps out of the second list, so each app shows in only one of the two
		// lists.
		for (int j = 0; j < whiteList.size(); j++) {
			if (mAppInfoList.contains(whiteList.get(j))) {
				mAppInfoList.remove(whiteList.get(j));
			}
		}

		final String titleFormat = getResources().getString(R.string.white_list_title);
		// The format gets the selected count and the total; for example, 3 white-listed apps and
		// 37 others give (3, 40).
		String title = String.format(titleFormat, whiteList.size(),
				mAppInfoList.size() + whiteList.size());
		mViewList.setListTitle(title);
		mViewList.showAddBtn(false);
		mViewList.showList(whiteList, mAppInfoList);

		mViewList
				.setSelectAppListCallBack(new SelectAppList.SelectAppListCallBack() {
					@Override
					public void onSelectCountChange(int currentSize, int total) {
						String title = String.format(titleFormat, currentSize, total);
						mViewList.setListTitle(title);
					}

					@Override
					public void onItemClick(ApplicationInfo appinfo) {

					}

					@Override
					public void getResult(ArrayList<ApplicationInfo> list) {
						// The final selection is saved first; the picker and its dialog are then
						// torn down.
						saveWhiteList(list);
						removeViewList();
					}

					@Override
					public void onAddBtnClick() {
					}

					@Override
					public boolean onOkBtnClick() {
						return false;
					}

					@Override
					public void onCancelBtnClick() {
						removeViewList();
					}
				});
	}

	/**
	 * Dropping the dialog as well means the next showDialog(DIALOG_WHITE_LIST) goes through
	 * onCreateDialog again and builds a fresh picker; when mViewList is already null only the
	 * dialog is removed.
	 */
	private void removeViewList() {
		if (mViewList != null) {
			mViewList.destoryView();
			mViewList.removeAllViews();
			mViewList = null;
		}
		removeDialog(DIALOG_WHITE_LIST);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean reuslt = super.onKeyUp(keyCode, event);
		// The cancel event is logged only when the superclass reports that it handled the back
		// key.
		if (reuslt && keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mAdvancedItem) {
			case ADVANCED_EFFECTS:
				UmengUtils.UserEvent(this, " desktop_settings_effects_cancel");
				break;

			default:
				break;
			}
		}
		return reuslt;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Managed dialogs are removed here, and the picker is destroyed through removeViewList.
		removeDialog(DIALOG_EXIT);
		removeDialog(DIALOG_RESET);
		removeDialog(DIALOG_PRIVACY);
		removeViewList();
	}

	private void insertBitmap(Intent intent) {
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WHITE_LIST:
			// showWhiteList must run first, because it creates the mViewList passed to the dialog.
			showWhiteList();
			dialog = new CleanMemoryDialog(this, mViewList,
					(ViewGroup) findViewById(R.id.desktop));
			break;
		case DIALOG_PRIVACY:
			dialog = new PrivacyDialog(this,
					(ViewGroup) findViewById(R.id.desktop));
			break;
		case DIALOG_EXIT:
			dialog = new CustomAlertDialog.Builder(this)
					.setTitle(R.string.exit_desktop_title)
					.setMessage(
							String.format(
									getString(R.string.desktop_setting_dialog_message),
									getString(R.string.exit_desktop_title)
											.toLowerCase()))
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// On confirm, every activity is finished through the
									// application object, then the process is killed.
									UmengUtils.UserEvent(AdvancedActivity.this, "desktop_settings_advanced_exit_ok");
									((LauncherApplication) getApplication())
											.finishAllActivities();
									android.os.Process
											.killProcess(android.os.Process
													.myTid());
								}
							})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UmengUtils.UserEvent(AdvancedActivity.this, "desktop_settings_advanced_exit_cancel");
									dialog.dismiss();
								}
							}).create();
			break;
		case DIALOG_RESET:
			dialog = new CustomAlertDialog.Builder(this)
					.setTitle(R.string.reset_desktop_title)
					.setMessage(
							String.format(
									getString(R.string.desktop_setting_dialog_message),
									getString(R.string.reset_desktop_title)
											.toLowerCase()))
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									UmengUtils.UserEvent(AdvancedActivity.this,
											"desktop_settings_advanced_reset_ok");
									// Confirming reset only returns RESULT_OK to the caller and
									// finishes; this class does no reset work itself.
									AdvancedActivity.this
											.setResult(RESULT_OK);
									AdvancedActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									UmengUtils.UserEvent(AdvancedActivity.this, "desktop_settings_advanced_reset_cancel");
								}
							}).create();
			break;
		case DIALOG_TIP_ROW_CHANGE:
			dialog = new CustomAlertDialog.Builder(this)
					.setTitle(R.string.workspace_row_row5_2_row4_title)
					.setMessage(R.string.workspace_row_row5_2_row4_content)
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Row value "4" is saved, then the grid page marks row 0, sets
									// RESULT_OK and finishes; this dialog is only shown from
									// GridSettingFragment, so mFragment is set by then.
									WorkspaceRowColumnUtil.saveCustomeRow(
											AdvancedActivity.this, "4");
									mFragment
											.successAndUpdate(0);
								}
							})
					.setNegativeButton(R.string.cancel_action, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before every show, including reuse of a cached dialog, so the privacy dialog
		// refreshes its mode each time it opens.
		super.onPrepareDialog(id, dialog, args);
		switch (id) {

		case DIALOG_PRIVACY:
			PrivacyDialog d = (PrivacyDialog) dialog;
			d.initViewMode();
			break;

		default:
			break;
		}
	}

	private void changeAdvancedContent(Intent intent) {
		// The effects page is the default when no intent is given; the blurred wallpaper
		// background is applied only when an intent is present.
		mAdvancedItem = ADVANCED_EFFECTS;

		if (intent != null) {
			blurDrawable = WallPaperBlurManager.getDrawable(this);
			findViewById(R.id.desktop).setBackgroundDrawable(blurDrawable);
			mAdvancedItem = intent.getIntExtra(ADVANCED_ITEM, ADVANCED_EFFECTS);
		}
		Fragment f = null;
		switch (mAdvancedItem) {
		case ADVANCED_EFFECTS:
			mTitle.setText(R.string.title_effects_setting);
			f = new EffectsFragment();
			break;
		case ADVANCED_ADVANCED:
			mTitle.setText(R.string.desktop_title_advanced);
			f = new AdvancedContentFragment();
			break;
		case ADVANCED_STYLES:
			mTitle.setText(R.string.title_style_setting);
			f = new StylesFragment();
			break;
		case ADVANCED_GRID:
			mTitle.setText(R.string.title_grid_settings);
			// The grid fragment is also kept in mFragment for the row-change dialog.
			f = mFragment = new GridSettingFragment();
			break;

		default:
			mTitle.setText(R.string.title_effects_setting);
			f = new EffectsFragment();
			break;
		}

		// replace keeps exactly one page fragment in the content container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, f).commit();
	}

	/**
	 * Page with exit, reset, privacy, memory-clean white list, search engine and folder
	 * recommendation entries. The fragments look their views up in the activity
	 * (getActivity().findViewById).
	 */
	@SuppressLint("ValidFragment")
	public static class AdvancedContentFragment
			extends PreferenceFragment implements Preference.OnPreferenceChangeListener{

		private Preference mCleanWhiteList;

		private Preference mPrivacy;

		private BasePreference mBase;

		private PreferenceCategory mCategory;
		
		private CustomCheckPreference mCleanSwitch;
		
		private CustomCheckPreference mAppsRecommendSwitch;
		

		/**
		 * These keys are looked up in R.xml.advanced_content and compared in onPreferenceTreeClick
		 * to route clicks.
		 */
		private final String KEY_EXIT = "exit";

		private final String KEY_RESET = "reset";

		private final String KEY_PRIVACY = "privacy";

		private final String KEY_SEARCH_ENGINE_SETTINGS = "search_engine_settings";

		private final String KEY_MEMORY_CLEAN_WHITE_LIST = "memory_clean_white_list";
		
		private final String KEY_MEMEOY_CLEAN_SWITCH = "set_clean_memory_switch";
		
		private final String KEY_FOLDER_APPS_RECOMMEND = "folder_apps_recommend";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mBase = BasePreference.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.desktop_setting_list, container,
					false);
		}

		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);

			// Preferences are added here rather than in onCreate, after the fragment's view
			// exists.
			addPreferencesFromResource(R.xml.advanced_content);

			mPrivacy = findPreference(KEY_PRIVACY);
			mCategory = (PreferenceCategory) findPreference("advances");
			// Needs mPrivacy and mCategory found first, since it reads and changes both.
			redPrivacyState();

			mCleanSwitch = (CustomCheckPreference) findPreference(KEY_MEMEOY_CLEAN_SWITCH);
			if(mCleanSwitch!=null){
				mCleanSwitch.setOnPreferenceChangeListener(this);
			}
			
			mAppsRecommendSwitch = (CustomCheckPreference) findPreference(KEY_FOLDER_APPS_RECOMMEND);
			if(mAppsRecommendSwitch != null){
				// The initial checked state comes from BasePreference rather than from the
				// preference's own stored value.
				mAppsRecommendSwitch.setChecked(mBase.getFolderRecommendEnable());
				mAppsRecommendSwitch.setOnPreferenceChangeListener(this);
			}

			// On KitKat and later with a navigation bar, bottom padding the height of the bar
			// keeps the last rows above it.
			if (Utils.hasKitkat()) {
				if (DownloadApkUtils.hasNavigationBar()) {
					getActivity().findViewById(android.R.id.list).setPadding(0, 0, 0,
							DownloadApkUtils
									.getNavigationBarHeight(getActivity().getApplicationContext()));
				}
			}
		}

		/**
		 * Both branches add the privacy entry back and enable it if it is disabled; only the title
		 * differs. A non-empty stored password shows the modify title, and an empty or missing one
		 * shows the set-up title.
		 */
		public void redPrivacyState() {
			if (!TextUtils.isEmpty(mBase.getPrivacyPassword())) {
				if (!mPrivacy.isEnabled()) {
					mCategory.addPreference(mPrivacy);
					mPrivacy.setEnabled(true);
				}
				mPrivacy.setTitle(R.string.privacy_modify);
			} else {
				if (!mPrivacy.isEnabled()) {
					mCategory.addPreference(mPrivacy);
					mPrivacy.setEnabled(true);
				}
				mPrivacy.setTitle(R.string.privacy_desktop_title);
			}
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
				Preference preference) {
			// Every click returns true, so it counts as handled; keys not listed here do nothing.
			String key = preference.getKey();

			if (KEY_EXIT.equals(key)) {
				UmengUtils.UserEvent(getActivity(),
						"desktop_settings_advanced_exit");
				getActivity().showDialog(DIALOG_EXIT);
			} else if (KEY_RESET.equals(key)) {
				UmengUtils.UserEvent(getActivity(),
						"desktop_settings_advanced_reset");
				getActivity().showDialog(DIALOG_RESET);
			} else if (KEY_PRIVACY.equals(key)) {
				getActivity().showDialog(DIALOG_PRIVACY);
			} else if (KEY_MEMORY_CLEAN_WHITE_LIST.equals(key)) {
				UmengUtils.UserEvent(getActivity(),
						"menu_white_list_click");
				getActivity().showDialog(DIALOG_WHITE_LIST);
			} else if (KEY_SEARCH_ENGINE_SETTINGS.equals(key)) {
				showEngineSettings();
			}

			return true;
		}

		private void showEngineSettings() {
			// Labels come from each engine's toString, and the currently stored engine index is
			// pre-checked.
			List<SearchSettings.SearchEngine> engines = SearchSettings
					.getCLauncherSearchEngines();
			final CharSequence[] choiceItems = new CharSequence[engines.size()];
			for (int i = 0; i < engines.size(); i++) {
				choiceItems[i] = engines.get(i).toString();
			}

			new CustomAlertDialog.Builder(getActivity())
					.setTitle(R.string.web_search_settings)
					.setSingleChoiceItems(choiceItems,
							SearchSettings.getCurrentSearchEngine(),
							singleChoiseListener)
					.setNegativeButton(R.string.cancel_action, null).show();
		}

		private DialogInterface.OnClickListener singleChoiseListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int newSearchEngine) {
				dialog.dismiss();
				// Positions map by fixed index to three engine constants, so the order from
				// getCLauncherSearchEngines must match 0, 1, 2; any other position changes
				// nothing.
				switch (newSearchEngine) {
				case 0: {
					SearchSettings
							.setCrueentSearchEngine(SearchSettings.SearchEngine.Baidu);
					break;
				}
				case 1: {
					SearchSettings.setCrueentSearchEngine(SearchSettings.SearchEngine.Bing);
					break;
				}
				case 2: {
					SearchSettings.setCrueentSearchEngine(SearchSettings.SearchEngine.Google);
					break;
				}
				default: {
					break;
				}
				}
			}
		};

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager()
					.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Returning true accepts the change and false rejects it, so only the two switches
			// handled below can change state.
			boolean result = false;
			if(preference==mCleanSwitch){
				result=true;
				if((Boolean) newValue) {
					UmengUtils.UserEvent(getActivity(), "memory_clean_switch_on");
					mCleanSwitch.setChecked(true);
				}else if(!(Boolean) newValue) {
					UmengUtils.UserEvent(getActivity(), "memory_clean_switch_off");
					mCleanSwitch.setChecked(false);
				}
			}else if(preference==mAppsRecommendSwitch){
				result=true;
				if((Boolean) newValue) {
					UmengUtils.UserEvent(getActivity(), "folder_recommend_switch_on");
					mAppsRecommendSwitch.setChecked(true);
					// The folder switch is also written to BasePreference, which is where
					// onActivityCreated reads it back.
					mBase.setFolderRecommendEnable(true);
				}else if(!(Boolean) newValue) {
					UmengUtils.UserEvent(getActivity(), "folder_recommend_switch_off");
					mAppsRecommendSwitch.setChecked(false);
					mBase.setFolderRecommendEnable(false);
				}
			}
			return result;
		}
	
	}

	@SuppressLint("ValidFragment")
	public static class EffectsFragment extends Fragment implements
			AdapterView.OnItemClickListener {

		private List<Map<String, Object>> mList;

		/**
		 * One icon per row; initData indexes this array by the position in effects_settings_list,
		 * so that list must have at most nine entries in the same order.
		 */
		private int[] mDrawables = { R.drawable.setting_effect_random,
				R.drawable.setting_effect_breeze,
				R.drawable.setting_effect_tunnel,
				R.drawable.setting_effect_waves,
				R.drawable.setting_effect_cube,
				R.drawable.setting_effect_carousel,
				R.drawable.setting_effect_out_tune,
				R.drawable.setting_effect_fan,
				R.drawable.setting_effect_rotation };

		/**
		 * Stored effect values; index i matches row i of the list.
		 */
		private String[] EFFECTS_KEY;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EFFECTS_KEY = getActivity().getResources().getStringArray(
					R.array.effects_settings_value);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.advanced_list_with_category,
					container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			ListView view = (ListView) getActivity().findViewById(R.id.advanced_list_content);
			TextView title = (TextView) getActivity().findViewById(R.id.advanced_list_title);
			title.setText(R.string.title_effects);

			view.setAdapter(createAdapter());
			view.setOnItemClickListener(EffectsFragment.this);
			// Single-choice mode lets setItemChecked keep only one row marked.
			view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			initCheckedItem(view);

			if (Utils.hasKitkat()) {
				if (DownloadApkUtils.hasNavigationBar()) {
					getActivity().findViewById(R.id.advanced_list_container).setPadding(0, 0,
							0, DownloadApkUtils
									.getNavigationBarHeight(getActivity().getApplicationContext()));
				}
			}
		}

		private void initData() {
			String[] listText = getResources().getStringArray(
					R.array.effects_settings_list);
			mList = new ArrayList<Map<String, Object>>();
			for (int i = 0, len = listText.length; i < len; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("icon", mDrawables[i]);
				map.put("text", listText[i]);
				mList.add(map);
			}
		}

		private BaseAdapter createAdapter() {
			initData();
			return new SimpleAdapter(getActivity(), mList, R.layout.effect_item,
					new String[] { "icon", "text" }, new int[] {
							R.id.effect_icon, R.id.effect_text });
		}

		/**
		 * Reads the stored effect, with a default from PageEffectFactory, and checks the matching
		 * row; if no key matches, no row is checked.
		 */
		private void initCheckedItem(ListView list) {
			String value = BasePreference.getInstance().getEffectValue(
					PageEffectFactory.getDefaultEffect(EFFECTS_KEY));
			for (int i = 0; i < EFFECTS_KEY.length; i++) {
				if (value.equals(EFFECTS_KEY[i])) {
					list.setItemChecked(i, true);
					break;
				}
			}
		}

		private void comitEffect(String effect) {
			BasePreference.getInstance().setEffectValue(effect);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions outside 0 to 8 keep this default event name.
			String event = "desktop_settings_effects_random";
			switch (position) {
			case 0:
				event = "desktop_settings_effects_random";
				break;
			case 1:
				event = "desktop_settings_effects_breeze";
				break;
			case 2:
				event = "desktop_settings_effects_tunnel";
				break;
			case 3:
				event = "desktop_settings_effects_waves";
				break;
			case 4:
				event = "desktop_settings_effects_cube";
				break;
			case 5:
				event = "desktop_settings_effects_carousel";
				break;
			case 6:
				event = "desktop_settings_effects_out_tune";
				break;
			case 7:
				event = "desktop_settings_effects_fan";
				break;
			case 8:
				event = " desktop_settings_effects_rotation";
				break;
			default:
				break;
			}
			UmengUtils.UserEvent(getActivity(), event);

			ListView list = (ListView) parent;
			list.setItemChecked(position, true);
			// Saves the key for the clicked row, then returns RESULT_OK so StylesFragment, when it
			// started this page, refreshes its effects summary.
			comitEffect(EFFECTS_KEY[position]);
			getActivity().setResult(RESULT_OK);
			getActivity().finish();
		}
	}

	@SuppressLint("ValidFragment")
	public static class StylesFragment extends PreferenceFragment  {
		/**
		 * Request codes tell the two child pages apart in onActivityResult.
		 */
		private final int REQUEST_CODE_GRID = 2008;
		private final int REQUEST_CODE_EFFECTS = 2009;

		private final String KEY_GRID = "grid";
		private final String KEY_EFFECTS = "effects";
		
		private Preference mGrid;
		private Preference mEffects;

		private String[] EFFECTS_KEY;

		private String[] EFFECTS_LIST;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			EFFECTS_KEY = getActivity().getResources().getStringArray(
					R.array.effects_settings_value);
			EFFECTS_LIST = getActivity().getResources().getStringArray(
					R.array.effects_settings_list);
		}

		private void updateGrid(String string) {
		}

		/**
		 * Looks up the stored effect's index in EFFECTS_KEY and shows the label at the same index
		 * in EFFECTS_LIST; with no match the summary is left as it was.
		 */
		private void updateEffects() {
			String value = BasePreference.getInstance().getEffectValue(
					PageEffectFactory.getDefaultEffect(EFFECTS_KEY));
			for (int i = 0; i < EFFECTS_KEY.length; i++) {
				if (value.equals(EFFECTS_KEY[i])) {
					mEffects.setSummary(EFFECTS_LIST[i]);
					break;
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.desktop_setting_list, container,
					false);
		}

		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);

			addPreferencesFromResource(R.xml.styles_setting);

			mGrid = findPreference(KEY_GRID);
			mEffects = findPreference(KEY_EFFECTS);

			updateEffects();
			updateGrid();

			if (Utils.hasKitkat()) {
				if (DownloadApkUtils.hasNavigationBar()) {
					getActivity().findViewById(R.id.advanced_list_container).setPadding(0, 0,
							0, DownloadApkUtils
									.getNavigationBarHeight(getActivity().getApplicationContext()));
				}
			}
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
				Preference preference) {
			if (preference == mGrid) {
				UmengUtils.UserEvent(getActivity(), "desktop_settings_grid");

				// Starts this same activity on its grid page; because the fragment's
				// startActivityForResult is used, the result comes back to this fragment.
				Intent i = new Intent(getActivity(), AdvancedActivity.class);
				((AdvancedActivity) getActivity()).insertBitmap(i);
				i.putExtra(ADVANCED_ITEM, ADVANCED_GRID);
				startActivityForResult(i, REQUEST_CODE_GRID);
			} else if (preference == mEffects) {
				UmengUtils
						.UserEvent(getActivity(), "desktop_settings_effectes");
				
				Intent i = new Intent(getActivity(), AdvancedActivity.class);
				i.putExtra(ADVANCED_ITEM, ADVANCED_EFFECTS);
				((AdvancedActivity) getActivity()).insertBitmap(i);
				startActivityForResult(i, REQUEST_CODE_EFFECTS);
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Only RESULT_OK refreshes; leaving a child page with back or the title button changes
			// no summary.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQUEST_CODE_EFFECTS:
					updateEffects();
					break;
				case REQUEST_CODE_GRID:
					updateGrid();
					break;
				}
			}
		}

		/**
		 * A stored value that matches no entry falls back to index 0; for example, a value equal
		 * to settingValues[1] shows content[1].
		 */
		private void updateGrid() {
			String[] settingValues = getResources().getStringArray(
					R.array.workspace_row_setting_value);
			String[] content = getResources().getStringArray(
					R.array.workspace_row_setting_list);
			String value = WorkspaceRowColumnUtil
					.getRowColumAsString(getActivity());
			int whichIndex = 0;
			for (int i = 0; i < settingValues.length; i++) {
				if (value.equals(settingValues[i])) {
					whichIndex = i;
					break;
				}
			}
			mGrid.setSummary(content[whichIndex]);
		}

	}

	@SuppressLint("ValidFragment")
	public static class GridSettingFragment extends Fragment {

		private ContentAdapter mAdapter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			TextView title = (TextView) getActivity().findViewById(R.id.advanced_list_title);
			title.setText(R.string.title_grid);

			ListView content = (ListView) getActivity().findViewById(R.id.advanced_list_content);

			if (Utils.hasKitkat()) {
				if (DownloadApkUtils.hasNavigationBar()) {
					getActivity().findViewById(R.id.advanced_list_container).setPadding(0, 0,
							0, DownloadApkUtils
									.getNavigationBarHeight(getActivity().getApplicationContext()));
				}
			}

			mAdapter = new ContentAdapter(getActivity());
			content.setAdapter(mAdapter);
			content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicking the row that is already checked only finishes, without a result;
					// row 0 first asks for confirmation through the activity's dialog, and row 1
					// saves "5" at once.
					if (view instanceof EffectItemView) {
						EffectItemView i = (EffectItemView) view;
						if (i.isChecked()) {
							getActivity().finish();
						} else {
							switch (position) {
							case 0:
								UmengUtils.UserEvent(getActivity(),
										"desktop_settings_grid_normal");
								getActivity().showDialog(DIALOG_TIP_ROW_CHANGE);
								break;

							case 1:
								UmengUtils.UserEvent(getActivity(),
										"desktop_settings_grid_normal");
								WorkspaceRowColumnUtil.saveCustomeRow(
										getActivity(), "5");
								successAndUpdate(1);
								break;
							default:

								break;
							}
						}
					}
				}

			});
			// ListView 的反应由焦点结构发生的变化,不允许task把焦点给listview里的item
			content.setItemsCanFocus(false);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.advanced_list_with_category,
					container, false);
		}

		/**
		 * Marks the new row, sets RESULT_OK and finishes, so StylesFragment refreshes the grid
		 * summary; mAdapter must already exist, so this works only after onActivityCreated.
		 */
		public void successAndUpdate(int position) {
			getActivity().setResult(RESULT_OK);
			mAdapter.changePosition(position);
			getActivity().finish();
		}

		/**
		 * Row texts come from workspace_row_setting_list; the click handler gives rows 0 and 1
		 * their stored values.
		 */
		private class ContentAdapter extends BaseAdapter {
			private String[] mContents;
			private LayoutInflater mInflater;
			private int mCheckPosition = 0;

			public ContentAdapter(Context context) {
				mInflater = LayoutInflater.from(context);

				String[] settingValues = getResources().getStringArray(
						R.array.workspace_row_setting_value);
				mContents = getResources().getStringArray(
						R.array.workspace_row_setting_list);
				String value = WorkspaceRowColumnUtil
						.getRowColumAsString(getActivity());
				int whichIndex = 0;
				for (int i = 0; i < settingValues.length; i++) {
					if (value.equals(settingValues[i])) {
						whichIndex = i;
						break;
					}
				}
				// Keeps the checked position inside mContents when the value array has more
				// entries than the label array.
				if (whichIndex < mContents.length) {
					mCheckPosition = whichIndex;
				}
			}
			
			public void changePosition(int position) {
				mCheckPosition = position;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return mContents.length;
			}

			@Override
			public Object getItem(int position) {
				// Returns no item and id 0; the click handler uses only the position and the row
				// view.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = null;
				// Recycled rows are reused, so the text and the checked state are set again on
				// every bind.
				if (convertView != null) {
					v = convertView;
				} else {
					v = mInflater.inflate(R.layout.effect_item, null);
				}

				// Each row is treated as an EffectItemView, so R.layout.effect_item must use that
				// view as its root.
				TextView text = (TextView) v.findViewById(R.id.effect_text);
				text.setText(mContents[position]);
				((EffectItemView) v).setChecked(position == mCheckPosition);

				return v;
			}

		}

	}
}
