/*
 * Lets the user choose between no lock-screen wallpaper and an image picked from the gallery. The
 * activity sets the title, a back button that finishes it and a blurred background, then hosts
 * MainFragment, which shows two check boxes that are set as opposites. The wallpaper state lives
 * in two places: an image file in the keyguard background directory and a boolean in
 * BasePreference. The image option shows as checked only when both are present. Choosing an image
 * starts a picker with crop extras and saves a downsampled decode to that file, while choosing
 * none deletes the file, drops the cached blurred bitmap and clears the flag.
 */
package com.dalvono.cma.keyguard.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.LogUtil;
import com.dalvono.cma.keyguard.util.KeyguardBackgroundUtil;
import com.dalvono.launcherin.CmaFragmentSupportActivity;
import com.dalvono.launcherin.FolderExtend;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.PreferenceFragment;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;

import java.io.File;
import java.io.InputStream;

/**
 * 锁屏壁纸
 *
 */
public class KeyguardSettingWallPaperActivity extends CmaFragmentSupportActivity {
	
	private TextView mTitle;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.desktop_setting_layout);
		mTitle = (TextView)findViewById(com.calrenor.elegant.R.id.title);
		mTitle.setText(R.string.keyguard_setting_text_access_panel_wallpaper);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.desktop).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
		Fragment fragment = new MainFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(com.calrenor.elegant.R.id.content, fragment, fragment.getClass().getSimpleName()).commit();
	};
	
	public static class MainFragment extends PreferenceFragment {
	
		/**
		 * Request code passed to startActivityForResult for the pick-and-crop request.
		 */
		public static final int BITMAP_REQUEST_CUT = 1; // 裁剪
		private CheckBoxPreference mWallPaper;
		private CheckBoxPreference mNoneWallPaper;
		/**
		 * Result of the last changeCheckBoxState call, read by the click handler to keep the boxes
		 * unchanged while the picker is open.
		 */
		private boolean mHasWallPaper = false;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.keyguard_wallpaper_content);
			mNoneWallPaper = (CheckBoxPreference)findPreference("wallpaper_none");
			mWallPaper = (CheckBoxPreference) findPreference("wallpaper");
	
			changeCheckBoxState();
		}
		
		/**
		 * Recomputes both boxes from the saved file and the preference flag, so it can run again
		 * after any result, including a cancelled pick.
		 */
		private void changeCheckBoxState() {
			File keyguardBgDir = KeyguardBackgroundUtil.getKeyGuardBgDir(getActivity().getApplicationContext());
			File file = new File(keyguardBgDir, KeyguardBackgroundUtil.getGalleryBgFileName());
			boolean hasWallPaper = BasePreference.getInstance().getKeyguradWallPaperValue();// 用户选过壁纸，可能停用一次(CheckBox有变化)，那么还是有的
			// Both must hold: if the file exists but the flag is false, mHasWallPaper is false and
			// only the none box ends up checked.
			mHasWallPaper = file.exists() && hasWallPaper;
			mNoneWallPaper.setChecked(!mHasWallPaper);
			mWallPaper.setChecked(mHasWallPaper);
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.desktop_setting_list, container, false);
		}
	
		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	
			// Clicks are matched by preference key, so the keys in keyguard_wallpaper_content must
			// be "wallpaper_none" and "wallpaper".
			if (mNoneWallPaper.getKey().equals(preference.getKey())) {
				deleteKeyguardWallPaper();
				mNoneWallPaper.setChecked(true);
				mWallPaper.setChecked(false);
			} else if (mWallPaper.getKey().equals(preference.getKey())) {
				// The boxes keep the current state here; onActivityResult re-evaluates them once
				// the picker returns.
				if(mHasWallPaper) {
					mNoneWallPaper.setChecked(false);
					mWallPaper.setChecked(true);
				} else {
					mNoneWallPaper.setChecked(true);
					mWallPaper.setChecked(false);
				}
				requestImageAndCut();
			}
			// Returning true marks every click as handled, including clicks on other preferences.
			return true;
		}
		
		private void deleteKeyguardWallPaper() {
			File keyguardBgDir = KeyguardBackgroundUtil.getKeyGuardBgDir(getActivity().getApplicationContext());
			File file = new File(keyguardBgDir, KeyguardBackgroundUtil.getGalleryBgFileName());
			if (file.exists()) {
				file.delete();
			}
			// Clears the cached blurred bitmap so the deleted image is not shown from memory.
			KeyguardBackgroundUtil.keyguradBlurWallpaper = null;
			BasePreference.getInstance().setKeyguradWallPaperValue(false);
		}
		
		/**
		 * 请求图片源，裁剪
		 */
		public void requestImageAndCut() {
			// Asks a gallery app for an image, passing the screen width and height as the crop
			// aspect and 540 by 820 as the output size.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", LauncherApplication.getsScreenWidth());
			intent.putExtra("aspectY", LauncherApplication.getsScreenHeight());
			intent.putExtra("outputX", 540);
			intent.putExtra("outputY", 820);
			File bgDir = KeyguardBackgroundUtil.getKeyGuardBgDir(getActivity().getApplicationContext());
			// Asks for the cropped output to go to the same file that changeCheckBoxState checks
			// and deleteKeyguardWallPaper removes.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(bgDir, KeyguardBackgroundUtil.getGalleryBgFileName())));
			startActivityForResult(intent, BITMAP_REQUEST_CUT);
		}
	
		/**
		 * 获取壁纸后调用
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A non-null result is decoded and saved, then the flag is set, so the next
			// changeCheckBoxState finds both file and flag.
			if (data != null) {
				LogUtil.info("手动保存图片");
				getImageAndSave(data);
				BasePreference.getInstance().setKeyguradWallPaperValue(true);
			}
			// Runs on every result, so after a cancel the boxes fall back to what the file and
			// flag say.
			changeCheckBoxState();
		}
		
		public void getImageAndSave(Intent data) {
			File bgDir = KeyguardBackgroundUtil.getKeyGuardBgDir(getActivity().getApplicationContext());
			String fileName = KeyguardBackgroundUtil.getGalleryBgFileName();
			Uri uri = data.getData();
			// Only content URIs are read; a null URI or any other scheme saves nothing.
			if (uri != null && "content".equals(uri.getScheme())) {
				Bitmap bitmap = getAndClipBitmap(uri);
				if (bitmap != null) {
					DownloadApkUtils.saveBitmapToFile(bgDir.getAbsolutePath(), fileName, bitmap);
				}
			}
		}
		
	    /**
	     * Returns null when the stream cannot be opened or decoded or memory runs out, and
	     * getImageAndSave then skips saving.
	     */
	    private Bitmap getAndClipBitmap(Uri uri){
			Bitmap bm = null;
			ContentResolver mContentResolver = getActivity().getContentResolver();
			try {
				InputStream s = mContentResolver.openInputStream(uri);
				BitmapFactory.Options opts  = new BitmapFactory.Options();
				// The first pass decodes only the image bounds, so the sample size for a 540 by
				// 820 target is chosen before any pixels are loaded.
				opts.inJustDecodeBounds=true;
				BitmapFactory.decodeStream(s, null, opts);
				opts.inSampleSize = FolderExtend.calculateInSampleSize(opts, 540, 820);
				opts.inJustDecodeBounds=false;
				s.close();
				// The stream is reopened because the bounds pass has already read the first one.
				s = mContentResolver.openInputStream(uri);
				bm = BitmapFactory.decodeStream(s, null, opts);
				s.close();
			} catch (OutOfMemoryError e) { // 前端居然还能OOM
			} catch (Exception e) {
				Log.i("app2", "getAndClipBitmap", e);
			}
			return bm;
	    }
	}
}
