/*
 * A launcher text view that shows an app icon above its label and draws overlays on top: a checked
 * outline, a new-install flag and an unread-count badge. It must be built with a Launcher as its
 * Context, and applyFromApplicationInfo must set the tag to an ApplicationInfo before drawing,
 * because onDraw and applyTheme cast the tag and read it. Press changes go through
 * drawableStateChanged, which tells the parent cell layout and starts the click effect. The click
 * and drop effects block each other: neither starts while the other is animating. The new-install
 * flag and badge background bitmaps are static and shared by every instance.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.actioneffect.ActionEffect;
import com.dalvono.launcherin.actioneffect.ItemClickEffect;
import com.dalvono.launcherin.actioneffect.ItemDropEffect;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * An icon on a PagedView, specifically for items in the launcher's paged view (with compound
 * drawables on the top).
 */
public class PagedViewIcon extends TextView implements Checkable {
    private static final String TAG = "PagedViewIcon";

    private boolean mIsChecked;
    private ObjectAnimator mCheckedAlphaAnimator;
    private int mCheckedFadeInDuration;
    private int mCheckedFadeOutDuration;
    /**
     * Drawn centred at the top in onDraw when non-null; invalidateCheckedImage recycles it and
     * clears it.
     */
    private Bitmap mCheckedOutline;
    /**
     * Alpha to fade to when checked; it stays 1 unless the configured fade alpha is positive.
     */
    private float mCheckedAlpha;

    /**
     * Badge background shared by all icons, decoded lazily in initMsg and decoded again if it has
     * been recycled.
     */
    public  static Bitmap msgBitmap = null;
    private final HolographicOutlineHelper mOutlineHelper = new HolographicOutlineHelper();
    private final Paint mPaint = new Paint();
    private Bitmap mHolographicOutline;
    HolographicPagedViewIcon mHolographicOutlineView;
    private Bitmap mPressedOrFocusedBackground;
    private final Canvas mTempCanvas = new Canvas();
    private final Rect mTempRect = new Rect();
    /**
     * Makes the press handling in drawableStateChanged run once per press and once per release,
     * not on every state change.
     */
    private boolean mDidInvalidateForPressedState;
    private int mPressedGlowColor;
    private int mPressedOutlineColor;
    /**
     * Last view alpha from setAlpha, on a 0–255 scale; onDraw skips the normal text and icon
     * drawing when it is 0.
     */
    private int mAlpha = 255;
    private int mHolographicAlpha;

    /**
     * Built once, by the first instance constructed, and then reused by all icons.
     */
    private static Bitmap newInstallFlagBitmap;
    /**
     * Fallback label colour used when the theme gives -1; draw adds a shadow only when this field
     * is white.
     */
    int color = 0;

    private Rect msgBitmapDestRect = null;
    private Rect msgBitmapSourceRect = null;
    private int msgCount = 0;
    private float mFontHeight = 0f;
    private float mFontLeading;
    private Paint msgCountPaint;
    private int paddingOffset ;
    /**
     * Counts above this are shown as "99+" in the smaller text size.
     */
    private static int MAX_COUNT = 99;
    /**
     * Gap in pixels between the badge text and the badge edge, added on each side.
     */
    private static int BASE_GAP_MSG = 5;
    private ActionEffect mItemClickEffect;
    private ActionEffect mItemDropEffect;

    public boolean belongFolder;

    private Launcher mLauncher;


    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources r = context.getResources();

        // A positive config value is turned into a fraction by dividing by 256, so 128 gives 0.5.
        // Otherwise both durations stay 0 and the checked alpha stays 1.
        int alphaInt = r.getInteger(R.integer.config_dragAppsCustomizeIconFadeAlpha);
        mCheckedAlpha = 1f;
		if (alphaInt > 0) {
			mCheckedAlpha = ((float) r
					.getInteger(R.integer.config_dragAppsCustomizeIconFadeAlpha) / 256);
			mCheckedFadeInDuration = r
					.getInteger(R.integer.config_dragAppsCustomizeIconFadeInDuration);
			mCheckedFadeOutDuration = r
					.getInteger(R.integer.config_dragAppsCustomizeIconFadeOutDuration);
		}

