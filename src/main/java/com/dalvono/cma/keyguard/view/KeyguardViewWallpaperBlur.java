/*
 * Draws a blurred wallpaper bitmap, scaled from its source rectangle to the whole view; the pager
 * in KeyguardViewRoot controls its alpha. The bitmap comes from the custom blurred keyguard
 * wallpaper when the preference is on and one exists, otherwise from the blur manager. It is
 * reloaded whenever the view size changes.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.keyguard.util.KeyguardBackgroundUtil;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.WallPaperBlurManager;

public class KeyguardViewWallpaperBlur extends View {


    private Bitmap mBitmap;
    private boolean mUseApkBitmap = false;
    private Rect mRect = new Rect();
    private Rect mBound = new Rect();

    public KeyguardViewWallpaperBlur(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public KeyguardViewWallpaperBlur(Context context) {
        this(context, null);
    }

    private void initialize() {
        updateWallpaper();

    }

    /**
     * If neither source yields a drawable, the previous bitmap and rectangle are kept.
     */
    private void updateWallpaper() {
        Drawable bkgWallPaper = KeyguardBackgroundUtil.getKeyguardBlurWallPaper(mContext);
        boolean isSet = BasePreference.getInstance().getKeyguradWallPaperValue();
        Drawable drawable = null;
        if(bkgWallPaper != null && isSet){
            drawable = bkgWallPaper;
        }else{
            drawable = WallPaperBlurManager.getDrawable(getContext());
        }
        if (drawable != null) {
            // Only this source region of the bitmap is drawn, not the whole bitmap.
            mRect = ((FastBitmapDrawable) drawable).getSrcRect();
            mBitmap = ((FastBitmapDrawable) drawable).getBitmap();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reloading on size change picks up a source rectangle that matches the new size.
        updateWallpaper();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBitmap != null && !mBitmap.isRecycled() && mUseApkBitmap) {
            mBitmap.recycle();
        }
        // Once it is nulled, onDraw draws nothing until a later size change reloads a bitmap.
        mBitmap = null;
        setBackgroundDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBound.left = 0;
            mBound.top = 0;
            mBound.right = getWidth();
            mBound.bottom = getHeight();
            // The mRect region is stretched to the view bounds, e.g. a 270x480 source fills a
            // 1080x1920 view at four times scale.
            canvas.drawBitmap(mBitmap, mRect, mBound, null);
        }
    }
}
