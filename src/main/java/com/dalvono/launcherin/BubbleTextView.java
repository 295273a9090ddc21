/*
 * Shows a launcher icon with its label, an optional message-count badge and an optional wave-style
 * progress overlay. applyFromShortcutInfo and applyTheme install the icon as the top compound
 * drawable and pick the label color from the theme or from the wallpaper-based color chosen in
 * init. draw() paints the background, then the text (with a shadow only for white labels), then
 * the badge, whose placement is cached until the count, size or attachment changes. For progress,
 * prepareDownLoad must run first to build the icon bitmaps; start() then runs a Timer that
 * repaints every 30 ms, and dispatchDraw draws a dimmed copy with the full icon clipped under
 * moving wave paths whose level follows setPercentage. The click and drop effects never start
 * while the other is animating.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.calrenor.elegant.util.SystemUtil;
import com.dalvono.cma.BasePreference;
import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.utils.BitmapUtil;
import com.dalvono.cma.utils.HardwareAccUtils;
import com.dalvono.launcherin.actioneffect.ActionEffect;
import com.dalvono.launcherin.actioneffect.ItemClickEffect;
import com.dalvono.launcherin.actioneffect.ItemDropEffect;
import com.dalvono.launcherin.common.VersionManager;

import java.util.Timer;
import java.util.TimerTask;

public class BubbleTextView extends TextView {
    static final float CORNER_RADIUS = 4.0f;
    static final float PADDING_H = 8.0f;
    static final float PADDING_V = 3.0f;

    public static final float SCALE_KEEP = -1.0f;

    static final float SHADOW_LARGE_RADIUS = 3.0f;
    static final float SHADOW_SMALL_RADIUS = 1.75f;
    static final float SHADOW_Y_OFFSET = 2.0f;
    static final int SHADOW_LARGE_COLOUR = 0x80000000;
    static final int SHADOW_SMALL_COLOUR = 0xBB000000;

    private Drawable mBackground;
    private boolean mBackgroundSizeChanged;
    private Paint mPaint;
    /**
     * Alpha of the bubble color as a 0..1 fraction, multiplied into the view alpha in onSetAlpha.
     */
    private float mBubbleColorAlpha;
    /**
     * Starts at -1, which no real alpha equals, so the first onSetAlpha call always applies.
     */
    private int mPrevAlpha = -1;

    private boolean mStayPressed;

    private int mPressedGlowColor;
    private int mPressedOutlineColor;

    private boolean mIsBillowStopped;

    private int mFocusedGlowColor;
    private int mFocusedOutlineColor;

    /**
     * When non-null, the parent CellLayout is told this view is its pressed or focused icon;
     * setStayPressed(false) and clearPressedOrFocusedBackground reset it to null.
     */
    private Bitmap mPressedOrFocusedBackground;
    private final HolographicOutlineHelper mOutlineHelper = new HolographicOutlineHelper();
    private final Canvas mTempCanvas = new Canvas();
    private final Rect mTempRect = new Rect();
    /**
     * Remembers that the current press already ran itemOnTouch, so repeated state changes during
     * one press don't restart the click effect.
     */
    private boolean mDidInvalidateForPressedState;

    /**
     * Label color picked in init from wallpaper brightness and replaced by updateTextColor; draw()
     * adds a text shadow only when it equals white.
     */
    int color = 0;

    private Rect msgBitmapDestRect = null;
    private Rect msgBitmapSourceRect = null;
    private int msgCount = 0;
    private Paint msgCountPaint = null;
    private float mFontHeight = 0F;
    private float mFontLeading;
    /**
     * Badge bitmap shared by every instance; initMsg decodes it lazily and decodes it again if it
     * was recycled.
     */
    private static Bitmap msgBitmap = null;
    /**
     * Counts above this print as "99+" and use the smaller badge text size.
     */
    private static int MAX_COUNT = 99 ;
    private static int BASE_GAP_MSG = 5;
    Launcher mLauncher;
    
    /**
     * Period in milliseconds of the repaint timer started by start().
     */
    private final static long THREAD_SLEEP = 30;

    private int current;
    private int remain;

    private Paint mBillowPaint;
    /**
     * Per-wave geometry, indexed by wave: mExtents is the vertical amplitude, mSpeeds the pixels
     * moved per frame, mPitchs the wavelength and mOffsets the current horizontal phase.
     */
    private int[] mExtents;
    private int[] mSpeeds;
    private int[] mPitchs;
    private int[] mOffsets;
    /**
     * Number of waves drawn; only index 0 of the arrays is used until setIncreasingState raises
     * this to 2.
     */
    private int mCount = 1;
    private int mHeight;
    private int mWidth;
    private Path[] mPaths;
    /**
     * mBitmap is the full icon and mProgressImg its dimmed copy, both built by prepareDownLoad.
     */
    private Bitmap mBitmap;
    private Bitmap mProgressImg;
    private Rect bounds;
    private Canvas mCanvas;
    /**
     * mScaleY is the y of the wave line in icon pixels: 0 means filled to the top, disHeight means
     * empty. drawWave reads it from the UI thread while other callers write it.
     */
    private volatile float mScaleX;
    private volatile float mScaleY;
    private int disWidth;
    private int disHeight;

    /**
     * Per-frame increments that calcScale adds to mPresentX and mPresentY.
     */
    private volatile float mStepY;

    private volatile float mStepX;

    private float mPresentX;

    private float mPresentY;

    private volatile int[] mFGColors = new int[] { 0x15FFFFFF, 0x18FFFFFF };

    private Timer mTimer = null;

    /**
     * When set, the timer task stops the animation on its next tick.
     */
    private boolean mIsLowFlag = false;

    /**
     * Gates dispatchDraw; start() sets it, stop() clears it.
     */
    private boolean mIsDraw = false;

    private float mPercentage = 0.5f;

    /**
     * The context is cast to Launcher, so any other context throws ClassCastException here and in
     * the other constructors.
     */
    public BubbleTextView(Context context) {
        super(context);
        mLauncher = (Launcher) context;
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = (Launcher) context;
        init();
    }

    /**
     * Caches the background, sets up the bubble paint, builds the wave geometry and chooses the
     * label color before the effects are built against the finished view.
     */
    private void init() {
        mBackground = getBackground();

        final Resources res = getContext().getResources();

        int bubbleColor = res.getColor(R.color.bubble_dark_background);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(bubbleColor);
        mBubbleColorAlpha = Color.alpha(bubbleColor) / 255.0f;
        // All four glow and outline colors are the same white.
        mPressedGlowColor = mPressedOutlineColor =
                mFocusedGlowColor = mFocusedOutlineColor =
                res.getColor(android.R.color.white);
        setFocusable(false);
        setClickable(false);
        
        
        mBillowPaint = new Paint();
        mBillowPaint.setAntiAlias(true);
        // Wave sizes are given in dp and converted to pixels; index 0 and 1 hold the two waves'
        // values.
        mPitchs = new int[] { SystemUtil.dip2px(mLauncher, 24), SystemUtil.dip2px(mLauncher, 64) };
        mExtents = new int[] { SystemUtil.dip2px(mLauncher, 6), SystemUtil.dip2px(mLauncher, 12) };
        mSpeeds = new int[] { SystemUtil.dip2px(mLauncher, 1), SystemUtil.dip2px(mLauncher, 2) };
        mPaths = new Path[mCount];
        mOffsets = new int[mCount];
        // Each wave gets its own path, and every offset starts at 0 so the waves begin in phase.
        for (int i = 0; i < mCount; i++) {
            mPaths[i] = new Path();
            mOffsets[i] = 0;
        }
        // mPresentX climbs from 1.0 by 0.01 per calcScale call, so it reaches 2.0 after about 100
        // frames, roughly 3 seconds at 30 ms; the clamp in calcScale absorbs float drift.
        mScaleX = 2.0F;
        mPresentX = 1.0F;
        mStepX = 0.01F;
        float average = BasePreference.getInstance().getWallpaperColor();
        // A brightness above 195 selects the icon_text_color_wallpaper resource; every other
        // value, whether below 120 or in between, gives white.
        if(average > 195){
            color = getResources().getColor(R.color.icon_text_color_wallpaper);
        }else if(average < 120){
            color = Color.WHITE;
        }else{
            color = Color.WHITE;
        }

        mItemClickEffect = ItemClickEffect.build(this);
        mItemDropEffect = ItemDropEffect.build(this);
    }
    
    private ActionEffect mItemClickEffect;
    private ActionEffect mItemDropEffect;

    /**
     * Skipped before Honeycomb and while the click effect runs, so the drop and click effects
     * never overlap; itemOnTouch applies the mirror check.
     */
    public void startDropEffect() {
        if (VersionManager.isBeforeThanHoneyComb()) {
            return;
        }
        if (mItemClickEffect != null && mItemClickEffect.isAnimating()) {
            return;
        }
        if (mItemDropEffect != null) {
            mItemDropEffect.start();
        }
    }

    /**
     * Same guards as the plain overload, but first sets delay, duration and interpolator on the
     * drop effect.
     */
    public void startDropEffect(long duration, long delay, Interpolator interpolator) {
        if (VersionManager.isBeforeThanHoneyComb()) {
            return;
        }
        if (mItemClickEffect != null && mItemClickEffect.isAnimating()) {
            return;
        }
        if (mItemDropEffect != null) {
            mItemDropEffect.delay(delay).duration(duration).interpolator(interpolator);
            mItemDropEffect.start();
        }
    }

    /**
     * A positive container marks the item as inside a folder; for such items the text color is
     * left untouched, and others get the theme font color or, when the theme returns -1, the
     * wallpaper-based color.
     */
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        Bitmap b = info.getIcon(iconCache);
        FastBitmapDrawable iconDrawable = new FastBitmapDrawable(b);
        boolean isfolder = info.container > 0;
        // Every icon is flagged appIcon except shortcuts that AdaptConfigs reports as all-app
        // shortcuts.
        boolean skipDrawableAppIcon = AdaptConfigs.isAllAppShortCut(info);

        if (!skipDrawableAppIcon) {
            iconDrawable.appIcon = true;
        }
        
        setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
        setText(info.title);
        // The tag holds the ShortcutInfo that applyTheme and the badge placement read back.
        setTag(info);
        if (!isfolder) {
            int fontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
            if (fontColor != -1) {
                setTextColor(fontColor);
            } else {
                setTextColor(color);
            }
        }
    }
    
    /**
     * Stores the color as well, so later theme updates and the white-shadow test in draw() use it.
     */
    public void updateTextColor(int color) {
        this.color = color;
        
        setTextColor(color);
    }

    /**
     * Reloads the icon on the calling thread and defers the view changes to a Runnable handed to
     * callback.updateUI. The tag must be a ShortcutInfo: another type throws ClassCastException,
     * and a null tag fails at info.customIcon.
     */
    public void applyTheme(final IThemeApply.IThemeCallBack callback, final IThemeApply.ThemeApplyResource themeApplyResource) {
        final IconCache iconCacheFinal = themeApplyResource.iconCache;
        final ShortcutInfo info = (ShortcutInfo) getTag();
        
        if (info.customIcon) {
            // A failure while rebuilding a custom icon is swallowed, so the previous icon stays.
            try {
                info.changeThemeForCustomeIcon(getContext(), iconCacheFinal);
            } catch (Exception e) {
            }
        } else {
            info.setIcon(iconCacheFinal.getIcon(info.intent));
        }
        

        callback.updateUI(new Runnable() {
            public void run() {
                int fontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
                // Only items with a negative container get their label recolored; a font color of
                // -1 falls back to the stored color.
                if (fontColor != -1 && info.container < 0) {
                    setTextColor(fontColor);
                } else if (info.container < 0) {
                    setTextColor(color);
                }
                
                FastBitmapDrawable iconDrawable = new FastBitmapDrawable(info.getIcon(iconCacheFinal));
                boolean skipDrawableAppIcon = AdaptConfigs.isAllAppShortCut(info);

                if (!skipDrawableAppIcon) {
                    iconDrawable.appIcon = true;
                }
                DownloadApkUtils.recycleFastDrawableBitmap(BubbleTextView.this,iconDrawable.getBitmap());
                setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
                
                Constant.THEME_CHANGE = true;
            }
        });
    }
    
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Only flags the change; draw() resets the background bounds once on the next frame
        // instead of on every draw.
        if (getLeft() != left || getRight() != right || getTop() != top || getBottom() != bottom) {
            mBackgroundSizeChanged = true;
        }
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Recognising mBackground lets invalidations from it, whose callback is set in
        // onAttachedToWindow, redraw this view.
        return who == mBackground || super.verifyDrawable(who);
    }

    
    
    @Override
    protected void drawableStateChanged() {
      // itemOnTouch runs only on the transition into the pressed state; releasing clears the flag
      // so the next press fires again.
      if (isPressed()) {
          if (!mDidInvalidateForPressedState) {
              mDidInvalidateForPressedState = true;
              itemOnTouch();
          }
      } else {
          if (mDidInvalidateForPressedState) {
              mDidInvalidateForPressedState = false;
          }
      }

      super.drawableStateChanged();
  }

    /**
     * Runs only when the parent is a CellLayoutChildren; its parent is cast to CellLayout, and the
     * null check is always true after instanceof.
     */
    void startCellLayoutIconClickAnim() {       
        if (getParent() instanceof CellLayoutChildren) {
            CellLayoutChildren cellParent = (CellLayoutChildren) getParent();
            if (cellParent != null) {
                CellLayout cellLayout = (CellLayout) cellParent.getParent();
                cellLayout.startClickIconAnim(this);
            }
        }
    }

    public void itemOnTouch() {
        // A running drop effect blocks the click effect, matching the guard in startDropEffect.
        if (mItemDropEffect != null && mItemDropEffect.isAnimating()) {
            return;
        }
        if (mItemClickEffect != null) {
            mItemClickEffect.start();
        }
    }

    /**
     * Draws the view into an offscreen canvas shifted by half the padding and clipped to the area
     * above the first text line. With padding 12 the drawing moves 6 px right and down, leaving 6
     * px on every side of a bitmap that is 12 px larger than the view.
     */
    private void drawWithPadding(Canvas destCanvas, int padding) {
        final Rect clipRect = mTempRect;
        getDrawingRect(clipRect);

        // getLayout() must be non-null, so the view has to be laid out first; the bottom ends
        // PADDING_V above the first line's top.
        clipRect.bottom = getExtendedPaddingTop() - (int) PADDING_V + getLayout().getLineTop(0);

        destCanvas.save();
        destCanvas.translate(-getScrollX() + padding / 2, -getScrollY() + padding / 2);
        // REPLACE discards any clip already on the canvas, so only this rectangle limits the
        // drawing.
        destCanvas.clipRect(clipRect, Region.Op.REPLACE);
        draw(destCanvas);
        destCanvas.restore();
    }

    /**
     * Returns null when the bitmap can't be allocated, catching Error as well so an
     * OutOfMemoryError does not propagate.
     */
    private Bitmap createGlowingOutline(Canvas canvas, int outlineColor, int glowColor) {

        final int padding = HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS;
        Bitmap b = null;
        try{
            b = Bitmap.createBitmap(getWidth() + padding,
                    getHeight() + padding, Bitmap.Config.ARGB_8888);
        }catch (Exception e) {
            e.printStackTrace();
            return b;
        }catch (Error e) {
            e.printStackTrace();
            return b;
        }        

        canvas.setBitmap(b);
        drawWithPadding(canvas, padding);
        mOutlineHelper.applyThickExpensiveOutlineWithBlur(b, canvas, glowColor, outlineColor);
        // The canvas is detached from b afterwards, with null on Honeycomb and later and with
        // Utilities.getFreeBitmap() before, so it no longer refers to the returned bitmap.
        if (VersionManager.isLaterThanHoneyComb()) {
            canvas.setBitmap(null);
        } else {
            canvas.setBitmap(Utilities.getFreeBitmap());
        }
        return b;
    }

    /**
     * Turning stay-pressed off drops the outline bitmap before the parent is notified, so the
     * CellLayout receives null.
     */
    void setStayPressed(boolean stayPressed) {
        mStayPressed = stayPressed;
        if (!stayPressed) {
            mPressedOrFocusedBackground = null;
        }
        setCellLayoutPressedOrFocusedIcon();
    }

    void setCellLayoutPressedOrFocusedIcon() {
        if (getParent() instanceof CellLayoutChildren) {
            CellLayoutChildren cellChildren = (CellLayoutChildren) getParent();
            if (cellChildren != null) {
                CellLayout cellLayout = (CellLayout) cellChildren.getParent();
                // The parent gets this view only while an outline bitmap exists.
                cellLayout.setPressedOrFocusedIcon(mPressedOrFocusedBackground == null ? null
                        : BubbleTextView.this);
                
            }
        }
    }

    void clearPressedOrFocusedBackground() {
        mPressedOrFocusedBackground = null;
        setCellLayoutPressedOrFocusedIcon();
    }

    Bitmap getPressedOrFocusedBackground() {
        return mPressedOrFocusedBackground;
    }

    /**
     * Half of MAX_OUTER_BLUR_RADIUS, the same offset drawWithPadding applies, so callers can line
     * the outline bitmap up with the view.
     */
    int getPressedOrFocusedBackgroundPadding() {
        return HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS / 2;
    }

     @Override
    public void draw(Canvas canvas) {
        // The canvas is already offset by the scroll, so the background is translated back by it
        // to stay fixed to the view bounds; the OR test is zero only when both scroll values are
        // zero.
        final Drawable background = mBackground;
        if (background != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            if (mBackgroundSizeChanged) {
                background.setBounds(0, 0,  getRight() - getLeft(), getBottom() - getTop());
                mBackgroundSizeChanged = false;
            }

            if ((scrollX | scrollY) == 0) {
                background.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                background.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }

        // White labels get a shadow of radius 3 moved 2 px down; any other color clears it, since
        // the text paint keeps its settings between draws.
        if (color == Color.WHITE) {
            this.getPaint().setShadowLayer(3F, 0F, 2F, Integer.MIN_VALUE);
        } else {
            this.getPaint().setShadowLayer(0F, 0F, 0F, 0);
        }

        super.draw(canvas);

        // The badge is drawn after the text so it sits on top; a count of 150 is shown as "99+".
        if (msgCount > 0) {
            String msgCountString;
            if (msgCount > MAX_COUNT) {
                msgCountString = new StringBuilder(String.valueOf(MAX_COUNT)).append("+").toString();
            } else {
                msgCountString = String.valueOf(msgCount);
            }
            float textWidth = msgCountPaint.measureText(msgCountString);
            // Widening short strings to the font height keeps single digits from shrinking the
            // badge below its height.
            if (textWidth < mFontHeight) {
                textWidth = mFontHeight;
            }
            if (msgBitmapSourceRect == null) {
                msgBitmapSourceRect = new Rect(0, 0, msgBitmap.getWidth(), msgBitmap.getHeight());
            }
            // Computed once and cached until setMsgCount, cleanUpMsgCount or detaching resets it.
            // With width 100, icon size 60 and text width 20: farthestX is 80 and msgCountComWidth
            // 90, below 100 so offsetX is 0, giving left 60 and right 90 for an item outside the
            // desktop; desktop items move 6 dp left.
            if (msgBitmapDestRect == null) {
                int dip6 = 0;
                if (getTag() instanceof ItemInfo) {
                    dip6 = ((((ItemInfo) getTag()).container == LauncherSettings.Favorites.CONTAINER_DESKTOP) ? (int) (6.0F * LauncherApplication.getScreenDensity()) : 0)
;
                }
                int appIconSize = (int) getContext().getResources().getDimension(R.dimen.app_icon_size);
                int farthestX = (this.getWidth() + appIconSize) / 2;
                int msgCountComWidth = farthestX + (int) textWidth / 2;
                int offsetX = (msgCountComWidth > this.getWidth() ? msgCountComWidth
                        - this.getWidth() : 0);
                msgBitmapDestRect = new Rect(farthestX - (int) textWidth / 2 - BASE_GAP_MSG * 2
                        - offsetX - dip6, 0, msgCountComWidth - offsetX - dip6, (int)(mFontHeight+BASE_GAP_MSG*2));
            }
            
            // Translating by the scroll keeps the badge fixed to the view; the translation is
            // undone after drawing.
            canvas.translate(getScrollX(), getScrollY());
            canvas.drawBitmap(msgBitmap, msgBitmapSourceRect, msgBitmapDestRect,
                    msgCountPaint);
            // The text is centred horizontally in the badge; its baseline sits mFontLeading plus
            // the gap below the badge top.
            canvas.drawText(msgCountString, msgBitmapDestRect.left
                    + (msgBitmapDestRect.width() - msgCountPaint.measureText(msgCountString)) / 2f, msgBitmapDestRect.top + mFontLeading  +BASE_GAP_MSG, msgCountPaint);
            canvas.translate(-getScrollX(), -getScrollY());
        }

    }
    
    /**
     * Ascent is negative, so descent minus ascent is the full glyph height without extra leading.
     */
    public static float getFontHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }
 
    /**
     * Leading minus the negative ascent gives the drop from the line top to the baseline,
     * including leading; draw() uses it to place badge text.
     */
    public static float getFontLeading(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.leading - fm.ascent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBackground != null) {
            mBackground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBackground != null) {
            mBackground.setCallback(null);
        }
        // Clearing the cached rect makes the badge placement recompute from the new size after
        // reattaching.
        msgBitmapDestRect = null;
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Paint alpha follows the view alpha scaled by the bubble's own alpha; with a bubble alpha
        // of 0.5, view alpha 200 gives paint alpha 100. Returning true tells the framework the
        // view applies the alpha itself.
        if (mPrevAlpha != alpha) {
            mPrevAlpha = alpha;
            mPaint.setAlpha((int)(alpha * mBubbleColorAlpha));
            super.onSetAlpha(alpha);
        }
        return true;
    }

    /**
     * Positive counts rebuild the badge paint and cache; zero or negative counts clear every badge
     * field.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
        if (this.msgCount > 0) {
            initMsg(this.msgCount);
            invalidate();
        } else {
            cleanUpMsgCount();
        }
    }

    private void initMsg(final int msgCount) {
        msgCountPaint = new Paint();
        msgCountPaint.setColor(Color.WHITE);
        msgCountPaint.setAntiAlias(true);
        msgCountPaint.setFilterBitmap(true);
        msgCountPaint.setTextSize(getContext().getResources().getDimensionPixelSize(
                R.dimen.msgcountSize));
        // Counts above MAX_COUNT use the smaller size, leaving room for "99+".
        if (msgCount > MAX_COUNT) {
            msgCountPaint.setTextSize(getContext().getResources().getDimensionPixelSize(
                    R.dimen.msgcountSizeSmall));
        } else {
            msgCountPaint.setTextSize(getContext().getResources().getDimensionPixelSize(
                    R.dimen.msgcountSize));
        }
        // The text size may have changed, so the cached placement is dropped and the font metrics
        // recomputed.
        msgBitmapDestRect = null;
        mFontHeight = getFontHeight(msgCountPaint);
        mFontLeading = getFontLeading(msgCountPaint);
        if (msgBitmap == null || msgBitmap.isRecycled()) {
            msgBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.icon_msgcount);
        }
    }

    public void cleanUpMsgCount() {
        msgCount = 0;
        mFontHeight = 0F;
        mFontLeading = 0F;
        msgCountPaint = null;
        msgBitmapDestRect = null;
        msgBitmapSourceRect = null;
        invalidate();
    }

    
    
    /**
     * Must run before start(), because dispatchDraw and drawWave use the bitmaps and bounds set
     * here. The software layer keeps the path clipping in drawWave on the software renderer.
     */
    public void prepareDownLoad (Drawable drawable) {        
        HardwareAccUtils.setLayerTypeAsSoftware(this);
        mBitmap = BitmapUtil.drawableToBitmap(drawable);
        bounds = drawable.getBounds();
        // mProgressImg is the icon's alpha mask painted with a translucent paint with the icon
        // drawn over it, the image shown above the wave line.
        mProgressImg = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mProgressImg);
        Paint okPaint = new Paint();
        Bitmap background = mBitmap.extractAlpha();
        okPaint.setColor(0x99000000);
        mCanvas.drawBitmap(background, 0, 0, okPaint);
        okPaint.setARGB(300, 0, 0, 0);
        mCanvas.drawBitmap(mBitmap, 0, 0, okPaint);

        // The icon's intrinsic size becomes the wave area, and the level starts at 99% of its
        // height, nearly empty: for height 96 it is 95.04.
        disWidth = drawable.getIntrinsicWidth();
        disHeight = drawable.getIntrinsicHeight();
        
        mScaleY = disHeight * 0.99F;
        
        // The mask was only needed to composite mProgressImg, so it is released here.
        background.recycle();

    }
    public boolean isBillowStopped() {
        return this.mIsBillowStopped;
    }

    public void setDraw(boolean isDraw) {
        this.mIsDraw = isDraw;
    }

    /**
     * Stops at once; while the flag remains set, any later start() stops on its first timer tick.
     */
    public void setLowFlag(boolean flag) {
        this.mIsLowFlag = flag;
        stop();
    }

    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Used only when prepareDownLoad has not set a size; once both are non-zero they are kept
        // across later layouts.
        if (disWidth == 0 || disHeight == 0) {
            disWidth = getWidth();
            disHeight = getHeight();
            mScaleY = disHeight * 0.99F;
        }
    }

    public void setIncreasingState(boolean isIncreasing) {
        // Does nothing when the state is unchanged. Both states use two waves, with raw pixel
        // values larger when increasing and smaller otherwise.
        if (isIncreasing == this.isIncreasing) {
            return ;
        }
        this.isIncreasing = isIncreasing;
        if (this.isIncreasing) {
            mCount = 2;
            mExtents = new int[] { 32, 58 };
            mSpeeds = new int[] { 30, 40 };
        } else {
            mCount = 2;
            mExtents = new int[] { 12, 28 };
            mSpeeds = new int[] { 10, 20 };
        }
        // One path and offset per wave
        if (mPaths.length < mCount) {
            mPaths = new Path[mCount];
            mOffsets = new int[mCount];
            for (int i = 0; i < mCount; i++) {
                mPaths[i] = new Path();
            }
        }
    }
    
    public void setColors(int[] fgColors) {
        this.mFGColors = fgColors;
    }

    /**
     * Values outside 0..1 are ignored. With disHeight 96 and 0.25, _scaleY is 24 and mScaleY 72,
     * so the bottom 24 px show the full icon; 1.0 puts the line at 0, fully filled.
     */
    public void setPercentage(float percentage) {
        if (percentage < 0 || percentage > 1) {
            return ;
        }
        mPercentage = percentage;
        int _scaleY = (int) (disHeight * percentage);
        mScaleY = disHeight - _scaleY;
        invalidate();
    }

    /**
     * Moves each present value one step toward its target and clamps an overshoot in either
     * direction to the target.
     */
    private void calcScale() {
        if (mPresentX != mScaleX) {
            mPresentX += mStepX;
        }
        if ((mStepX < 0 && mPresentX < mScaleX) || (mStepX > 0 && mPresentX > mScaleX)) {
            mPresentX = mScaleX;
        }
        if (mPresentY != mScaleY) {
            mPresentY += mStepY;
        }
        if ((mStepY < 0 && mPresentY < mScaleY) || (mStepY > 0 && mPresentY > mScaleY)) {
            mPresentY = mScaleY;
        }
    }

    /**
     * Synchronized with stop() because the timer thread can call stop() while the UI thread calls
     * start(). An earlier timer is cancelled first, so only one task ever posts repaints.
     */
    public synchronized void start() {
        isIncreasing = true;
        mIsDraw = true;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mIsBillowStopped = false;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            public void run() {
                if (mIsLowFlag) {
                    stop();
                }
                // The task runs off the UI thread, so it uses postInvalidate; the first tick is
                // immediate.
                postInvalidate();
            }

        }, 0, THREAD_SLEEP);
    }

    /**
     * With the timer cancelled and mIsDraw cleared, dispatchDraw stops drawing the overlay.
     */
    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        this.mIsBillowStopped = true;
        this.isIncreasing = false;
        this.mIsDraw = false;
    }

    private void drawWave(Canvas canvas) {
        for (int i = 0; i < mCount; i++) {
            // Java's remainder keeps the sign of the dividend, so the offset cycles through
            // (-pitch, 0]; with speed 2 and pitch 64 it goes 0, -2 … -62, then back to 0 after 32
            // frames.
            mOffsets[i] = (mOffsets[i] - mSpeeds[i]) % mPitchs[i];
            mPaths[i].reset();
            // The path rises from the bottom-left corner to the wave line, adds one cubic segment
            // per pitch whose control points sit the amplitude above and below, and stops after
            // the segment that starts at or beyond disWidth.
            mPaths[i].moveTo(0, disHeight);
            mPaths[i].lineTo(mOffsets[i], mScaleY);
            int j = 0;
            float n = 1 * mExtents[i];
            int tmpX;
            do {
                tmpX = mOffsets[i] + j * mPitchs[i];
                mPaths[i].cubicTo(tmpX + mPitchs[i] / 2, mScaleY - n, tmpX
                        + mPitchs[i] / 2, mScaleY + n, tmpX + mPitchs[i], mScaleY);
                j++;
            } while (tmpX < disWidth);

            // Closing along the bottom edge makes the path cover everything under the wave.
            mPaths[i].lineTo( disWidth, disHeight );
            mPaths[i].close();
            // Saving and restoring by count keeps each wave's clip from narrowing the next one.
            int state = canvas.save();
            canvas.clipPath(mPaths[i]);
            canvas.drawBitmap(mBitmap, null, bounds, mBillowPaint);
            canvas.restoreToCount(state);
        }
    }

    /**
     * Draws nothing unless start() enabled it. Draws the dimmed icon, then the full icon under the
     * waves, in coordinates centred on the icon area.
     */
    protected void dispatchDraw(Canvas canvas) {
    	if (!mIsDraw) {
            return;
        }
        canvas.save();
        compoundPaddingLeft = this.getCompoundPaddingLeft();  
        compoundPaddingTop = this.getCompoundPaddingTop();  
        compoundPaddingRight = this.getCompoundPaddingRight();  
        compoundPaddingBottom = this.getCompoundPaddingBottom();  

        scrollX = this.getScrollX();  
        scrollY = this.getScrollY();  
        right = this.getRight();  
        left = this.getLeft();  
        bottom = this.getBottom();  
        top = this.getTop();  

        vspace = bottom - top - compoundPaddingBottom - compoundPaddingTop;  
        hspace = right - left - compoundPaddingRight - compoundPaddingLeft;
        // Centres the icon horizontally in the space between compound paddings: with hspace 80 and
        // disWidth 60 it moves 10 px past the left compound padding.
        canvas.translate(scrollX+compoundPaddingLeft+(hspace-disWidth)/2, scrollY+this.getPaddingTop());        
        calcScale();
        canvas.drawBitmap(mProgressImg, null, bounds, null);
        canvas.setDrawFilter(mPainFilter);
        drawWave(canvas);
        canvas.restore();
    }
    /**
     * Clears the anti-alias flag on everything drawn through this filter.
     */
    PaintFlagsDrawFilter mPainFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch fields rewritten on every dispatchDraw call.
     */
    int compoundPaddingBottom;
    int compoundPaddingRight;

    int compoundPaddingLeft;
    int compoundPaddingTop;
    int bottom;
    int top;
    int right;
    int left;
    int vspace;
    int hspace;
    /**
     * Set by start(), stop() and setIncreasingState; only setIncreasingState changes the wave
     * sizes.
     */
    public boolean isIncreasing = false;
    int scrollX, scrollY;
}