		// The cast throws if the Context is not a Launcher.
		mLauncher = (Launcher) context;

		Resources resource = getContext().getResources();
		mHolographicOutlineView = new HolographicPagedViewIcon(context, this);

        // The layout is inflated between the DPI restore and adjust calls, then rendered to a
        // 35×17 dip bitmap.
        if (newInstallFlagBitmap == null) {
            LauncherApplication.restoreDefaultDpi();
            View view = LayoutInflater.from(mContext).inflate(R.layout.new_install_flag, null);
            newInstallFlagBitmap = DownloadApkUtils.convertViewToBitmap(view, DownloadApkUtils.dipToPixel(35), DownloadApkUtils.dipToPixel(17));
            LauncherApplication.adjustDisplayDpi();
        }

        mPressedGlowColor = resource.getColor(android.R.color.white);
        mPressedOutlineColor = mPressedGlowColor;

        this.paddingOffset = DownloadApkUtils.dipToPixel(3);

        // check wall paper color
        float density = BasePreference.getInstance().getWallpaperColor();
        // A wallpaper value above 195 selects the themed text colour; any other value gives white.
        if (density > 195) { // white
            color = getResources().getColor(R.color.icon_text_color_wallpaper);
        } else if (density < 120) { // black
            color = Color.WHITE;
        } else {
            color = Color.WHITE;
        }

