/*
 * Draws a single line of text, plus an icon when one is available, as a pre-rendered bitmap and
 * sweeps a highlight image across it as a hint. The constructor renders the plain and overlay
 * bitmaps, loads the highlight and makes a scratch bitmap, which must be sized after the text is
 * measured. onResume fades the view in with an alpha animator, and when that animation ends
 * resume() starts highlight sweeps driven by a Scroller. computeScroll advances mHighlightX each
 * frame and decides whether to repeat, stop or fade out according to mTipMode, mTipCount and
 * mFlag. onDraw composites the current frame from these bitmaps.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyObjectAnimator;
import com.dalvono.cma.MyValueAnimator;
import com.dalvono.cma.keyguard.util.ULog;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.nineoldandroids.view.ViewHelper;

public class KeyguardSlideView extends TextView {
    private static final String TAG = "KeyguardSlideView";
    private static final boolean DEBUG = false;

    /**
     * Hint modes read by computeScroll; MODE_NONE matches no branch, so no sweep is advanced.
     */
    static final int MODE_NONE = 0;
    static final int MODE_ONCE = 1;
    static final int MODE_REPEAT_THREE = 2;
    static final int MODE_REPEAT_INFINTE = 3;


    private BitmapDrawable mTextOrig;
    private BitmapDrawable mTextOrigOver;
    private BitmapDrawable mHighlight;
    private BitmapDrawable mBlank;
    private Rect mRect = new Rect();

    private int mTextWidth;
    private int mTextHeight;
    private int mHighlightWidth;
    private int mTextPaddingTop;

    /**
     * Space in pixels between the icon and the text, scaled from dip in init().
     */
    private float mGap = 10;

    private boolean mEnableTips = true;           //是否启动滚动提示功能
    private int  mTipMode = MODE_ONCE;            //提示滚动模式
    /**
     * Counts sweeps in MODE_REPEAT_THREE; resume() resets it to 0 and the fade-out sets it to 4 so
     * the fade-out runs only once.
     */
    private int mTipCount = 3;                    //若提示滚动模式为重复模式，需要设置重复的次数
    /**
     * True between sweeps, so the first scroll frame of each new sweep increments mTipCount
     * exactly once.
     */
    private boolean mFlag = true;

    /**
     * Left edge of the highlight in text-bitmap pixels; -mHighlightWidth places it fully left of
     * the text, where nothing is drawn.
     */
    private int mHighlightX;
    private static final int DURATION = 1800;
    private Scroller mScroller;

    private TextPaint mTextPaint;
    private TextPaint mTextPaintOver;
    private Canvas mCanvas;
    private Paint mPaintDstIn;
    private Paint mPaintSrcIn;
    private Paint mPaintAlpha;
    private MyObjectAnimator mAnim = null;

    //高光从文字左侧外滚动到右侧
    private Runnable mRunTips = new Runnable() {
        @Override
        public void run() {
            // Moves linearly from -mHighlightWidth by twice the text width over DURATION ms; with
            // highlight width 100 and text width 300, x goes from -100 to 500 in 1.8 s.
            mScroller.startScroll(-mHighlightWidth, 0, mTextWidth * 2, 0, DURATION);
            invalidate();
        }
    };

    public KeyguardSlideView(Context context) {
        this(context, null);
    }

    public KeyguardSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initText();
        initHighLight();
        initBlank();       //必须在textwidth textHeight 赋值完后调用
    }

    private void init() {
        // For example, a density of 2.0 turns the 10 dip gap into 20 px.
        mGap *= getDM().density;  // 10dip
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        mPaintSrcIn = new Paint();
        mPaintSrcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mPaintDstIn = new Paint();
        mPaintDstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaintAlpha = new Paint();
        mPaintAlpha.setAlpha(255);
    }

    private DisplayMetrics getDM() {
        DisplayMetrics dm = getResources().getDisplayMetrics();;
        return dm;
    }

    private Paint.FontMetrics getFM() {
        Paint.FontMetrics fm = getTP().getFontMetrics();
        return fm;
    }

    private TextPaint getTP() {
        if(mTextPaint == null) {
            TextPaint tp = new TextPaint();
            tp.setAntiAlias(true);
            tp.setColor(getCurrentTextColor());
            tp.setTextSize(getTextSize());
            tp.setTypeface(Typeface.DEFAULT);
            mTextPaint = tp;
        }
        return mTextPaint;
    }

    private TextPaint getTPOver() {
        if(mTextPaintOver == null) {
            TextPaint tp = new TextPaint();
            tp.setAntiAlias(true);
            // OR-ing in 0xff000000 forces full opacity, so a text color of 0x80ffffff is drawn as
            // 0xffffffff in the overlay bitmap.
            tp.setColor(getCurrentTextColor() | 0xff000000);
            tp.setTextSize(getTextSize());
            tp.setTypeface(Typeface.DEFAULT);
            mTextPaintOver = tp;
        }
        return mTextPaintOver;
    }

    /**
     * 加载并配置显示文字图片
     */
    private void initText() {
        // The two tip drawables are loaded between these two application calls, so their intrinsic
        // sizes come from the density set by restoreDefaultDpi.
        LauncherApplication.restoreDefaultDpi();
        Drawable logo   = getResources().getDrawable(R.drawable.keyguard_notify_icon_tip_black_alpha);
        Drawable logoOver   = getResources().getDrawable(R.drawable.keyguard_notify_icon_tip_black);
        logo.setBounds(0, 0, logo.getIntrinsicWidth(), logo.getIntrinsicHeight());
        logoOver.setBounds(0, 0, logoOver.getIntrinsicWidth(), logoOver.getIntrinsicHeight());
        LauncherApplication.adjustDisplayDpi();
        boolean drawableAvailavle = (logo != null && logoOver != null);
        if(drawableAvailavle) {
            Rect r = logo.getBounds();
            int h = r.bottom - r.top;
            int w = r.right - r.left;

            String text = getText().toString();
            int textH = (int) (getFM().bottom - getFM().top);
            int textW = (int) getTP().measureText(text);

            // Bitmap height is the taller of icon and text line, and width is text + icon + gap;
            // icon 40x48, text 200 wide and 30 high, and gap 20 give 260x48.
            mTextHeight = h > textH ? h : textH;
            mTextWidth = (int) (textW + w + mGap);

            ULog.k(DEBUG,TAG, "drawable  h = " + h);
            ULog.k(DEBUG,TAG, "text  h = " + textH);

            Canvas canvas = new Canvas();
            Bitmap textB = Bitmap.createBitmap(mTextWidth, mTextHeight, Bitmap.Config.ARGB_8888);
            textB.setDensity(getDM().densityDpi);
            canvas.setBitmap(textB);
            canvas.save();
            // Centres the icon vertically; with integer division, heights 48 and 48 give an offset
            // of 0.
            canvas.translate(0, (mTextHeight - h) / 2);
            logo.draw(canvas);
            canvas.restore();
            // Text starts after the icon and gap; subtracting fm.top, which is negative, puts the
            // baseline so the line's top sits at the centring offset.
            canvas.drawText(text, w + mGap, (mTextHeight - textH) / 2 - getFM().top, getTP());
            mTextOrig = new BitmapDrawable(getResources(), textB);

            //初始化混合图片
            Canvas canvasOver = new Canvas();
            Bitmap textBOver = Bitmap.createBitmap(mTextWidth, mTextHeight, Bitmap.Config.ARGB_8888);
            textBOver.setDensity(getDM().densityDpi);
            canvasOver.setBitmap(textBOver);
            canvasOver.drawColor(0x00000000);
            canvasOver.save();
            canvasOver.translate(0, (mTextHeight - h) / 2);
            logoOver.draw(canvasOver);
            canvasOver.restore();
            canvasOver.drawText(text, w + mGap, (mTextHeight - textH) / 2 - getFM().top, getTPOver());
            mTextOrigOver = new BitmapDrawable(getResources(), textBOver);
        } else {    //初始化常规文本
            String text = getText().toString();
            mTextHeight = (int) (getFM().bottom - getFM().top);
            mTextWidth = (int) getTP().measureText(text);
            Canvas canvas = new Canvas();
            Bitmap textB = Bitmap.createBitmap(mTextWidth, mTextHeight, Bitmap.Config.ARGB_8888);
            textB.setDensity(getDM().densityDpi);
            canvas.setBitmap(textB);
            canvas.drawText(text, 0, -getFM().top, getTP());
            mTextOrig = new BitmapDrawable(getResources(), textB);
        }
    }

    private void initHighLight() {
        // The highlight bitmap's width sets mHighlightWidth, which fixes both the sweep start and
        // the strip onDraw copies.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.keyguard_tips_highlight);
        b.setDensity(getDM().densityDpi);
        mHighlight = new BitmapDrawable(getResources(), b);
        mHighlightWidth = b.getWidth();
        mHighlightX = -mHighlightWidth;
    }

    private void initBlank() {
        // mCanvas draws into mBlank's bitmap; onDraw clears and refills it every frame instead of
        // allocating a new one.
        mCanvas = new Canvas();
        Bitmap blank = Bitmap.createBitmap(mTextWidth, mTextHeight, Bitmap.Config.ARGB_8888);
        blank.setDensity(getDM().densityDpi);
        mCanvas.setBitmap(blank);
        mBlank = new BitmapDrawable(getResources(), blank);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bitmaps are recycled on detach, so a reattach rebuilds them in the same order the
        // constructor uses, since initBlank needs the text size.
        if (mBlank != null && mBlank.getBitmap().isRecycled()) {
            initText();
            initHighLight();
            initBlank();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All four bitmaps are released here; onDraw reads them, so the view must be reattached,
        // which rebuilds them, before it draws again.
        recycleBitmapDrawable(mTextOrig);
        recycleBitmapDrawable(mTextOrigOver);
        recycleBitmapDrawable(mHighlight);
        recycleBitmapDrawable(mBlank);
    }

    private void recycleBitmapDrawable(BitmapDrawable drawable) {
        if (drawable != null) {
            Bitmap b = drawable.getBitmap();
            recycleBitmap(b);
        }
    }

    private void recycleBitmap(Bitmap b) {
        // Skips null and already-recycled bitmaps, so detaching twice does not recycle again.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    private void showTips() {
        // Ends any running sweep and parks the highlight off the left edge so nothing shows during
        // the 150 ms wait before mRunTips starts the next one.
        stopTips();
        if (mScroller != null) {
            postDelayed(mRunTips, 150);
        }
    }

    private void stopTips() {
        if (mScroller != null) {
            // abortAnimation jumps the scroller to its end and forceFinished marks it done, so
            // computeScrollOffset returns false until startScroll runs again.
            mScroller.abortAnimation();
            mScroller.forceFinished(true);
        }
        mHighlightX = -mHighlightWidth;
    }

    /**
     * 加载滚动动画
     */
    void onResume(int tipMode) {
        // The sweeps begin only after the fade-in animator finishes or is cancelled, because its
        // listener calls resume(tipMode).
        this.showWithAnim(tipMode);
    }

    private void resume(int mode) {
        this.mTipMode = mode;
        // Starting at 0 with mFlag true lets the first frame of each sweep count it, so
        // MODE_REPEAT_THREE runs sweeps 1, 2 and 3.
        this.mTipCount = 0;
        this.mFlag = true;
        this.showTips();
    }

    void onPause() {
        // Cancels the fade, drops a pending sweep and switches to MODE_NONE so computeScroll stops
        // moving the highlight and starts no new sweeps.
        clearAnim();
        removeCallbacks(mRunTips);
        this.mFlag = false;
        this.mTipMode = MODE_NONE;
        this.mTipCount = 3;
        this.stopTips();
        this.setVisibility(INVISIBLE);
    }

    private void clearAnim() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim.removeAllUpdateListeners();
        }
        mAnim = null;
    }

    private void showWithAnim(int tipMode) {
        this.clearAnim();
        mAnim = doAnim(tipMode, 0f, 1f, 800, 1000);
    }

    private void hideWithAnim() {
        this.clearAnim();
        // A mode of -1 makes the listener hide the view at the end instead of starting sweeps; the
        // fade runs 1000 ms after a 500 ms delay.
        mAnim = doAnim(-1, 1f, 0f, 1000, 500);
    }

    private MyObjectAnimator doAnim(final int mode, float start, float end, int duration, int delay) {
        // Alpha is set to the start value before the view becomes visible, so a fade-in begins
        // fully transparent during its start delay.
        ViewHelper.setAlpha(this, start);
        this.setVisibility(View.VISIBLE);
        MyObjectAnimator moa = MyObjectAnimator.ofFloat(this, "alpha", new float[]{start, end});
        moa.addListener(new MyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(MyAnimator animation) {}

            @Override
            public void onAnimationRepeat(MyAnimator animation) {}

            @Override
            public void onAnimationEnd(MyAnimator animation) {
                // A positive mode means a fade-in, which then starts the hint sweeps; otherwise
                // this was the fade-out, and the view is hidden.
                if (mode > 0) {
                    KeyguardSlideView.this.resume(mode);
                } else {
                    KeyguardSlideView.this.setVisibility(View.INVISIBLE);
                }
                KeyguardSlideView.this.clearAnimation();
            }

            @Override
            public void onAnimationCancel(MyAnimator animation) {
                // A cancelled animation is handled the same way as one that ends.
                if (mode > 0) {
                    KeyguardSlideView.this.resume(mode);
                } else {
                    KeyguardSlideView.this.setVisibility(View.INVISIBLE);
                }
                KeyguardSlideView.this.clearAnimation();
            }
        });
        moa.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(MyValueAnimator animation) {}
        });
        moa.setDuration(duration);
        moa.setStartDelay(delay);
        moa.start();
        return moa;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is forced to the text bitmap width, and the bitmap is centred vertically; a
        // measured height of 80 with mTextHeight 48 gives a top padding of 16.
        setMeasuredDimension(mTextWidth, getMeasuredHeight());
        mTextPaddingTop = (getMeasuredHeight() - mTextHeight) / 2;
    }

    @Override
    public void computeScroll() {
        // Called during each draw; each branch copies the scroller's current x into mHighlightX
        // and invalidates while a sweep runs, which schedules the next frame.
        if (mEnableTips) {
            if (mTipMode == MODE_ONCE) {
                if (mScroller.computeScrollOffset()) {
                    mHighlightX = mScroller.getCurrX();
                    invalidate();
                } else {
                    stopTips();
                }
            } else if (mTipMode == MODE_REPEAT_THREE) {
                if (mScroller.computeScrollOffset()) {
                    mHighlightX = mScroller.getCurrX();
                    invalidate();
                    if (mFlag) {
                        mFlag = false;
                        mTipCount++;
                    }
                    ULog.k(DEBUG,TAG, "count 111 -> " + mTipCount);
                } else {
                    // A sweep has ended; re-arming mFlag lets the next sweep's first frame count
                    // it.
                    mFlag = true;
                    // After sweeps 1 and 2 (count 1, 2) another is scheduled; after the third
                    // (count 3) the highlight stops and the view fades out.
                    if (mTipCount < 3) {
                        showTips();
                        invalidate();
                    } else {
                        stopTips();
                        if(mTipCount == 3) {
                            // Raising the count past 3 keeps later computeScroll calls from
                            // starting the fade-out again.
                            mTipCount = 4;
                            hideWithAnim();
                        }
                    }
                }
            } else if (mTipMode == MODE_REPEAT_INFINTE) {
                if (mScroller.computeScrollOffset()) {
                    mHighlightX = mScroller.getCurrX();
                    invalidate();
                } else {
                    // Infinite mode schedules a new sweep 150 ms after each one ends.
                    showTips();
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ULog.k(DEBUG,TAG, "ondraw");
        // The scratch bitmap is cleared so only this frame's highlight strip remains in it.
        mBlank.getBitmap().eraseColor(0x00000000);

        int tmp = 20;
        Rect r = mRect;
        // The copied strip spans the highlight but is narrowed by tmp pixels on each side; with x
        // = 50 and width 100 it covers columns 70 to 130.
        r.left = mHighlightX + tmp;
        r.right = mHighlightX + mHighlightWidth - tmp;
        r.top = 0;
        r.bottom = mTextHeight;
        //画混合背景图片
        mCanvas.drawBitmap(mTextOrigOver.getBitmap(), r, r, null);

        //画高光
        mCanvas.drawBitmap(mHighlight.getBitmap(), mHighlightX, 0, mPaintSrcIn);

        canvas.save();
        // The plain text is drawn first and the highlighted strip on top, both shifted down by the
        // padding from onMeasure.
        canvas.drawBitmap(mTextOrig.getBitmap(), 0, mTextPaddingTop, mPaintAlpha);
        canvas.drawBitmap(mBlank.getBitmap(), 0, mTextPaddingTop, mPaintAlpha);
        canvas.restore();
    }
}
