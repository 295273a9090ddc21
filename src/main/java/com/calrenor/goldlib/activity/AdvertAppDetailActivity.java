/*
 * Shows the detail page for one advertised app and drives its download button through four
 * outcomes: open it if installed, show progress if a download is running, install an APK already
 * on disk, or start a download. The advert comes from the "advert" extra in onCreate or is loaded
 * from the database by id in onNewIntent. refreshData fills the views from mAdvertBean.
 * refreshStatus sets only the button label and is called on resume and whenever the
 * download-changed broadcast arrives. preDownload, startDownload and refreshDownloadStatus keep a
 * DownloadBean row in SqlListener whose status codes, from -1 to 3, select the label and the next
 * action.
 */
package com.calrenor.goldlib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.goldlib.core.DownLoadUtil;
import com.calrenor.elegant.util.DiyThemeUtil;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.bean.DownloadBean;
import com.calrenor.goldlib.core.DownloadApkUtils;
import com.calrenor.goldlib.database.SqlListener;
import com.calrenor.goldlib.dialog.CustomDialog;
import com.calrenor.goldlib.service.DownloadService;
import com.calrenor.goldlib.task.AdvertTaskAbs;
import com.calrenor.goldlib.task.GoldenTaskManager;
import com.calrenor.goldlib.util.NetworkUtil;
import com.calrenor.goldlib.util.PackageUtil;
import com.calrenor.goldlib.util.StringUtil;
import com.calrenor.goldlib.util.ToastMaster;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdvertAppDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "RegistActivity";

	/**
	 * Hidden by refreshData when the advert has no screenshots.
	 */
	private View mScreenShotLayout;

	private ImageView mIconImageView;
	private TextView mTitleTextView;
	private TextView mSizeTextView;
	private TextView mDownLoadTextView;
	private TextView mTaskInfoTextView;
	private TextView mAppInfoTextView;

	private AdvertBean mAdvertBean;
	/**
	 * Stays 0 when no advert arrives. It is the key for the database row and for the download
	 * service.
	 */
	private long mAdvertId = 0;

	/**
	 * Screenshots are collected here; only whether the list is empty is used, to decide if the
	 * screenshot area shows.
	 */
	private List<String> mPictureList = new ArrayList<String>();

	/**
	 * Null until preDownload creates it or refreshDownloadStatus reads it back from the database.
	 * Its status field picks both the label and the action.
	 */
	private DownloadBean mDownloadBean;

	/**
	 * Created with the activity but registered only when an advert is present, so onDestroy must
	 * tolerate it never having been registered.
	 */
	private DownloadReceiver mReceiver = new DownloadReceiver();

	// ****************************活动生命周期****************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdvertBean = (AdvertBean) getIntent().getSerializableExtra("advert");

		if (mAdvertBean != null) {
			mAdvertId = mAdvertBean.getId();
		}

		setContentView(R.layout.activity_advert_appdetail);

		// 初始化
		findViews();

		// findViews has already run, so the layout exists before the toast and finish.
		if (mAdvertBean == null) {
			ToastMaster.showShort(mContext, R.string.data_error);
			finish();
		} else {
			// 刷新UI
			refreshData();

			// 注册监听
			IntentFilter filter = new IntentFilter(
					"com.money.uclocker.download_changed");
			// The filter uses the same action string that DownloadReceiver checks again in
			// onReceive.
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	// ****************************获取控件****************************

	/**
	 * 获取当前界面的控件对象
	 */
	private void findViews() {
		findViewById(R.id.header_left).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.advertdetail_header_title);

		// 控件
		mScreenShotLayout = findViewById(R.id.advertdetail_screenshot_layout);

		mIconImageView = (ImageView) findViewById(R.id.appdetail_icon);
		mTitleTextView = (TextView) findViewById(R.id.appdetail_title);
		mSizeTextView = (TextView) findViewById(R.id.appdetail_size);
		mDownLoadTextView = (TextView) findViewById(R.id.appdetail_download);
		mTaskInfoTextView = (TextView) findViewById(R.id.appdetail_description);
		mAppInfoTextView = (TextView) findViewById(R.id.appdetail_appinfo);

		mDownLoadTextView.setOnClickListener(this);
	}

	// ****************************刷新UI****************************

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// 加载图片缓存配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher_home)
				.showImageOnFail(R.drawable.ic_launcher_home).cacheInMemory(true)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// 数据填充
		ImageLoader.getInstance().displayImage(mAdvertBean.getLogo(),
				mIconImageView, options);
		// Null bean fields are passed through getStringIgnoreNull so that setText never gets null.
		mTitleTextView.setText(StringUtil
				.getStringIgnoreNull(mAdvertBean.getTitle()));
		mSizeTextView.setText(StringUtil.getStringIgnoreNull(mAdvertBean
				.getSize()));
		// Until a download state is known, the download button shows the advert's prize formatted
		// by getTwoFloatPrice.
		mDownLoadTextView.setText(StringUtil.getTwoFloatPrice(
				mAdvertBean.getPrize(), true));
		// The instruction and description are rendered as HTML, so tags in them are shown as
		// formatting.
		mTaskInfoTextView.setText(Html.fromHtml(StringUtil
				.getStringIgnoreNull(mAdvertBean.getInstruction())));
		mAppInfoTextView.setText(Html.fromHtml(StringUtil
				.getStringIgnoreNull(mAdvertBean.getDescription())));

		// 截图
		if (mAdvertBean.getScreenshots() != null
				&& mAdvertBean.getScreenshots().size() > 0) {
			// New screenshots are inserted before any already in the list.
			mPictureList.addAll(0, mAdvertBean.getScreenshots());

		}

		if (mPictureList.size() == 0) {
			mScreenShotLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 控件点击事件回调
	 * 
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_left) {
			finish();
		} else if (id == R.id.appdetail_download) {
			// Read once and reused below to choose between downloading directly and asking for
			// confirmation first.
			int netWorkType = NetworkUtil.getNetworkType(this);
			if (netWorkType == NetworkUtil.NETWORK_NONE) {
				ToastMaster.showShort(mContext, R.string.toast_no_network);
			} else {
				boolean installed = false;
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so installed stays false and control falls through to the download branches.
				try {
					PackageInfo packageInfo = getPackageManager()
							.getPackageInfo(mAdvertBean.getPackageName(), 0);
					if (packageInfo != null) {
						mDownLoadTextView.setText(R.string.advertdetail_open);
						mDownLoadTextView.setEnabled(true);
						boolean openSuccess = PackageUtil.startAppByPackageName(
								mAdvertBean.getPackageName(),mContext);

						// The open task is credited only if the launch actually succeeded and
						// GoldenTaskManager has a task for this package.
						if (openSuccess) {
							AdvertTaskAbs task = GoldenTaskManager.getTask(
									AdvertAppDetailActivity.this,
									mAdvertBean.getPackageName());
							if (task != null) {
								task.doneOpenTask();
							}
						}
						installed = true;
					}

				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

				if (!installed) {
					// Download progress is keyed by the content URL, not by the advert id.
					if (DownLoadUtil.isDownLoading(mAdvertBean.getContent())) {
						mDownLoadTextView.setText(R.string.advertdetail_downloading);
						mDownLoadTextView.setEnabled(false);
					} else {
						// A null result, from a title whose path leaves the APK directory, is
						// treated like a missing file and leads to a fresh download.
						File file = getAdvertApkFile(mAdvertBean.getTitle());
						if (file != null && file.exists()) {
							mDownLoadTextView.setText(R.string.advertdetail_install);
							mDownLoadTextView.setEnabled(true);
							PackageUtil.installFile(mContext, file.getAbsolutePath());
						} else {
							mDownLoadTextView.setText(StringUtil.getTwoFloatPrice(
									mAdvertBean.getPrize(), true));
							mDownLoadTextView.setEnabled(true);
							// 非WiFi网络下先确认再下载
							if (NetworkUtil.NETWORK_WIFI!=netWorkType) {
								CustomDialog dialogRegsit = new CustomDialog(
										mContext);
								dialogRegsit.setTitle(R.string.tip);
								dialogRegsit.setMessage(R.string.advertdetail_toast_network);
								dialogRegsit.setListener(new CustomDialog.DialogListener() {
									@Override
									public void onOkClick() {
										// Uses AdvertAppDetailActivity.this because here this is
										// the dialog listener, not a Context.
										download(AdvertAppDetailActivity.this,mAdvertBean.getTitle(), mAdvertBean.getContent(), mAdvertBean.getId()+"");
									}
		
									@Override
									public void onCancelClick() {
		
									}
								});
								dialogRegsit.show();
							}else{
								download(this,mAdvertBean.getTitle(), mAdvertBean.getContent(), mAdvertBean.getId()+"");
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds <external storage>/FILEPATH_ADVERT_APK/<title>.apk and returns null unless its
	 * canonical path lies inside the base directory. For example, the title "../x" resolves to the
	 * parent folder and fails the check, and an IOException while resolving also gives null. The
	 * separator appended to basePath stops a sibling folder sharing the prefix, such as "apk2"
	 * next to "apk", from passing.
	 */
	private File getAdvertApkFile(String title) {
		String baseDir = Environment.getExternalStorageDirectory()
				+ File.separator + Constants.FILEPATH_ADVERT_APK;
		File file = new File(baseDir + File.separator + title + ".apk");
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	private void download(Context context,String apkName, String url, String downloadId) {
		// apkName is passed as both the file name and the display name, and the download id is the
		// advert id as a string.
		DownloadApkUtils.downloadApk(context,apkName, apkName, url,0,false,downloadId, "null");
    	mDownLoadTextView.setText(R.string.advertdetail_downloading);
    	mDownLoadTextView.setEnabled(true);
	}

	// ****************************下载****************************

	private void preDownload() {
		// The row is built and inserted only once. Later calls reuse the in-memory bean and its
		// current status.
		if (mDownloadBean == null) {
			mDownloadBean = new DownloadBean();
			mDownloadBean.setAdvertId(mAdvertId);
			mDownloadBean.setPath(Constants.getDownApkPath(mAdvertId));
			mDownloadBean.setPackageName(mAdvertBean.getPackageName());
			mDownloadBean.setStatus(0);
			mDownloadBean.setUrl(mAdvertBean.getContent());
			mDownloadBean.setName(mAdvertBean.getTitle());
			mDownloadBean.setPrice(mAdvertBean.getPrize());

			SqlListener sql = new SqlListener(mContext);
			sql.insertDownload(mDownloadBean);
			// Each SqlListener is closed right after use. The same open, use and close pattern
			// repeats throughout the class.
			sql.close();
		}

		// 下载来源为2时交给浏览器处理
		if (mAdvertBean.getDownloadSource() == 2) {
			// For download source 2 the link opens in the preferred browser and nothing is
			// downloaded in the app. Status 3 still launches the app, and other statuses do
			// nothing.
			if (mDownloadBean.getStatus() == 0) {
				try {
					Intent browserIntent = DiyThemeUtil
							.getPreferredBrowserIntent(this, Uri.parse(
									mAdvertBean.getContent()).toString());
					// Any failure while building or starting the browser intent is swallowed, so
					// the button simply has no effect.
					startActivity(browserIntent);
				} catch (Exception e) {

				}
			} else if (mDownloadBean.getStatus() == 3) {
				boolean openSuccess = PackageUtil.startAppByPackageName(
						mDownloadBean.getPackageName(), mContext);
				if (openSuccess) {
					AdvertTaskAbs task = GoldenTaskManager.getTask(
							AdvertAppDetailActivity.this,
							mAdvertBean.getPackageName());
					if (task != null) {
						task.doneOpenTask();
					}
				}
			}
		} else {
			switch (mDownloadBean.getStatus()) {
			case 0:
				startDownload();
				break;
			// Status 1 is reset to 0 in the database before the download is started again.
			case 1: {
				SqlListener sql = new SqlListener(mContext);
				sql.updateDownloadStatus(mContext,
						mDownloadBean.getAdvertId(), 0);
				sql.close();
				startDownload();
				break;
			}
			// Status 2 installs only if the recorded path still points to an existing file.
			// Otherwise it warns, resets the status to 0 and downloads again.
			case 2: {
				boolean fileVaild = false;
				if (!TextUtils.isEmpty(mDownloadBean.getPath())) {
					File file = new File(mDownloadBean.getPath());
					if (file != null && file.exists()) {
						fileVaild = true;
					}
				}

				if (fileVaild) {
					PackageUtil.installFile(mContext, mDownloadBean.getPath());
				} else {
					ToastMaster.showShort(mContext,
							R.string.advertdetail_file_vaild);
					SqlListener sql = new SqlListener(mContext);
					sql.updateDownloadStatus(mContext,
							mDownloadBean.getAdvertId(), 0);
					sql.close();

					// 重新下载这个任务
					startDownload();
				}

				break;
			}
			// Status 3 launches the app and credits the open task only when the launch succeeded.
			case 3:
				boolean openSuccess = PackageUtil.startAppByPackageName(
						mDownloadBean.getPackageName(), mContext);
				if (openSuccess) {
					AdvertTaskAbs task = GoldenTaskManager.getTask(
							AdvertAppDetailActivity.this,
							mAdvertBean.getPackageName());
					if (task != null) {
						task.doneOpenTask();
					}
				}

				break;
			default:
				break;
			}
		}
	}

	private void startDownload() {
		// The download service is told action 1 and the advert id. It finds the rest through the
		// database row inserted in preDownload.
		Intent intentDownLoad = new Intent(mContext, DownloadService.class);
		intentDownLoad.putExtra("action", 1);
		intentDownLoad.putExtra("advertId", mAdvertId);
		// The label is then refreshed from the database row, not from a guessed state.
		startService(intentDownLoad);

		// 刷新下载按钮
		refreshDownloadStatus();
	}

	/**
	 * 刷新下载状态
	 */
	private void refreshDownloadStatus() {
		// Replaces mDownloadBean with the stored row, or with null when there is none, in which
		// case the price label shows and stays enabled.
		SqlListener sql = new SqlListener(mContext);
		mDownloadBean = sql.getDownloadInfo(mAdvertId);
		sql.close();

		if (mDownloadBean == null) {
			mDownLoadTextView.setText(StringUtil.getTwoFloatPrice(
					mAdvertBean.getPrize(), true));
			mDownLoadTextView.setEnabled(true);
		} else {
			switch (mDownloadBean.getStatus()) {
			// Status -1 shows the finished label and disables the button. Status 0 means
			// downloading, 1 resume, 2 install and 3 open.
			case -1:
				mDownLoadTextView.setText(R.string.advertdetail_finish);
				mDownLoadTextView.setEnabled(false);
				break;
			case 0: {
				mDownLoadTextView.setText(R.string.advertdetail_downloading);
				mDownLoadTextView.setEnabled(false);
				// Browser-handled downloads are never tracked by the app, so status 0 shows the
				// enabled price label rather than a stuck downloading state.
				if (mAdvertBean.getDownloadSource() == 2) {

					mDownLoadTextView.setText(StringUtil.getTwoFloatPrice(
							mAdvertBean.getPrize(), true));

					mDownLoadTextView.setEnabled(true);
				}
			}
				break;
			case 1:
				mDownLoadTextView.setText(R.string.advertdetail_resume);
				mDownLoadTextView.setEnabled(true);
				break;
			case 2: {
				mDownLoadTextView.setText(R.string.advertdetail_install);
				mDownLoadTextView.setEnabled(true);
				break;
			}
			case 3: {
				mDownLoadTextView.setText(R.string.advertdetail_open);
				mDownLoadTextView.setEnabled(true);
				break;
			}
			default:
				break;
			}
		}
	}

	// status refresh
	private void refreshStatus() {

		// Uses the same order of checks as the download click (installed, downloading, APK on
		// disk, otherwise price), but only updates the label and starts nothing.
		boolean installed = false;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					mAdvertBean.getPackageName(), 0);
			if (packageInfo != null) {
				mDownLoadTextView.setText(R.string.advertdetail_open);
				mDownLoadTextView.setEnabled(true);
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e1) {

		}

		if (!installed) {
			if (DownLoadUtil.isDownLoading(mAdvertBean.getContent())) {
				mDownLoadTextView.setText(R.string.advertdetail_downloading);
				mDownLoadTextView.setEnabled(false);
			} else {
				File file = getAdvertApkFile(mAdvertBean.getTitle());
				if (file != null && file.exists()) {
					mDownLoadTextView.setText(R.string.advertdetail_install);
					mDownLoadTextView.setEnabled(true);
				} else {
					mDownLoadTextView.setText(StringUtil.getTwoFloatPrice(
							mAdvertBean.getPrize(), true));
					mDownLoadTextView.setEnabled(true);
				}
			}
		}
	}

	// ****************************广播接收者****************************
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again even though the filter already limits it; an empty
			// action is ignored.
			if (!TextUtils.isEmpty(action)
					&& action
							.equals("com.money.uclocker.download_changed")) {
				refreshStatus();
			}
		}
	}

	// ****************************活动结束****************************

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, which happens when onCreate finished early because the advert was missing.
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up installs or downloads that finished while another
		// screen was in front.
		refreshStatus();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent carries only the id under "advertId", defaulting to 0, and the advert is
		// reloaded from the database rather than from a serialized extra.
		mAdvertId = intent.getLongExtra("advertId", 0);
		SqlListener sql = new SqlListener(mContext);
		mAdvertBean = sql.getAdvert(mAdvertId);
		sql.close();

		if (mAdvertBean == null) {
			ToastMaster.showShort(mContext, R.string.data_error);
			finish();
		} else {
			refreshData();
		}
	}
}
