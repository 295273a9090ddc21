/*
 * Builds and drives the launcher's menu overlay, which holds a search bar, a phone-settings
 * shortcut and a list of launcher actions. The constructor looks up views already present in the
 * Launcher's layout, wires click listeners and fills the ListView through MenuAdapter from an
 * array of string resource ids. showCustomMenu and hideCustomMenu toggle the root view's
 * visibility, run optional animations and manage a blurred wallpaper background. AnimListener sets
 * mStateAnimating when an animation starts and clears it 100 ms after it ends; while it is set,
 * show, hide and click handling are skipped. CustomMenuUtils supplies static helpers for the
 * settings shortcut's icon and label, and for downloading APKs into, and deleting them from, an
 * external-storage folder.
 */
package com.dalvono.launcherin.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.adapt.AdaptEntry;
import com.dalvono.cma.download.core.DownLoadListener;
import com.dalvono.cma.download.core.DownLoadNotify;
import com.dalvono.cma.download.core.DownLoadUtil;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.cma.weather.newWeather.NewWeatherService;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.Workspace;
import com.dalvono.launcherin.common.VersionManager;
import com.dalvono.launcherin.menu.searchmenu.SearchMenu;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.Locale;

public class CustomMenu {

	/**
	 * These are ListView positions, not adapter indexes: the empty header view takes position 0,
	 * so adapter entry 0 appears at position 1 (MENU_APPS_MANAGER). A position with no matching
	 * constant, such as 7, falls to the default branch and does nothing.
	 */
	private static final int MENU_APPS_MANAGER = 0x01;
	private static final int MENU_ADD_APPS = 0x02;
	private static final int MENU_ADD_FOLDERS = 0x03;
	private static final int MENU_SCREEN_MANAGEMENT = 0x04;
	private static final int MENU_CHANGE_WALLPAPER = 0x05;
	private static final int MENU_PERFERENCES = 0x06;
	private static final int MENU_CHANGE_THEME = 0X08;

	/**
	 * Default component for the phone-settings shortcut, used when no adapted "setting" entry
	 * supplies one.
	 */
	private static final String SYS_SETTINGS_PACKAGE_NAME = "com.android.settings";
	private static final String SYS_SETTINGS_CLASS_NAME = "com.android.settings.Settings";

	private Animation mMenuHideWithAlpha;
	private Animation mMenuHideWithScale;
	private Animation mBgShow;
	private Context mContext;

	private ListView mListViewMenu;
	private Launcher mLauncher;

	private RelativeLayout mRlMenuContainer;
	private RelativeLayout mRlSearchTextContainer;
	private ViewGroup mRootView;
	private LinearLayout mLyPhoneSettings;
	private MenuCallback mMenuCallback;
	private TextView mTvPhoneSettings;
	private ImageView mImageViewSettingsIcon;
	private View mBgBlur;

	MenuAdapter menuAdapter;
	private Animation mMenuShowAnimation;

	/**
	 * Set by AnimListener at animation start and cleared 100 ms after the end, so it marks an
	 * animation in progress rather than visibility.
	 */
	private boolean mStateAnimating;

	/**
	 * Registered in getBlurWallpaper and unregistered in recyleBlurBitmap; on a wallpaper change
	 * it fetches the new blurred drawable and posts the background update to mBgBlur's message
	 * queue.
	 */
	private WallPaperBlurManager.WallpaperBlurCallBack wallPaperCallBack = new WallPaperBlurManager.WallpaperBlurCallBack() {
		@Override
		public void wallPaperChanged() {
			if (mRootView != null) {
				final Drawable d = WallPaperBlurManager
						.getDrawable(mLauncher);
				if (d != null) {
					mBgBlur.post(new Runnable() {

						@Override
						public void run() {
							mBgBlur.setBackgroundDrawable(d);
						}
					});

				}
			}
		}
	};
	/**
	 * One listener serves both show and hide animations; isNeedToRelase is set before each start
	 * to tell it which kind is running.
	 */
	AnimListener animListener = new AnimListener();

