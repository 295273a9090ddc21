/*
 * Draws an icon bitmap, either scaled into its bounds or copied from a source rectangle to a
 * destination rectangle, optionally preceded by a blurred drop shadow for app icons. The two
 * shadow bitmaps (one offset downward, one rightward) and the blur radius are static, so every
 * instance shares them. The first draw under the default theme builds each shadow from whatever
 * bitmap it is drawing, and later icons reuse that shadow until recycleShadows clears the cache.
 * createShadowBimtap can build both shadows ahead of time from a chosen bitmap.
 */
package com.dalvono.launcherin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dalvono.cma.DownloadApkUtils;

/**
 * A subclass of Drawable that we use when we want to be able to draw a
 * Bitmap very quickly, which typically means that we don't want per-pixel
 * alpha or that we don't care to define the outline.
 */
public class FastBitmapDrawable extends Drawable{

	
	/**
	 * Shared shadow cache with one bitmap per direction; null until built or after recycleShadows.
	 */
	private static Bitmap shadowBitmapDown;
	private static Bitmap shadowBitmapRight;
	
    private Bitmap mBitmap;
    private final Paint mPaint = new Paint();
    private int mAlpha = 255;
    private int mWidth;
    private int mHeight;
    boolean appIcon = false;
    boolean clipBitmap = false;
    static int radius;
    private Rect src;
    private Rect dest;
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public FastBitmapDrawable(Bitmap b) {
        mPaint.setAntiAlias(true);
        mBitmap = b;
        if (b != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mHeight = mWidth = 0;
        }
        
        // Each new instance overwrites this from the current density: density 2.0 gives
        // (int)14.0+1 = 15, and density 1.5 gives (int)10.5+1 = 11.
        radius =(int) (LauncherApplication.getScreenDensity() * 7)+1;
    }

    @Override
    public void draw(Canvas canvas) {
    	// The Drawable entry point always uses the downward shadow.
    	draw(canvas, true);
    }
    public void draw(Canvas canvas, boolean down) {
        // Nothing is drawn for a null or recycled bitmap, which lets recycleBitmap leave the
        // reference in place.
        if (mBitmap != null && !mBitmap.isRecycled()) {
        	if (appIcon) {
        		 Rect r = new Rect();
        		 
     			// The shadow rectangle starts at the canvas origin, not at getBounds(). It is
     			// radius pixels larger than the bitmap in each dimension, matching the size
     			// createImageDropShadow produces.
     			r.set(0, 0, mWidth+radius, mHeight+radius);
     			drawShadowBitmap(canvas, r,down);
     		}
        	// With no clip set, the whole bitmap is scaled into the bounds with filtering; after
        	// setClipRect, src is drawn into dest and the bounds are ignored.
        	if(src == null){
	            Rect r = getBounds();
	            canvas.setDrawFilter(drawFilter);
	        	canvas.drawBitmap(mBitmap, null, r, mPaint);
	            canvas.setDrawFilter(drawFilter);
        	}else{
        		canvas.drawBitmap(mBitmap, src, dest, mPaint);
        	}
        }
    }

    
    public void setClipRect(Rect src, Rect dest){
        this.src = src;
        this.dest = dest;
        clipBitmap = true;
    }
    
    public Rect getSrcRect(){
    	return src;
    }
    public Rect getDestRect(){
    	return dest;
    }
	
	private void drawShadowBitmap(Canvas canvas, Rect r,boolean down) {
		Bitmap shadowBitmap = down? shadowBitmapDown:shadowBitmapRight;
		// The cache is filled lazily and only under the default theme. Any Exception or Error from
		// building it, such as running out of memory, is swallowed so the icon still draws without
		// a shadow.
		if(shadowBitmap==null && DownloadApkUtils.isDefaultTheme()){
			
    		try{
				shadowBitmap = createImageDropShadow(mBitmap,0xB9000000,down);
				if(down){
					shadowBitmapDown = shadowBitmap;
				}else{
					shadowBitmapRight = shadowBitmap;
				}
    		}catch(Exception e){
    			
    		}catch(Error e){
    			
    		}
    	}
    	if(shadowBitmap!=null&&!shadowBitmap.isRecycled()){
			canvas.drawBitmap(shadowBitmap, null, r, mPaint);
    	}
	}

