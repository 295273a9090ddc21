/*
 * Shows the keyguard wallpaper as a static background and switches to drawing it itself while a
 * vertical offset is applied. The drawable is the custom keyguard wallpaper when the preference is
 * on and one exists, otherwise the cached wallpaper, otherwise a bundled resource. updateOffsetY()
 * removes the background and makes onDraw paint the bitmap clipped from below. The background
 * comes back through resetOffsetY() or a few frames after the offset returns to zero.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrenor.goldlib.R;
import com.dalvono.cma.BasePreference;
import com.dalvono.cma.keyguard.util.KeyguardBackgroundUtil;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.WallPaperCacheManager;

public class KeyguardViewWallpaper extends ImageView {

    /**
     * need turns on offset drawing, reset marks that the offset has returned to zero, and count
     * counts drawMove frames since the last restore.
     */
    private Bitmap mBitmap;
    private boolean mUseApkBitmap = false;
    private Drawable mDrawable;
    private Rect mBound = new Rect();
    private Rect mClipRect = new Rect();
    private float mDeltaY = 0.0f;
    private boolean need = false;
    private boolean reset = false;
    private int count = 0;

    public KeyguardViewWallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public KeyguardViewWallpaper(Context context) {
        this(context, null);
    }

    private void initialize() {
        Drawable bkgWallPaper = KeyguardBackgroundUtil.getKeyguardWallPaper(mContext);
        boolean isSet = BasePreference.getInstance().getKeyguradWallPaperValue();
        if(bkgWallPaper != null && isSet){
            mDrawable = bkgWallPaper;
        }else{
            mDrawable = WallPaperCacheManager.getReloadWallpaperDrawable(mContext);
        }
        if (mDrawable != null) {
            // The bitmap is taken from the chosen drawable so drawMove can paint it directly.
            mBitmap = ((FastBitmapDrawable) mDrawable).getBitmap();
            mUseApkBitmap = true;
        } else {
            try {
                mBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.colourful_5);
                mDrawable = WallPaperBlurManager.clipDrawable(mContext, mBitmap, false);
                mUseApkBitmap = true;
            } catch (OutOfMemoryError e) {
            }
        }
        setBackgroundDrawable(mDrawable);

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After the bitmap is nulled here, drawMove skips painting, and only the background
        // drawable is left to show.
        if (mBitmap != null && !mBitmap.isRecycled() && mUseApkBitmap) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    /**
     * moveY becomes the height cut from the bottom, e.g. 200 on a 1920-high view draws rows 0 to
     * 1720 and leaves the bottom strip empty. The background is removed so only the clipped bitmap
     * shows. Both values at zero mark the motion as finished.
     */
    public void updateOffsetY(float currentOffsetY,float moveY){
        mDeltaY = moveY;
        need = true;
        setBackgroundDrawable(null);
        invalidate();
        if(mDeltaY == 0f && currentOffsetY == 0f) {
        	 reset = true;
        }
    }

    /**
     * Restores the static background right away, without the frame delay used by drawMove.
     */
    void resetOffsetY(){
        count = 0;
        mDeltaY = 0.0f;
    	need = false;
    	reset = false;
    	setBackgroundDrawable(mDrawable);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // With need off nothing is drawn here, and the background drawable shows.
        if(need){
            drawMove(canvas);
        }
    }

    private void drawMove(Canvas canvas){
        count++;
        mBound.top = 0;
        mBound.left = 0;
        mBound.right = getWidth();
        mBound.bottom = getHeight();
        mClipRect.top = 0;
        mClipRect.left = 0;
        mClipRect.right = getWidth();
        mClipRect.bottom = (int)(getHeight() - mDeltaY);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.save();
            canvas.clipRect(mClipRect);
            // The whole bitmap is scaled to the full view bounds and then clipped; the offset
            // shortens the visible area but does not shift the image.
            canvas.drawBitmap(mBitmap, null, mBound, null);
            canvas.restore();
        }
        // Restore the static background a few frames after the offset returns to zero
        if( reset && count >= 5){
        	setBackgroundDrawable(mDrawable);
        	need = false;
        	reset = false;
        	count =0;
        }
    }
}
