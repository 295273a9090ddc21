/*
 * Adds a scrolling area of recommended apps below a launcher folder's icons, plus per-folder
 * backgrounds, a popup menu and open/close animations. Opening registers a download-progress
 * receiver and loads cached recommendations from the database. When a shared-preference flag is
 * absent or true, it also requests more over the network. Results arrive through a callback and
 * are filtered against installed and already-shown apps. They then reach the adapter through a
 * handler on the view's thread. Layout methods derive top margins and scroll offsets from the row
 * counts of the four-column folder grid and the recommend grid. Backgrounds follow a saved mode:
 * none (blurred snapshot), a downloaded per-type image, or a cropped gallery picture.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.elegant.util.DiyThemeUtil;
import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyAnimatorListenerAdapter;
import com.dalvono.cma.MyValueAnimator;
import com.dalvono.cma.recommend.FolderRecommendAppAdapter;
import com.dalvono.cma.recommend.FolderRecommendAppTask;
import com.dalvono.cma.recommend.FolderRecommendData;
import com.dalvono.cma.recommend.RecommendAppData;
import com.dalvono.cma.recommend.RecommendDownloadActivity;
import com.dalvono.cma.recommend.database.RecommendDBHelper;
import com.dalvono.cma.utils.FileUtils;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.menu.bitmapfun.Utils;
import com.nineoldandroids.view.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderExtend extends Folder implements DragScroller,
		FolderMenu.FolderMenuItemClickListener {
	private static final String TAG = "FolderExtend";
	/**
	 * Created without a Looper argument, so it delivers on the thread that constructed this view,
	 * and the recommendation callbacks post here to touch the adapter. Message 100 hands the
	 * filtered list to finishDataUpdate and 101 ends a load. Messages 102 and 103 apply an item
	 * whose icon has arrived, but only while the folder is open and not animating.
	 */
	private final Handler mHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				finishDataUpdate(mRecommendFolderItems);
				break;
			case 101:
				// The grid is refreshed here only for a page size of 8. PAGE_SIZE keeps its
				// initial 4 in this class, so in practice only the visibility, footer and
				// first-open steps apply.
				if (PAGE_SIZE == 8)
					mAdapter.notifyDataSetChanged();
				if (mAdapter.getCount() <= 0) {
					recommendContainer.setVisibility(View.GONE);
				}
				// The first completed load also positions the recommend container. The flag is
				// only ever set to true, so this happens once per folder view.
				if (!mIsFirstOpened) {
					mIsFirstOpened = true;
					updateLocation();
				}
				mScrollView.mIsPullUpLoading = false;
				mFooterView.setState(FooterView.STATE_NORMAL);
				mFooterView.setVisibility(View.GONE);
				invalidate();

				float restY = mScrollView.getScrollY() + mScrollView.getHeight()
						- mScrollView.getChildAt(0).getMeasuredHeight();
				break;
			case 102:
				// Besides updating the adapter, this case saves the icon with the item in the
				// recommend database for the folder type. It then falls into 103, whose identical
				// checks apply the same item to the adapter again.
				FolderRecommendData app = (FolderRecommendData) msg.obj;
				if (app.getBitmap() != null && mInfo.opened && !stateAnimating) {
					mAdapter.updateAdapterData(app);
					RecommendAppsDBHelper.updateRecommendItemsWithIcon(mContext,
							mInfo.folderType, app);
				}
				// falls through
			case 103:
				// Icon-only update. It is ignored while the bitmap is missing, the folder is
				// closed or an animation runs, because closing clears the adapter.
				FolderRecommendData item = (FolderRecommendData) msg.obj;
				if (item.getBitmap() == null || !mInfo.opened || stateAnimating)
					break;
				mAdapter.updateAdapterData(item);
				break;

			}
		};
	};

	/**
	 * Number of recommendations requested per network page; mOlderNum is sent alongside it as the
	 * offset.
	 */
	private static int PAGE_SIZE = 4;

	/**
	 * Running total of recommendations received for this folder type, saved to preferences per
	 * type and restored in bind. It is used as the offset of the next request, so two pages of 4
	 * make the next request start at 8.
	 */
	private int mOlderNum = 0;
	private boolean mPullRefreshing = false;
	private BasePreference mBase;
	private long mLastUpdateTime = -1;
	private boolean mPullUpEnable = true;
	private int mLastRecommendRows = 0;

	private FooterView mFooterView;
	private FolderRecommendAppAdapter mAdapter;
	private GridView mAppsGridView;
	private LinearLayout recommendContainer;
	private RelativeLayout mFooterviewContent;
	private int mFooterViewHeight;
	private TextView mCloseRecommentBtn;
	private TextView mTempCloseRecommentBtn;
	private View mTempTitleView;
	private RelativeLayout mRecommendTitleLine;

	int avaiableTranY;
	private int folderOpenOffset = 0;
	private View viewColorBg;
	private View editView;
	private View editContainer;
	int color = 0;
	private int recommendTitleHeight = 0;
	private int mScreenHeight = 0;
	int[] recommendLocation = new int[2];
	private boolean mIsFirstOpened = false;

	/**
	 * Fixed top margin of the recommend section, 44 dp, used once the folder grid already fills
	 * its rows.
	 */
	private final int mRecommendMarginTop = DownloadApkUtils.dipToPixel(44);

	/**
	 * One hour in milliseconds: 3600 × 1000 = 3,600,000.
	 */
	private static final long SCHEDULE_TIME = 3600 * 1000;
	private static final float OFFSET_RADIO = 1.8f;
	private boolean mIsFirstPullUp = true;
	private boolean mIsLocalLoad = false;

	private boolean mIsRecommendFirstShow = false;
	private int mNavigationBarHeight = 0;

	private Animation animEnter, animOut;

	/**
	 * Background modes stored per folder key through getFolderBgMode. bgMode mirrors the last mode
	 * read or set.
	 */
	public static final int user_background = -52;
	public static final int type_background = -51;
	public static final int no_background = -50;
	private int bgMode = no_background;

	private boolean scaleViewHide = false;
	PopupWindow menuPop;

	/**
	 * Request code passed with the image-crop intent in requestImageAndCut.
	 */
	public static final int BITMAP_REQUEST_CUT = 23;

	/**
	 * Maps a package name to its click-record URL from ad data. Only the first non-empty URL per
	 * package is kept, and an empty URL removes the entry.
	 */
	private Map<String, String> mAdsClickUrlList = new HashMap<String, String>();

	/**
	 * Vertical room for the header: edit container height minus the status bar and title heights,
	 * e.g. 300 − 48 − 120 = 132. The value is cached once positive. A result of zero or less, as
	 * before layout, is recomputed on the next call.
	 */
	public int getAvaliebleTranY() {
		if (avaiableTranY <= 0) {
			int spaceHeadHeight = editContainer.getHeight()
					- res.getDimensionPixelSize(R.dimen.status_bar_height)
					- res.getDimensionPixelSize(R.dimen.folder_title_height);
			avaiableTranY = spaceHeadHeight;
		}
		return avaiableTranY;
	}

	/**
	 * Reads dimensions once. statusBarH, folderOpenOffset and recommendTitleHeight feed the
	 * scroll-offset methods, and paddingLR is the side padding used when the header is moved by
	 * padding instead of translation.
	 */
	public FolderExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewBgColor = Color.parseColor("#61000000");
		statusBarH = res.getDimensionPixelSize(R.dimen.status_bar_height);
		folderOpenOffset = (int) getResources().getDimension(
				R.dimen.folder_open_offset);
		recommendTitleHeight = (int) getResources().getDimension(
				R.dimen.recommend_titleview_height);

		paddingLR = DownloadApkUtils.dipToPixel(20);
		mFolderWallpaper = new FolderWallpaper(context);
		pref = BasePreference.getInstance();
	}

	/**
	 * Rebuilds every recommendation's themed icon and redraws; with an empty adapter nothing
	 * changes. The footer is reset so no pull-up load appears to be in progress.
	 */
	public void updateIconWithTheme() {
		if (mAdapter.getCount() > 0) {
			mScrollView.mIsPullUpLoading = false;
			mFooterView.setState(FooterView.STATE_NORMAL);
			applyThemeForRecommendBitmap(mAdapter.getAllAppList());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * For each item, the previous themed bitmap is recycled only when it is a separate object from
	 * the raw icon. This keeps the raw icon usable as the source for the new themed copy built at
	 * scale 1.
	 */
	private void applyThemeForRecommendBitmap(
			ArrayList<FolderRecommendData> recommendApps) {
		for (FolderRecommendData app : recommendApps) {
			Bitmap themeBitmap = app.getThemeBitmap();
			Bitmap bitmap = app.getBitmap();
			if (themeBitmap != null && bitmap != themeBitmap) {
				themeBitmap.recycle();
				app.setThemeBitmap(null);
			}
			app.setThemeBitmap(Utilities.createIconBitmap(bitmap, mContext, 1));
		}
	}

	/**
	 * Handed to the scroll view in onFinishInflate. Load-more posts a Runnable to the recommend
	 * container, and pull-up takes no action.
	 */
	private FolderRecommendCallback mFolderRecommendCallback = new FolderRecommendCallback() {

		public void onRecommendLoadMore() {
			recommendContainer.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onRecommendPullUp() {
		}

	};

	/**
	 * Filtered result of the latest callback. The list is reused across calls and read by the
	 * handler for message 100.
	 */
	List<FolderRecommendData> mRecommendFolderItems = null;
	List<FolderRecommendData> mValidateRecommendItems = null;
	private FolderRecommendAppTask.CheckRecommendAppCallBack mRecommendFolderCallBack = new FolderRecommendAppTask.CheckRecommendAppCallBack() {

		// Receives recommendations from the database or the network, with isLocalLoad telling
		// which. The shared list is cleared and refilled with items that have a name and a
		// thumbnail and whose package is not installed. Rejected items are reported as analytics
		// events only for network loads. A non-empty input ends by sending message 100 or 104.
		@Override
		public void onCheckRecommendFolderData(List<FolderRecommendData> data,
				boolean isLocalLoad) {
			mIsLocalLoad = isLocalLoad;
			if (mRecommendFolderItems == null) {
				mRecommendFolderItems = new ArrayList<FolderRecommendData>();
			} else {
				mRecommendFolderItems.clear();
			}
			if (data != null && data.size() > 0) {
				// Counts every received item, including those filtered out below, so the next
				// request's offset skips them too.
				mOlderNum += data.size();
				mBase.setRecommendOldNum(mInfo.folderType, mOlderNum);
				int tempSize = data.size();
				for (int i = 0; i < tempSize; i++) {
					FolderRecommendData item = data.get(i);
					if (item.getAppName() != null
							&& !"".equals(item.getAppName())
							&& item.getThumbnail() != null
							&& !"".equals(item.getThumbnail())) {
						if (isAppInstalled(item.getPackName())) {
							if (!mIsLocalLoad) {
								UmengUtils
										.UserEvent(
												mContext,
												"folder_recommend_add_fail",
												"app installed");
								DownloadApkUtils
										.executeRecommendUmengEvent(
												mContext,
												item.getId(),
												"6",
												DownloadApkUtils
														.getFolderTypeName(mInfo.folderType));
							}
						} else {
							mRecommendFolderItems.add(item);
						}
					} else {
						if (!mIsLocalLoad) {
							UmengUtils
									.UserEvent(
											mContext,
											"folder_recommend_add_fail",
											"unknown");
							DownloadApkUtils
									.executeRecommendUmengEvent(
											mContext,
											item.getId(),
											"6",
											DownloadApkUtils
													.getFolderTypeName(mInfo.folderType));
						}
					}
				}
				// When nothing survives filtering and isUpdateUnClicked is set, message 104 is
				// sent instead of 100, so finishDataUpdate is not called.
				if (mRecommendFolderItems.size() == 0 && isUpdateUnClicked) {
					mHandler.sendEmptyMessage(104);
					return;
				}
				mHandler.sendEmptyMessage(100);
			}
		}

		// With a code of 1, the same page request (PAGE_SIZE items from offset mOlderNum) is
		// issued again as a new task, with the footer in its loading state; other codes are
		// ignored.
		@Override
		public void onLoadRecommendAppFailed(int successed) {
			if (successed == 1) {
				mFooterView.setState(FooterView.STATE_LOADING);
				FolderRecommendAppTask folderRecommendAppTask = new FolderRecommendAppTask(
						mLauncher, true, 1);
				folderRecommendAppTask.setFolderRecommendParams(
						DownloadApkUtils.getFolderTypeName(mInfo.folderType),
						PAGE_SIZE, mOlderNum);
				folderRecommendAppTask
						.setmRecommendCallBack(mRecommendFolderCallBack);
				DownloadApkUtils.asyncTaskExcute(folderRecommendAppTask);
			}
		}

		// Example: ("a", "u1") stores u1, and a later ("a", "u2") keeps u1. ("a", "") removes the
		// entry, after which ("a", "u2") stores u2.
		@Override
		public void onCheckAdsRecommendData(String packageName, String clickUrl) {
			Log.d("folderads", "add packageName:" + packageName);
			Log.d("folderads", "add clickRecordUrl:" + clickUrl);
			if (TextUtils.isEmpty(clickUrl) && mAdsClickUrlList.containsKey(packageName)) {
				Log.d("folderads", "1add clickRecordUrl:" + clickUrl);
				mAdsClickUrlList.remove(packageName);
			}
			if (!mAdsClickUrlList.containsKey(packageName) && !TextUtils.isEmpty(clickUrl)) {
				Log.d("folderads", "2add clickRecordUrl:" + clickUrl);
				mAdsClickUrlList.put(packageName, clickUrl);
			}
			Log.d("folderads", "size:" + mAdsClickUrlList.size());
		}

		@Override
		public void onCheckRecommendAppData(List<RecommendAppData> data) {
		}
	};

	/**
	 * The tap is handled 220 ms later on this view, using one of three routes. A store path opens
	 * that address, and a download URL with a non-zero download type opens it in a browser.
	 * Anything else opens the in-app download screen with the item's details. Every tapped item
	 * also records event type 7.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					FolderRecommendData item = mAdapter
							.getItem(position);

					if (item != null) {
						view.setTag(item);
						if (item.getGpPath() != null
								&& !"".equals(item.getGpPath())) {
							mLauncher.isRecommendAppClicked = true;
							final Intent intent;
							// Addresses of store app pages go straight to the store app's browser
							// activity; any other store path opens in the preferred browser.
							if (item.getGpPath().contains("play.google.com/store/apps")) {
								intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(item.getGpPath()));
								intent.setClassName("com.android.vending",
										"com.android.vending.AssetBrowserActivity");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							} else {
								intent = DiyThemeUtil.getPreferredBrowserIntent(
										mContext, Uri.parse(
										item.getGpPath()).toString());
							}
							mLauncher.startActivitySafely(
									intent);
							UmengUtils.UserEvent(mContext, "folder_recommend_click",
									item.getAppName());
							
						} else if (item.getDownloadType() != 0 &&
								item.getDownloadUrl()!= null && !"".equals(item.getDownloadUrl())) {
							Intent intent = DiyThemeUtil.getPreferredBrowserIntent(
									mContext, Uri.parse(
									item.getDownloadUrl()).toString());
							mLauncher.startActivitySafely(
									intent);
							// For download type 2 with a recorded click URL, a type-3 task for
							// that package (one item, offset 0) reports the click through the same
							// callback.
							if (item.getDownloadType() == 2) {
								String packageName = item.getPackName();
								// 获取 adsClickRecordUrl
								String adsClickRecordUrl = mAdsClickUrlList.get(packageName);
								if (!TextUtils.isEmpty(adsClickRecordUrl)) {
									FolderRecommendAppTask folderRecommendAppTask = new FolderRecommendAppTask(
											mLauncher, true, 3);
									folderRecommendAppTask.setFolderRecommendParams(
											DownloadApkUtils.getFolderTypeName(mInfo.folderType),
											1, 0);
									folderRecommendAppTask
											.setmRecommendCallBack(mRecommendFolderCallBack);
									folderRecommendAppTask.setRequestPackageName(packageName);
									folderRecommendAppTask.setAdsClickRecordUrl(adsClickRecordUrl);
									DownloadApkUtils.asyncTaskExcute(folderRecommendAppTask);
								}
							}
							UmengUtils.UserEvent(mContext, "folder_recommend_click",
									item.getAppName());

						} else {
							// Without any URL, the item's details go to RecommendDownloadActivity,
							// together with the id of the workspace shortcut that matches the
							// item's id, if there is one.
							Intent intent = new Intent(mLauncher,
									RecommendDownloadActivity.class);
							intent.putExtra("app_title", item.getAppName());
							intent.putExtra("app_desc", item.getTaskDesc());
							intent.putExtra("recommend_app", item.getAppPath());
							intent.putExtra("app_size", item.getSize());
							intent.putExtra("app_version", item.getVersion());
							intent.putExtra("folder_recommend", true);
							intent.putExtra("app_id", item.getId());
							intent.putExtra("folder_type",
									DownloadApkUtils
											.getFolderTypeName(mInfo.folderType));
							if (Launcher.getLauncher() != null) {
								ShortcutInfo shortcutInfo = Launcher
										.getLauncher().getWorkspace()
										.getShortcut(item.getId());
								if (shortcutInfo != null) {
									intent.putExtra("view_id", shortcutInfo.id);
								}
							}
							// The icon travels as PNG bytes at quality 100 under "app_icon"; an
							// item without a bitmap is sent without an icon.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							if (item.getBitmap() != null) {
								item.getBitmap().compress(Bitmap.CompressFormat.PNG,
										100, baos);
								byte[] appicon = baos.toByteArray();
								if (appicon != null) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("app_icon", appicon);
									intent.putExtras(bundle);
								}
							}
							mLauncher.isRecommendAppClicked = true;
							UmengUtils.UserEvent(mContext, "folder_recommend_click",
									item.getAppName());
							mLauncher.startActivitySafely(intent);
						}
						DownloadApkUtils
								.executeRecommendUmengEvent(
										mContext,
										item.getId(),
										"7",
										DownloadApkUtils
												.getFolderTypeName(mInfo.folderType));
					}
				}
			}, 220);
		}
	};

	FolderWallpaper mFolderWallpaper;

	/**
	 * Sets the download percentage on the adapter item whose id matches the broadcast's "id"
	 * extra; the literal text "null" counts as a missing id. The receiver is registered in
	 * animateOpen() and unregistered when a close is carried out.
	 */
	private BroadcastReceiver downloadProgressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String appId = intent.getStringExtra("id");
			float percentage = intent.getFloatExtra("progress", 0.0f);
			if (mAdapter == null || appId == null || "null".equals(appId)) {
				return;
			}
			FolderRecommendData data = mAdapter.getItem(appId);
			if (data != null) {
				data.setDownloadPercentage(percentage);
				mAdapter.notifyDataSetChanged();
			}

		}
	};
	private int mRemovedNum = 0;
	private boolean isUpdateUnClicked;
	private boolean mLastVisible;
	private boolean mIsPullUpUpdate = false;
	int maxTranY = DownloadApkUtils.dipToPixel(44);
	int statusBarH;
	int paddingLR;

	private BasePreference pref;

	/**
	 * Preference and background key: the folder type when set, otherwise the folder id as text,
	 * e.g. id 7 gives "7".
	 */
	public String getKey() {
		return TextUtils.isEmpty(mInfo.folderType) ? mInfo.id + "" : mInfo.folderType;
	}

	private Bitmap getBitmapByType(String type) {
		return getBitmapByType(type, null);
	}
	/**
	 * Reads the saved mode for the key, storing it in bgMode, and returns the matching bitmap. The
	 * result is null when there is none, storage is unavailable or decoding fails, and
	 * createAndCacheBlurBitmap then falls back to the blur. A non-null callback marks a user
	 * action: it enables toasts and downloads on any network. Without a callback, a missing type
	 * image is downloaded silently and only on Wi-Fi.
	 */
	private Bitmap getBitmapByType(String type, FolderWallpaper.FolderWallpaperCallBack mWallPaperCallBack) {
		Bitmap bitmap = null;
		bgMode = pref.getFolderBgMode(type);
		if (DownloadApkUtils.isExternalStorageEnable()) {
			switch (bgMode) {
			case no_background:
				break;
			case user_background:
				// A gallery picture saved under the earlier name is renamed to the current name
				// before loading, so later reads and deletes find a single file.
				File path = new File(FileUtils.getFolderBgDir(),
						getGalleryBgFileNameOld());
				if (path.exists()) {
					FileUtils.renameFile(path, getGalleryBgFileName());
				}
				path = new File(FileUtils.getFolderBgDir(),
						getGalleryBgFileName());
				if (path.exists()) {
					try {
						bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
					} catch (Exception ex) {

					} catch (Error ex) {
					}
				}
				break;
			case type_background:
				if (TextUtils.isEmpty(mInfo.folderType)) {
					break;
				}
				
				File folderBgDir = FileUtils.getFolderBgDir();
				// Type images are stored in the folder background directory under the type string
				// itself.
				File file = new File(folderBgDir, type);
				if (file.exists()) {
					try {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					} catch (Exception ex) {

					} catch (Error ex) {
					}
					// The drawable currently shown is released only after a new bitmap has
					// decoded.
					if (bitmap != null) {
						recycleBitmap();
					}
				} else {
					if (mWallPaperCallBack != null) {
						if (!DownloadApkUtils.isNetworkConnected(mContext)) {
							Toast.makeText(mContext, R.string.connected_net,
									100).show();
						} else {
							Toast.makeText(mContext, R.string.start_load_bg,
									Toast.LENGTH_SHORT).show();
							HashMap<String, String> folderTypeHashMap = new HashMap<String, String>();
							folderTypeHashMap
									.put(type, "http://res.launcher.example/folder/bg/"
											+ type + ".jpg");
							// The download reports back through the callback, which applies the
							// image only if the mode is still type_background.
							mFolderWallpaper.startTask(
									mFolderWallpaper.combineUrl(new String[] {type}),
									folderTypeHashMap,
									mWallPaperCallBack);
						}
					} else {
						if (mWallPaperCallBack == null && DownloadApkUtils.isWifiConnected(mContext)) {
							HashMap<String, String> folderTypeHashMap = new HashMap<String, String>();
							folderTypeHashMap
									.put(type, "http://res.launcher.example/folder/bg/"
											+ type + ".jpg");
							mFolderWallpaper.startTask(
									mFolderWallpaper.combineUrl(new String[] {type}),
									folderTypeHashMap);
						}
					}
				}
				break;
			}
		} else if (mWallPaperCallBack != null) {
			Toast.makeText(mContext, R.string.SdCard_Notexisting,
					Toast.LENGTH_LONG).show();
		}
		return bitmap;
	}

	/**
	 * Rows the recommend grid needs, rounded up. With 4 columns, 6 items give 2 rows and 8 items
	 * also give 2.
	 */
	private void setRecommendRows() {
		int recommendFolderItemCount = mAdapter.getCount();
		if (recommendFolderItemCount % mMaxCountX == 0) {
			mLastRecommendRows = recommendFolderItemCount / mMaxCountX;
		} else {
			mLastRecommendRows = recommendFolderItemCount / mMaxCountX + 1;
		}
	}

	/**
	 * The count is fixed at 1, so any positive column count yields 1 row, and the offset methods
	 * size the recommend area as a single row.
	 */
	private int getRecommendRows() {
		int recommendFolderItemCount = 1;
		if (recommendFolderItemCount % mMaxCountX == 0) {
			return recommendFolderItemCount / mMaxCountX;
		} else {
			return recommendFolderItemCount / mMaxCountX + 1;
		}
	}

	/**
	 * Rows used by the folder's own icons, rounded up, e.g. 9 icons in 4 columns make 3 rows.
	 */
	private int getRowNumbers() {
		int folderItemCount = mContent.getChildrenLayout().getChildCount();
		if (folderItemCount % mMaxCountX == 0) {
			return folderItemCount / mMaxCountX;
		} else {
			return folderItemCount / mMaxCountX + 1;
		}
	}

	private void updateLocation() {
		updateLocation(false);
	}

	/**
	 * Sets the top margins of the recommend container and the footer. On first open with fewer
	 * rows than mMaxCountY, the margin is the drag layer height minus the content's screen top,
	 * the content height and the title height. For example, 1920 − 200 − 600 − 96 = 1024, which
	 * puts the title at the screen bottom. The container is made visible only after the first load
	 * and for typed launcher folders with recommendations on.
	 */
	private void updateLocation(boolean isFirstOpen) {
		// update the recommend container location-->set its top margin.
		LinearLayout.LayoutParams reLp = (LinearLayout.LayoutParams) recommendContainer
				.getLayoutParams();
		if (isFirstOpen) {
			if (getRowNumbers() < mMaxCountY) {
				int[] position = new int[2];
				mContent.getLocationOnScreen(position);
				reLp.topMargin = mLauncher.getDragLayer().getHeight()
						- position[1] - mContent.getDesiredHeight(getRowNumbers())
						- recommendTitleHeight;
			} else {
				reLp.topMargin = mRecommendMarginTop;
			}
		} else {
			// After the first open, with at least two empty rows the margin is the height of the
			// missing rows less 45 dp. For example, 2 used rows out of 5 give the height of 3
			// rows.
			if (getRowNumbers() < mMaxCountY - 1) {
				reLp.topMargin = mContent
						.getDesiredHeight((mMaxCountY - getRowNumbers()))
						- DownloadApkUtils.dipToPixel(45);
			} else {
				reLp.topMargin = mRecommendMarginTop;
			}
		}

		recommendContainer.setLayoutParams(reLp);

		// update the footer view location.
		LinearLayout.LayoutParams moreLp = (LinearLayout.LayoutParams) mFooterView
				.getLayoutParams();
		// The footer is pushed down only when two or more rows are empty and the recommend
		// container is not visible.
		if (getRowNumbers() < mMaxCountY - 1) {
			if (recommendContainer.getVisibility() != View.VISIBLE) {
				moreLp.topMargin = mContent
						.getDesiredHeight(mMaxCountY
								- getRowNumbers() - 1)
						+ DownloadApkUtils.dipToPixel(40);
			} else
				moreLp.topMargin = 0;
		} else {
			moreLp.topMargin = 0;
		}
		mFooterView.setLayoutParams(moreLp);
		if (mBase.getFolderRecommendEnable()
				&& (mInfo.target != ItemInfo.TARGET_DRAWER)
				&& (!TextUtils.isEmpty(mInfo.folderType))) {
			if (mIsFirstOpened && mAdapter.getCount() > 0) {
				recommendContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds each item whose package is not already in the adapter, provided it has a store path, a
	 * download URL with a non-zero type, or a local app path. Other items are reported as
	 * failures, for network loads only. The method then resets the footer, refreshes the grid and
	 * records the new recommend row count.
	 */
	private void finishDataUpdate(List<FolderRecommendData> itemList) {
		for (int i = 0; i < itemList.size(); i++) {
			FolderRecommendData item = itemList.get(i);
			if (!isRecommended(item.getPackName())) {
				if (item.getGpPath() != null
						&& !"".equals(item.getGpPath())) {
					mAdapter.addItem(item);
					if (!mIsLocalLoad) {
						UmengUtils.UserEvent(mContext, "folder_recommend_add_success");
						DownloadApkUtils
								.executeRecommendUmengEvent(
										mContext,
										item.getId(),
										"5",
										DownloadApkUtils
												.getFolderTypeName(mInfo.folderType));
					}
				} else if (item.getDownloadUrl() != null && !"".equals(item.getDownloadUrl())
						&& item.getDownloadType() != 0) {
					item.getDownloadType();
					mAdapter.addItem(item);
					if (!mIsLocalLoad) {
						UmengUtils.UserEvent(mContext, "folder_recommend_add_success");
						DownloadApkUtils
								.executeRecommendUmengEvent(
										mContext,
										item.getId(),
										"5",
										DownloadApkUtils
												.getFolderTypeName(mInfo.folderType));
					}
				} else if (!TextUtils.isEmpty(item.getAppPath())) {
					mAdapter.addItem(item);
				} else {
					if (!mIsLocalLoad) {
						UmengUtils
								.UserEvent(
										mContext,
										"folder_recommend_add_fail",
										"unknown");
						DownloadApkUtils
								.executeRecommendUmengEvent(
										mContext,
										item.getId(),
										"6",
										DownloadApkUtils
												.getFolderTypeName(mInfo.folderType));
					}
				}
			}
		}
		// The first time items appear, the container is shown and laid out once through the
		// mIsRecommendFirstShow flag.
		if (mAdapter.getCount() > 0 && !recommendContainer.isShown()) {
			mIsRecommendFirstShow = true;
			recommendContainer.setVisibility(View.VISIBLE);
		}

		if (mIsRecommendFirstShow) {
			mIsRecommendFirstShow = false;
			updateLocation();
		}
		mScrollView.mIsPullUpLoading = false;
		mFooterView.setState(FooterView.STATE_NORMAL);
		mAdapter.notifyDataSetChanged();
		if (!mIsFirstOpened) {
			mIsFirstOpened = true;
		}
		mFooterView.setVisibility(View.GONE);
		invalidate();
		setRecommendRows();
	}

	private void checkedUnClickedRecommend() {
	}

	/**
	 * Searches the launcher model's all-apps list by package name. It returns false for an empty
	 * list, and a null name matches nothing.
	 */
	private boolean isAppInstalled(String packageNameWant) {
		@SuppressWarnings("unchecked")
		List<ApplicationInfo> appList = (List<ApplicationInfo>) mLauncher
				.getLauncherModel().mAllAppsList.data.clone();
		for (int i = 0; i < appList.size(); i++) {
			ApplicationInfo applicationInfo = appList.get(i);
			String packageName = applicationInfo.getPackageName();
			if (packageName.equals(packageNameWant)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the adapter's first getRealSize items for the package name, skipping null entries.
	 * packageNameWant must not be null, since equals is called on it.
	 */
	private boolean isRecommended(String packageNameWant) {
		int recommendSize = mAdapter.getRealSize();
		for (int i = 0; i < recommendSize; i++) {
			FolderRecommendData item = mAdapter.getItem(i);
			if (item != null) {
				String packageName = item.getPackName();
				if (packageNameWant.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Confirming hides the recommend area and turns recommendations off in preferences. The
	 * setting takes no folder argument, so this applies to every folder; cancel only dismisses the
	 * dialog.
	 */
	private void showCloseRecommendDialog() {
		Dialog dialog = new CustomAlertDialog.Builder(mLauncher)
				.setTitle(R.string.close_recommend_title)
				.setMessage(res.getString(R.string.close_recommend_message))
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeAppRecommend();
						mBase.setFolderRecommendEnable(false);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Hides the container, the footer and the sticky title and resets the pull-up state; the
	 * adapter contents stay as they are.
	 */
	private void closeAppRecommend() {
		mScrollView.mIsPullUpLoading = false;
		mFooterView.setState(FooterView.STATE_NORMAL);
		recommendContainer.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		mTempTitleView.setVisibility(View.GONE);
	}

	/**
	 * Scrolls to the bottom position. With three rows or fewer it uses the negated recommend
	 * offset plus 60 dp, otherwise the negated row-based offset; both are shifted by the
	 * navigation bar height.
	 */
	private void scrollBackToBottom() {
		if (getRowNumbers() <= 3) {
			int distance = -getRecommendScrollYOffset() + mNavigationBarHeight;
			mScrollView.scrollTo(
					0,
					-getRecommendScrollYOffset() + mNavigationBarHeight
							+ DownloadApkUtils.dipToPixel(60));
		} else {
			mScrollView.scrollTo(0, -getScrollYOffset(getRowNumbers())
					+ mNavigationBarHeight);
		}
	}

	private void downloadRecommendAppIcons(
			ArrayList<FolderRecommendData> datas) {
	}

	/**
	 * Fixes the folder at 4 columns after the base class sets its defaults; every row count in
	 * this class divides by this.
	 */
	@Override
	protected void initMaxCountXY() {
		super.initMaxCountXY();
		mMaxCountX = 4;
	}

	/**
	 * Does nothing and does not call the base class, so no scroll-view measuring happens here.
	 */
	@Override
	protected void mesureScrollView() {

	}

	/**
	 * Looks up views once inflated and wires both close buttons to the confirmation dialog. It
	 * hands the scroll callback to the scroll view and binds the recommend grid to a new adapter
	 * and mOnItemClickListener. The color layer starts fully transparent and fades in as the
	 * folder scrolls.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		viewColorBg = findViewById(R.id.trans_color_bg);
		editView = findViewById(R.id.head_layout);
		editContainer = findViewById(R.id.edit_container);

		ViewHelper.setAlpha(viewColorBg, 0);
		mFolderName.setCursorVisible(false);
		mTempTitleView = findViewById(R.id.temp_recommend_title);
		Display display = mLauncher.getWindowManager().getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mCloseRecommentBtn = (TextView) findViewById(R.id.close_app_recommend);
		mCloseRecommentBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showCloseRecommendDialog();
			}
		});
		mTempCloseRecommentBtn = (TextView) findViewById(R.id.temp_close_app_recommend);
		mTempCloseRecommentBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showCloseRecommendDialog();
			}
		});
		mBase = BasePreference.getInstance();
		if (mScrollView != null) {
			mScrollView.setmFolderRecommendCallBack(mFolderRecommendCallback);
		}
		mFooterView = (FooterView) findViewById(R.id.recommend_footerview);
		recommendContainer = (LinearLayout) findViewById(R.id.recommend_container);
		mFooterviewContent = (RelativeLayout) mFooterView
				.findViewById(R.id.footerview_content);
		// Captures the footer content height after the first layout pass, then removes itself so
		// it runs once.
		mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mFooterViewHeight = mFooterviewContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		mRecommendTitleLine = (RelativeLayout) findViewById(R.id.recommend_title_line);
		mAdapter = new FolderRecommendAppAdapter(mContext);
		mAppsGridView = (GridView) findViewById(R.id.recommend_data);
		mAppsGridView.setAdapter(mAdapter);
		mAppsGridView.setOnItemClickListener(mOnItemClickListener);
		// On KitKat and later with a navigation bar, bottom padding keeps content above the bar;
		// the same height is used in scrollBackToBottom.
		if (DownloadApkUtils.hasNavigationBar() && Utils.hasKitkat()) {
			mNavigationBarHeight = DownloadApkUtils
					.getNavigationBarHeight(mLauncher);
			findViewById(R.id.folder_extend_content).setPadding(0, 0, 0,
					mNavigationBarHeight);
		}
	}

	/**
	 * Removes every recommendation for the package, deleting each from the advert database by its
	 * numeric id; Long.valueOf throws NumberFormatException for an id that is not numeric. If none
	 * remain, the container is hidden and laid out again.
	 */
	public void updateInstalledRecommend(String packageName) {
		if (mAdapter.getAllAppList() == null) {
			return;
		}
		int adapterCount = mAdapter.getAllAppList().size();
		List<FolderRecommendData> needRemoveApps = new ArrayList<FolderRecommendData>();
		for (int i = 0; i < adapterCount; i++) {
			FolderRecommendData item = mAdapter.getItem(i);
			if (item != null) {
				String uninstallPack = item.getPackName();
				if (packageName.equals(uninstallPack)) {
					needRemoveApps.add(mAdapter.getAllAppList().get(i));
					RecommendDBHelper.deleteFolderAdvert(mContext,
							Long.valueOf(mAdapter.getAllAppList().get(i).getId()));
				}
			}
		}
		mAdapter.removeItems(needRemoveApps);
		if (mAdapter.getAllAppList().size() <= 0) {
			recommendContainer.setVisibility(View.GONE);
			updateLocation();
		}
		mAdapter.notifyDataSetChanged();
	}

	public FolderRecommendAppAdapter getAdapter() {
		return mAdapter;
	}

	private void updateFooterHeight(float moveDelta) {
		if (!mPullRefreshing) {
			mScrollView.mIsPullUpLoading = false;
			mFooterView.setState(FooterView.STATE_NORMAL);
		}
	}

	private void updateFooterState() {
		mScrollView.mIsPullUpLoading = false;
		mFooterView.setState(FooterView.STATE_READY);
	}

	/**
	 * Scroll offset handed to the scroll view on open: drag layer height minus the grid height of
	 * mMaxCountY rows and the status bar. The open offset is also subtracted for a short folder
	 * with recommendations showing, or the title height when only items exist. Example: 1920 −
	 * 1500 − 50 − 100 = 270.
	 */
	public int getScrollYOffset() {
		if ((getRowNumbers() < mMaxCountY)
				&& (recommendContainer.getVisibility() == View.VISIBLE)) {
			return mLauncher.getDragLayer().getHeight()
					- mContent.getDesiredHeight(mMaxCountY) - statusBarH
					- folderOpenOffset;
		} else if (mAdapter.getCount() > 0) {
			return mLauncher.getDragLayer().getHeight()
					- mContent.getDesiredHeight(mMaxCountY) - statusBarH
					- recommendTitleHeight;
		}
		return mLauncher.getDragLayer().getHeight()
				- mContent.getDesiredHeight(mMaxCountY) - statusBarH;
	}

	/**
	 * Like getScrollYOffset, but when the container is visible the recommend row is counted into
	 * the grid height.
	 */
	public int getRecommendScrollYOffset() {
		if (recommendContainer.getVisibility() == View.VISIBLE) {
			return mLauncher.getDragLayer().getHeight()
					- mContent.getDesiredHeight(mMaxCountY
							+ getRecommendRows()) - statusBarH
					- folderOpenOffset;
		}
		return mLauncher.getDragLayer().getHeight()
				- mContent.getDesiredHeight(mMaxCountY) - statusBarH;
	}

	/**
	 * Offset for a given row count. With recommendations visible, it also subtracts the recommend
	 * row, the open offset and the 44 dp top margin.
	 */
	public int getScrollYOffset(int rowNumbers) {
		if (recommendContainer.getVisibility() == View.VISIBLE) {
			return mLauncher.getDragLayer().getHeight()
					- mContent.getDesiredHeight(getRecommendRows() + rowNumbers)
					- statusBarH - folderOpenOffset - mRecommendMarginTop;
		}
		if (getRowNumbers() < mMaxCountY) {
			return mLauncher.getDragLayer().getHeight()
					- mContent.getDesiredHeight(mMaxCountY) - statusBarH
					- folderOpenOffset;
		}
		return mLauncher.getDragLayer().getHeight()
				- mContent.getDesiredHeight(rowNumbers) - statusBarH;
	}

	/**
	 * For y ≤ 0 the header follows the scroll with progress = 1 − |y| / distance. For example, y =
	 * −50 and distance 200 give 0.75, a translation of −0.75 × maxTranY and an alpha of 0.75. Past
	 * the distance, progress turns negative and the translation positive, capped at
	 * getAvaliebleTranY. The sticky title is updated on every scroll.
	 */
	@Override
	protected void scrollChanged(int x, int y, int oldx, int oldy, int distance) {
		if (y >= 0 && y != 0) {
		} else {
			float progress = 1 - (float) Math.abs(y) / distance;
			float transY = -progress * maxTranY;
			int avaY = getAvaliebleTranY();
			if (avaY > 0 && transY > avaY) {
				transY = avaY;
			}
			ViewHelper.setTranslationY(viewColorBg, transY);
			if (laterHoneyComb)
				ViewHelper.setTranslationY(editView, transY / 2f);
			else {
				editView.setPadding(paddingLR, statusBarH, paddingLR,
						(int) -transY);
			}
			ViewHelper.setAlpha(viewColorBg, Math.max(0, Math.min(1, progress)));
		}
		recommendContainer.getLocationOnScreen(recommendLocation);
		showTempRecommendTitle(recommendLocation);
		super.scrollChanged(x, y, oldx, oldy, distance);
	}

	/**
	 * Fades the header out while an icon is dragged; onDragEnd fades it back in and leaves the
	 * drag layer's scroll area.
	 */
	@Override
	void onDragStart() {
		super.onDragStart();
		DownloadApkUtils.startAlphaAnim(mContext, editView, false);
	}

	@Override
	void onDragEnd() {
		super.onDragEnd();
		DownloadApkUtils.startAlphaAnim(mContext, editView, true);
		mLauncher.getDragLayer().onExitScrollArea();
	}

	/**
	 * Adds a color layer and a full-size background image, both at index 0, which leaves the image
	 * beneath the color layer. It then inserts the folder just below the drag layer's top child.
	 */
	@Override
	protected void addViewInDragLayer(DragLayer parents) {
		viewColor = new View(mLauncher);
		addView(viewColor, 0);
		viewBg = new ImageView(mLauncher);
		addView(viewBg, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		parents.addView(this, parents.getChildCount() - 1);
	}

	@Override
	protected void removeViewInDragLayer() {
		super.removeViewInDragLayer();
		removeView(viewBg);
		removeView(viewColor);
	}

	/**
	 * Must pair with a close that is carried out, because that close unregisters the receiver.
	 * Cached adverts for the folder type are loaded through the recommend callback before the
	 * animated open.
	 */
	@Override
	public void animateOpen() {
		RecommendDBHelper.loadFolderAdverts(mContext, mInfo.folderType,
				mRecommendFolderCallBack);
		IntentFilter filter = new IntentFilter(
				"com.calrenor.progress.action");
		getContext().registerReceiver(downloadProgressReceiver, filter);
		animateOpen(true);
	}

	private boolean isShowJudged = false;

	/**
	 * Returns the on-screen child for a visible position, otherwise a new unattached view from the
	 * adapter. Example: first visible 3 with 4 children covers 3–6, so position 5 maps to child 2.
	 */
	public View getViewByPosition(int pos, GridView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	/**
	 * A saved custom background, if any, replaces the blurred snapshot.
	 */
	@Override
	protected void createAndCacheBlurBitmap() {
		Bitmap bitmap = getBitmapByType(getKey());
		if (bitmap == null)
			super.createAndCacheBlurBitmap();
		else
			blurDrawable = new FastBitmapDrawable(bitmap);
	}

	/**
	 * For typed launcher folders with recommendations on, restores the saved paging offset;
	 * otherwise enables pull-up on the scroll view.
	 */
	@Override
	void bind(FolderInfo info) {
		super.bind(info);
		if (mInfo.target != ItemInfo.TARGET_DRAWER
				&& mBase.getFolderRecommendEnable()
				&& (!TextUtils.isEmpty(mInfo.folderType))) {
			mOlderNum = mBase.getRecommendOldNum(mInfo.folderType);
		} else {
			mScrollView.setPullUpEnable(true);
		}
	}

	/**
	 * Empties the adapter before the animated close; animateClosed(true) clears it again.
	 */
	@Override
	public void animateClosed() {
		if (mAdapter != null) {
			mAdapter.removeAll();
			mAdapter.notifyDataSetChanged();
		}
		animateClosed(true);
	}

	@Override
	public void animateClosed(boolean animate) {
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		// A close requested while an animation is running is ignored, but only after the adapter
		// has been cleared.
		if (stateAnimating)
			return;
		// Every animateOpen() registers this receiver, and a close that is carried out
		// unregisters it: Android throws IllegalArgumentException when a receiver is unregistered
		// twice, and an ignored close leaves the folder open.
		getContext().unregisterReceiver(downloadProgressReceiver);
		stateAnimating = true;
		// Drag scrolling goes back to the drawer or the workspace the folder belongs to.
		if (mInfo.target == ItemInfo.TARGET_DRAWER) {
			mLauncher.checkDragScroll(mLauncher.mAppsCustomizeContent);
		} else {
			mLauncher.checkDragScroll(mLauncher.getWorkspace());
		}
		// Animated close: alpha falls from 1 to 0 while the folder slides down by half the drag
		// layer height, e.g. 960 px for 1920 px. It lasts 275 ms, or 400 ms when laterHoneyComb is
		// false.
		if (animate) {
			final int height=mLauncher.getDragLayer().getHeight();
			int delay = 275;
			if (!laterHoneyComb)
				delay = 400;
			MyValueAnimator animator = MyValueAnimator.ofFloat(1, 0);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(delay);
			animator.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(MyValueAnimator animation) {
					float process = (Float) animation.getAnimatedValue();
					ViewHelper.setAlpha(FolderExtend.this, process);
					ViewHelper.setTranslationY(FolderExtend.this, height / 2 * (1 - process));
				}
			});
			final int duration = delay;
			animator.addListener(new MyAnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(MyAnimator animation) {
					stateAnimating = true;
					mLauncher.getAppsCustomizeContent().disableTouch();
					// The view behind is faded back in when the open hid it (no blurred
					// background) or on one device model with a non-default theme.
					if (scaleViewHide || isHuaweiP6()) {
						if (!laterHoneyComb)
							DownloadApkUtils.startAlphaAnim(mContext, scaleView, true, 600);
						else
							DownloadApkUtils.startAlphaAnim(mContext, scaleView, true);
						scaleViewHide = false;
					}
					if (mInfo.target != ItemInfo.TARGET_DRAWER) {
						postDelayed(new Runnable() {

							@Override
							public void run() {
								mLauncher.restartParticAnim();
							}
						}, duration / 2);
					}
				}

				// Marks the folder closed, releases the background and completes the close. For
				// drawer folders, touch is re-enabled after 180 ms unless the empty folder was
				// removed, and the option menu is restored.
				@Override
				public void onAnimationEnd(MyAnimator animation) {
					mInfo.opened = false;
					stateAnimating = false;

					mFolderIcon.invalidate();
					recycleBitmap();
					onCloseComplete();
					// target 1: the folder lives in the app drawer
					int targetType = mInfo.target;
					if (targetType == ItemInfo.TARGET_DRAWER
							&& !removeEmptyFolder()) {
						mLauncher
								.getAppsCustomizeContent().enableTouchDelay(180);
					}
					if (targetType == ItemInfo.TARGET_DRAWER) {
						mLauncher.showOptionMenu(AppsCustomizePagedView
								.isMenuEnabled());
					}
					checkedUnClickedRecommend();
				}
			});
			animator.start();

		} else {
			// Immediate close: the same final steps without animation, and the particle animation
			// restarts at once.
			mLauncher.getAppsCustomizeContent().disableTouch();
			if (scaleView != null)
				DownloadApkUtils.startAlphaAnim(mContext, scaleView, true, 0);
			mInfo.opened = false;
			stateAnimating = false;

			mFolderIcon.invalidate();
			recycleBitmap();
			onCloseComplete();
			int targetType = mInfo.target;
			if (targetType == ItemInfo.TARGET_DRAWER && !removeEmptyFolder()) {
				mLauncher.getAppsCustomizeContent().enableTouchDelay(180);
			}
			if (targetType == ItemInfo.TARGET_DRAWER) {
				mLauncher.showOptionMenu(AppsCustomizePagedView.isMenuEnabled());
			}
			mLauncher.restartParticAnim();
		}
		// Allows isRecommendAppsShow to report again on the next open.
		isShowJudged = false;

	}

	/**
	 * True only for one device model, matched case-insensitively, and only when the default theme
	 * is not active.
	 */
	private boolean isHuaweiP6() {
		return "HUAWEI P6-U06".equalsIgnoreCase(android.os.Build.MODEL)
				&& !DownloadApkUtils.isDefaultTheme();
	}

	/**
	 * Shows or hides the recommend area, sets the scroll offset and picks the view behind the
	 * folder: drawer content or the workspace's parent. It then attaches the folder to the drag
	 * layer; the animation and the open state follow only when animate is true.
	 */
	@Override
	public void animateOpen(boolean animate) {
		if (mBase.getFolderRecommendEnable() && (mInfo.target != ItemInfo.TARGET_DRAWER)
				&& (!TextUtils.isEmpty(mInfo.folderType))) {
			if (mAdapter.getCount() > 0) {
				recommendContainer.setVisibility(View.VISIBLE);
				updateLocation(true);
			}
		} else {
			this.closeAppRecommend();
		}
		mScrollView.setScrollYOffset(getScrollYOffset());
		// While the folder is open, drag scrolling is routed to this folder.
		mLauncher.checkDragScroll(this);
		scaleViewHide = false;
		if (mInfo.target == ItemInfo.TARGET_DRAWER) {
			scaleView = mLauncher.mAppsCustomizeTabHost.getContent();
		} else {
			scaleView=((View) mLauncher.getWorkspace().getParent());
		}
		showInvisibleView(false);
		DragLayer parents = mLauncher.getDragLayer();
		this.addViewInDragLayer(parents);
		clearAnimation();		
		// Animated open: the background is built first, then alpha rises from 0 to 1 while the
		// folder slides up from half the drag layer height. It lasts 275 ms, or 350 ms when
		// laterHoneyComb is false.
		if (animate) {
			createAndCacheBlurBitmap();
			int delay = 275;
			if (!laterHoneyComb)
				delay = 350;
			final int height=mLauncher.getDragLayer().getHeight();
			MyValueAnimator animator = MyValueAnimator.ofFloat(0, 1);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(delay);
			animator.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(MyValueAnimator animation) {
					float process = (Float) animation.getAnimatedValue();
					ViewHelper.setAlpha(FolderExtend.this, process);
					ViewHelper.setTranslationY(FolderExtend.this, height / 2 * (1 - process));
				}
			});
			final int duration = delay;
			animator.addListener(new MyAnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(MyAnimator animation) {
					stateAnimating = true;
					mDragController
							.setVerticalScoller(FolderExtend.this.mScrollView);
					scrollToLocatApp();
					if (blurDrawable != null) {
						viewBg.setBackgroundDrawable(blurDrawable);
						viewColor.setBackgroundColor(viewBgColor);
					}else {
						viewColor.setBackgroundColor(allAppViewBgColor);
					}
					
					// Without a blurred background, the view behind is faded out and scaleViewHide
					// records this for the close. With one, the particle animation pauses halfway
					// through.
					if (blurDrawable == null) {
						scaleViewHide = true;
						DownloadApkUtils.startAlphaAnim(mContext, scaleView, false);
					}
					if (blurDrawable != null) {

						postDelayed(new Runnable() {

							@Override
							public void run() {
								mLauncher.pauseParticAnim();
							}
						}, duration / 2);
					}

				}

				@Override
				public void onAnimationEnd(MyAnimator animation) {
					// Once open, icon updates (messages 102 and 103) are accepted. The container
					// gets its first-open position if it shows, and the network fetch runs when
					// the shared-preference flag is absent or true.
					stateAnimating = false;
					mInfo.opened = true;
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

					if (recommendContainer.isShown()) {
						updateLocation(true);
						recommendContainer.getLocationOnScreen(recommendLocation);
						showTempRecommendTitle(recommendLocation);
					} else {
						updateLocation();
					}

					if(getContext().getSharedPreferences("get_folder_recommend_apps", Context.MODE_PRIVATE).getBoolean("get_folder_recommend_apps_first", true))
					getFolderAdvsFromNet();
				}
			});
			animator.start();
		}
	}

	/**
	 * Requests PAGE_SIZE recommendations for the folder type starting at offset mOlderNum; results
	 * return through mRecommendFolderCallBack.
	 */
	public void getFolderAdvsFromNet() {
		if (mInfo != null) {
			FolderRecommendAppTask folderRecommendAppTask = new FolderRecommendAppTask(
					mLauncher, true, 1);
			folderRecommendAppTask.setFolderRecommendParams(
					DownloadApkUtils.getFolderTypeName(mInfo.folderType),
					PAGE_SIZE, mOlderNum);
			folderRecommendAppTask
					.setmRecommendCallBack(mRecommendFolderCallBack);
			DownloadApkUtils.asyncTaskExcute(folderRecommendAppTask);
		}
	}

	/**
	 * Reports a show event for each item whose vertical center lies within the drag layer height.
	 * This happens once per opening, since isShowJudged is set after the first pass that has
	 * items.
	 */
	private void isRecommendAppsShow() {
		int folderHeight = mLauncher.getDragLayer().getHeight();
		int itemCount = mAdapter.getCount();
		if (itemCount > 0) {
			for (int i = 0; i < itemCount; i++) {
				View v = getViewByPosition(i, mAppsGridView);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				if (location[1] + v.getHeight() / 2 <= folderHeight
						&& !isShowJudged) {
					FolderRecommendData item = (FolderRecommendData) v.getTag();
					if (item != null) {
						UmengUtils.UserEvent(mContext, "folder_recommend_show",
								item.getAppName());
					}
				}
			}

			isShowJudged = true;
		}
	}

	@Override
	public View getEditTextRegion() {
		return editView;
	}

	/**
	 * Styles the name field and the button 50 ms after editing starts; doneEditingFolderName
	 * restores them.
	 */
	@Override
	public void startEditingFolderName() {
		super.startEditingFolderName();
		postDelayed(new Runnable() {

			@Override
			public void run() {
				mFolderName
						.setBackgroundResource(R.drawable.folder_edit_text_bg);
				addBtn.setBackgroundResource(R.drawable.folder_button_ok_selector);
				int paddingH = DownloadApkUtils.dipToPixel(10);
				mFolderName.setPadding(paddingH, 0, paddingH, 0);
				mFolderName.setCursorVisible(true);
			}
		}, 50);
	}

	@Override
	public void doneEditingFolderName(boolean saveChanges) {
		super.doneEditingFolderName(saveChanges);
		mFolderName.setBackgroundDrawable(null);
		addBtn.setBackgroundResource(R.drawable.folder_menu_selector);
		int paddingH = DownloadApkUtils.dipToPixel(10);
		mFolderName.setPadding(paddingH, 0, paddingH, 0);
		mFolderName.setCursorVisible(false);
	}

	/**
	 * The button confirms a rename in progress; otherwise it opens the folder menu.
	 */
	@Override
	protected void clickAddBtn(View v) {
		if (isEditingName()) {
			dismissEditingName();
		} else {
			showFolderMenu();
		}
	}

	/**
	 * Shows the menu at the top right, xoff from the right edge, at the anchor's bottom less 1.3 ×
	 * xoff, e.g. xoff 26 gives 33. It is ignored during an animation or while a menu is showing.
	 * Dismissing clears menuPop so the next call builds a new one.
	 */
	private void showFolderMenu(View anchor) {
		if (stateAnimating)
			return;
		if (menuPop == null) {
			FolderMenu contentView = new FolderMenu(mContext, this);
			int height = contentView.getMenuHeight()
					+ DownloadApkUtils.dipToPixel(5);
			int width = contentView.getMenuWidth();
			menuPop = new PopupWindow(contentView, width, height, true);
			menuPop.setBackgroundDrawable(new BitmapDrawable(getResources()));
			menuPop.setAnimationStyle(R.style.pop_bottom_menu_animation);
			menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					menuPop = null;
				}
			});
			int xoff = DownloadApkUtils.dipToPixel(13);
			UmengUtils.UserEvent(mContext, "click_folder_menu");
			menuPop.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, xoff,
					anchor.getBottom() - (int) (xoff * 1.3f));
		}
	}

	public void showFolderMenu() {
		showFolderMenu(editView);
	}

	public void hideFolderMenu() {
		if (menuPop != null)
			menuPop.dismiss();
	}

	/**
	 * Without a folder type and without a gallery background, goes straight to the gallery picker.
	 * Otherwise it offers no background, the gallery, and for typed folders a default type image.
	 * In the two-item list DEFAULT_BG stays −1 and never matches a choice.
	 */
	public void changeBackground() {
		UmengUtils.UserEvent(mContext, "folder_menu_change_bg");
		if (!TextUtils.isEmpty(mInfo.folderType) || bgMode == user_background) {
			int[] items;
			int[] images;
			
			int NO_BG = 0;
			int DEFAULT_BG = -1;
			int GALLERY_BG = -1;
			
			if (TextUtils.isEmpty(mInfo.folderType) && bgMode == user_background) {
				NO_BG = 0;
				GALLERY_BG = 1;
				items = new int[] { R.string.folder_no_bg,
						R.string.folder_gallery_bg };
				images = new int[] { R.drawable.folder_no_background,
						R.drawable.folder_gallery_background };
			} else {
				NO_BG = 0;
				DEFAULT_BG = 1;
				GALLERY_BG = 2;
				items = new int[] { R.string.folder_no_bg,
						R.string.folder_default_bg,
						R.string.folder_gallery_bg };
				images = new int[] {
						R.drawable.folder_no_background,
						R.drawable.folder_default_background,
						R.drawable.folder_gallery_background };
			}
			
			final int noBgIndex = NO_BG;
			final int defaultBgIndex = DEFAULT_BG;
			final int galleryBgIndex = GALLERY_BG;

			new CustomAlertDialog.Builder(
					mContext)
					.setTitle(R.string.change_folder_bg).setImgItems(items,
							images, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									int oldBg = bgMode;
									if (which == noBgIndex) {
										UmengUtils.UserEvent(
												mContext,
												"folder_menu_change_bg_launcher_bg");
										// The mode is saved before createAndCacheBlurBitmap, so
										// getBitmapByType reads no_background, returns null and
										// the blurred snapshot is used. If no blur can be made,
										// the view behind is faded out.
										int dest = no_background;
										if (oldBg != dest) {
											pref.setFolderBgMode(getKey(),
													dest);
											recycleBitmap();
											createAndCacheBlurBitmap();
											if (blurDrawable != null) {
												viewBg.setBackgroundDrawable(blurDrawable);
											} else if (scaleView != null) {
												scaleViewHide = true;
												DownloadApkUtils
														.startAlphaAnim(
																mContext,
																scaleView,
																false, 0);
											}
											deleteGalleryBgFile();
										}
									} else if (which == defaultBgIndex) {
										UmengUtils
												.UserEvent(
														mContext,
														"folder_menu_change_bg_recommend_bg");
										pref.setFolderBgMode(getKey(),
												type_background);
										// Results may arrive after the folder has closed. Errors
										// and a downloaded image are shown only while viewBg is
										// attached, and the image only if the saved mode is still
										// type_background.
										FolderWallpaper.FolderWallpaperCallBack wallPaperCallBack = new FolderWallpaper.FolderWallpaperCallBack() {
											
											@Override
											public void toastError(final int error) {
												post(new Runnable() {
													
													@Override
													public void run() {
														int msgRes;
														if (error == FolderWallpaper.MSG_NO_BG) {
															msgRes = R.string.set_folder_bg_fail;
														} else {
															msgRes = R.string.get_folder_bg_error;
														}
														if (viewBg.getParent() != null) {
															Toast.makeText(mContext, msgRes, Toast.LENGTH_SHORT).show();
														}
															
													}
												});
												
											}
											
											@Override
											public void setBitmap(Bitmap bitmap) {
												if (pref.getFolderBgMode(getKey()) == type_background) {
													deleteGalleryBgFile();
												if (viewBg.getParent() != null) {
													Toast.makeText(mContext,
															R.string.set_folder_bg_success,
															Toast.LENGTH_SHORT)
															.show();
													recycleBitmap();
													blurDrawable = new FastBitmapDrawable(bitmap);
													viewBg.setBackgroundDrawable(blurDrawable);
												}
												}
											}
										};
										// An image already on disk is applied at once and replaces
										// any gallery picture. Otherwise the download started by
										// getBitmapByType reports through the callback.
										Bitmap bitmap = getBitmapByType(getKey(), wallPaperCallBack);
										if (bitmap != null) {
											recycleBitmap();
											deleteGalleryBgFile();
											blurDrawable = new FastBitmapDrawable(bitmap);
											viewBg.setBackgroundDrawable(blurDrawable);
										}
									} else if (which == galleryBgIndex) {
										UmengUtils
												.UserEvent(
														mContext,
														"folder_menu_change_bg_gallery_bg");
										requestImageAndCut();
									}
								}
							}).show();
		} else {
			requestImageAndCut();
		}

	}
	
	private void deleteGalleryBgFile() {
		File path = new File(FileUtils.getFolderBgDir(), getGalleryBgFileName());
		if (path.exists()) {
			FileUtils.deleteFile(path);
		}
	}

	/**
	 * Opens an image picker with crop extras for the screen's aspect ratio and a 540 × 820 output,
	 * written to "<gallery name>.img" in the background directory.
	 */
	public void requestImageAndCut() {
		Intent inSelf = new Intent(Intent.ACTION_PICK);
		inSelf.setType("image/*");
		inSelf.putExtra("crop", "true");
		inSelf.putExtra("aspectX", LauncherApplication.getsScreenWidth());
		inSelf.putExtra("aspectY", LauncherApplication.getsScreenHeight());
		inSelf.putExtra("outputX", 540);
		inSelf.putExtra("outputY", 820);
		File folderBgDir = FileUtils.getFolderBgDir();
		Uri uri = Uri.fromFile(new File(folderBgDir, getGalleryBgFileName()
				+ ".img"));
		inSelf.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		mLauncher.startActivityForResultSafely(inSelf, BITMAP_REQUEST_CUT);
	}

	private String getGalleryBgFileNameOld() {
		// Example: folderType "x" and id 7 give "x7" here and "x1" in the current scheme. With no
		// folder type (null or "", as getKey tells) both use the id.
		return TextUtils.isEmpty(mInfo.folderType) ? (mInfo.id + "")
				: (mInfo.folderType + mInfo.id);
	}
	
	/**
	 * Current gallery file name: the type plus "1", e.g. "x1", or the id when the folder has no
	 * type.
	 */
	private String getGalleryBgFileName() {
		return TextUtils.isEmpty(mInfo.folderType) ? (mInfo.id + "")
				: (mInfo.folderType + "1");
	}

	/**
	 * Prefers the crop output file, which is decoded and then renamed to the gallery name even if
	 * decoding fails. Otherwise a content URI is decoded at reduced size and saved under that name
	 * on a new thread. On success the background and the user_background mode are set; otherwise a
	 * failure toast is shown.
	 */
	public void getImageAndSave(Intent data) {
		Bitmap bitmap = null;
		File folderBgDir = FileUtils.getFolderBgDir();
		String name = getGalleryBgFileName();
		File path = new File(folderBgDir, name + ".img");
		if (path.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
			} catch (Exception ex) {

			} catch (Error ex) {
			} finally {
				FileUtils.renameFile(path, name);
			}
		} else {
			Uri uri = data.getData();
			if (uri != null) {
				if ("content".equals(uri.getScheme())) {
					bitmap = getAndClipBitmap(uri);
					if (bitmap != null) {
						final Bitmap cache = bitmap;
						new Thread(new Runnable() {

							@Override
							public void run() {
								DownloadApkUtils.saveBitmapToFile(
										folderBgDir.getAbsolutePath(), name,
										cache);
							}
						}).start();
					}
				}
			}
		}
		if (bitmap != null) {
			recycleBitmap();
			blurDrawable = new FastBitmapDrawable(bitmap);
			((ImageView) viewBg).setBackgroundDrawable(blurDrawable);
			pref.setFolderBgMode(getKey(),user_background);
			bgMode = user_background;
		} else {
			Toast.makeText(mContext, R.string.set_folder_wallpaper_fail,
					100).show();
		}
	}

	/**
	 * The first pass reads only the bounds to pick a sample size for 540 × 820, and the stream is
	 * reopened because that pass consumed it. Returns null on any exception or out-of-memory
	 * error.
	 */
	private Bitmap getAndClipBitmap(Uri uri) {
		ContentResolver cr = mLauncher.getContentResolver();
		Bitmap bitmap = null;
		try {
			InputStream input = cr.openInputStream(uri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, opt);
			opt.inSampleSize = calculateInSampleSize(opt, 540, 820);
			opt.inJustDecodeBounds = false;
			input.close();
			input = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input, null, opt);
			input.close();
		} catch (Exception ex) {
			Log.i("app2", "getAndClipBitmap", ex);
		} catch (OutOfMemoryError err) {
		}
		return bitmap;
	}

	/**
	 * Example: a 1080 × 1920 portrait image for 540 × 820 gives round(1080 / 540) = 2. A 1920 ×
	 * 1080 landscape image gives round(1080 / 820) = 1, and an image within both limits gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Detaches the drawable from viewBg before recycling, because drawing a recycled bitmap fails.
	 * Bitmaps flagged clipBitmap are not recycled, and blurDrawable is cleared either way.
	 */
	private void recycleBitmap() {
		viewBg.setBackgroundDrawable(null);

		if (blurDrawable != null) {
			if (blurDrawable instanceof FastBitmapDrawable) {
				FastBitmapDrawable d = (FastBitmapDrawable) blurDrawable;
				if (!d.clipBitmap) {
					d.recycleBitmap();
				}
			}
			blurDrawable = null;
		}
	}

	public void addApps() {
		UmengUtils.UserEvent(mContext, "folder_menu_add_app");
		showEditFolderView();
	}

	/**
	 * Focuses the name field and forces the soft keyboard open.
	 */
	public void renameFolder() {
		if (mFolderName != null) {
			mFolderName.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) mLauncher
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_FORCED, 0);
			inputMethodManager.showSoftInput(mFolderName,
					InputMethodManager.SHOW_FORCED);

		}
	}

	/**
	 * Opens the app picker for this folder. While it shows, the folder content and header are
	 * hidden and the sticky title's visibility is remembered; on close they return and fade in
	 * over 350 ms. A result renames the folder when the title is non-empty and changed, then adds
	 * the chosen apps.
	 */
	@SuppressWarnings("deprecation")
	protected void showEditFolderView() {
		mLauncher.openSelectApp(new SelectAppLayout.SelectAppCallBack() {

			@Override
			public void onItemClick(ApplicationInfo appInfo) {

			}

			@Override
			public void onSelectCountChange(int selectCount, int totalCount) {

			}

			@Override
			public void onCancelBtnClick() {
				mLauncher.closeSelectApp();
			}

			@Override
			public boolean onOkBtnClick() {
				return false;
			}

			@Override
			public void getResult(ArrayList<ApplicationInfo> chosen,
					CharSequence title) {
				if (!TextUtils.isEmpty(title) && !title.equals(mInfo.getTitle())) {
					mInfo.setTitle(title);
					setTextTitle();
					updateTitleInDatabase();
				}
				addFolder(mInfo, chosen);
				mLauncher.closeSelectApp();
			}

			@Override
			public void onOpen() {
				mScrollView.clearAnimation();
				editContainer.clearAnimation();
				mScrollView.setVisibility(View.GONE);
				editContainer.setVisibility(View.GONE);
				if (mTempTitleView.isShown()) {
					mLastVisible = true;
					mTempTitleView.setVisibility(View.GONE);
				} else {
					mLastVisible = false;
				}
			}

			@Override
			public void onClose(boolean anim) {
				requestFocus();
				mScrollView.clearAnimation();
				editContainer.clearAnimation();
				mScrollView.setVisibility(View.VISIBLE);
				editContainer.setVisibility(View.VISIBLE);
				if ((mBase.getFolderRecommendEnable())
						&& (mInfo.target != ItemInfo.TARGET_DRAWER)
						&& (!TextUtils.isEmpty(mInfo.folderType))) {
					if (getRowNumbers() >= mMaxCountY) {
						updateLocation(true);
						recommendContainer.getLocationOnScreen(recommendLocation);
						showTempRecommendTitle(recommendLocation);
					} else if (mLastVisible) {
						mTempTitleView.setVisibility(View.VISIBLE);
					}
				}
				MyValueAnimator animator = MyValueAnimator.ofFloat(0, 1);
				animator.setDuration(350);
				animator.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(MyValueAnimator animation) {
						float process = (Float) animation.getAnimatedValue();
						ViewHelper.setAlpha(mScrollView, process);
						ViewHelper.setAlpha(editContainer, process);
					}
				});
				animator.start();
			}

			@Override
			public CharSequence getTitle() {
				return mInfo.title;
			}

			@Override
			public boolean needDisableOkBtn() {
				return true;
			}

			// Preselects the folder's contents, sorting that list in place: drawer folders by app
			// index, workspace folders by cell position.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public ArrayList<? extends ItemInfo> getDefaultSelected() {
				ArrayList data;
				if (mInfo.target == ItemInfo.TARGET_DRAWER) {
					data = ((DrawerFolderInfo) mInfo).contents;
					Collections.sort(data, LauncherModel.APP_INDEX_COMPARATOR);
				} else {
					ArrayList<ShortcutInfo> allItems = ((WorkspaceFolderInfo) mInfo).contents;
					Collections.sort(allItems, LauncherModel.CELL_XY_COMPARATOR);
					data = allItems;
				}
				return data;
			}

			@Override
			public FolderInfo getFolderInfo() {
				return mInfo;
			}
		});
	}

	protected void addFolder(FolderInfo info, ArrayList<ApplicationInfo> chosen) {
		super.addFolder(info, chosen);
	}

	/**
	 * Dragging into either scroll edge closes the folder and, during a drag, tells the drop target
	 * bar.
	 */
	@Override
	public void scrollLeft() {
		mLauncher.closeFolder();
		changeDropTargetBar();
	}

	@Override
	public void scrollRight() {
		mLauncher.closeFolder();
		changeDropTargetBar();
	}

	private void changeDropTargetBar() {
		if (mDragController.isDragging()) {
			mLauncher.getDropTargetBar().closeFolder(
					mDragController.getDragObject());
		}
	}

	/**
	 * Entering the scroll area removes the border-line task and reports the event as handled.
	 */
	@Override
	public boolean onEnterScrollArea(DropTarget.DragObject dragObject, int x, int y,
			int direction) {
		removeBoderLineTask();
		return true;
	}

	@Override
	public boolean onExitScrollArea() {
		return false;
	}

	/**
	 * Shows the sticky bottom title when the container's top lies within one title height of the
	 * screen bottom or below it, e.g. at 1824 or more for a 1920 screen and a 96 px title. It then
	 * clips the scroll view by the title height; otherwise it shows the in-line title line.
	 */
	private void showTempRecommendTitle(int[] location) {
		if (mBase.getFolderRecommendEnable()
				&& (mInfo.target != ItemInfo.TARGET_DRAWER)
				&& mAdapter.getCount() > 0) {
			if (location[1] >= (mScreenHeight - recommendTitleHeight)) {
				if (mRecommendTitleLine.isShown()) {
					mRecommendTitleLine.setVisibility(View.INVISIBLE);
				}

				if (!mTempTitleView.isShown()) {
					mTempTitleView.setVisibility(View.VISIBLE);
					mScrollView.clip = true;
					mScrollView.titleHeight = recommendTitleHeight;
				}
			} else {
				if (mTempTitleView.isShown()) {
					mTempTitleView.setVisibility(View.GONE);
					mScrollView.clip = false;
				}
				if (!mRecommendTitleLine.isShown()) {
					mRecommendTitleLine.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The same switch keyed by a row index instead of a screen position: an index of mMaxCountY or
	 * more shows the sticky title.
	 */
	private void showTempRecommendTitle(int currentY) {
		if (mBase.getFolderRecommendEnable()
				&& (mInfo.target != ItemInfo.TARGET_DRAWER)
				&& mAdapter.getCount() > 0) {
			if (currentY >= mMaxCountY) {
				if (mRecommendTitleLine.isShown()) {
					mRecommendTitleLine.setVisibility(View.INVISIBLE);
				}

				if (!mTempTitleView.isShown()) {
					mTempTitleView.setVisibility(View.VISIBLE);
					mScrollView.clip = true;
					mScrollView.titleHeight = recommendTitleHeight;
				}
			} else {
				if (mTempTitleView.isShown()) {
					mTempTitleView.setVisibility(View.GONE);
					mScrollView.clip = false;
				}
				if (!mRecommendTitleLine.isShown()) {
					mRecommendTitleLine.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Handed to the scroll view in onFinishInflate to receive load-more and pull-up notifications
	 * for the recommend area.
	 */
	public interface FolderRecommendCallback {

		void onRecommendLoadMore();

		void onRecommendPullUp();

	}
}
