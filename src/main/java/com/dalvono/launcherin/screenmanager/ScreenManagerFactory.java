/*
 * Maps screen indices to fixed slots in a three-by-three grid and builds the pieces of a
 * screen-management tile from them. The static table is filled once, row-major, for indices 0 to
 * 8. createInfo and createLp look the index up in it, and getPositionByCellXY is the inverse.
 * createCellLayoutThumb draws a screen to a bitmap and shrinks it to a third of each side.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.launcherin.CellLayout;
import com.dalvono.launcherin.DragController;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.ScreenManagerInfo;

/**
 * 屏幕管理的构建工厂
 */
public class ScreenManagerFactory {
    /**
     * Key i maps to (i % 3, i / 3), e.g. 5 maps to (2, 1), and getPositionByCellXY(2, 1) = 1*3 + 2
     * = 5.
     */
    public static final SparseArray<CellInfo> Cells = new SparseArray<CellInfo>();
    private static final CellInfo DEFAULT_CELLINFO = new CellInfo(0, 0);

    /**
     * 屏幕管理中的Children的格子类
     */
    public static class CellInfo {
        int cellX;
        int cellY;

        public CellInfo(int cellX, int cellY) {
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }

    static {
        for (int i = 0; i < 9; i++) {
            int cellX = i % 3;
            int cellY = i / 3;
            Cells.append(i, new CellInfo(cellX, cellY));
        }
    }

    public static int getPositionByCellXY(int cellX, int cellY) {
        return cellY * 3 + cellX;
    }

    public static ScreenManagerWorkspaceItem createItem(Context c) {
        // Inflated without a parent; the layout's root must be a ScreenManagerWorkspaceItem or the
        // cast fails.
        return (ScreenManagerWorkspaceItem) LayoutInflater.from(c).inflate(R.layout.zoom_item_new, null);
    }

    public static ScreenManagerInfo createInfo(int screenIndex) {
        // Indices outside 0..8, such as 9, all fall back to (0, 0) and so share the first slot.
        CellInfo cellInfo = Cells.get(screenIndex, DEFAULT_CELLINFO);
        return new ScreenManagerInfo(cellInfo.cellX, cellInfo.cellY);
    }

    public static ScreenManagerCellLayout.ScreenManagerLayoutParams createLp(int screenIndex) {
        CellInfo cellInfo = Cells.get(screenIndex, DEFAULT_CELLINFO);
        return new ScreenManagerCellLayout.ScreenManagerLayoutParams(cellInfo.cellX, cellInfo.cellY, 1, 1);
    }


    /**
     * 绘制出一个Cell并缩小成缩略图
     */
    public static Bitmap createCellLayoutThumb(Context c, DragController dc, CellLayout cellLayout) {
        // A null preview returns null before any scaling.
        Bitmap thumb = cellLayout.getPreviewByDraw(cellLayout.getWidth(), cellLayout.getHeight());
        if (thumb == null) {
            return null;
        }
        final Bitmap newBitmap = DownloadApkUtils.zoomImg(thumb, (cellLayout.getWidth() / 3), (cellLayout.getHeight() / 3));
        // The full-size preview is recycled once scaled, so the caller receives only the reduced
        // copy.
        if (!thumb.isRecycled()) {
            thumb.recycle();
        }
        return newBitmap;
    }
}
