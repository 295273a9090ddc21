/*
 * Builds and holds the bitmaps used as an icon template: a mat, a mask and a cover, each scaled to
 * the app icon size, plus a default mask decoded once in the constructor. One shared instance is
 * created lazily. init() recycles the current bitmaps, then either reloads a customized template
 * whose sources are stored in the "spf_theme" preferences or takes the current theme's defaults.
 * customize() loads new sources and saves them, so the next init() rebuilds the same template.
 * restore() only clears the saved choice, so the loaded bitmaps stay until init() runs again.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.picwall.ImageFileCache;
import com.dalvono.cma.theme.ITheme;
import com.dalvono.cma.theme.ThemeFactory;

public class IconTemplate {
	/**
	 * Scaled mat bitmap; stays null when its source yields nothing, and is recycled and nulled by
	 * recyle().
	 */
	private Bitmap mMat;
	private Context mContext;
	private int mIconWidth;
	private int mIconHeight;
	// 默认模板底纹按住，以免异常
	private Bitmap mDefaultMask;
	private Bitmap mMask;
	private Bitmap mCover;
	/**
	 * Holds the customized flag, the source kind and the three source strings; opened with
	 * MODE_MULTI_PROCESS so values written by other processes are reloaded.
	 */
	private SharedPreferences spfTheme;
	private static IconTemplate sInstance = null;
	/**
	 * Width is set equal to height, so every template bitmap is square at app_icon_size; the
	 * decode is wrapped in restoreDefaultDpi()/adjustDisplayDpi() so it runs under the default
	 * density setting, the same pairing used for each resource decode in initByResource.
	 */
	IconTemplate(Context context) {
		mContext = context;
		spfTheme = mContext.getSharedPreferences(
				"spf_theme", Context.MODE_MULTI_PROCESS
						| Context.MODE_PRIVATE);
		mIconHeight = context.getResources().getDimensionPixelSize(
				R.dimen.app_icon_size);
		this.mIconWidth = mIconHeight;
		LauncherApplication.restoreDefaultDpi();
		mDefaultMask = DownloadApkUtils.zoomImg(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.default_icon_mask), mIconWidth, mIconHeight);
		LauncherApplication.adjustDisplayDpi();
	}

	/**
	 * The context given on the first call is kept for the life of the instance; contexts passed to
	 * later calls are ignored.
	 */
	public static IconTemplate instance(Context context) {
		if (sInstance == null) {
			sInstance = new IconTemplate(context);
		}
		return sInstance;
	}
	/**
	 * Leaves mDefaultMask alone; a bitmap handed out earlier by a getter becomes recycled here,
	 * which is why every getter checks isRecycled().
	 */
	private void recyle(){
		if (mMat!= null && !mMat.isRecycled()){
			mMat.recycle();
			mMat = null;
		}
		if (mMask!= null && !mMask.isRecycled()){
			mMask.recycle();
			mMask =null;
		}
		if (mCover!= null && !mCover.isRecycled()){
			mCover.recycle();
		    mCover = null;
		}
	}
	public void init() {
		recyle();
		// 判断缓存(sp里面)中本地是否有图标模板的信息，如果有从本地加载
		if(isCustomizedTemplate()){
			// The saved source kind decides the loading path; an unknown or empty kind still falls
			// back to the theme inside initByResource.
			initByResource(this.getMatResId(), this.getMaskResId(), this.getCoverResId(),this.getResouceIdBoolean());
		}else{
			initByTheme(ThemeFactory.getThemeFactory().getCurrentTheme());
		}
	}
	/**
	 * A null bitmap from the theme leaves the matching field null, because recyle() has already
	 * cleared it.
	 */
	public void initByTheme(ITheme currentTheme){
		recyle();
		Bitmap mat = currentTheme.getDefaultMatBitmap();
		if (mat != null){
			mMat = DownloadApkUtils.zoomImg(mat, this.mIconWidth, this.mIconHeight);
		}
		mat = currentTheme.getDefaultMaskBitmap();
		if (mat != null){
			mMask = DownloadApkUtils.zoomImg(mat, this.mIconWidth, this.mIconHeight);
		}
		
		mat = currentTheme.getDefaultCoverBitmap();
		if (mat != null){
			mCover = DownloadApkUtils.zoomImg(mat, this.mIconWidth, this.mIconHeight);
		}
		
	}
	/**
	 * "IconId" treats each string as a drawable name in this package, "IconSdcard" treats each as
	 * a comma pair for ImageFileCache, and any other kind uses the theme; this method does not
	 * recycle, so init() and customize() recycle before calling it.
	 */
	private void initByResource(String res_mat_id, String res_mask_id, String res_coverid,String isResouceIdBoolean){
		if(isResouceIdBoolean.equals("IconId")){
			Resources r = this.mContext.getResources();
			if(!TextUtils.isEmpty(res_mat_id)){
				int mat_id = r.getIdentifier(res_mat_id,
						"drawable", mContext.getPackageName());
				LauncherApplication.restoreDefaultDpi();
				mMat = DownloadApkUtils.zoomImg(BitmapFactory.decodeResource(r,
						mat_id), this.mIconWidth, this.mIconHeight);
				LauncherApplication.adjustDisplayDpi();
			}
			if(!TextUtils.isEmpty(res_mask_id)){
				int mask_id = r.getIdentifier(res_mask_id,
						"drawable", mContext.getPackageName());
				LauncherApplication.restoreDefaultDpi();
				mMask = DownloadApkUtils.zoomImg(BitmapFactory.decodeResource(r,
						mask_id), this.mIconWidth, this.mIconHeight);
				LauncherApplication.adjustDisplayDpi();

			}
			if(!TextUtils.isEmpty(res_coverid)){
				int cover_id = r.getIdentifier(res_coverid,
						"drawable", mContext.getPackageName());
				LauncherApplication.restoreDefaultDpi();
				mCover = DownloadApkUtils.zoomImg(BitmapFactory.decodeResource(r,
						cover_id), this.mIconWidth, this.mIconHeight);
				LauncherApplication.adjustDisplayDpi();
			}
		}else if(isResouceIdBoolean.equals("IconSdcard")){
			ImageFileCache mImageFileCache = new ImageFileCache();
			if (res_mat_id != null){
				// Only a value that splits into exactly two parts is used: "a,b" gives ["a","b"],
				// while "" or "a,b,c" are skipped and leave the field null.
				String[] tmpStr = res_mat_id.split(",");
				if (tmpStr.length == 2){
					Bitmap bitmap = mImageFileCache.getIconMatFromFile(tmpStr[0], tmpStr[1]);
					if (bitmap != null) {
						mMat = DownloadApkUtils.zoomImg(bitmap,
								this.mIconWidth, this.mIconHeight);
					}
				}
			}
			if (res_mask_id != null){
				String[] tmpStr = res_mask_id.split(",");
				if (tmpStr.length == 2){
					Bitmap bitmap = mImageFileCache.getIconMatFromFile(tmpStr[0], tmpStr[1]);
					if (bitmap != null) {
						mMask = DownloadApkUtils.zoomImg(bitmap,
								this.mIconWidth, this.mIconHeight);
					}
				}
			}
			if (res_coverid != null){
				String[] tmpStr = res_coverid.split(",");
				if (tmpStr.length == 2){
					Bitmap bitmap = mImageFileCache.getIconMatFromFile(tmpStr[0], tmpStr[1]);
					if (bitmap != null) {
						mCover = DownloadApkUtils.zoomImg(bitmap,
								this.mIconWidth, this.mIconHeight);
					}
					
				}
			}
		}
		// 未定制，则从主题中获取默认模板
		else{
			this.initByTheme(ThemeFactory.getThemeFactory().getCurrentTheme());
		}
	}
	/**
	 * Defaults to false, so before any customize() call init() takes the theme path.
	 */
	public boolean isCustomizedTemplate(){
		return spfTheme.getBoolean("is_customized_template", false);
	}
	/**
	 * Returns "" when unset, which makes initByResource fall back to the theme.
	 */
	private String getResouceIdBoolean(){
		return spfTheme.getString("icon_res_boolean", "");
	}
	private String getMatResId(){
		return spfTheme.getString("icon_mat_res_id", "");
	}
	private String getMaskResId(){
		return spfTheme.getString("icon_mask_res_id", "");
	}
	private String getCoverResId(){
		return spfTheme.getString("icon_cover_res_id", "");
	}
	/**
	 * Returns null rather than a recycled bitmap, so callers must handle a missing mat.
	 */
	public Bitmap getMat() {
		if (mMat == null || mMat.isRecycled()){
			return null;
		}
		return mMat;
	}
	public Bitmap getCover() {
		if (mCover == null || mCover.isRecycled()){
			return null;
		}
		return mCover;
	}
	public Bitmap getDefaultMask() {
		if (mDefaultMask == null || mDefaultMask.isRecycled()){
			return null;
		}
		return mDefaultMask;
	}
	public synchronized Bitmap getMask() {
		if (mMask == null || mMask.isRecycled()){
			return null;
		}
		return mMask;
	}
	/**
	 * Each key is written in its own edit with commit(), which writes synchronously before
	 * returning.
	 */
	private void saveSpf(boolean isTemplate,String mat_id,String mask_id,String cover_id,String isResourceIdBoolean){
		spfTheme.edit().putBoolean("is_customized_template", isTemplate).commit();
		spfTheme.edit().putString("icon_mat_res_id", mat_id).commit();
		spfTheme.edit().putString("icon_mask_res_id", mask_id).commit();
		spfTheme.edit().putString("icon_cover_res_id", cover_id).commit();
		spfTheme.edit().putString("icon_res_boolean", isResourceIdBoolean).commit();
	}
	public void restore(){
		// With the flag false, the next init() ignores the emptied source strings and loads from
		// the theme.
		this.saveSpf(false, "", "", "","");
	}
	// 更改模板之后需要更新缓存
	public void customize(String res_mat_id, String res_mask_id, String res_coverid,String isResouceId) {
		// Recycles first because initByResource only replaces fields that have a source; the
		// sources are then saved with the flag true, even when a load produced no bitmap.
		recyle();
		this.initByResource(res_mat_id, res_mask_id, res_coverid,isResouceId);
		this.saveSpf(true, res_mat_id, res_mask_id, res_coverid,isResouceId);
	}
	
}
