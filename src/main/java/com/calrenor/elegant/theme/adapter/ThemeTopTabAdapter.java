/*
 * Shows themes as a list of rows of three cards, sizing each card's preview from the screen width,
 * and drives each theme's download button through download, apply and in-use states. getView maps
 * a row to up to three indexes of mData, and setItemData binds each card's title, preview image
 * and click targets. onClick sends picture taps to the preview screen and button taps to
 * downloadTheme or applyTheme, chosen by the theme's status and whether its file exists. The
 * status lives in each model's mSatuts, which downloadTheme, updateData and ThemeDownLoadListener
 * change and the database mirrors; after each change, notifyDataSetChanged redraws the buttons
 * through updateDownloadStatus.
 */
package com.calrenor.elegant.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.custom.RecyclingImageView;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.data.BaseTable;
import com.calrenor.elegant.data.ElegantDataBaseHelper;
import com.calrenor.elegant.download.DownLoadListener;
import com.calrenor.elegant.download.DownLoadUtil;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.stat.CyouStatUtils;
import com.calrenor.elegant.stat.StatUtils;
import com.calrenor.elegant.stat.UmengUtils;
import com.calrenor.elegant.theme.ThemePreviewActivity;
import com.calrenor.elegant.theme.apk.ThemeApkCtrl;
import com.calrenor.elegant.util.SharedPreferencesManager;
import com.calrenor.elegant.util.SystemUtil;
import com.dalvono.cma.Constant;
import com.dalvono.cma.theme.Config;
import com.dalvono.cma.theme.ExternalActResource;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeTopTabAdapter extends ThemeBaseAdapter<ThemeInfoModel>
		implements View.OnClickListener {

	/**
	 * Cards per row; getView steps through mData by this count, while getCount divides by a
	 * literal 3, so the two must agree.
	 */
	private static final int COLUMN_NUM = 3;
	private Activity mActivity;
	/**
	 * Layout for the left, centre and right card previews and frames in the same order; all share
	 * one size and differ only in margins.
	 */
	private RelativeLayout.LayoutParams mParams1;
	private RelativeLayout.LayoutParams mParams2;
	private RelativeLayout.LayoutParams mParams3;
	/**
	 * Set once in the constructor, so a store app installed later is not seen until the adapter is
	 * rebuilt.
	 */
	private boolean isGoogelPlayInstalled = false;
	private int mListRowSpace = 0;
	/**
	 * Shared by every download listener and cleared before each failure report, so one report's
	 * entries never carry into the next.
	 */
	private HashMap<String, String> statMap = new HashMap<String, String>();

	public ThemeTopTabAdapter(Activity activity) {
		mActivity = activity;
		float density = ElegantHelper.getDensity(mActivity);
		// column space 4dp
		int screenWidth = SystemUtil.getScreenWidth(mActivity);
		// The 20dp taken off covers the margins 6 + 4 + 4 + 6. For example, at width 1080 and
		// density 3 each column is (1080 - 60) / 3 = 340 px and the height is 384 * 340 / 224 + 1
		// = 583.86, cast to 583.
		float columnWidth = (screenWidth - 20 * density) / 3;
		// prvw is 224x384
		float columnHeight = 384 * columnWidth / 224 + 1;
		// The outer cards get 6dp on their outside edge and the centre card 4dp on each side, so
		// 340 * 3 + 18 + 18 + 12 + 12 fills the 1080 px of the example.
		int leftTo3DpInt = Math.round(6 * density);
		mParams1 = new RelativeLayout.LayoutParams((int) columnWidth,
				(int) columnHeight);
		mParams1.setMargins(leftTo3DpInt, 0, 0, 0);
		mParams3 = new RelativeLayout.LayoutParams((int) columnWidth,
				(int) columnHeight);
		mParams3.setMargins(0, 0, leftTo3DpInt, 0);
		int padding4DpInt = Math.round(4 * density);
		mParams2 = new RelativeLayout.LayoutParams((int) columnWidth,
				(int) columnHeight);
		mParams2.setMargins(padding4DpInt, 0, padding4DpInt, 0);

		isGoogelPlayInstalled = ElegantHelper.isAppInstalled(mActivity,
				"com.android.vending");
		// Pixel gap used as row padding in getView.
		mListRowSpace = activity.getResources().getDimensionPixelSize(
				R.dimen.list_row_space);
	}

	@Override
	public int getCount() {
		int rowNum = 0;
		if (mData != null && !mData.isEmpty()) {
			int modelSize = mData.size();
			int listSize = modelSize / 3;
			// A trailing partial row is counted too, so 7 items give 3 rows and 20 items give 7.
			if (modelSize % 3 > 0) {
				listSize++;
			}
			rowNum = listSize;
		}

		return rowNum;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself, not a model; the views find their models through view
		// tags.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int row, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = View
					.inflate(mActivity, R.layout.adapter_top_list_three, null);
			holder = newViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row has only bottom padding, so it sits flush with the top; later rows get
		// both, which leaves twice the space between rows.
		if (row == 0) {
			holder.mThemeRow.setPadding(0, 0, 0, mListRowSpace);
		} else {
			holder.mThemeRow.setPadding(0, mListRowSpace, 0, mListRowSpace);
		}
		// Row r shows items 3r, 3r+1 and 3r+2. For example, with 7 items, row 2 shows item 6 only
		// and hides the centre and right cards.
		int position = row * COLUMN_NUM;
		setItemData(holder.mDownloadLayoutLeft, holder.mTitleLeft,
				holder.mCoverLeft, holder.mFrameLeft, position);
		position += 1;
		if (position >= mData.size()) {
			// INVISIBLE rather than GONE, so the left card keeps its column width in a partial
			// row.
			holder.mCenter.setVisibility(View.INVISIBLE);
			holder.mRight.setVisibility(View.INVISIBLE);
		} else {
			holder.mCenter.setVisibility(View.VISIBLE);
			setItemData(holder.mDownloadLayoutCenter, holder.mTitleCenter,
					holder.mCoverCenter, holder.mFrameCenter, position);
			position += 1;
			if (position >= mData.size()) {
				holder.mRight.setVisibility(View.INVISIBLE);
			} else {
				holder.mRight.setVisibility(View.VISIBLE);
				setItemData(holder.mDownloadLayoutRight, holder.mTitleRight,
						holder.mCoverRight, holder.mFrameRight, position);
			}
		}
		return convertView;
	}

	/**
	 * Looks up the three columns' views once per inflated row and fixes their sizes; recycled rows
	 * reuse this holder through the view tag.
	 */
	private ViewHolder newViewHolder(View convertView) {
		final ViewHolder holder = new ViewHolder();
		holder.mThemeRow = (LinearLayout) convertView
				.findViewById(R.id.theme_row);
		holder.mLeft = convertView.findViewById(R.id.theme_list_column_left);
		holder.mCoverLeft = (RecyclingImageView) holder.mLeft
				.findViewById(R.id.theme_preview);
		holder.mTitleLeft = (TextView) holder.mLeft
				.findViewById(R.id.theme_name);
		holder.mDownloadLayoutLeft = (RelativeLayout) holder.mLeft
				.findViewById(R.id.download_layout);
		// Download buttons are made visible here for every column, since every card shows a
		// status.
		holder.mDownloadLayoutLeft.setVisibility(View.VISIBLE);
		holder.mFrameLeft = holder.mLeft.findViewById(R.id.theme_frame);

		holder.mCenter = convertView
				.findViewById(R.id.theme_list_column_center);
		holder.mCoverCenter = (RecyclingImageView) holder.mCenter
				.findViewById(R.id.theme_preview);
		holder.mTitleCenter = (TextView) holder.mCenter
				.findViewById(R.id.theme_name);
		holder.mDownloadLayoutCenter = (RelativeLayout) holder.mCenter
				.findViewById(R.id.download_layout);
		holder.mDownloadLayoutCenter.setVisibility(View.VISIBLE);
		holder.mFrameCenter = holder.mCenter.findViewById(R.id.theme_frame);

		holder.mRight = convertView.findViewById(R.id.theme_list_column_right);
		holder.mCoverRight = (RecyclingImageView) holder.mRight
				.findViewById(R.id.theme_preview);
		holder.mTitleRight = (TextView) holder.mRight
				.findViewById(R.id.theme_name);
		holder.mDownloadLayoutRight = (RelativeLayout) holder.mRight
				.findViewById(R.id.download_layout);
		holder.mDownloadLayoutRight.setVisibility(View.VISIBLE);
		holder.mFrameRight = holder.mRight.findViewById(R.id.theme_frame);

		holder.mCoverLeft.setLayoutParams(mParams1);
		holder.mCoverCenter.setLayoutParams(mParams2);
		holder.mCoverRight.setLayoutParams(mParams3);

		holder.mFrameLeft.setLayoutParams(mParams1);
		holder.mFrameCenter.setLayoutParams(mParams2);
		holder.mFrameRight.setLayoutParams(mParams3);
		return holder;
	}

	@Override
	public void addData(List<ThemeInfoModel> datas) {
		if (datas != null && !datas.isEmpty()) {
			// With items already loaded, each new one is added only if not equal to one present,
			// which also drops repeats within the batch. An empty list takes the whole batch as
			// is.
			if (!mData.isEmpty()) {
				for (ThemeInfoModel themeinfo : datas) {
					if (!mData.contains(themeinfo)) {
						mData.add(themeinfo);
					}
				}
				notifyDataSetChanged();
				return;
			}
			mData.addAll(datas);
			notifyDataSetChanged();
		}
	}

	@Override
	public void updateData(List<ThemeInfoModel> dbDatas) {
		// Copies status, file path and source from the stored rows onto the loaded models, matched
		// by equals. Models without a stored row go back to the default status with source "AMR".
		// Nothing happens when dbDatas is null or no items are loaded.
		if (dbDatas != null && !mData.isEmpty()) {
			boolean isNull = dbDatas.isEmpty();
			for (ThemeInfoModel model : mData) {
				int index = -1;
				if (!isNull) {
					index = dbDatas.indexOf(model);
				}
				if (index != -1) {
					ThemeInfoModel theme = dbDatas.get(index);
					model.mSatuts = theme.mSatuts;
					model.mAmrDir = theme.mAmrDir;
					model.mResourceFrom = theme.mResourceFrom;
				} else {
					model.mSatuts = BaseTable.STATUS_DEFAULT;
					model.mResourceFrom = "AMR";
				}
			}
			notifyDataSetChanged();
		}
	}

	private void setItemData(RelativeLayout downloadlayout, TextView textView,
			RecyclingImageView recyclingImageView, View frameView, int position) {
		ThemeInfoModel model = mData.get(position);
		bindDownloadButton(downloadlayout, model);
		frameView.setOnClickListener(this);
		frameView.setTag(model);
		textView.setText(model.mTitle);

		recyclingImageView.setImageResource(R.drawable.common_icon_pic_loading);
		// Loads the preview at the size of the first column's layout, which all three columns
		// share.
		ElegantManager.getInstance().get(model, recyclingImageView, 0, 0,
				mParams1.width, mParams1.height);
	}

	/**
	 * Shows the state of a theme of this adapter on a download button (download_layout with
	 * icon_down and theme_download_text), whose tap downloads or applies it: the rows' buttons and
	 * the one of the theme's preview.
	 */
	public void bindDownloadButton(RelativeLayout downloadlayout, ThemeInfoModel model) {
		downloadlayout.setOnClickListener(this);
		downloadlayout.setTag(model);
		updateDownloadStatus(downloadlayout, model);
	}

	/**
	 * A tap on a theme's picture opens its preview. A theme's button downloads the theme, or
	 * applies it once it is downloaded.
	 */
	@Override
	public void onClick(View view) {
		// Each tag holds the theme model, set in setItemData or bindDownloadButton.
		if (view.getId() == R.id.theme_frame) {
			ThemePreviewActivity.launch(mActivity, (ThemeInfoModel) view.getTag());
			return;
		}
		if (view.getId() != R.id.download_layout) {
			return;
		}
		ThemeInfoModel model = (ThemeInfoModel) view.getTag();
		// Only a download that DownLoadUtil still reports as running blocks the tap; a theme left
		// in the downloading status without one falls through and is downloaded or applied again.
		if (model.mSatuts == BaseTable.STATUS_DOWNLOADING && DownLoadUtil.isDownLoading(model.mUrl)) {
			return;
		}
		// The stored file path is tried first, then the default download location;
		// updateDownloadStatus uses the same lookup, so the button's label matches the action a
		// tap takes.
		File file = null;
		if (!TextUtils.isEmpty(model.mAmrDir)) {
			file = new File(model.mAmrDir);
		}
		if (file == null || !file.exists()) {
			file = ElegantHelper.getThemeDownloadFile(mActivity, model._id, model.mUrl);
		}
		if (model.mSatuts == BaseTable.STATUS_DEFAULT || file == null || !file.exists()) {
			downloadTheme(model);
		} else {
			applyTheme(model, file);
		}
	}

	/**
	 * Records the theme as downloading, then fetches its file into the theme's directory;
	 * ThemeDownLoadListener records it as downloaded.
	 */
	private void downloadTheme(ThemeInfoModel model) {
		// A null directory means there is no place to store the file, so the user sees the
		// insufficient-space message and nothing is recorded.
		String dir = ElegantHelper.getDownloadDir(mActivity, ".ThemeResources");
		if (dir == null) {
			ElegantManager.getInstance().showToast(R.string.txt_item_download_bottom_insufficient);
			return;
		}
		// The downloading status is saved to the database before the transfer starts, so
		// updateData shows the same state later. The file is saved under the theme's _id in the
		// directory.
		model.mSatuts = BaseTable.STATUS_DOWNLOADING;
		ElegantDataBaseHelper.insertTheme(mActivity, model);
		DownLoadUtil.downLoadFile(mActivity, "theme", model.mUrl, dir + File.separator + model._id,
				new ThemeDownLoadListener(model, FileUtil.getFileKey(model.mUrl)));
		DownLoadUtil.startMonitor();
		UmengUtils.userEvent(UmengUtils.EVENT_ID_THEME_DOWNLOAD_BEGIN);
		notifyDataSetChanged();
	}

	/**
	 * Marks the theme in use, saves its file as the launcher's theme source (which the launcher's
	 * theme factory reads) and has the launcher apply it on the home screen.
	 */
	private void applyTheme(ThemeInfoModel model, File file) {
		new ThemeApkCtrl(mActivity).apply(model._id, false);
		ExternalActResource source = new ExternalActResource();
		source.setResourcePath(file.getPath());
		SharedPreferences.Editor editor = mActivity.getSharedPreferences(Config.SPF_THEME,
				Context.MODE_PRIVATE).edit();
		source.saveToSharedPreferences(editor);
		// commit writes synchronously, so the new theme source is saved before the apply broadcast
		// goes out.
		editor.commit();
		// The launcher applies the theme file on the home screen (its ThemeApplyReceiver).
		Intent apply = new Intent(Constant.ACTION_THEME_APPLY);
		apply.putExtra(Constant.EXTRA_ACT_NAME, file.getPath());
		// Limits the broadcast to this app's own package.
		apply.setPackage(mActivity.getPackageName());
		mActivity.sendBroadcast(apply);
		// Only one loaded theme is left marked in use: any earlier one goes back to downloaded.
		for (ThemeInfoModel theme : mData) {
			if (theme.mSatuts == BaseTable.STATUS_USING) {
				theme.mSatuts = BaseTable.STATUS_SUCCESS;
			}
		}
		model.mSatuts = BaseTable.STATUS_USING;
		notifyDataSetChanged();
	}

	/**
	 * Views of one row, held per column.
	 */
	private class ViewHolder {
		public LinearLayout mThemeRow;

		public View mLeft;
		public RecyclingImageView mCoverLeft;
		public TextView mTitleLeft;
		public RelativeLayout mDownloadLayoutLeft;
		public View mFrameLeft;

		public View mCenter;
		public RecyclingImageView mCoverCenter;
		public TextView mTitleCenter;
		public RelativeLayout mDownloadLayoutCenter;
		public View mFrameCenter;

		public View mRight;
		public RecyclingImageView mCoverRight;
		public TextView mTitleRight;
		public RelativeLayout mDownloadLayoutRight;
		public View mFrameRight;
	}

	private void updateDownloadStatus(View downloadView, ThemeInfoModel model) {
		// The theme counts as not downloaded when its status is the default or no file is found at
		// either location, even if the status says otherwise.
		if (model.mSatuts == BaseTable.STATUS_DOWNLOADING) {
			// downloading
			setDownloading(downloadView);
		} else {
			File file = null;
			if (!TextUtils.isEmpty(model.mAmrDir)) {
				file = new File(model.mAmrDir);
			}
			if (file == null || !file.exists()) {
				file = ElegantHelper.getThemeDownloadFile(mActivity, model._id,
						model.mUrl);
			}
			if (model.mSatuts == BaseTable.STATUS_DEFAULT || file == null
					|| !file.exists()) {
				// not download
				setDownload(downloadView, model);
			} else {
				if (model.mSatuts == BaseTable.STATUS_USING) {
					// in use
					setInUse(downloadView);
				} else {
					// already download
					setApply(downloadView);
				}
			}
		}
	}

	private void setDownload(View downloadView, ThemeInfoModel model) {
		ImageView iconView = (ImageView) downloadView
				.findViewById(R.id.icon_down);
		// parseBoolean is true only for the text "true" in any case; null or other text gives the
		// plain download icon.
		if (Boolean.parseBoolean(model.isJumpToGooglePlay)
				&& isGoogelPlayInstalled) {

			iconView.setImageResource(R.drawable.icon_gp);
		} else {
			iconView.setImageResource(R.drawable.icon_downloading);
		}
		TextView textView = (TextView) downloadView
				.findViewById(R.id.theme_download_text);
		if (textView != null) {
			textView.setText(R.string.txt_item_download_bottom_download);
		}
		downloadView.setEnabled(true);
	}

	@SuppressWarnings("unused")
	private void setConnecting(View downloadView) {
		ImageView iconView = (ImageView) downloadView
				.findViewById(R.id.icon_down);
		if (iconView != null) {
			iconView.setImageResource(R.drawable.icon_downloading);
		}
		TextView textView = (TextView) downloadView
				.findViewById(R.id.theme_download_text);
		if (textView != null) {
			textView.setText(R.string.txt_item_download_bottom_connecting);
		}
		downloadView.setEnabled(true);
	}

	private void setDownloading(View downloadView) {
		ImageView iconView = (ImageView) downloadView
				.findViewById(R.id.icon_down);
		if (iconView != null) {
			iconView.setImageResource(R.drawable.icon_downloading);
		}
		TextView textView = (TextView) downloadView
				.findViewById(R.id.theme_download_text);
		if (textView != null) {
			textView.setText(R.string.txt_item_download_bottom_downloading);
		}
		// The button stays tappable while a download runs; onClick then ignores the tap.
		downloadView.setEnabled(true);
	}

	private void setApply(View downloadView) {
		ImageView iconView = (ImageView) downloadView
				.findViewById(R.id.icon_down);
		if (iconView != null) {
			iconView.setImageResource(R.drawable.icon_apply);
		}
		TextView textView = (TextView) downloadView
				.findViewById(R.id.theme_download_text);
		if (textView != null) {
			textView.setText(R.string.txt_item_download_bottom_apply);
		}
		downloadView.setEnabled(true);
	}

	private void setInUse(View downloadView) {
		ImageView iconView = (ImageView) downloadView
				.findViewById(R.id.icon_down);
		if (iconView != null) {
			iconView.setImageResource(R.drawable.icon_inuse);
		}
		TextView textView = (TextView) downloadView
				.findViewById(R.id.theme_download_text);
		if (textView != null) {
			textView.setText(R.string.txt_item_download_bottom_inUse);
		}
		// The only state that disables the button, so a theme in use cannot be applied again.
		downloadView.setEnabled(false);
	}

	private class ThemeDownLoadListener extends DownLoadListener<File> {
		private ThemeInfoModel mThemeInfoModel;
		private String mUrlKey = null;

		public ThemeDownLoadListener(ThemeInfoModel themeinfo, String key) {
			mThemeInfoModel = themeinfo;
			mUrlKey = key;
		}

		@Override
		public void onDownLoading(long count, long current, long speed,
				String filePath) {

		}

		@Override
		public void onSuccess(File t, String key) {
			// Callbacks whose key differs from this download's URL key are ignored.
			if (TextUtils.equals(key, mUrlKey)) {
				// A bubble for the theme is recorded unless the shared clear flag is set.
				if (!ElegantManager.getInstance().mClearBubble.get()) {
					SharedPreferencesManager.addBubble(mActivity,
							mThemeInfoModel._id);
				}
				mThemeInfoModel.mSatuts = BaseTable.STATUS_SUCCESS;
				ElegantDataBaseHelper.updateTheme(mActivity, mThemeInfoModel);
				ArrayList<ThemeInfoModel> selectTheme = ElegantDataBaseHelper
						.queryThemes(mActivity, null, null);
				// The backup file is rewritten from every stored theme, not only this one.
				ElegantHelper.updateBackupFile(mActivity, selectTheme);
				UmengUtils.userEvent("elegant_theme_download_end");
				CyouStatUtils.submit(
						"http://api.stats-host.example/client/theme/download.do?",
						createParams(mThemeInfoModel.mId));
			}
		}

		@Override
		public void onFailure(int errorNo, String key) {
			if (TextUtils.equals(key, mUrlKey)) {
				statMap.clear();
				statMap.put("android_version", Build.VERSION.RELEASE);
				statMap.put("network_mode", StatUtils.getActiveNetworkType(mActivity));
				statMap.put("error_info", String.valueOf(errorNo));
				UmengUtils.userEvent("elegant_theme_download_failure", statMap);
			}
		}

		@Override
		public void onDiskFull(int errorCode, String key) {
			// Unlike onSuccess and onFailure, this runs for any key. It resets the theme to not
			// downloaded and removes its stored row before redrawing.
			mThemeInfoModel.mSatuts = BaseTable.STATUS_DEFAULT;
			ElegantDataBaseHelper.deleteTheme(mActivity, mThemeInfoModel._id);
			ThemeTopTabAdapter.this.notifyDataSetChanged();
			ElegantManager.getInstance().showToast(
					R.string.txt_item_download_bottom_insufficient);
		}

	}

	/**
	 * Builds the parameters sent with the download report, a new map on each call.
	 */
	private HashMap<String, String> createParams(String id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("serial", StatUtils.getImei(mActivity));
		params.put("version", StatUtils.getVersionName(mActivity));
		params.put("country", StatUtils.getDefaultIsonCode(mActivity));
		params.put("channel", StatUtils.getChannelId(mActivity));
		return params;
	}
}
