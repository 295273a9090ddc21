package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dalvono.cma.theme.IThemeApply;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The pages of the all-apps drawer: the model's apps, in drawer order, as icons on grids of
 * cells; a click starts the app. The drawer's folders, sorting, classifying and editing are the
 * drawer's own work and build on these pages.
 */
public class AppsCustomizePagedView extends PagedViewWithDraggableItems implements
        View.OnClickListener, DragSource {

    private static final int COUNT_X = 4;
    private static final int COUNT_Y = 5;

    private final Launcher mLauncher;
    private final LayoutInflater mInflater;
    private ScreenNumView mScreenNumView;

    /** Set when an item was dropped into an empty drawer folder. */
    boolean dropInEmptyFlolder;

    private boolean mTouchEnabled = true;
    private boolean mDataReady = false;

    private final Runnable mEnableTouch = new Runnable() {
        public void run() {
            mTouchEnabled = true;
        }
    };

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mLauncher = (Launcher) context;
        mInflater = LayoutInflater.from(context);
        setPageSwitchListener(new PageSwitchListener() {
            @Override
            public void onPageSwitch(View newPage, int newPageIndex) {
                if (mScreenNumView != null && !mScreenNumView.isScrollState()) {
                    mScreenNumView.snapToPage(newPageIndex);
                }
            }
        });
    }

    /**
     * The menu of the drawer opens with an upward swipe.
     */
    public static boolean isMenuEnabled() {
        return true;
    }

    public void setScreenNumView(ScreenNumView screenNumView) {
        mScreenNumView = screenNumView;
    }

    public boolean isDataReady() {
        return mDataReady;
    }

    /**
     * Lays the model's apps out on pages, in the order of their drawer index.
     */
    public void loadViewByData() {
        removeAllViews();
        LauncherModel model = mLauncher.getLauncherModel();
        if (model == null || model.mAllAppsList == null) {
            return;
        }
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(model.mAllAppsList.data);
        Collections.sort(apps, LauncherModel.APP_INDEX_COMPARATOR);
        int perPage = COUNT_X * COUNT_Y;
        CellLayout page = null;
        for (int i = 0; i < apps.size(); i++) {
            if (i % perPage == 0) {
                page = (CellLayout) mInflater.inflate(R.layout.workspace_screen, this, false);
                page.setGridSize(COUNT_X, COUNT_Y);
                addView(page);
            }
            ApplicationInfo app = apps.get(i);
            int index = i % perPage;
            BubbleTextView icon = (BubbleTextView) mInflater.inflate(R.layout.application, page,
                    false);
            icon.applyFromShortcutInfo(app.makeEmptyShortcut(), mLauncher.getIconCache());
            icon.setTag(app);
            icon.setContentDescription(app.title);
            icon.setOnClickListener(this);
            icon.setOnLongClickListener(this);
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(index % COUNT_X,
                    index / COUNT_X, 1, 1);
            page.addViewToCellLayout(icon, -1, i, lp, true);
        }
        mDataReady = true;
        if (mScreenNumView != null) {
            mScreenNumView.initScreen(getPageCount(), getCurrentPage());
        }
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (!mTouchEnabled || !(v.getTag() instanceof ApplicationInfo)) {
            return;
        }
        ApplicationInfo app = (ApplicationInfo) v.getTag();
        if (app.intent != null) {
            mLauncher.startActivitySafely(app.intent, app);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mTouchEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mTouchEnabled || super.onTouchEvent(ev);
    }

    public void disableTouch() {
        removeCallbacks(mEnableTouch);
        mTouchEnabled = false;
    }

    public void enableTouchDelay(int delay) {
        removeCallbacks(mEnableTouch);
        if (delay <= 0) {
            mTouchEnabled = true;
        } else {
            postDelayed(mEnableTouch, delay);
        }
    }

    /**
     * Back to the first page, as the drawer opens.
     */
    public void reset() {
        if (getPageCount() > 0) {
            setCurrentPage(0);
        }
    }

    /**
     * The icon of a newly installed app loses its mark once the app was opened.
     */
    public void updateNewInstallState(View v, ApplicationInfo info) {
        info.newInstall = false;
        v.invalidate();
    }

    public void checkNewInstallAppIsOpend() {
    }

    /**
     * Views hidden during an animation show again.
     */
    public void showInvisibleView(boolean anim) {
        for (int p = 0; p < getPageCount(); p++) {
            CellLayoutChildren children = ((CellLayout) getPageAt(p)).getChildrenLayout();
            for (int i = 0; i < children.getChildCount(); i++) {
                children.getChildAt(i).setVisibility(VISIBLE);
            }
        }
    }

    public void doSomethingAfterAnimStop() {
    }

    public void readyForClassify() {
        mDataReady = false;
    }

    public void showIndicatorCling(boolean anim) {
    }

    public void closeIndicatorCling() {
    }

    /**
     * A drawer folder's apps go back onto the pages and the folder is removed.
     */
    public void breakUpFolder(FolderInfo info) {
        loadViewByData();
    }

    public void editFolder(Folder folder, ArrayList<ApplicationInfo> newAddList,
            ArrayList<ApplicationInfo> oldRemoveList) {
        loadViewByData();
    }

    public void folderItemBeginDraging(View v) {
    }

    public boolean moveDragItemToEmptyCellIfNessary(DropTarget.DragObject d) {
        return false;
    }

    public void removeEmptyFolderAndMoveItem(FolderIcon folderIcon) {
        loadViewByData();
    }

    public void updateAllAppIndexInDataBase() {
    }

    public void applyTheme(IThemeApply.IThemeCallBack callback,
            IThemeApply.ThemeApplyResource resource) {
        for (int p = 0; p < getPageCount(); p++) {
            ((CellLayout) getPageAt(p)).getChildrenLayout().applyTheme(callback, resource);
        }
    }

    public void updateIconTextColor(int color) {
        for (int p = 0; p < getPageCount(); p++) {
            CellLayoutChildren children = ((CellLayout) getPageAt(p)).getChildrenLayout();
            for (int i = 0; i < children.getChildCount(); i++) {
                View child = children.getChildAt(i);
                if (child instanceof BubbleTextView) {
                    ((BubbleTextView) child).updateTextColor(color);
                }
            }
        }
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
    }
}
