/*
 * Lays out screen-management tiles on a grid whose cells are sized so that three columns and three
 * rows fill the screen. The space left for cells is the screen size minus the resource-defined
 * custom margins, the view's own padding and the gaps. The constructor computes the cell size
 * once. onMeasure then recalculates the gaps and reports a size that includes the custom margins.
 * Each child's params get the custom left/top offset in addViewToCellLayout, so child placement,
 * getLocation and regionToCenterPoint all measure from the same shifted origin.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.utils.ULog;
import com.dalvono.launcherin.CellLayout;
import com.dalvono.launcherin.LauncherModel;
import com.dalvono.launcherin.R;

/**
 * 屏幕管理中显示出来的结构布局
 */
public class ScreenManagerCellLayout extends CellLayout {
    @SuppressWarnings("unused")
    public static final boolean DEBUG = false;
    /**
     * Custom margins are read from dimension resources in the constructor and added on top of the
     * inherited padding; they stay 0 until then.
     */
    private int mCustomPaddingBottom = 0; // 底部留白
    private int mCustomPaddingTop = 0; // 顶部留白
    private int mCustomPaddingLeft = 0; // 左侧留白
    private int mCustomPaddingRight = 0; // 右侧留白

    /**
     * Column and row counts used by onMeasure for gaps and content size; kept in step with the
     * parent through setGridSize.
     */
    private int mCountX;
    private int mCountY;

    public ScreenManagerCellLayout(Context context) {
        this(context, null);
    }

    public ScreenManagerCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ScreenManagerCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Counts start from the launcher model, while the cell size below always divides the
        // screen by 3 regardless of them.
        mCountX = LauncherModel.getCellCountX();
        mCountY = LauncherModel.getCellCountY();

        ULog.debugIf(DEBUG, "left, top, right, bottom : " + mPaddingLeft + ", " + mPaddingTop + ", " + mPaddingRight
                + ", " + mPaddingBottom);
        ULog.debugIf(DEBUG, "gapX : " + mWidthGap + " , gapY : " + mHeightGap);

        mCustomPaddingBottom = getResources().getDimensionPixelSize(R.dimen.screen_manage_padding_bottom);
        mCustomPaddingTop = getResources().getDimensionPixelSize(R.dimen.screen_manage_padding_top);
        mCustomPaddingLeft = getResources().getDimensionPixelSize(R.dimen.screen_manage_padding_left);
        mCustomPaddingRight = getResources().getDimensionPixelSize(R.dimen.screen_manage_padding_right);

        // Integer division drops the remainder, e.g. width 1080, custom margins 20+20, padding 0,
        // gap 30: (1080-40-60)/3 = 326. The original width is stored too because onMeasure's
        // free-space gap calculation reads it.
        mOriginalCellWidth = mCellWidth = (DownloadApkUtils.getScreenWidth(context) -
                mCustomPaddingLeft -
                mCustomPaddingRight -
                mPaddingLeft - mPaddingRight - mWidthGap * (3 - 1)) / 3;

        mOriginalCellHeight = mCellHeight = (DownloadApkUtils.getScreenHeight(context) -
                mCustomPaddingBottom -
                mCustomPaddingTop -
                mPaddingTop - mPaddingBottom - mHeightGap * (3 - 1)) / 3;