        mItemClickEffect = ItemClickEffect.build(this);
        mItemDropEffect = ItemDropEffect.build(this);
    }

    public void startDropEffect() {
        // Nothing runs before Honeycomb, and a drop effect does not start while the click effect
        // is still animating.
        if (VersionManager.isBeforeThanHoneyComb()) return;
        if (mItemClickEffect != null) {
            if (mItemClickEffect.isAnimating()) return;
        }
        if (mItemDropEffect != null) {
            mItemDropEffect.start();
        }
    }

    public void startDropEffect(long durationMillis, long delayMillis, Interpolator interpolator) {
        if (VersionManager.isBeforeThanHoneyComb()) return;
        if (mItemClickEffect != null) {
            if (mItemClickEffect.isAnimating()) return;
        }

        if (mItemDropEffect != null) {
            // Delay, duration and interpolator are set on the effect before it starts.
            mItemDropEffect.delay(delayMillis).duration(durationMillis).interpolator(interpolator);
            mItemDropEffect.start();
        }
    }

    protected HolographicPagedViewIcon getHolographicOutlineView(){
    	return mHolographicOutlineView;
    }

    protected Bitmap getHolographicOutline() {
        return mHolographicOutline;
    }

    public void applyFromApplicationInfo(ApplicationInfo info) {
    	// For container > 0 only the icon, title and tag are set. Otherwise a theme colour other
    	// than -1 wins over the fallback colour field.
    	boolean scaleUp = info.container > 0;

        FastBitmapDrawable iconDrawable = new FastBitmapDrawable(info.iconBitmap);
        iconDrawable.appIcon = true;
        setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
        setText(info.title);
        setTag(info);

        if (!scaleUp) {
        	// for theme
        	int iconFontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
        	if (iconFontColor != -1) {
        		setTextColor(iconFontColor);
        	} else {
        		setTextColor(color);
        	}
        }
    }

    public void setHolographicOutline(Bitmap holoOutline) {
        mHolographicOutline = holoOutline;
        // Invalidate our child view so that it redraws itself
        getHolographicOutlineView().invalidate();
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void setAlpha(float v) {
		// Transform the progress given to the new alphas for each
		final float viewAlpha = HolographicOutlineHelper.viewAlphaInterpolator(v);
		final float highlightAlpha = HolographicOutlineHelper.highlightAlphaInterpolator(v);
		final int newViewAlpha = (int) (viewAlpha * 255);
		final int newHighlightAlpha = (int) (highlightAlpha * 255);

		if (VersionManager.isLaterThanHoneyComb()) {
			if (mAlpha != newViewAlpha || mHolographicAlpha != newHighlightAlpha) {
				mAlpha = newViewAlpha;
				mHolographicAlpha = newHighlightAlpha;

				super.setAlpha(viewAlpha);
			}
		}
	}

    public void invalidateCheckedImage() {
        if (mCheckedOutline != null) {
            mCheckedOutline.recycle();
            mCheckedOutline = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipping super at zero alpha still lets the overlays below draw.
        if (mAlpha > 0) {
            super.onDraw(canvas);
        }

        Bitmap drawnOutline = null;
        if (mCheckedOutline != null) {
            mPaint.setAlpha(255);
            drawnOutline = mCheckedOutline;
        }

        if (drawnOutline != null) {
            int left = getScrollX();
            int compoundPaddingLeft = getCompoundPaddingLeft();
            int compoundPaddingRight = getCompoundPaddingRight();
            // hspace is the width between the compound paddings; the outline's x is scrollX + left
            // padding + (hspace − outline width) / 2.
            int hspace = getWidth() - compoundPaddingRight
                    - compoundPaddingLeft;
            canvas.drawBitmap(
                    drawnOutline,
                    left
                            + compoundPaddingLeft
                            + (hspace - drawnOutline.getWidth())
                            / 2, mPaddingTop, mPaint);
        }

        // Assumes the tag was set by applyFromApplicationInfo; a null tag would throw here.
        ApplicationInfo info = (ApplicationInfo) getTag();
        if (info.newInstall) {
            canvas.save();
            // Translating by the scroll offset keeps the flag pinned to the view's top-right
            // corner even though the TextView scrolls its canvas.
            canvas.translate(mScrollX, mScrollY);
            canvas.drawBitmap(newInstallFlagBitmap, getWidth() - newInstallFlagBitmap.getWidth(), 0, null);
            canvas.restore();
        }

        if (msgCount > 0) {

            String strMsgcount;
			if (msgCount > MAX_COUNT) {
				strMsgcount = MAX_COUNT + "+";
			} else {
				strMsgcount = String.valueOf(msgCount);
			}
            // Right inset of 6 dp, scaled by the screen density.
            int paddingIcon_right = (int) (6 * LauncherApplication.getScreenDensity());

            // Count Text Length
            float strLength = msgCountPaint.measureText(strMsgcount);
            // A one-digit count still gets a badge at least as wide as the text is tall.
            if (strLength < mFontHeight) {
                strLength = mFontHeight;
            }

            if (msgBitmapSourceRect == null) {
                msgBitmapSourceRect = new Rect(0, 0, msgBitmap.getWidth(), msgBitmap.getHeight());
            }

            // CalculateRect
            if (msgBitmapDestRect == null) {
                int margin = (int) getContext().getResources().getDimension(R.dimen.app_icon_size);
                int rightEdge = (getWidth() + margin) / 2;
                int moreWidth = rightEdge + (int) strLength / 2 - getWidth();
                moreWidth = moreWidth > 0 ? moreWidth : 0;
                msgBitmapDestRect = new Rect(rightEdge - (int) strLength / 2 - BASE_GAP_MSG * 2 - moreWidth - paddingIcon_right
                        , 0, rightEdge + (int) strLength / 2 - moreWidth - paddingIcon_right, (int) (mFontHeight + BASE_GAP_MSG * 2));
            }

            canvas.save();
            canvas.translate(mScrollX, mScrollY);
            canvas.drawBitmap(msgBitmap, msgBitmapSourceRect, msgBitmapDestRect, msgCountPaint);
            // The text is centred horizontally in the badge, with its baseline at top + leading +
            // gap.
            canvas.drawText(strMsgcount, msgBitmapDestRect.left + (msgBitmapDestRect.width() - msgCountPaint.measureText(strMsgcount)) / 2.0f, msgBitmapDestRect.top
                    + mFontLeading + BASE_GAP_MSG, msgCountPaint);
            canvas.translate(-mScrollX, -mScrollY);
            canvas.restore();
        }
    }

    /**
     * Ascent is negative, so descent − ascent gives the full text height.
     */
    public static float getFontHeight(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Used as the baseline offset from the badge top.
     */
    public static float getFontLeading(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        return fm.leading - fm.ascent;
    }

    /**
     * A positive count rebuilds the badge paint and metrics, which onDraw needs. Zero or a
     * negative count clears the whole badge state.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
        if (msgCount > 0) {
            initMsg(msgCount);
            invalidate();
        } else {
            cleanUpMsgCount();
        }
    }

    private void initMsg(int msgCount) {
        msgCountPaint = new Paint();
        msgCountPaint.setColor(Color.WHITE);
        msgCountPaint.setAntiAlias(true);
        msgCountPaint.setFilterBitmap(true);
        msgCountPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.msgcountSize));
        if (msgCount > MAX_COUNT) {
            msgCountPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.msgcountSizeSmall));
        } else {
            msgCountPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.msgcountSize));
        }
        // Clearing the cached rect makes onDraw lay it out again using the new font metrics.
        msgBitmapDestRect = null;
        mFontHeight = getFontHeight(msgCountPaint);
        mFontLeading = getFontLeading(msgCountPaint);
        if (msgBitmap == null || msgBitmap.isRecycled()) {
            msgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_msgcount);
        }
    }

    public void cleanUpMsgCount() {
        msgCount = 0;
        mFontHeight = 0f;
        mFontLeading = 0f;
        msgCountPaint = null;
        msgBitmapDestRect = null;
        msgBitmapSourceRect = null;
        invalidate();
   }

    @Override
    public void draw(Canvas canvas) {
    	// the label gets a shadow only when drawn in white
    	if (color == Color.WHITE) {
    		// The check reads the colour field, not the current text colour, so a theme font
    		// colour set by setTextColor does not change the shadow choice.
    		getPaint().setShadowLayer(SHADOW_LARGE_RADIUS, 0.0F, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
    	} else {
    		getPaint().setShadowLayer(0, 0f, 0f, 0);
    	}
        super.draw(canvas);
    }

	static final float SHADOW_LARGE_RADIUS = 2.5f;
	static final float SHADOW_Y_OFFSET = 2f;
	static final int SHADOW_LARGE_COLOUR = 0x50000000;

    /**
     * Returns true if the view is checked.
     */
    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Acts only when the state changes, and cancels any running fade first. The animator drives
     * the "alpha" property, so each frame passes through this class's setAlpha and its
     * interpolators, the same as the immediate path.
     */
    void setChecked(boolean checked, boolean animate) {
        if (mIsChecked != checked) {
            mIsChecked = checked;
            float toAlpha;
            int alphaDuration;
            if (mIsChecked) {
                toAlpha = mCheckedAlpha;
                alphaDuration = mCheckedFadeInDuration;
            } else {
                toAlpha = 1f;
                alphaDuration = mCheckedFadeOutDuration;
            }

            if (mCheckedAlphaAnimator != null) {
                mCheckedAlphaAnimator.cancel();
            }

            if (animate) {
                mCheckedAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha",
                   new float[] { ViewHelper.getAlpha(this), toAlpha });
                mCheckedAlphaAnimator.setDuration(alphaDuration);
                mCheckedAlphaAnimator.start();
            } else {
                // Set alpha immediately
                setAlpha(toAlpha);
            }

            invalidate();
        }
    }

    /**
     * Sets the checked state of the view.
     */
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * Toggles the checked state of the view.
     */
    public void toggle() {
        setChecked(!mIsChecked);
    }

    /**
     * The new icon is looked up from the theme icon cache by intent and stored on the info at
     * once. The view update runs through callback.updateUI, where a theme colour is applied only
     * when container < 0.
     */
    public void applyTheme(final IThemeApply.IThemeCallBack callback, IThemeApply.ThemeApplyResource themeApplyResource) {

        final ApplicationInfo info = (ApplicationInfo) getTag();
        final Bitmap icon = themeApplyResource.iconCache.getIcon(info.intent);
        info.iconBitmap = icon;

        callback.updateUI(new Runnable() {
            public void run() {
                int iconFontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();

                // for theme
                if (iconFontColor != -1 && info.container < 0) {
                    setTextColor(iconFontColor);
                }

                // The recycle helper gets this view and the new bitmap before the top drawable is
                // replaced.
                DownloadApkUtils.recycleFastDrawableBitmap(PagedViewIcon.this, info.iconBitmap);

                FastBitmapDrawable iconDrawable = new FastBitmapDrawable(info.iconBitmap);
                iconDrawable.appIcon = true;
                setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);

            }
        });
    }

    /**
     * Updating the field as well keeps draw's shadow decision in step with the new colour.
     */
    public void updateIconTextColor(int color) {
        this.color = color;
        setTextColor(color);
    }

    @Override
    protected void drawableStateChanged() {
        // On press the cell layout is told about this icon and the click effect starts. On release
        // the pressed background is cleared, which passes null to the layout.
        if (isPressed()) {
            if (!mDidInvalidateForPressedState) {
                mDidInvalidateForPressedState = true;
                setCellLayoutPressedOrFocusedIcon();

                itemOnTouch();
            }
        } else {
            if (mDidInvalidateForPressedState) {
                mDidInvalidateForPressedState = false;
                clearPressedOrFocusedBackground();
            }
        }
        super.drawableStateChanged();
    }

    public void itemOnTouch() {

        if ( mItemDropEffect != null && mItemDropEffect.isAnimating()) return;

        if (mItemClickEffect != null) {
            mItemClickEffect.start();
        }
    }

    void clearPressedOrFocusedBackground() {
        mPressedOrFocusedBackground = null;
        setCellLayoutPressedOrFocusedIcon();
    }

    /**
     * The bitmap is larger than the view by the blur padding. The canvas is detached afterwards:
     * set to null on Honeycomb or later, or to a spare bitmap on older versions.
     */
    private Bitmap createGlowingOutline(Canvas canvas, int outlineColor, int glowColor) {
        final int padding = HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS;
        final Bitmap b = Bitmap.createBitmap(getWidth() + padding, getHeight() + padding,
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b);
        drawWithPadding(canvas, padding);
        mOutlineHelper.applyThickExpensiveOutlineWithBlur(b, canvas, glowColor, outlineColor);

        if (VersionManager.isLaterThanHoneyComb()) {
            canvas.setBitmap(null);
        } else {
            canvas.setBitmap(Utilities.getFreeBitmap());
        }

        return b;
    }

    private void drawWithPadding(Canvas destCanvas, int padding) {
        // Do we still need the clipRect?
        final Rect clipRect = mTempRect;
        getDrawingRect(clipRect);

        // adjust the clip rect so that we don't include the text label
        clipRect.bottom = getExtendedPaddingTop() - 3 + getLayout().getLineTop(0);

        // Draw the View into the bitmap.
        // The translate of scrollX and scrollY is necessary when drawing TextViews, because
        // they set scrollX and scrollY to large values to achieve centered text
        destCanvas.save();
        destCanvas.translate(-getScrollX() + padding / 2, -getScrollY() + padding / 2);
        destCanvas.clipRect(clipRect, Region.Op.REPLACE);
        draw(destCanvas);
        destCanvas.restore();
    }

    void setCellLayoutPressedOrFocusedIcon() {
        PagedViewIcon icon = this;
        // The parent's type chooses which layout class receives the icon. A null parent falls to
        // the second branch, where the null check stops it. Any other parent type throws at the
        // cast.
        if (getParent() instanceof PagedViewCellLayoutChildren) {
            PagedViewCellLayoutChildren parent = (PagedViewCellLayoutChildren) getParent();
            if (parent != null) {
                PagedViewCellLayout layout = (PagedViewCellLayout)parent.getParent();
                layout.setPressedOrFocusedIcon(mPressedOrFocusedBackground == null ? null : icon);
            }
        } else {
            CellLayoutChildren parent = (CellLayoutChildren) getParent();
            if (parent != null) {
                CellLayout layout = (CellLayout)parent.getParent();
                layout.setPressedOrFocusedIcon(mPressedOrFocusedBackground == null ? null : icon);
            }
        }
    }

    Bitmap getPressedOrFocusedBackground() {
        return mPressedOrFocusedBackground;
    }

    /**
     * Half the blur padding, matching the padding / 2 offset that drawWithPadding uses.
     */
    int getPressedOrFocusedBackgroundPadding() {
        return HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS / 2;
    }
}