	/**
	 * The context is cast to Launcher, so any other context throws ClassCastException; the menu
	 * views must already be in the launcher's layout, because initViews finds them with
	 * findViewById.
	 */
	public CustomMenu(Context context, MenuCallback callback) {
		mContext = context;
		mLauncher = (Launcher) context;
		mMenuCallback = callback;
		initViews();
		setListeners();

		// Runs after initViews because it uses mListViewMenu and mTvPhoneSettings found there.
		inflateMenuGridView(mListViewMenu, Constant.MENU__TEXTRESID_27);

	}

	/**
	 * find out all the view instances
	 */
	private void initViews() {
		mBgBlur = mLauncher.findViewById(R.id.bg_blur);
		mRootView = (ViewGroup) mLauncher.findViewById(R.id.menu);
		mListViewMenu = (ListView) mRootView.findViewById(R.id.menu_listview);
		mImageViewSettingsIcon = (ImageView) mRootView
				.findViewById(R.id.iv_settings_icon);
		mLyPhoneSettings = (LinearLayout) mRootView
				.findViewById(R.id.ly_phone_settings);
		mTvPhoneSettings = (TextView) mRootView
				.findViewById(R.id.tv_phone_settings);
		mRlMenuContainer = (RelativeLayout) mRootView
				.findViewById(R.id.rl_menu_container);
		mRlSearchTextContainer = (RelativeLayout) mRootView
				.findViewById(R.id.rl_search_text_container);

		mListViewMenu.setHeaderDividersEnabled(false);
		mListViewMenu.setFooterDividersEnabled(false);
		mListViewMenu
				.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// The label is resolved once here; it is not refreshed when the menu is shown again.
		mTvPhoneSettings.setText(CustomMenuUtils
				.getPhoneSettingsAppLabel(mContext));
	}

	/**
	 * Returns the animation flag, not visibility; isCustomMenuVisibility reports whether the menu
	 * is on screen.
	 */
	public boolean isMenuShowing() {
		return mStateAnimating;
	}

