/*
 * Supplies one image view per preview picture of a theme to a Gallery. The views are either full
 * screen or cards sized to the height left between the preview screen's fixed bars. A preview
 * address that is a valid URL is loaded together with a file derived from the theme id. Any other
 * address is treated as a local path and loaded only if that file exists. The size chosen in the
 * constructor serves both for loading and for clearCache.
 */
package com.calrenor.elegant.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.custom.RecyclingImageView;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.util.SystemUtil;

import java.io.File;

/** 主题、壁纸预览Adapter **/
public class ThemePreviewGalleryAdapter extends BaseAdapter {
    private Context mContext;
    private ThemeInfoModel mModel = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private int mResId;

    private Gallery.LayoutParams mParams;

    public ThemePreviewGalleryAdapter(Activity activity, ThemeInfoModel model,
            boolean fullScreen) {
        mContext = activity;
        mModel = model;

        // Full-screen mode fills the gallery and decodes at the screen size.
        if (fullScreen) {
            mScreenHeight = SystemUtil.getScreenHeight(mContext);
            mScreenWidth = SystemUtil.getScreenWidth(mContext);
            mResId = R.drawable.common_icon_pic_loading;
            mParams = new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT,
                    Gallery.LayoutParams.MATCH_PARENT);
        } else {
            mResId = R.drawable.common_icon_pic_loading;
            float density = ElegantHelper.getDensity(activity);
            Resources resources = activity.getResources();
            // Subtracts the title, info, download-bar and top dimensions plus 64dp
            // (32·4·density/2) from the screen height. The width then keeps a 424:756 ratio, so
            // 756px of height gives 424px of width.
            int bottom = (int) (resources.getDimension(R.dimen.theme_top_title_height)
                    + resources.getDimension(R.dimen.theme_preiview_info_height)
                    + resources.getDimension(R.dimen.theme_bottom_download_height)
                    + resources.getDimension(R.dimen.preview_top)
                    + 32 * 4 * density / 2);
            mScreenHeight = SystemUtil.getScreenHeight(mContext) - bottom;
            mScreenWidth = mScreenHeight * 424 / 756;// 原图大小
            mParams = new Gallery.LayoutParams(mScreenWidth, mScreenHeight);
        }
    }

    @Override
    public int getCount() {
        // No model or no preview list gives an empty gallery.
        return (mModel != null && mModel.mPreviews != null) ? mModel.mPreviews
                .size() : 0;
    }

    @Override
    public ThemeInfoModel.Preview getItem(int position) {
        int size = mModel.mPreviews.size();
        return ((size == 0) || (position < 0) || (position >= size)) ? new ThemeInfoModel.Preview("")
                : mModel.mPreviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call builds a new view with cancelling enabled before
        // the load starts.
        RecyclingImageView view = new RecyclingImageView(mContext);
        view.setCancelEnabled();
        view.setLayoutParams(mParams);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // 预览图下载，有下载赋本地地址，无下载赋网络地址
        if (URLUtil.isValidUrl(getItem(position).mUrl)) {
            // The file comes from the theme id and the preview URL and is handed to the loader
            // together with the URL.
            File file = ElegantHelper.getThemeDownloadFile(mContext,
                    mModel._id, getItem(position).mUrl);
            ElegantManager.getInstance().get(getItem(position), view,
                    mResId, 0, mScreenWidth, mScreenHeight, file);
        } else {
            // A missing local file leaves the view blank, with no loading drawable set.
            File file = new File(getItem(position).mUrl);
            if (file.exists()) {
                ElegantManager.getInstance().get(getItem(position), view,
                        mResId, 0, mScreenWidth, mScreenHeight, file);
            }
        }
        return view;
    }

    public void clearCache() {
        // Removes each preview's cached image, passing the same width and height that getView used
        // for loading.
        if (mModel != null && mModel.mPreviews != null) {
            for(ThemeInfoModel.Preview preview : mModel.mPreviews) {
                ElegantManager
                        .getInstance()
                        .removeImageCache(
                                preview.getImageUrl(),
                                mScreenWidth,
                                mScreenHeight);
            }
        }
    }
}