	/**
	 * Vertical offset last used for a downward shadow, written by createImageDropShadow.
	 */
	static float translateY;
	public void drawShadowBitmap(Canvas canvas, boolean down, int left, int top) {
		Rect r = new Rect();
		// Same size as the shadow drawn in draw, but placed at the given left and top.
		r.set(left, top, mWidth+radius+left, mHeight+radius+top);
		drawShadowBitmap(canvas, r,down);
	}
	
	/**
	 * Replaces both cached shadows with ones built from the given bitmap; does nothing for null or
	 * a non-default theme.
	 */
	public static void createShadowBimtap(Bitmap bitmap){
		if(bitmap!=null&&DownloadApkUtils.isDefaultTheme())
		{
			shadowBitmapDown = createImageDropShadow(bitmap,0xB9000000,true);
			shadowBitmapRight = createImageDropShadow(bitmap,0xB9000000,false);
		}
	}

	/**
	 * Recycles and nulls both shadows, so the next app-icon draw rebuilds them.
	 */
	public static void recycleShadows() {
		
		if(shadowBitmapDown != null){
			shadowBitmapDown.recycle();
			shadowBitmapDown = null;
		}
		if(shadowBitmapRight != null){
			shadowBitmapRight.recycle();
			shadowBitmapRight = null;
		}
	}

	private static Bitmap createImageDropShadow(Bitmap originalBitmap,
			int shadowcolor,boolean down) {
		// The output is radius pixels wider and taller than the source, giving the outer blur
		// room.
		int radius = FastBitmapDrawable.radius;
		Bitmap localBitmap = Bitmap.createBitmap(
				originalBitmap.getWidth() + radius,
				originalBitmap.getHeight() + radius, Bitmap.Config.ARGB_8888);
		BlurMaskFilter localBlurMaskFilter = new BlurMaskFilter(radius,
				BlurMaskFilter.Blur.OUTER);
		Paint localPaint = new Paint();
		localPaint.setColor(shadowcolor);
		localPaint.setMaskFilter(localBlurMaskFilter);

		int originalWidth = originalBitmap.getWidth();

		Bitmap alphaBitmap = originalBitmap.extractAlpha();
		Canvas c = new Canvas(localBitmap);
		
		Matrix localMatrix = new Matrix();
		// The alpha mask is scaled by w/(w+2r) and shifted. Because postScale follows
		// setTranslate, the shift is scaled too. For w=96 and r=15 the scale is about 0.762, and
		// the rightward shift is 2*15*0.762 ≈ 22.9 before scaling, about 17.4 px after.
		float scalW = (float)originalWidth/ (float)(originalWidth + radius*2);
		float translateX = (float)radius * scalW * 2;
		float transY = scalW * radius*2;
		// The downward variant uses a smaller x shift of scale*r*4/3 (about 15.2 before scaling
		// for the same numbers) and adds one density unit to the y shift.
		if(down){
				translateX =  scalW * radius+  scalW * radius/3F;
			 	transY += LauncherApplication.getScreenDensity();
			 	// remember the vertical offset of the downward shadow
			 	translateY = transY;
		}
		localMatrix.setTranslate(translateX, transY);

		localMatrix.postScale(scalW, scalW);
		c.drawBitmap(alphaBitmap, localMatrix,
				localPaint);
		// The extracted mask is only needed for this one draw, so it is recycled here.
		alphaBitmap.recycle();
		
		return localBitmap;
	}
	
	public void recycleShadowBitmap() {
		
	}
	public void recycleBitmap() {
		// Keeps the recycled reference; draw checks isRecycled and skips it.
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}
    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored separately because getAlpha returns this value.
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }
    
    @Override
    public void setFilterBitmap(boolean filter) {
        mPaint.setFilterBitmap(filter);
    }

    @Override
    @SuppressLint("Override")
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mHeight;
    }
    
    public void setBitmap(Bitmap bitmap){
        // Sizes follow the new bitmap, or 0 for null; nothing here invalidates the drawable.
        mBitmap = bitmap;
        if (bitmap != null) {
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        } else {
            mHeight = mWidth = 0;
        }
    }
    
    public Bitmap getBitmap(){
    	return mBitmap;
    }
	
}