	private void setListeners() {
		mRlSearchTextContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search opens as a separate activity; overridePendingTransition(0, 0) removes the
				// activity switch animation.
				Intent intent = new Intent(mContext, SearchMenu.class);
				Activity activity = (Activity) mContext;
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);

			}
		});
		mLyPhoneSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored during an animation; otherwise the menu fades out over 600 ms while the
				// callback opens system settings.
				if (!mStateAnimating) {
					UmengUtils.UserEvent(mContext, "menu_click_phone_settings");
					hideCustomMenu(true, 600);
					mMenuCallback.startSystemSettings();
				}
			}
		});

		// swallow touches so they do not reach the views below the menu
		mRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * True when the configuration locale's language code ends with "en", for example "en".
	 */
	private boolean isEnglishLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language.endsWith("en");

	}

	/**
	 * Only English locales get the asset font; the asset is loaded on each call, including every
	 * row bind in getView, and a load failure is logged while the view keeps its current typeface.
	 */
	private void setTextViewStlyeByTTF(TextView textView) {
		if (isEnglishLanguage(mContext)) {
			String fontPath = "font/kalinga.ttf";
			Typeface f = null;
			try {
				f = Typeface.createFromAsset(mContext.getResources()
						.getAssets(), fontPath);

				textView.setTypeface(f);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("app", "createFromAsset error");

			}
		}
	}

	private void inflateMenuGridView(ListView listView, int[] textResId) {
		setTextViewStlyeByTTF(mTvPhoneSettings);
		// This empty header occupies position 0 and shifts every entry down by one, which is what
		// the MENU_ constants assume.
		listView.addHeaderView(new View(mContext));
		menuAdapter = new MenuAdapter(textResId, mContext);
		listView.setAdapter(menuAdapter);
		listView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks during a show or hide animation are dropped.
				if (mStateAnimating) {
					return;
				}
				switch (position) {
				case MENU_APPS_MANAGER:

					UmengUtils.UserEvent(mContext, "menu_click_apps_manager");
					mMenuCallback.showAppsManager();
					break;

				case MENU_ADD_APPS:

					UmengUtils.UserEvent(mContext, "menu_click_add");
					mMenuCallback.addApps();
					break;
				case MENU_ADD_FOLDERS:

					UmengUtils.UserEvent(mContext, "menu_click_folders");
					// Folder creation goes to the launcher directly with the menu container, not
					// through the callback.
					mLauncher.openAddFolderPage(mRlMenuContainer);
					break;
				case MENU_SCREEN_MANAGEMENT:

					UmengUtils.UserEvent(mContext,
							"menu_click_screen_management");
					// Only this case hides the menu, with a 200 ms fade, before handing off.
					hideCustomMenu(true, 200);
					mMenuCallback.screenManagement();
					break;
				case MENU_CHANGE_WALLPAPER:

					UmengUtils.UserEvent(mContext, "menu_click_wallpaper");
					// The wallpaper, preferences and theme cases set the launcher's stopHideMenu
					// flag before calling back and leave the menu visible themselves.
					mLauncher.stopHideMenu = true;
					mMenuCallback.changeWallpaper();
					break;
				case MENU_PERFERENCES:

					UmengUtils.UserEvent(mContext,
							"menu_click_desktop_settings");
					mLauncher.stopHideMenu = true;
					mMenuCallback.perferences();
					break;
				case MENU_CHANGE_THEME:

					UmengUtils.UserEvent(mContext, "menu_click_themes");
					mLauncher.stopHideMenu = true;
					mMenuCallback.startTheme();
					break;
				default:
					break;
				}
			}
		}));
	}

	/**
	 * Chooses by the root view's visibility, so a call while the menu is shown hides it and vice
	 * versa.
	 */
	public void createMenu() {
		if (!isCustomMenuVisibility()) {
			showCustomMenu();
		} else {
			hideCustomMenu();
		}
	}

	Drawable blurDrawable;

	/**
	 * The listener is registered on every show; when no blurred drawable is available the
	 * launcher's content is hidden by animation instead, and blurDrawable stays null so
	 * AnimListener skips the particle pause and restart.
	 */
	private void getBlurWallpaper() {
		Drawable d = WallPaperBlurManager.getDrawable(mLauncher);
		WallPaperBlurManager.regiterListener(wallPaperCallBack);
		this.blurDrawable = d;
		if (d != null) {
			mBgBlur.setBackgroundDrawable(d);
		} else {
			mLauncher.animHideContent();
		}

	}

	/**
	 * Does nothing at all while an animation runs, not even making the view visible. Without
	 * animation the root view just becomes visible; with it, the container scales in while the
	 * blur layer fades in over 550 ms with deceleration.
	 */
	public void showCustomMenu(boolean isHasAnimation) {
		if (!mStateAnimating) {
			// 启动天气服务
			Intent intent = new Intent(mContext,
					NewWeatherService.class);
			mContext.startService(intent);
			// 友盟统计
			UmengUtils.UserEvent(mContext, "show_custom_menu");
			mLauncher.closeFolder();
			getBlurWallpaper();
			if (menuAdapter != null) {
				// Re-reads the new-setting tip preference on each show so the badge matches the
				// current stored value.
				menuAdapter.initIsShowTips();
			}
			if (isHasAnimation) {
				if (mMenuShowAnimation == null) {
					mMenuShowAnimation = AnimationUtils.loadAnimation(mContext,
							R.anim.scale_in_fast);
				}
				mMenuShowAnimation.setAnimationListener(animListener);
				// False marks a show animation: its start pauses the particle animation and its
				// end keeps the blur.
				animListener.isNeedToRelase = false;
				mRlMenuContainer.startAnimation(mMenuShowAnimation);
				if (mBgShow == null) {
					mBgShow = AnimationUtils.loadAnimation(mContext,
							R.anim.custom_menu_bg_fade_in);
					mBgShow.setInterpolator(new DecelerateInterpolator());
					mBgShow.setDuration(550);
				}
				mBgBlur.startAnimation(mBgShow);

			}
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	private void setPhoneSettingsIcon() {
		mImageViewSettingsIcon.setImageDrawable(new FastBitmapDrawable(
				CustomMenuUtils.getPhoneSettings(mLauncher)));
	}

	/**
	 * Refreshes the settings icon on each show and animates only when VersionManager reports
	 * Honeycomb or later.
	 */
	public void showCustomMenu() {
		setPhoneSettingsIcon();
		showCustomMenu(VersionManager.isLaterThanHoneyComb());
	}

	/**
	 * Clears the root view's background and stops wallpaper updates; the drawable on mBgBlur is
	 * left in place.
	 */
	private void recyleBlurBitmap() {
		mRootView.setBackgroundDrawable(null);
		WallPaperBlurManager.unRegiterListener(wallPaperCallBack);
	}

	/**
	 * With animation, a positive duration fades out over that many milliseconds and zero or less
	 * uses the scale-out animation; for example hideCustomMenu() passes -1 and so scales out.
	 * Visibility becomes GONE right after the animation starts, and the blur is released in
	 * onAnimationEnd rather than immediately.
	 */
	public void hideCustomMenu(boolean isHasAnimation, long duration) {

		if (!mStateAnimating) {
			if (!isHasAnimation) {
				mRootView.setAnimation(null);
				recyleBlurBitmap();
			} else {
				if (duration > 0) {
					if (mMenuHideWithAlpha == null) {
						mMenuHideWithAlpha = AnimationUtils.loadAnimation(
								mContext, R.anim.menu_hide_with_alpha);
					}
					animListener.isNeedToRelase = true;
					mMenuHideWithAlpha.setDuration(duration);
					mMenuHideWithAlpha.setAnimationListener(animListener);
					mRootView.startAnimation(mMenuHideWithAlpha);
				} else {
					if (mMenuHideWithScale == null) {
						mMenuHideWithScale = AnimationUtils.loadAnimation(
								mContext, R.anim.scale_out_fast);
					}
					animListener.isNeedToRelase = true;
					mMenuHideWithScale.setAnimationListener(animListener);
					mRootView.startAnimation(mMenuHideWithScale);
				}
			}
			mLauncher.setContentVisibility(View.VISIBLE);
			mRootView.setVisibility(View.GONE);
		}
	}

	public void hideCustomMenu() {
		hideCustomMenu(VersionManager.isLaterThanHoneyComb(), -1);
	}

	/**
	 * A touch whose raw y is above the menu's top edge is consumed: with the top at y=800, a touch
	 * at y=300 returns true. Workspace.sIsNeedHideMenu decides whether that touch also hides the
	 * menu and is reset to true afterwards, so a touch seen while it is false is swallowed without
	 * hiding and the next one hides. Touches at or below the edge return false.
	 */
	public boolean dispatchCustomMenuTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		if (isCustomMenuVisibility()) {
			int y = (int) ev.getRawY();
			int[] location = new int[2];
			mRootView.getLocationOnScreen(location);
			if (y < location[1]) {
				if (Workspace.sIsNeedHideMenu) {
					hideCustomMenu();
				}
				Workspace.sIsNeedHideMenu = true;
				return true;
			}
		}
		return intercept;

	}

	/**
	 * Only the back key counts, on any action since the action is not checked; returning true
	 * tells the caller the event was handled.
	 */
	public boolean dispatchCustomMenuKeyEvent(KeyEvent event) {
		boolean isDeal = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isCustomMenuVisibility()) {
				isDeal = true;
				hideCustomMenu();
			}
		}
		return isDeal;
	}

	/**
	 * Same behavior as the back-key path, for callers that already know back was pressed.
	 */
	public boolean hideCustomMenuOnBackPressed() {
		boolean isDeal = false;
		if (isCustomMenuVisibility()) {
			isDeal = true;
			hideCustomMenu();
		}
		return isDeal;
	}

	public boolean isCustomMenuVisibility() {
		return mRootView.getVisibility() == View.VISIBLE;
	}

	public class AnimListener implements Animation.AnimationListener {
		boolean isNeedToRelase;

		@Override
		public void onAnimationStart(Animation animation) {
			// Particles pause for a show and restart for a hide, but only when a blurred drawable
			// was obtained.
			mStateAnimating = true;
			if (blurDrawable != null) {
				if (!isNeedToRelase) {
					mLauncher.pauseParticAnim();
				} else {

					mLauncher.restartParticAnim();
				}

			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The flag is cleared 100 ms late so a click arriving right after the animation ends
			// is still ignored.
			mRootView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mStateAnimating = false;
				}
			}, 100);
			if (isNeedToRelase) {
				recyleBlurBitmap();
			}
		}
	}

	/**
	 * One row per string resource id; showTips runs parallel to mContent and marks rows that carry
	 * the new-function badge.
	 */
	private class MenuAdapter extends BaseAdapter {
		private boolean[] showTips;
		private int[] mContent;
		private LayoutInflater mInflater;

		public MenuAdapter(int[] textResId, Context context) {
			// The adapter has no mContext of its own, so this assigns the enclosing CustomMenu's
			// field.
			mContext = context;
			mContent = textResId;
			showTips = new boolean[mContent.length];
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * Only the last entry can carry the badge; the list is redrawn only when the stored value
		 * changed, and an empty array is skipped.
		 */
		private void initIsShowTips() {
			if (mContent.length > 0) {
				boolean showTipOld = showTips[mContent.length - 1];
				showTips[mContent.length - 1] = BasePreference.getInstance()
						.showSettingNewTip();
				if (showTipOld != showTips[mContent.length - 1]) {
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return mContent == null ? 0 : mContent.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects exist, so the click handler works from the position alone.
			return null;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so the badge is either set or explicitly cleared each time to
			// avoid showing a stale one.
			if (view == null) {
				view = mInflater.inflate(R.layout.menu_item, null, false);
			}
			TextView t = (TextView) view.findViewById(R.id.itemText);
			setTextViewStlyeByTTF(t);
			t.setText(mContent[position]);
			if (showTips[position]) {
				Drawable d = mLauncher.getResources().getDrawable(
						R.drawable.ic_new_function_tip);
				setNewSettingTip(t, d);
			} else {
				t.setCompoundDrawables(null, null, null, null);
				t.invalidate();
			}
			return view;
		}

		private void setNewSettingTip(TextView t, Drawable d) {
			if (d != null) {
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's intrinsic size; the badge goes on the right.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			t.setCompoundDrawables(null, null, d, null);
		}

	}

	/**
	 * Implemented by the host; this class calls showAppsManager, addApps, screenManagement,
	 * changeWallpaper, perferences, startTheme and startSystemSettings from its click handlers.
	 */
	public interface MenuCallback {

		public void showAppsManager();

		public void addApps();

		public void addFolders();

		public void screenManagement();

		public void changeWallpaper();

		public void perferences();

		public void startSystemSettings();

		public void startTheme();

		public void startNativeWallpaper();

		public void startAddShortcutMenu();

		public void startZoom();

		public void startDesktopSettings();

		public void addWidgets();

		public void changeTheme();

	}

	public static class CustomMenuUtils {

		public static void removeAPK(final Context context,
				final String packageName) {
			// Runs on a new thread because each file in the APK folder is parsed as a package
			// archive; files whose package name equals the given one are deleted.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String downExternalDir = Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ Constants.APK_EXTERNALSTORAGE_DIR;
					File localDir = new File(downExternalDir);
					if (localDir.isDirectory()) {
						File[] files = localDir.listFiles();
						for (File tarFile : files) {
							if (getPackageName(context,
									tarFile.getAbsolutePath()).equals(
									packageName)) {
								tarFile.delete();
							}
						}
					}
				}
			}).start();
		}

		/**
		 * Returns an empty string when the file cannot be parsed as a package.
		 */
		private static String getPackageName(Context context, String apkFullPath) {
			PackageInfo info = context.getPackageManager()
					.getPackageArchiveInfo(apkFullPath,
							PackageManager.GET_ACTIVITIES);
			String apkPackageName = "";
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				apkPackageName = appInfo.packageName;
			}
			return apkPackageName;
		}

		/**
		 * An adapted "setting" entry replaces the default component only when both its package and
		 * class names are non-empty; the bitmap comes from the launcher's icon cache.
		 */
		public static Bitmap getPhoneSettings(Launcher launcher) {
			Intent intentOfSettings = new Intent();
			intentOfSettings.setClassName(SYS_SETTINGS_PACKAGE_NAME,
					SYS_SETTINGS_CLASS_NAME);
			AdaptEntry entry = AdaptConfigs.INSTANCE
					.get("setting");
			if (entry != null && !TextUtils.isEmpty(entry.pkgName)
					&& !TextUtils.isEmpty(entry.clzName)) {
				intentOfSettings.setClassName(entry.pkgName, entry.clzName);
			}
			return launcher.getIconCache().getIcon(intentOfSettings);
		}

		public static String getPhoneSettingsAppLabel(Context context) {
			String result = "";
			PackageManager packageManager = context.getPackageManager();
			AdaptEntry entry = AdaptConfigs.INSTANCE
					.get("setting");
			if (entry == null) {
				entry = new AdaptEntry();
				entry.pkgName = SYS_SETTINGS_PACKAGE_NAME;
				entry.clzName = SYS_SETTINGS_CLASS_NAME;
			}
			// The label is read from the default settings package; if it is not installed the
			// string resource is returned instead.
			try {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(SYS_SETTINGS_PACKAGE_NAME, 0);
				if (applicationInfo != null) {
					result = applicationInfo.loadLabel(packageManager)
							.toString();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				result = context.getResources().getString(
						R.string.menus_phone_settings);
			}
			return result;
		}

		/**
		 * 下载APK
		 */
		public static void downloadApk(final Context context,
				final String apkType, final String appName,
				final String downloadURL, final SearchMenu.DownloadAppCallback callback) {
			// Checks run in order (storage, network, folder creation, duplicate download); each
			// failure shows a message, reports onDonwloadFailure and stops, so onDownloadStart is
			// reached only when all pass.
			if (!DownloadApkUtils.isExternalStorageEnable()) {
				ToastMaster
						.makeText(context, R.string.SdCard_Notexisting, 1);
				if (callback != null) {
					callback.onDonwloadFailure(downloadURL);
				}
				return;
			}
			if (!DownloadApkUtils.isNetworkAvailable(context)) {
				ToastMaster
						.makeText(context, R.string.str_recommend_net_error, 1);
				if (callback != null) {
					callback.onDonwloadFailure(downloadURL);
				}
				return;
			}
			final File fileDir = new File(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ Constants.APK_EXTERNALSTORAGE_DIR);
			if (!fileDir.exists()) {
				if (!fileDir.mkdirs()) {
					ToastMaster
							.makeText(context, R.string.SdCard_Notexisting, 1);
					if (callback != null) {
						callback.onDonwloadFailure(downloadURL);
					}
					return;
				}
			}

			// A second request for a URL already downloading is reported to the callback as a
			// failure.
			if (DownLoadUtil.isDownLoading(downloadURL)) {
				Toast.makeText(context, R.string.str_download_loading,
						Toast.LENGTH_SHORT).show();
				if (callback != null) {
					callback.onDonwloadFailure(downloadURL);
				}
				return;
			}

			if (callback != null) {
				callback.onDownloadStart();
			}
			DownLoadNotify.registerDownLoadNotify(context,
					FileUtil.getFileKey(downloadURL), appName);

			DownLoadUtil.downLoadFile(context, appName, downloadURL,
					fileDir.toString(), new DownLoadListener<File>() {
						// The listener may receive events for other downloads, so each handler
						// acts only when the key matches this URL's key.
						String urlKey = FileUtil.getFileKey(downloadURL);

						@Override
						public void onDownLoading(long max, long progress,
								String key) {
							super.onDownLoading(max, progress, key);
							if (key.equals(urlKey)) {
								// Multiplying before dividing keeps the long arithmetic exact: max
								// 2000 and progress 500 give 25 percent.
								DownLoadNotify.notifyProgress(key,
										(int) (progress * 100 / max));
							}
						}

						@Override
						public void onSuccess(File result, String key) {
							super.onSuccess(result, key);
							if (key.equals(urlKey)) {
								// The file is moved to "<apkType>.apk" in the folder, and the
								// package name is read from that path for the success callback.
								File toFile = new File(fileDir.toString(),
										apkType + ".apk");
								result.renameTo(toFile);// rename apk
								DownLoadNotify.notifySuccess(key, toFile);
								String packageName = getPackageName(
										context,
										fileDir.toString() + File.separator
												+ apkType + ".apk");
								if (callback != null) {
									callback.onDownloadSuccess(downloadURL,
											packageName);
								}
							}
						}

						@Override
						public void onFailure(int error, String key) {
							super.onFailure(error, key);
							if (key.equals(urlKey)) {
								// A 404 adds a long message; every matching failure updates the
								// notification and reports to the callback.
								if (error == 404) {
									Toast.makeText(
											context,
											R.string.txt_download_recommend_insufficient,
											Toast.LENGTH_LONG).show();
								}
								DownLoadNotify.notifyFailure(key);
								if (callback != null) {
									callback.onDonwloadFailure(downloadURL);
								}
							}
						}
					});
		}

	}

}