        ULog.debugIf(DEBUG, "width : " + mCellWidth + " , height : " + mCellHeight);
        // Pushes the new size to the children container so children placed before the first
        // measure already use it.
        mChildren.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap);

    }

    /**
     * 记录格子数量后交给父类处理
     */
    @Override
    public void setGridSize(int x, int y) {
        // Recorded before calling the parent so that the next onMeasure uses the same counts the
        // parent grid was given.
        mCountX = x;
        mCountY = y;
        super.setGridSize(x, y);
    }

    /**
     * 按格子坐标查找可见的子View
     */
    @Override
    public View getChildAt(int x, int y) {
        // Searches the inner children container, not this view's direct children; hidden children
        // are skipped, the first match wins, and null comes back when no visible child sits on (x,
        // y).
        int count = mChildren.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = mChildren.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if ((lp.cellX == x) && (lp.cellY == y)) {
                    return child;
                }
            }
        }

        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int newWidth;
        int newHeight;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int numWidthGaps = mCountX - 1;
        int numHeightGaps = mCountY - 1;

        // Fixed gaps apply only when both original gaps are non-negative. Otherwise leftover space
        // is shared, e.g. 1000 px across 3 cells of 300 leaves 100 over 2 gaps = 50, capped at
        // mMaxGap and clamped to 0 if cells overflow. One column gives 0 gaps, which avoids
        // division by zero.
        if (mOriginalWidthGap >= 0 && mOriginalHeightGap >= 0) {
            mWidthGap = mOriginalWidthGap;
            mHeightGap = mOriginalHeightGap;
        } else {
            int hSpace = widthSpecSize - mPaddingLeft - mPaddingRight;
            int vSpace = heightSpecSize - mPaddingTop - mPaddingBottom;
            int hFreeSpace = hSpace - (mCountX * mOriginalCellWidth);
            int vFreeSpace = vSpace - (mCountY * mOriginalCellHeight);
            mWidthGap = Math.min(mMaxGap, numWidthGaps > 0 ? (hFreeSpace / numWidthGaps) : 0);
            if (mWidthGap < 0) {
                mWidthGap = 0;
            }
            mHeightGap = Math.min(mMaxGap, numHeightGaps > 0 ? (vFreeSpace / numHeightGaps) : 0);
            if (mHeightGap < 0) {
                mHeightGap = 0;
            }
            // Only the computed branch pushes the new gaps to the children container.
            mChildren.setCellDimensions(mCellWidth, mCellHeight, mWidthGap, mHeightGap);
        }

        newWidth = widthSpecSize;
        newHeight = heightSpecSize;

        // Only AT_MOST replaces the spec sizes with content size plus custom margins, e.g. 40 +
        // 3*326 + 2*30 = 1078; height also follows the width mode. Other modes keep the spec
        // sizes.
        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                newWidth = mPaddingLeft + mPaddingRight + (mCountX * mCellWidth)
                        + mCustomPaddingLeft + mCustomPaddingRight
                        + ((mCountX - 1) * mWidthGap);
                newHeight = mPaddingTop + mPaddingBottom + (mCountY * mCellHeight)
                        + mCustomPaddingBottom + mCustomPaddingTop
                        + ((mCountY - 1) * mHeightGap);
                setMeasuredDimension(newWidth, newHeight);
        }

        // One-argument getChildAt is the plain ViewGroup lookup; each direct child is forced to
        // the full size minus padding.
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; i++) {
            View child = getChildAt(i);
            int childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(newWidth - mPaddingLeft - mPaddingRight, MeasureSpec.EXACTLY);
            int childheightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(newHeight - mPaddingTop - mPaddingBottom, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        // Params must be ScreenManagerLayoutParams; the offsets are stamped before the parent adds
        // the view so its setup places the child shifted by the custom margins.
        ScreenManagerLayoutParams zoomLp = (ScreenManagerLayoutParams) params;
        zoomLp.setCustomValue(mCustomPaddingLeft, mCustomPaddingTop);
        return super.addViewToCellLayout(child, index, childId, params, markCells);
    }

    public void getLocation(int x, int y, int[] location) {

        // Leaves location untouched while gap or cell width is 0; otherwise a visible child must
        // occupy (x, y). Example: x=1, width 326, gap 30 gives 356 + leftMargin + custom left.
        if (mWidthGap != 0 && mCellWidth != 0) {

            ScreenManagerLayoutParams l = (ScreenManagerLayoutParams) getChildAt(x, y).getLayoutParams();

            location[0] = (mCellWidth + mWidthGap) * x + l.leftMargin + mCustomPaddingLeft;
            location[1] = (mCellHeight + mHeightGap) * y + l.topMargin + mCustomPaddingTop;
        }
    }

    @Override
    public void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        // Starts from padding plus custom margin, matching where ScreenManagerLayoutParams places
        // children.
        int hStartPadding = getPaddingLeft() + mCustomPaddingLeft;
        int vStartPadding = getPaddingTop() + mCustomPaddingTop;
        int relativeVPadding;
        result[0] = hStartPadding + (cellX * (mCellWidth + mWidthGap)) +
                (mCellWidth * spanX + (spanX - 1) * mWidthGap) / 2;
        // A single cell aims vertically at the icon centre (iconPaddingTop + iconSize/2) instead
        // of mid-cell; larger spans use the span's middle. The scroll offset is then subtracted.
        if (spanX == 1 && spanY == 1) {
            relativeVPadding = this.iconPaddingTop + this.iconSize / 2;
        } else {
            relativeVPadding =
                    (mCellHeight * spanY + (spanY - 1) * mHeightGap) / 2;
        }
        result[1] = vStartPadding + (cellY * (mCellHeight + mHeightGap)) + relativeVPadding -
                this.scrollYOffset;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }


    /**
     * Expose the custom origin so callers can convert grid positions to pixels the same way this
     * layout does.
     */
    public int getCustomLeft() {
        return mCustomPaddingLeft;
    }

    public int getCustomTop() {
        return mCustomPaddingTop;
    }

    /**
     * 坐标添加了自定义的偏移量
     */
    public static class ScreenManagerLayoutParams extends CellLayout.LayoutParams {
        /**
         * Offsets stay 0 until setCustomValue, which addViewToCellLayout calls.
         */
        private int mCustomPaddingLeft;
        private int mCustomPaddingTop;

        /**
         * 需要加上对应的自定义偏移量
         */
        public void setCustomValue(int left, int top) {
            mCustomPaddingLeft = left;
            mCustomPaddingTop = top;
        }

        public ScreenManagerLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public ScreenManagerLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public ScreenManagerLayoutParams(CellLayout.LayoutParams source) {
            super(source);
        }

        public ScreenManagerLayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(cellX, cellY, cellHSpan, cellVSpan);
        }

        /**
         * 让View进行对应的布局
         */
        @Override
        public void setup(int cellWidth, int cellHeight, int widthGap, int heightGap) {
            // Unlocked params keep their size and position. Temporary coordinates replace the real
            // cell when useTmpCoords is set. Example: span 2, cell 326, gap 30 gives width 682
            // minus margins; cellX 1 gives X = 356 + leftMargin + custom left.
            if (isLockedToGrid) {
                int myCellHSpan = cellHSpan;
                int myCellVSpan = cellVSpan;
                int myCellX = useTmpCoords ? tmpCellX : cellX;
                int myCellY = useTmpCoords ? tmpCellY : cellY;

                width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap) - leftMargin - rightMargin;
                height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap) - topMargin - bottomMargin;
                setX((cellWidth + widthGap) * myCellX + leftMargin + mCustomPaddingLeft);
                setY((cellHeight + heightGap) * myCellY + topMargin + mCustomPaddingTop);
            }
        }
    }
}
