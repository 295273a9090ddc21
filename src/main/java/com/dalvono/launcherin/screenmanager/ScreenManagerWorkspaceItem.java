/*
 * One tile in the screen manager. Under its own children it draws a scaled copy of another
 * screen's children layout as a thumbnail, and it carries home and delete buttons. Button clicks
 * are posted and forwarded to the ScreenManagerWorkspace given to setup, so setup must run before
 * a click is handled. Home and focus flags swap drawables and are read back by isHome and isFocus.
 * setCellThumb picks the layout that dispatchDraw renders.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalvono.cma.ServerConstants;
import com.dalvono.launcherin.CellLayout;
import com.dalvono.launcherin.R;

/**
 * 屏幕管理中的每个Screen的单元项，绘制当前屏的缩略图，并带有主页和删除按钮
 */
public class ScreenManagerWorkspaceItem extends ScreenManagerItemBase {


    private static final int SET_HOME_DEFAULT = 2000;
    static final int SET_HOME = 2001;
    static final int SET_HOME_NONE = 2002;

    private static final int SET_FOCUS_DEFAULT = 3000;
    static final int SET_FOCUS = 3001;
    static final int SET_FOCUS_NONE = 3002;

    // 默认的Action动作
    private static final int TYPE_DEFAULT = 1000;
    // 主页按钮被点击后应该进行Home设置
    static final int TYPE_HOME = 1001;
    // 删除按钮被点击后应该进行屏幕项删除
    static final int TYPE_DELETE = 1002;

    private ScreenManagerWorkspace mSM; // 处理点击事件的代理对象

    private CellLayout mCellLayout; // 用来绘制缩略图的CellLayout

    // start header
    private ImageView mHome;
    private ImageView mDelete;
    // end

    private View mCellContent;

    private int mHomeFlag = SET_HOME_NONE;
    private int mFocusFlag = SET_FOCUS_NONE;

    public ScreenManagerWorkspaceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 10 dp inset in pixels, e.g. density 3 gives 30 px on each side of the thumbnail.
        RECT_PADDING = 10 * metrics.density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHome = (ImageView) findViewById(R.id.zoom_home_icon);
        mDelete = (ImageView) findViewById(R.id.zoom_delete_icon);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEvent(TYPE_DELETE);
            }
        });
        mHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleEvent(TYPE_HOME);
            }
        });
    }

    /**
     * Item任务调度的代理对象，在建立Item的时候设置
     */
    public void setup(ScreenManagerWorkspace root) {
        mSM = root;
    }

    /**
     * 将点击事件交给代理对象
     */
    private void handleEvent(final int type) {
        // Posting defers the callback until after the current click dispatch; mSM is read only
        // when the runnable runs.
        this.post(new Runnable() {
            @Override
            public void run() {
                mSM.handleChildEvent(ScreenManagerWorkspaceItem.this, type);
            }
        });
    }

    private float RECT_PADDING;

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (mCellLayout == null || mCellContent == null) {
            if (ServerConstants.mode != ServerConstants.Mode.publish) {
                Log.i("sam.doe", "Error mCellLayout=" + mCellLayout + ",mCellContent=" + mCellContent);
            }
        } else {
            // Children are forced opaque before every thumbnail draw.
            mCellLayout.setChildrenAlpha(1.0f);

            final int contentWidth = mCellContent.getWidth();
            final int contentHeight = mCellContent.getHeight();

            final float paddingW = RECT_PADDING;
            final float paddingH = RECT_PADDING;

            final float width = getMeasuredWidth() - paddingW * 2;
            final float height = getMeasuredHeight() - paddingH * 2;

            // Both axes use the same minimum, keeping the aspect ratio. Example: a 300x500 tile
            // less 2*30 gives 240x440; 1080x1800 content gives min(0.222, 0.244) = 0.222.
            final float scaleX = Math.min(width / contentWidth, height / contentHeight);
            final float scaleY = Math.min(width / contentWidth, height / contentHeight);
            canvas.save();
            canvas.translate(paddingW, paddingH);
            canvas.scale(scaleX, scaleY);
            mCellContent.draw(canvas);
            canvas.restore();
        }

        // Drawn after the thumbnail so the tile's own views, such as the home and delete icons,
        // appear on top.
        super.dispatchDraw(canvas);
    }

    /**
     * Any flag other than SET_HOME or SET_HOME_NONE is stored but leaves the drawables unchanged.
     */
    void setHome(int flag) {
        mHomeFlag = flag;
        if (flag == SET_HOME) {
            mHome.setImageResource(R.drawable.zoom_home_current);
            mHome.setBackgroundResource(R.drawable.zoom_home_current_background);
        } else if (flag == SET_HOME_NONE) {
            mHome.setImageResource(R.drawable.zoom_home_nor);
            mHome.setBackgroundResource(R.drawable.zoom_home_normal_background);
        }
    }

    boolean isHome() {
        return mHomeFlag == SET_HOME;
    }

    /**
     * As with setHome, other values are stored without changing the background.
     */
    void setFocus(int flag) {
        mFocusFlag = flag;
        if (flag == SET_FOCUS) {
            setBackgroundResource(R.drawable.zoom_current_screen_bg);
        } else if (flag == SET_FOCUS_NONE) {
            setBackgroundResource(R.drawable.zoom_item_background);
        }
    }

    boolean isFocus() {
        return mFocusFlag == SET_FOCUS;
    }

    /**
     * 设置用来绘制缩略图的CellLayout
     */
    void setCellThumb(CellLayout focusScreen) {
        // Only when clearing an existing source is the old content invalidated, before its
        // reference is dropped.
        if (focusScreen == null && this.mCellLayout != null && mCellContent != null) {
            mCellContent.invalidate();
        }
        mCellLayout = focusScreen;
        if (mCellLayout != null) {
            mCellContent = mCellLayout.getChildrenLayout();
        } else {
            mCellContent = null;
        }
    }
}
