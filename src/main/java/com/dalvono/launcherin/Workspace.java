/*
 * Launcher inflates the pages, then must call setup before any drag, because the drag and screen
 * code uses mLauncher and mDragController without null checks. A drag starts in startDrag or
 * beginDragShared and goes to the DragController. During onDragOver, acceptDrop and onDrop,
 * mapPointFromSelfToChild turns the drag point into page coordinates in mDragViewVisualCenter, and
 * findNearestArea turns that into a cell. A drop then goes to the dock, to a folder, or to a cell,
 * and is stored through LauncherModel. onDropCompleted tidies the source side. Screen changes save
 * the count through ScreenUtil and renumber the stored items. Page-motion callbacks tell the
 * registered widget hosts which page shows.
 */
package com.dalvono.launcherin;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dalvono.cma.BasePreference;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The home screen pages: a PagedView of CellLayouts (R.layout.workspace_screen), one per screen.
 * It places the model's items on their pages, starts drags of its items (and of the dock's), takes
 * drops onto its cells and hands drops over the dock to the Hotseat, turns pages at the side edges
 * during a drag, tells built-in widgets when their page shows or hides, and adds, removes and
 * reorders pages for the screen manager.
 */
public class Workspace extends PagedView implements DropTarget, DragSource, DragScroller,
        DragController.DragListener {
    private static final String TAG = "Launcher.Workspace";

    /** Set while the custom menu is asked to hide itself when the pages are touched. */
    public static boolean sIsNeedHideMenu = true;

    /** The most pages the screen manager can make. */
    public static final int MAX_SCREEN_COUNT = 9;

    /** The size of the pages while shrunk. */
    private static final float SHRINK_SCALE = 0.8f;

    /**
     * The states of the workspace: TOP while it is shrunk (its pages small, with the "add page"
     * page AddCellLayout), NORMAL otherwise.
     */
    public enum ShrinkState {
        NORMAL, TOP
    }

    /**
     * Built-in widget hosts register here to learn when their page shows or hides.
     */
    public interface CmaWidgetPageMoveListener {
        void addHostView(CmaWidgetHostView hostView);

        void removeHostView(CmaWidgetHostView hostView);
    }

    /**
     * Only setShrinkState writes it, and it copies every change into Launcher.sShrinkState.
     */
    ShrinkState mShrinkState = ShrinkState.NORMAL;

    /**
     * Index of the home page, clamped to the existing pages by initWorkspace and setDefaultScreen
     * and saved through ScreenUtil by setDefaultScreen.
     */
    private int mDefaultPage;

    /**
     * CellInfo for the cell that is currently being dragged
     */
    private CellLayout.CellInfo mDragInfo;

    /**
     * Target drop area calculated during last acceptDrop call.
     */
    private int[] mTargetCell = new int[2];

    /**
     * The CellLayout that is currently being dragged over
     */
    private CellLayout mDragTargetLayout = null;

    /** True while the dragged item is over the dock rather than a page. */
    private boolean mOverHotseat = false;

    /**
     * Set in initWorkspace when the context is a Launcher, and again in setup; drag, drop and
     * page-deletion code dereference it unchecked, so setup must come first.
     */
    private Launcher mLauncher;
    /**
     * Taken from the launcher in setup and used when building external drops, for folder icons and
     * for dock drops.
     */
    private IconCache mIconCache;
    private DragController mDragController;

    /**
     * Scratch cell for onDragOver, kept apart from mTargetCell so hovering does not overwrite the
     * cell found by acceptDrop or onDrop.
     */
    private final int[] mTempCell = new int[2];
    /**
     * Written by mapPointFromSelfToChild and read right after by findNearestArea and
     * willCreateOrAddToFolder, so the mapping must run before every cell search.
     */
    private final float[] mDragViewVisualCenter = new float[2];
    /**
     * Scratch coordinates shared by beginDragShared, isPointInHotseat and willCreateOrAddToFolder;
     * no value in it survives from one call to the next.
     */
    private final int[] mTempXY = new int[2];

    /** The outline of the dragged item, drawn where it would land. */
    private Bitmap mDragOutline = null;
    private final Rect mTempRect = new Rect();
    private final HolographicOutlineHelper mOutlineHelper = new HolographicOutlineHelper();

    /**
     * Set by onEnterScrollArea and read and cleared by onExitScrollArea.
     */
    private boolean mInScrollArea = false;

    /**
     * The widget hosts that get page visibility callbacks; the listener below keeps out
     * duplicates, and clearItems and onDetachedFromWindow empty it.
     */
    private final ArrayList<CmaWidgetHostView> mCmaWidgetHostViews =
            new ArrayList<CmaWidgetHostView>();

    private final CmaWidgetPageMoveListener mCmaWidgetPageMoveListener =
            new CmaWidgetPageMoveListener() {
                @Override
                public void addHostView(CmaWidgetHostView hostView) {
                    // The contains check keeps each host in the list once, so it gets one callback
                    // per page change.
                    if (!mCmaWidgetHostViews.contains(hostView)) {
                        mCmaWidgetHostViews.add(hostView);
                    }
                    // A host that registers hears about the current page right away, so it starts
                    // in the right visible or invisible state without waiting for the next page
                    // move.
                    notifyCmaWidgetOfPage(hostView, mCurrentPage);
                }

                @Override
                public void removeHostView(CmaWidgetHostView hostView) {
                    // A removed host gets no further page callbacks.
                    mCmaWidgetHostViews.remove(hostView);
                }
            };

    /** The last page the widgets were told about. */
    private int mLastNotifiedPage = -1;

    /** Distance of the two fingers when the second landed; -1 while there is none. */
    private float mPinchDistance = -1;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used to inflate the Workspace from XML.
     *
     * @param context The application's context.
     * @param attrs The attributes set containing the Workspace's customization values.
     * @param defStyle Unused.
     */
    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace, defStyle, 0);
        // -1 means the layout set no defaultScreen; in that case, or when a home page is stored,
        // ScreenUtil's value is used.
        int defaultPage = a.getInt(R.styleable.Workspace_defaultScreen, -1);
        a.recycle();

        // The user's home screen (screen manager) wins over the layout's.
        mDefaultPage = defaultPage >= 0 && !hasStoredDefaultScreen(context) ? defaultPage
                : ScreenUtil.getDefaultScreen(context);

        setHapticFeedbackEnabled(false);
        // Children may draw outside their bounds, so page content is not cut off at the page
        // edges.
        setClipChildren(false);
        setClipToPadding(false);
        initWorkspace();
    }

    private static boolean hasStoredDefaultScreen(Context context) {
        // True once any home page has been saved, whatever its value.
        return context.getSharedPreferences(ScreenUtil.SHAREDPREFERENCE_NAME,
                Context.MODE_PRIVATE).contains(ScreenUtil.SPF_DEFAULT_SCREEN);
    }

    /**
     * Makes the pages the stored screen count asks for and shows the home page.
     */
    protected void initWorkspace() {
        Context context = getContext();
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
        // The stored count is clamped to 1..MAX_SCREEN_COUNT; a stored 12 gives 9 pages and a
        // stored 0 gives 1.
        int count = Math.max(1, Math.min(ScreenUtil.getScreenCount(context), MAX_SCREEN_COUNT));
        for (int i = 0; i < count; i++) {
            addView(inflatePage());
        }
        // Clamped only after the pages exist; a default of 6 with 4 pages becomes 3.
        mDefaultPage = Math.max(0, Math.min(mDefaultPage, count - 1));
        mCurrentPage = mDefaultPage;
        loadSelectedEffect();
    }

    private CellLayout inflatePage() {
        // Inflated without attaching (false), so the caller picks the index with addView.
        CellLayout page = (CellLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.workspace_screen, this, false);
        page.setGridSize(LauncherModel.getCellCountX(), LauncherModel.getCellCountY());
        // The launcher may be unknown during construction; setup later sets the long-click
        // listener on every page created before then.
        if (mLauncher != null) {
            page.setOnLongClickListener(mLauncher);
        }
        page.setClipChildren(false);
        return page;
    }

    void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        mIconCache = launcher.getIconCache();
        mDragController = dragController;
        // Pages inflated before the launcher was known got no long-click listener in inflatePage,
        // so it is set here for all of them.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(launcher);
        }
        // Scroll to the home page, which onLayout keeps in view.
        setCurrentPage(mCurrentPage);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Every child, including the "add page" page, must be a CellLayout, because the other
        // methods cast children without checking.
        if (!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
    }

    /**
     * @return The open folder on the current screen, or null if there is none
     */
    public Folder getOpenFolder() {
        // Works before setup and returns null when there is no launcher or drag layer.
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return null;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        int count = dragLayer.getChildCount();
        // Folders open as children of the drag layer, so the first Folder there whose info is
        // marked opened is the open one.
        for (int i = 0; i < count; i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof Folder) {
                Folder folder = (Folder) child;
                if (folder.getInfo() != null && folder.getInfo().opened) {
                    return folder;
                }
            }
        }
        return null;
    }

    public int getDefaultScreen() {
        return mDefaultPage;
    }

    /**
     * Makes a page the home page (the one the home key returns to) and stores it.
     */
    public void setDefaultScreen(int screen) {
        int old = mDefaultPage;
        // Clamped to the existing pages, so 7 with 5 pages becomes 4; the indicator is only told
        // when the value really changes.
        mDefaultPage = Math.max(0, Math.min(screen, getChildCount() - 1));
        ScreenUtil.saveDefaultScreen(getContext(), mDefaultPage);
        if (mLauncher != null && mLauncher.getScreenNumView() != null && old != mDefaultPage) {
            mLauncher.getScreenNumView().onHomePageChange(mDefaultPage, old);
        }
    }

    /**
     * Shows a page at once, without scrolling to it.
     */
    public void setCurScreen(int screen) {
        setCurrentPage(screen);
    }

    void moveToDefaultScreen(boolean animate) {
        // Animated scrolls to the page; otherwise it jumps there at once.
        if (animate) {
            snapToPage(mDefaultPage);
        } else {
            setCurrentPage(mDefaultPage);
        }
        // Focus goes to the home page in both cases; the null check covers a page index with no
        // child.
        View page = getChildAt(mDefaultPage);
        if (page != null) {
            page.requestFocus();
        }
    }

    public CellLayout getCurrentLayout() {
        // getChildAt gives null when mCurrentPage has no child, and the drop code checks for that.
        return (CellLayout) getChildAt(mCurrentPage);
    }

    /**
     * The page of a screen number, or the dock's grid for the hotseat container.
     */
    CellLayout getCellLayout(long container, int screen) {
        // The dock is not a page, so the screen number is ignored for it and the dock's grid is
        // returned; null when there is no launcher or dock.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            Hotseat hotseat = mLauncher != null ? mLauncher.getHotseat() : null;
            return hotseat != null ? hotseat.getLayout() : null;
        }
        // An out-of-range screen gives null rather than an exception.
        if (screen < 0 || screen >= getChildCount()) {
            return null;
        }
        return (CellLayout) getChildAt(screen);
    }

    /**
     * Adds the specified child in the specified screen. The position and dimension of the child
     * are defined by x, y, spanX and spanY.
     *
     * @param child The child to add in one of the workspace's screens.
     * @param screen The screen in which to add the child.
     * @param x The X position of the child in the screen's grid.
     * @param y The Y position of the child in the screen's grid.
     * @param spanX The number of cells spanned horizontally by the child.
     * @param spanY The number of cells spanned vertically by the child.
     */
    public void addInScreen(View child, long container, int screen, int x, int y, int spanX,
            int spanY) {
        addInScreen(child, container, screen, x, y, spanX, spanY, false);
    }

    /**
     * Adds the specified child in the specified screen. The position and dimension of the child
     * are defined by x, y, spanX and spanY.
     *
     * @param insert When true, the child is inserted at the beginning of the children list.
     */
    void addInScreen(View child, long container, int screen, int x, int y, int spanX, int spanY,
            boolean insert) {
        final CellLayout layout;
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            // The dock uses only the x slot (y is passed as 0); this path needs the launcher and
            // its dock to exist.
            CustomHotseat hotseat = (CustomHotseat) mLauncher.getHotseat().getLayout();
            CustomHotseat.LayoutParams lp = hotseat.createLayoutParams(1, 1, x, 0, x);
            // a built-in widget needs its page listener before it is attached
            hotSeatAddView(child);
            hotseat.addViewToCellLayout(child, lp);
            return;
        }
        // A screen number with no page is ignored without a message, so the view stays unattached.
        if (screen < 0 || screen >= getChildCount()) {
            return;
        }
        layout = (CellLayout) getChildAt(screen);
        if (child instanceof FolderIcon) {
            ((FolderIcon) child).setTextVisible(true);
        }

        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        CellLayout.LayoutParams lp;
        // Fresh params when the view has none, has foreign ones, or has dock params from a move
        // out of the dock; otherwise its existing params are reused and updated.
        if (genericLp == null || !(genericLp instanceof CellLayout.LayoutParams)
                || genericLp instanceof CustomHotseat.LayoutParams) {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp = (CellLayout.LayoutParams) genericLp;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        }

        // Negative spans on both axes mark the child as not locked to the grid.
        if (spanX < 0 && spanY < 0) {
            lp.isLockedToGrid = false;
        }

        // Get the canonical child id to uniquely represent this view in this screen
        int childId = getCellLayoutChildId(container, screen, x, y, spanX, spanY);
        // A Folder placed on a page does not mark cells as occupied.
        boolean markCellsAsOccupied = !(child instanceof Folder);
        // a built-in widget needs its page listener before it is attached
        if (child instanceof CmaWidgetHostView) {
            ((CmaWidgetHostView) child).setPageSwitchListener(mCmaWidgetPageMoveListener);
        }
        // A failed add is only logged; the view is not attached and the model item stays where it
        // is.
        if (!layout.addViewToCellLayout(child, insert ? 0 : -1, childId, lp,
                markCellsAsOccupied)) {
            // TODO: This branch occurs when the workspace is adding views
            // outside of the defined grid
            // maybe we should be deleting these items from the LauncherModel?
            android.util.Log.w(TAG, "Failed to add to item at (" + lp.cellX + "," + lp.cellY
                    + ") to CellLayout");
        }

        // Folders keep their own long-press handling; other children use PagedView's
        // mLongClickListener when set, else the launcher.
        if (!(child instanceof Folder)) {
            child.setHapticFeedbackEnabled(false);
            child.setOnLongClickListener(mLongClickListener != null ? mLongClickListener
                    : mLauncher);
        }
    }

    /**
     * Readies a view that was just put in the dock: its clicks and long presses go to the
     * launcher, and a built-in widget learns of page switches.
     */
    public void hotSeatAddView(View view) {
        // Does nothing before the launcher is known.
        if (mLauncher == null) {
            return;
        }
        // Widget hosts get no click listener, so their own content takes the taps.
        if (!(view instanceof CmaWidgetHostView)) {
            view.setOnClickListener(mLauncher);
        }
        view.setOnLongClickListener(mLauncher);
        view.setHapticFeedbackEnabled(false);
        // Widget hosts in the dock register for page callbacks as page widgets do.
        if (view instanceof CmaWidgetHostView) {
            ((CmaWidgetHostView) view).setPageSwitchListener(mCmaWidgetPageMoveListener);
        }
    }

    /**
     * A drawer item dropped on the home screen takes the home screen's item type: an app
     * becomes an application shortcut and a drawer folder a folder.
     */
    public int transFormItemType(ItemInfo info) {
        // Only drawer items change type; a page or dock item keeps its stored type.
        if (info.target == ItemInfo.TARGET_DRAWER) {
            if (info instanceof FolderInfo) {
                return LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
            }
            return LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        }
        return info.itemType;
    }

    static int getCellLayoutChildId(long container, int screen, int localCellX, int localCellY,
            int spanX, int spanY) {
        // Packs the low byte of container, screen, x and y into one int; spans are left out. With
        // container bits c, screen 2, x 3, y 1 the id is (c<<24) | (2<<16) | (3<<8) | 1, that is
        // (c<<24) + 131841.
        return (((int) container & 0xFF) << 24) | (screen & 0xFF) << 16
                | (localCellX & 0xFF) << 8 | (localCellY & 0xFF);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the screen indicator is being scrolled, every touch goes to this view and not to
        // the pages' children.
        if (mLauncher != null && mLauncher.isIndicatorScrollState()) {
            return true;
        }
        // A touch-down on the pages closes the open custom menu when sIsNeedHideMenu allows it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && sIsNeedHideMenu && mLauncher != null
                && mLauncher.isMenuShow()) {
            mLauncher.showOptionMenu(false);
        }
        // A pinch steals the gesture from the children; the shrink has already happened inside
        // pinchToShrink.
        if (pinchToShrink(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLauncher != null && mLauncher.isIndicatorScrollState()) {
            return true;
        }
        // Pinch tracking also runs here, because a gesture PagedView already owns never passes
        // through onInterceptTouchEvent again; the result is ignored.
        pinchToShrink(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * A two-finger pinch (the fingers moving together) shrinks the pages; true when it did.
     */
    private boolean pinchToShrink(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture forgets any earlier pinch.
                mPinchDistance = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting gap is taken from pointers 0 and 1 when the second finger lands.
                mPinchDistance = (float) Math.hypot(ev.getX(0) - ev.getX(1),
                        ev.getY(0) - ev.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                // Shrinks when two fingers have come more than 100 pixels closer: a start of 400
                // and a gap of 290 now differ by 110, so the pages shrink. Nothing happens while
                // already shrunk.
                if (ev.getPointerCount() == 2 && mPinchDistance > 0 && !isShrinkTop()
                        && mPinchDistance - Math.hypot(ev.getX(0) - ev.getX(1),
                                ev.getY(0) - ev.getY(1)) > 100) {
                    setShrinkState(ShrinkState.TOP);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onPageBeginMoving() {
        super.onPageBeginMoving();
        // Motion clears the last notified page, so the next settle notifies the widgets even if it
        // lands on the same page.
        notifyCmaWidgetsOfPageMove();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll step moves the wallpaper along with the pages.
        syncWallpaperOffset();
    }

    /**
     * The wallpaper moves with the pages when the appearance settings let it
     * (BasePreference.getWallpaperScrollEnabled), else it stays at its centre.
     */
    private void syncWallpaperOffset() {
        IBinder token = getWindowToken();
        int pages = getChildCount();
        // Offsets need a window token, so nothing happens before the view is attached or when
        // there are no pages.
        if (token == null || pages == 0) {
            return;
        }
        // 0.5 centres the wallpaper, which is used for a single page or when wallpaper scrolling
        // is off.
        float x = 0.5f;
        if (pages > 1 && BasePreference.getInstance().getWallpaperScrollEnabled()) {
            // Scroll position over getScrollWidth(pages - 1), clamped to 0..1; halfway through 5
            // pages gives 0.5.
            x = Math.max(0f, Math.min(1f, getScrollX() / (float) getScrollWidth(pages - 1)));
        }
        WallpaperManager wallpaper = WallpaperManager.getInstance(getContext());
        // One step per page gap: 5 pages give steps of 0.25, and a single page gives 1.
        wallpaper.setWallpaperOffsetSteps(pages > 1 ? 1f / (pages - 1) : 1f, 1f);
        // Only the horizontal offset follows the pages; the vertical one stays at 0.5.
        wallpaper.setWallpaperOffsets(token, x, 0.5f);
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        notifyCmaWidgetsOfPages();
    }

    @Override
    protected void notifyPageSwitchListener() {
        super.notifyPageSwitchListener();
        // A page-switch notice only reaches the widgets when no touch is active and the scroller
        // is done, so mid-fling switches do not flip their state.
        if (mTouchState == TOUCH_STATE_REST && mScroller.isFinished()) {
            notifyCmaWidgetsOfPages();
        }
    }

    /**
     * Widgets that want page changes hear which page shows: visible on theirs, invisible on the
     * others.
     */
    private void notifyCmaWidgetsOfPages() {
        // Repeated settles on the same page, or the two paths that both notify, do not call the
        // widgets twice.
        if (mLastNotifiedPage == mCurrentPage) {
            return;
        }
        mLastNotifiedPage = mCurrentPage;
        // Walks a copy, so a host that registers or unregisters during its callback does not break
        // the loop.
        for (CmaWidgetHostView host : new ArrayList<CmaWidgetHostView>(mCmaWidgetHostViews)) {
            notifyCmaWidgetOfPage(host, mCurrentPage);
        }
    }

    private void notifyCmaWidgetsOfPageMove() {
        // -1 never equals a real page, so the next notifyCmaWidgetsOfPages always runs.
        mLastNotifiedPage = -1;
    }

    private void notifyCmaWidgetOfPage(CmaWidgetHostView host, int currentPage) {
        // Only hosts holding exactly one child and asking for page changes are called.
        if (host.getChildCount() != 1 || !host.isNotifyPageChange()) {
            return;
        }
        // The host's own page is compared with the shown one, and the host receives both numbers.
        int page = host.getPage();
        if (page == currentPage) {
            host.onPageVisible(currentPage, page);
        } else {
            host.onPageInvisible(currentPage, page);
        }
    }

    /**
     * Every built-in widget on the pages and in the dock.
     */
    ArrayList<ICmaWidgetLayer> getCmaWidgetLayers() {
        ArrayList<ICmaWidgetLayer> layers = new ArrayList<ICmaWidgetLayer>();
        ArrayList<CellLayoutChildren> containers = getWorkspaceAndHotseatCellLayoutChildren();
        for (CellLayoutChildren clc : containers) {
            for (int i = 0; i < clc.getChildCount(); i++) {
                // Hosts whose first child is an ICmaWidgetLayer are collected in page order, with
                // the dock last.
                ICmaWidgetLayer layer = cmaWidgetLayerOf(clc.getChildAt(i));
                if (layer != null) {
                    layers.add(layer);
                }
            }
        }
        return layers;
    }

    /** The built-in widget a view hosts, or null. */
    private static ICmaWidgetLayer cmaWidgetLayerOf(View v) {
        // The host must have a child and the first child must be an ICmaWidgetLayer; any other
        // view yields null.
        if (v instanceof CmaWidgetHostView && ((CmaWidgetHostView) v).getChildCount() > 0
                && ((CmaWidgetHostView) v).getChildAt(0) instanceof ICmaWidgetLayer) {
            return (ICmaWidgetLayer) ((CmaWidgetHostView) v).getChildAt(0);
        }
        return null;
    }

    /**
     * Returns a list of all the CellLayouts in the workspace.
     */
    ArrayList<CellLayout> getWorkspaceAndHotseatCellLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        int screenCount = getChildCount();
        for (int screen = 0; screen < screenCount; screen++) {
            // Every child is cast to CellLayout, which the check in onViewAdded makes sure of.
            layouts.add(((CellLayout) getChildAt(screen)));
        }
        // The dock's grid comes last and is left out when there is no launcher, dock or grid yet.
        if (mLauncher != null && mLauncher.getHotseat() != null
                && mLauncher.getHotseat().getLayout() != null) {
            layouts.add(mLauncher.getHotseat().getLayout());
        }
        return layouts;
    }

    /**
     * We should only use this to search for specific children. Do not use this method to modify
     * CellLayoutChildren directly.
     */
    ArrayList<CellLayoutChildren> getWorkspaceAndHotseatCellLayoutChildren() {
        ArrayList<CellLayoutChildren> childrenLayouts = new ArrayList<CellLayoutChildren>();
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            childrenLayouts.add(layout.getChildrenLayout());
        }
        return childrenLayouts;
    }

    /**
     * The view on the pages or in the dock whose item is the given one, or null.
     */
    View getViewForTag(Object tag) {
        for (CellLayoutChildren layout : getWorkspaceAndHotseatCellLayoutChildren()) {
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layout.getChildAt(i);
                // Tags are compared by identity, so only the very same item object matches, not an
                // equal copy.
                if (child.getTag() == tag) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The recommended-app shortcut of the given app id on the pages, in the dock or in a folder.
     */
    public ShortcutInfo getShortcut(String appId) {
        // A null id matches nothing.
        if (appId == null) {
            return null;
        }
        // Page and dock items are searched first, then the contents of the workspace folders in
        // Launcher.sFolders; the first match wins.
        for (CellLayoutChildren layout : getWorkspaceAndHotseatCellLayoutChildren()) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                Object tag = layout.getChildAt(i).getTag();
                if (tag instanceof ShortcutInfo
                        && appId.equals(((ShortcutInfo) tag).recommendAppId)) {
                    return (ShortcutInfo) tag;
                }
            }
        }
        for (FolderInfo folder : Launcher.sFolders.values()) {
            if (folder instanceof WorkspaceFolderInfo) {
                for (ShortcutInfo si : ((WorkspaceFolderInfo) folder).contents) {
                    if (appId.equals(si.recommendAppId)) {
                        return si;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes every page item and dock item (the model is about to bind them again).
     */
    void clearItems() {
        // Removed widget hosts must not get page callbacks, so the list is emptied with the views.
        mCmaWidgetHostViews.clear();
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            // removeAllViewsInLayout skips the per-view layout request, so one requestLayout per
            // grid follows.
            layout.removeAllViewsInLayout();
            layout.requestLayout();
        }
        // The next settle then tells the newly bound widgets which page shows.
        mLastNotifiedPage = -1;
    }

    /**
     * Removes from the pages and the dock the views of the app shortcuts that start one of the
     * apps' packages (the model has deleted their rows and taken them out of the folders).
     */
    void removeItems(ArrayList<ApplicationInfo> apps) {
        // The set gives one lookup per view, whatever the number of apps.
        HashSet<String> packages = new HashSet<String>();
        for (ApplicationInfo app : apps) {
            packages.add(app.getPackageName());
        }
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            CellLayoutChildren children = layout.getChildrenLayout();
            // Walking backwards lets removeView run without skipping the child that slides into
            // the freed index.
            for (int i = children.getChildCount() - 1; i >= 0; i--) {
                View v = children.getChildAt(i);
                // Only application shortcuts are matched by package; other shortcuts, folders and
                // widgets stay.
                if (v.getTag() instanceof ShortcutInfo
                        && ((ShortcutInfo) v.getTag()).itemType
                                == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                        && packages.contains(((ShortcutInfo) v.getTag()).getPackageName())) {
                    layout.removeView(v);
                }
            }
        }
    }

    /**
     * Shows the new icon and title of the updated apps on their shortcuts on the pages, in the dock
     * (icon only) and in the folders (the model has fetched their new icons), and stores the title.
     */
    void updateShortcuts(ArrayList<ApplicationInfo> apps) {
        for (CellLayoutChildren children : getWorkspaceAndHotseatCellLayoutChildren()) {
            for (int i = 0; i < children.getChildCount(); i++) {
                View v = children.getChildAt(i);
                if (v instanceof FolderIcon) {
                    // Folder contents are updated item by item, then the folder icon is redrawn so
                    // its preview shows the new icons.
                    for (View item : ((FolderIcon) v).mFolder.getItemsInReadingOrder()) {
                        updateShortcut(item, apps);
                    }
                    v.invalidate();
                } else {
                    updateShortcut(v, apps);
                }
            }
        }
    }

    private void updateShortcut(View v, ArrayList<ApplicationInfo> apps) {
        // Only shortcut text views are updated; other views are passed over.
        if (!(v instanceof BubbleTextView) || !(v.getTag() instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) v.getTag();
        for (ApplicationInfo app : apps) {
            // Matching is by component; every matching app in the list is applied, and the last
            // one wins.
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                    && info.intent != null && app.componentName.equals(info.intent.getComponent())) {
                info.title = app.title;
                ((BubbleTextView) v).applyFromShortcutInfo(info, mLauncher.getIconCache());
                // The new title is written to the database along with the view.
                LauncherModel.updateItemInDatabase(mLauncher, info);
                // A dock icon keeps its title in the dock's label store, shows no text, and has
                // its old cached bitmap dropped so the new icon is drawn.
                if (v.getParent() instanceof HotseatCellLayoutChildren) {
                    // the dock shows no label: the new one comes back if the icon leaves the dock
                    ((HotseatCellLayout) v.getParent().getParent()).updateViewText(
                            (BubbleTextView) v, info.title);
                    ((BubbleTextView) v).setText(null);
                    ((HotseatCellLayoutChildren) v.getParent()).removeOldBitmap(v);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Screens (screen manager)

    /**
     * Adds an empty page at the end and stores the new count.
     */
    public void addOneScreen() {
        // Never goes beyond MAX_SCREEN_COUNT pages.
        if (getChildCount() >= MAX_SCREEN_COUNT) {
            return;
        }
        addView(inflatePage());
        ScreenUtil.saveScreenCount(getContext(), getChildCount());
        updateScreenIndicator();
    }

    /**
     * Adds a page while shrunk, before the "add page" page if there is one.
     */
    public void addOneScreenWhenShrink() {
        int index = getChildCount();
        // With 4 pages and the "add page" page there are 5 children; index becomes 4, the new page
        // goes there, and the "add page" page moves to 5.
        if (index > 0 && getChildAt(index - 1) instanceof AddCellLayout) {
            index--;
        }
        CellLayout page = inflatePage();
        addView(page, index);
        // Only real pages are saved, so the saved count above becomes 5.
        ScreenUtil.saveScreenCount(getContext(), getRealScreenCount());
        updateScreenIndicator();
    }

    /**
     * Removes the "add page" page shown while shrunk.
     */
    public void deleteAddCellLayout() {
        // Walking backwards lets removeViewAt run without skipping a child.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof AddCellLayout) {
                removeViewAt(i);
            }
        }
        // The current page is pulled back when it was the removed "add page" page.
        if (mCurrentPage >= getChildCount()) {
            setCurrentPage(getChildCount() - 1);
        }
        updateScreenIndicator();
    }

    /**
     * The last allowed page takes the place of the "add page" page and is shown.
     */
    public void addTheLastScreenWhenShrink() {
        if (getChildCount() < MAX_SCREEN_COUNT) {
            // The new page is appended at the end and shown at once.
            addView(inflatePage());
            setCurrentPage(getChildCount() - 1);
        }
        // The saved count leaves out any "add page" page.
        ScreenUtil.saveScreenCount(getContext(), getRealScreenCount());
        updateScreenIndicator();
    }

    public boolean isShrinkTop() {
        return mShrinkState == ShrinkState.TOP;
    }

    /**
     * TOP shrinks the pages with the "add page" page last (while a page may be added); NORMAL
     * takes it away and gives the pages their size again.
     */
    void setShrinkState(ShrinkState state) {
        // The "add page" page is added only on entering TOP and only while fewer than
        // MAX_SCREEN_COUNT real pages exist; a second TOP call adds nothing.
        if (state == ShrinkState.TOP && mShrinkState != state
                && getRealScreenCount() < MAX_SCREEN_COUNT) {
            AddCellLayout add = (AddCellLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.workspace_add_screen, this, false);
            add.setOnclickListenerWhenShrink();
            addView(add);
            updateScreenIndicator();
        } else if (state == ShrinkState.NORMAL && mShrinkState != state) {
            // Leaving TOP removes the "add page" page; repeated NORMAL calls do nothing more.
            deleteAddCellLayout();
        }
        // The whole workspace view is scaled, so its pages shrink together to SHRINK_SCALE.
        setScaleX(state == ShrinkState.TOP ? SHRINK_SCALE : 1f);
        setScaleY(state == ShrinkState.TOP ? SHRINK_SCALE : 1f);
        mShrinkState = state;
        // The launcher's static flag follows every change of state.
        Launcher.sShrinkState = state == ShrinkState.TOP;
        invalidate();
    }

    private int getRealScreenCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // The "add page" page is never counted as a page.
            if (!(getChildAt(i) instanceof AddCellLayout)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deletes a page with its items; the pages after it move one screen down, in the database
     * too.
     */
    public void deleteScreen(int screen) {
        // Out-of-range numbers are ignored and the last real page is never deleted.
        if (screen < 0 || screen >= getChildCount() || getRealScreenCount() <= 1) {
            return;
        }
        CellLayout page = (CellLayout) getChildAt(screen);
        CellLayoutChildren children = page.getChildrenLayout();
        // Walks backwards over the page's items; folders leave the launcher's folder map and have
        // their contents deleted, other items have their rows deleted.
        for (int i = children.getChildCount() - 1; i >= 0; i--) {
            View v = children.getChildAt(i);
            Object tag = v.getTag();
            if (tag instanceof FolderInfo) {
                mLauncher.removeFolder((FolderInfo) tag);
                LauncherModel.deleteFolderContentsFromDatabase(mLauncher, (FolderInfo) tag);
            } else if (tag instanceof ItemInfo) {
                // A built-in widget hears that it is leaving before its row goes.
                ICmaWidgetLayer layer = cmaWidgetLayerOf(v);
                if (layer != null) {
                    layer.onDeleteFromWorkspace();
                }
                LauncherModel.deleteItemFromDatabase(mLauncher, (ItemInfo) tag);
            }
        }
        removeViewAt(screen);
        // Every page after the removed one now sits one index lower, so its items are stored with
        // that index: deleting page 1 of 4 stores old pages 2 and 3 as 1 and 2.
        for (int s = screen; s < getChildCount(); s++) {
            moveItemsOfPageToScreen((CellLayout) getChildAt(s), s);
        }
        // A home page after the deleted one moves down with it (home 3, delete 1 gives 2);
        // deleting the home page itself keeps the index, which now holds the next page.
        if (mDefaultPage > screen || mDefaultPage >= getRealScreenCount()) {
            setDefaultScreen(Math.max(0, mDefaultPage - 1));
        }
        ScreenUtil.saveScreenCount(getContext(), getRealScreenCount());
        // Setting the current page again, even when unchanged, scrolls to the page now at that
        // index.
        if (mCurrentPage >= getChildCount()) {
            setCurrentPage(getChildCount() - 1);
        } else {
            setCurrentPage(mCurrentPage);
        }
        updateScreenIndicator();
    }

    /**
     * Reorders the pages: the page that had number oldSeq[i] gets number newSeq[i]. The items of
     * every moved page are stored with their new screen number.
     */
    public void onPageSwitch(int[] oldSeq, int[] newSeq) {
        int count = getChildCount();
        CellLayout[] pages = new CellLayout[count];
        for (int i = 0; i < count; i++) {
            pages[i] = (CellLayout) getChildAt(i);
        }
        // Starting from a copy means any index no pair writes to keeps its page.
        CellLayout[] reordered = pages.clone();
        for (int i = 0; i < oldSeq.length && i < newSeq.length; i++) {
            // Pairs with a number outside the pages are skipped; oldSeq {0,2} with newSeq {2,0}
            // swaps pages 0 and 2.
            if (oldSeq[i] >= 0 && oldSeq[i] < count && newSeq[i] >= 0 && newSeq[i] < count) {
                reordered[newSeq[i]] = pages[oldSeq[i]];
            }
        }
        // Removing all pages and adding them back in the new order puts each page at its new
        // index.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(reordered[i]);
        }
        for (int i = 0; i < count; i++) {
            // Only the pages whose index changed have their items stored again.
            if (reordered[i] != pages[i]) {
                moveItemsOfPageToScreen(reordered[i], i);
            }
        }
        // The current index stays the same, so the scroll is set again to show the page now at it.
        setCurrentPage(mCurrentPage);
        updateScreenIndicator();
    }

    private void moveItemsOfPageToScreen(CellLayout page, int screen) {
        CellLayoutChildren children = page.getChildrenLayout();
        for (int i = 0; i < children.getChildCount(); i++) {
            Object tag = children.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                // Items keep their cells and only get the desktop container and the new screen
                // number.
                LauncherModel.moveItemInDatabase(mLauncher, info,
                        LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, info.cellX,
                        info.cellY);
            }
        }
    }

    private void updateScreenIndicator() {
        if (mLauncher != null && mLauncher.getScreenNumView() != null) {
            // The indicator takes the child count, which includes the "add page" page while
            // shrunk.
            mLauncher.getScreenNumView().initScreen(getChildCount(), mCurrentPage);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Transitions used while a folder flies in

    /**
     * Puts a page at its final place (no effect transform) to measure a drop target on it.
     */
    public void setFinalTransitionTransform(CellLayout layout) {
        if (layout != null) {
            // The page's children alpha is saved in a single field and set to 1; each call must be
            // followed by resetTransitionTransform on the same page before the next call.
            mTransitionAlpha = layout.getChildrenAlpha();
            layout.setChildrenAlpha(1f);
        }
    }

    public void resetTransitionTransform(CellLayout layout) {
        if (layout != null) {
            // Puts back the alpha saved by setFinalTransitionTransform.
            layout.setChildrenAlpha(mTransitionAlpha);
        }
    }

    private float mTransitionAlpha = 1f;

    // ---------------------------------------------------------------------------------------
    // Dragging

    /**
     * Starts dragging the item of a long-pressed cell.
     */
    void startDrag(CellLayout.CellInfo cellInfo) {
        View child = cellInfo.cell;

        // Make sure the drag was started by a long press as opposed to a long click.
        if (!child.isInTouchMode()) {
            return;
        }

        // The cell info stays here until onDropCompleted, and drop handling uses it to tell drags
        // from this view apart from external ones.
        mDragInfo = cellInfo;
        // The view is hidden while the drag view moves, and shown again when the drop completes or
        // fails.
        child.setVisibility(INVISIBLE);

        // Grid children sit inside a CellLayoutChildren, so the grandparent is the page or the
        // dock.
        CellLayout layout = (CellLayout) child.getParent().getParent();
        mDragFromHotseat = layout instanceof CustomHotseat;
        if (mDragFromHotseat) {
            // The dock handles its own slots when a drag starts from it.
            mLauncher.getHotseat().startDragFromHotseat(child);
        } else {
            // The item's own cells are freed, so the drop search can place it where it came from
            // or overlapping it.
            layout.markCellsAsUnoccupiedForView(child);
        }
        onDragStartedWithItem(child);
        // Drags from a page or the dock start with this view as source, so onDropCompleted runs
        // here.
        beginDragShared(child, this, false);
    }

    /**
     * Makes the outline of the item that shows where it would land.
     */
    public void onDragStartedWithItem(View v) {
        final Canvas canvas = new Canvas();
        // The outline is used to visualize where the item will land if dropped
        mDragOutline = createDragOutline(v, canvas, HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS);
    }

    /**
     * The outline of the dragged item, or null when no drag runs.
     */
    public Bitmap getDragOutline() {
        return mDragOutline;
    }

    /**
     * Starts the drag of a view: from a page, the dock or a folder (source says which).
     *
     * @param forceVisible keep the view shown during the drag
     */
    public void beginDragShared(View child, DragSource source, boolean forceVisible) {
        // The drag bitmap follows the drag point
        final Canvas canvas = new Canvas();

        // We need to add extra padding to the bitmap to make room for the glow effect
        final int bitmapPadding = HolographicOutlineHelper.MAX_OUTER_BLUR_RADIUS;

        // The outline is used to visualize where the item will land if dropped
        final Bitmap b = createDragBitmap(child, canvas, bitmapPadding);

        // The drag bitmap is the view size plus the padding; a view 80 wide with padding 12 gives
        // 92.
        final int bmpWidth = b.getWidth();

        mLauncher.getDragLayer().getLocationInDragLayer(child, mTempXY);
        // Centred on the view: with those numbers x is the view's left minus 6.
        final int dragLayerX = mTempXY[0] + (child.getWidth() - bmpWidth) / 2;
        // Half the padding sits above the view in the bitmap, so the bitmap is raised by that
        // much.
        int dragLayerY = mTempXY[1] - bitmapPadding / 2;

        Point dragVisualizeOffset = null;
        Rect dragRect = null;
        // For icons the drag region is the icon square alone, not the label under it.
        if (child instanceof BubbleTextView || child instanceof PagedViewIcon
                || child instanceof FolderIcon) {
            int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            int iconPaddingTop = getResources().getDimensionPixelSize(
                    R.dimen.app_icon_padding_top);
            int top = child.getPaddingTop();
            // With bitmap width 92 and icon size 72 the region runs from x 10 to 82, starting at
            // the view's top padding.
            int left = (bmpWidth - iconSize) / 2;
            int right = left + iconSize;
            int bottom = top + iconSize;
            // The start point moves down to the icon's top.
            dragLayerY += top;
            // Note: The drag region is used to calculate drag layer offsets, but the
            // dragVisualizeOffset in addition to the dragRect (the size) to position the outline.
            dragVisualizeOffset = new Point(-bitmapPadding / 2, iconPaddingTop - bitmapPadding / 2);
            dragRect = new Rect(left, top, right, bottom);
        }

        // Clear the pressed state if necessary
        if (child instanceof BubbleTextView) {
            BubbleTextView icon = (BubbleTextView) child;
            icon.clearPressedOrFocusedBackground();
        }

        // Folder drags pass true so the source view stays visible.
        if (forceVisible) {
            child.setVisibility(VISIBLE);
        }
        // The drag carries the view's tag as its info, and drop targets cast that to ItemInfo.
        mDragController.startDrag(b, dragLayerX, dragLayerY, source, child.getTag(),
                DragController.DRAG_ACTION_MOVE, dragVisualizeOffset, dragRect);
        b.recycle();
    }

    /**
     * Draw the view into a bitmap.
     */
    private void drawDragView(View v, Canvas destCanvas, int padding) {
        final Rect clipRect = mTempRect;
        v.getDrawingRect(clipRect);

        destCanvas.save();
        // Offsetting by half the padding centres the view in the padded bitmap and undoes any
        // scroll of the view.
        destCanvas.translate(-v.getScrollX() + padding / 2, -v.getScrollY() + padding / 2);
        // The clip keeps content outside the view's drawing rect out of the bitmap.
        destCanvas.clipRect(clipRect);
        v.draw(destCanvas);
        destCanvas.restore();
    }

    /**
     * Returns a new bitmap to be used as the object outline, e.g. to visualize the drop location.
     * Responsibility for the bitmap is transferred to the caller.
     */
    private Bitmap createDragOutline(View v, Canvas canvas, int padding) {
        final int outlineColor = getResources().getColor(android.R.color.holo_blue_light);
        // At least one pixel per side, since Bitmap.createBitmap rejects a zero size.
        int width = Math.max(v.getWidth(), 1) + padding;
        int height = Math.max(v.getHeight(), 1) + padding;
        boolean icon = v instanceof BubbleTextView || v instanceof PagedViewIcon
                || v instanceof FolderIcon;
        if (icon) {
            int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            // Icons get a square of icon size: 72 with padding 12 gives 84 by 84.
            width = iconSize + padding;
            height = iconSize + padding;
        }
        final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b);
        if (icon) {
            // A rounded square where the icon lands.
            android.graphics.Paint p = new android.graphics.Paint(
                    android.graphics.Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFFFFFFFF);
            // Corner radius is a sixth of the width, 14 for an 84-wide square.
            float r = width / 6f;
            canvas.drawRoundRect(new android.graphics.RectF(padding / 2f, padding / 2f,
                    width - padding / 2f, height - padding / 2f), r, r, p);
        } else {
            // Other views are outlined from their own drawing.
            drawDragView(v, canvas, padding);
        }
        // The helper turns the drawn shape into a blurred outline in the holo blue colour.
        mOutlineHelper.applyMediumExpensiveOutlineWithBlur(b, canvas, outlineColor, outlineColor);
        canvas.setBitmap(null);
        return b;
    }

    /**
     * Returns a new bitmap to show when the given View is being dragged around. Responsibility
     * for the bitmap is transferred to the caller.
     */
    public Bitmap createDragBitmap(View v, Canvas canvas, int padding) {
        // At least one pixel per side, as Bitmap.createBitmap rejects a zero size.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1) + padding,
                Math.max(v.getHeight(), 1) + padding, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b);
        drawDragView(v, canvas, padding);
        canvas.setBitmap(null);
        return b;
    }

    /**
     * The cell info of the item being dragged from the pages or the dock, or null.
     */
    public CellLayout.CellInfo getDragInfo() {
        return mDragInfo;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // The screen orientation is held for the whole drag and released in onDragEnd.
        mLauncher.lockScreenOrientationOnDrag();
    }

    @Override
    public void onDragEnd() {
        mLauncher.unlockScreenOrientationOnDrag();
        // Every page and the dock clear their drag state, whichever of them the drag crossed.
        for (CellLayout layout : getWorkspaceAndHotseatCellLayouts()) {
            layout.onDragEnd();
        }
        Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat != null) {
            hotseat.onDragEnd();
        }
        // Without an outline, getDragOutline reports that no drag runs.
        mDragOutline = null;
    }

    /**
     * True when (x, y), in this view's coordinates, is over the shown dock.
     */
    private boolean isPointInHotseat(int x, int y) {
        Hotseat hotseat = mLauncher.getHotseat();
        // A missing or hidden dock never takes the point.
        if (hotseat == null || hotseat.getVisibility() != VISIBLE) {
            return false;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        dragLayer.getDescendantRectRelativeToSelf(hotseat, mTempRect);
        // x, y are relative to this view; the workspace's place in the drag layer is added.
        dragLayer.getLocationInDragLayer(this, mTempXY);
        // The dock rect is in drag-layer coordinates, so the workspace's own offset is added to
        // the point first.
        return mTempRect.contains(x + mTempXY[0], y + mTempXY[1]);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject d) {
        // No delegate, so drops are handled by this view.
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void getHitRect(Rect outRect) {
        // The workspace takes drops over the dock too: its hit area reaches down to the bottom
        // of its parent.
        super.getHitRect(outRect);
        ViewParent parent = getParent();
        if (parent instanceof View) {
            // The hit area reaches the parent's bottom, so drags over the dock below the pages
            // still come to this target.
            outRect.bottom = Math.max(outRect.bottom, ((View) parent).getHeight());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        // Over the dock, the dock decides.
        if (isPointInHotseat(d.x, d.y)) {
            Hotseat hotseat = mLauncher.getHotseat();
            return hotseat.acceptDrop(d);
        }
        CellLayout dropTargetLayout = getCurrentLayout();
        if (dropTargetLayout == null) {
            return false;
        }
        ItemInfo info = (ItemInfo) d.dragInfo;
        // Drags from this view use the cell info's span, others the item's; 0 or less counts as 1.
        int spanX = mDragInfo != null ? mDragInfo.spanX : info.spanX;
        int spanY = mDragInfo != null ? mDragInfo.spanY : info.spanY;
        if (spanX <= 0) spanX = 1;
        if (spanY <= 0) spanY = 1;

        View ignoreView = mDragInfo == null ? null : mDragInfo.cell;
        mapPointFromSelfToChild(dropTargetLayout, d);
        // This first search ignores occupancy, so a cell holding an icon can be found as a folder
        // target.
        mTargetCell = dropTargetLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, mTargetCell);
        // A folder drop is accepted even when the page has no free cell.
        if (willCreateOrAddToFolder(info, dropTargetLayout, mTargetCell)) {
            return true;
        }
        // The second search looks for free cells and ignores the dragged view, whose cells count
        // as free.
        mTargetCell = dropTargetLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, ignoreView, true, mTargetCell);
        // A negative x means no free area of the needed span.
        if (mTargetCell[0] < 0) {
            // Don't accept the drop if there's no room for the item
            mLauncher.showOutOfSpaceMessage();
            return false;
        }
        return true;
    }

    /**
     * Drag-view centre in the page's coordinates, into mDragViewVisualCenter.
     */
    private void mapPointFromSelfToChild(CellLayout layout, DragObject d) {
        // The drag view is shifted by the drag-view offset; x - xOffset is the left of its drag
        // region (the icon), whose centre is the visual centre.
        float x = d.x + getResources().getDimensionPixelSize(R.dimen.dragViewOffsetX) - d.xOffset;
        float y = d.y + getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY) - d.yOffset;
        // The centre of the drag region (the icon) is used when the drag view has one.
        if (d.dragView != null && d.dragView.getDragRegion() != null) {
            x += d.dragView.getDragRegion().width() / 2f;
            y += d.dragView.getDragRegion().height() / 2f;
        }
        // Adds the scroll and subtracts the page's left, since the pages lie side by side: x 300
        // on a page whose left equals scrollX 2160 stays 300.
        mDragViewVisualCenter[0] = x + getScrollX() - layout.getLeft();
        mDragViewVisualCenter[1] = y + getScrollY() - layout.getTop();
    }

    /**
     * True when the drop falls on a shortcut (a new folder) or a folder that takes the item;
     * those drops are finished by the folder code.
     */
    private boolean willCreateOrAddToFolder(ItemInfo info, CellLayout layout, int[] cell) {
        // A failed search (negative cell) can never be a folder drop.
        if (cell[0] < 0) {
            return false;
        }
        View target = layout.getChildAt(cell[0], cell[1]);
        // An empty cell, or the dragged item's own cell, makes no folder.
        if (target == null || (mDragInfo != null && target == mDragInfo.cell)) {
            return false;
        }
        // The dragged icon must sit over the icon of the cell (at the top of its cell).
        int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // The icon centre is the middle of the cell's width, at the icon's centre below the
        // target's top padding.
        layout.cellToPoint(cell[0], cell[1], mTempXY);
        float distance = (float) Math.hypot(
                mDragViewVisualCenter[0] - (mTempXY[0] + layout.getCellWidth() / 2f),
                mDragViewVisualCenter[1] - (mTempXY[1] + target.getPaddingTop() + iconSize / 2f));
        // The dragged centre must be within half an icon of it: 36 pixels for a 72-pixel icon.
        float maxDistance = iconSize * 0.5f;
        if (distance > maxDistance) {
            return false;
        }
        if (target instanceof FolderIcon) {
            // A folder icon decides for itself whether it takes the item.
            return ((FolderIcon) target).acceptDrop(info);
        }
        // A new folder needs a shortcut under the drop and a dragged application or shortcut, and
        // neither may be the all-apps shortcut.
        boolean aboveShortcut = target.getTag() instanceof ShortcutInfo
                && !com.dalvono.cma.adapt.AdaptConfigs.isAllAppShortCut(target.getTag());
        boolean willBecomeShortcut = info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
                || info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
        return aboveShortcut && willBecomeShortcut
                && !com.dalvono.cma.adapt.AdaptConfigs.isAllAppShortCut(info);
    }

    @Override
    public void onDragEnter(DragObject d) {
        // Each entry starts with no target page and not over the dock, so onDragOver sees the
        // first position as a change.
        mDragTargetLayout = null;
        mOverHotseat = false;
    }

    @Override
    public void onDragOver(DragObject d) {
        Hotseat hotseat = mLauncher.getHotseat();
        boolean overHotseat = isPointInHotseat(d.x, d.y);
        // The dock gets onDragExit when the drag leaves it, and the page's outline is cleared when
        // the drag enters it, so only one of them shows where the item would land.
        if (overHotseat != mOverHotseat) {
            if (mOverHotseat && hotseat != null) {
                hotseat.onDragExit();
            }
            mOverHotseat = overHotseat;
            if (overHotseat) {
                CellLayout current = getCurrentLayout();
                if (current != null) {
                    current.clearDragOutlines();
                }
            }
        }
        // Over the dock the dock draws its own feedback and the page is left alone.
        if (overHotseat) {
            hotseat.onDragOver(d);
            return;
        }

        CellLayout layout = getCurrentLayout();
        // Changing pages clears the outline left on the previous one.
        if (layout != mDragTargetLayout) {
            if (mDragTargetLayout != null) {
                mDragTargetLayout.clearDragOutlines();
            }
            mDragTargetLayout = layout;
        }
        if (layout == null) {
            return;
        }
        ItemInfo info = (ItemInfo) d.dragInfo;
        // Hover always uses the item's span, at least 1.
        int spanX = Math.max(info.spanX, 1);
        int spanY = Math.max(info.spanY, 1);
        mapPointFromSelfToChild(layout, d);
        View ignoreView = mDragInfo == null ? null : mDragInfo.cell;
        // Free cells only, with the dragged view ignored, matching the second search in
        // acceptDrop.
        int[] cell = layout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, ignoreView, true, mTempCell);
        layout.visualizeDropLocation(mDragOutline, cell[0], cell[1], spanX, spanY);
    }

    @Override
    public void onDragExit(DragObject d) {
        // The outline on the last hovered page goes away.
        if (mDragTargetLayout != null) {
            mDragTargetLayout.clearDragOutlines();
        }
        if (mOverHotseat) {
            Hotseat hotseat = mLauncher.getHotseat();
            // When the drag completed, the dock is not told to exit and mOverHotseat stays set, so
            // onDrop still routes the drop to the dock.
            if (hotseat != null && !d.dragComplete) {
                hotseat.onDragExit();
            }
        }
        if (!d.dragComplete) {
            mOverHotseat = false;
        }
        mDragTargetLayout = null;
    }

    @Override
    public void onDrop(final DragObject d) {
        // Either the last hover or the drop point being over the dock sends the drop there.
        if (mOverHotseat || isPointInHotseat(d.x, d.y)) {
            mOverHotseat = false;
            onDropOnHotseat(d);
            return;
        }
        // Drops always go to the current page.
        CellLayout dropTargetLayout = getCurrentLayout();
        final int screen = indexOfChild(dropTargetLayout);
        mapPointFromSelfToChild(dropTargetLayout, d);

        // Items from another source, or drags with no cell info, are new to this view.
        if (d.dragSource != this || mDragInfo == null) {
            // An item from a folder or the drawer.
            onDropExternal(d, dropTargetLayout, screen);
            return;
        }

        final View cell = mDragInfo.cell;
        int spanX = Math.max(mDragInfo.spanX, 1);
        int spanY = Math.max(mDragInfo.spanY, 1);
        // The first search ignores occupancy so a folder under the drop can be found.
        mTargetCell = dropTargetLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, mTargetCell);
        // A folder drop ends the handling here; the folder code has taken the item.
        if (dropOnFolder(cell, (ItemInfo) cell.getTag(), dropTargetLayout, mTargetCell, d,
                false)) {
            return;
        }
        // The second search looks for free cells, with the dragged view's own cells counted free.
        mTargetCell = dropTargetLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, cell, true, mTargetCell);

        if (mTargetCell[0] >= 0) {
            CellLayout oldLayout = (CellLayout) cell.getParent().getParent();
            boolean fromHotseat = oldLayout instanceof CustomHotseat;
            // Items moving from another page or from the dock are re-added under this page, which
            // also gives them new layout params and listeners.
            if (oldLayout != dropTargetLayout) {
                // Reparent the view
                oldLayout.removeView(cell);
                addInScreen(cell, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen,
                        mTargetCell[0], mTargetCell[1], spanX, spanY);
                // Items from the dock get their click listener back, and folder icons get their
                // label back.
                if (fromHotseat) {
                    cell.setOnClickListener(mLauncher);
                    if (cell instanceof FolderIcon) {
                        ((FolderIcon) cell).setTextVisible(true);
                    }
                }
            }

            // update the item's position after drop
            final ItemInfo info = (ItemInfo) cell.getTag();
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            // The cells are freed before the params change and marked again after, so the
            // occupancy follows the new place.
            dropTargetLayout.markCellsAsUnoccupiedForView(cell);
            lp.cellX = mTargetCell[0];
            lp.cellY = mTargetCell[1];
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
            lp.isLockedToGrid = true;
            dropTargetLayout.markCellsAsOccupiedForView(cell);
            // The view id is rebuilt from the new place with getCellLayoutChildId.
            cell.setId(getCellLayoutChildId(LauncherSettings.Favorites.CONTAINER_DESKTOP, screen,
                    mTargetCell[0], mTargetCell[1], spanX, spanY));

            LauncherModel.moveItemInDatabase(mLauncher, info,
                    LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, lp.cellX, lp.cellY);
            // A widget host moved here registers for page callbacks again.
            if (cell instanceof CmaWidgetHostView) {
                ((CmaWidgetHostView) cell).setPageSwitchListener(mCmaWidgetPageMoveListener);
            }
        } else {
            // No room: the item goes back where it was.
            CellLayout oldLayout = (CellLayout) cell.getParent().getParent();
            // No free area: the view stays where it was and its old cells are marked occupied
            // again, undoing startDrag.
            oldLayout.markCellsAsOccupiedForView(cell);
        }

        // The parent is read again because the view may have moved.
        final CellLayout parent = (CellLayout) cell.getParent().getParent();
        // The drag view flies into the cell when it was drawn; otherwise the hidden view is simply
        // shown.
        if (d.dragView != null && d.dragView.hasDrawn()) {
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell, null);
        } else {
            cell.setVisibility(VISIBLE);
        }
        parent.onDropChild(cell);
    }

    /**
     * A drop over the dock: a dock item moves within it, anything else joins it.
     */
    private void onDropOnHotseat(DragObject d) {
        Hotseat hotseat = mLauncher.getHotseat();
        // Dock drops of this view's items tell the dock whether they came from a page; other drops
        // reach the dock as external ones.
        if (d.dragSource == this && mDragInfo != null) {
            CellLayout oldLayout = (CellLayout) mDragInfo.cell.getParent().getParent();
            boolean isNotFromHotseat = !(oldLayout instanceof CustomHotseat);
            hotseat.onDrop(d, isNotFromHotseat, mDragInfo);
        } else {
            hotseat.onDropExternal(d.dragInfo, false, d, mDragInfo, mIconCache);
        }
    }

    /**
     * Makes a folder of the dragged shortcut and the one under it, or adds it to the folder
     * under it. Folder creation and adding belong to the folder code; this finds the case.
     */
    private boolean dropOnFolder(View cell, ItemInfo info, CellLayout layout, int[] target,
            DragObject d, boolean external) {
        // Only shortcuts near an icon or folder get this far; any other drop returns false and the
        // caller places the item in a cell.
        if (!willCreateOrAddToFolder(info, layout, target)) {
            return false;
        }
        View dropOver = layout.getChildAt(target[0], target[1]);
        if (dropOver instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) dropOver;
            // A folder that refuses the item leaves the drop to normal placement.
            if (!fi.acceptDrop(d.dragInfo)) {
                return false;
            }
            fi.onDrop(d);
            // For drags from this view the source view leaves its grid, since the folder now holds
            // the item.
            if (!external && cell != null && cell.getParent() != null) {
                ((CellLayout) cell.getParent().getParent()).removeView(cell);
            }
            return true;
        }
        // Anything but two shortcuts makes no folder.
        if (!(dropOver.getTag() instanceof ShortcutInfo) || !(info instanceof ShortcutInfo)) {
            return false;
        }
        final int screen = indexOfChild(layout);
        ShortcutInfo destInfo = (ShortcutInfo) dropOver.getTag();
        ShortcutInfo sourceInfo = (ShortcutInfo) info;
        if (!external && cell != null && cell.getParent() != null) {
            ((CellLayout) cell.getParent().getParent()).removeView(cell);
        }
        Rect folderLocation = new Rect();
        // The target's place and scale are taken before it is removed, since they feed the
        // creation animation.
        float scale = mLauncher.getDragLayer().getDescendantRectRelativeToSelf(dropOver,
                folderLocation);
        // The folder takes the target's cell, so the target view is removed first.
        layout.removeView(dropOver);
        final FolderIcon fi = mLauncher.addFolder(layout, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screen, target[0], target[1],
                getResources().getString(R.string.folder_name), "");
        // Both items lose their cell coordinates before they go into the folder.
        destInfo.cellX = -1;
        destInfo.cellY = -1;
        sourceInfo.cellX = -1;
        sourceInfo.cellY = -1;
        // With a drag view the folder animates both items in; otherwise they are added at once.
        if (d.dragView != null) {
            fi.performCreateAnimation(destInfo, dropOver, sourceInfo, d.dragView, folderLocation,
                    scale, null);
        } else {
            fi.addItem(destInfo);
            fi.addItem(sourceInfo);
        }
        return true;
    }

    /**
     * Drop an item that didn't originate on one of the workspace screens. It may have come from
     * the drawer or a folder.
     */
    private void onDropExternal(DragObject d, CellLayout cellLayout, int screen) {
        ItemInfo info = (ItemInfo) d.dragInfo;
        int spanX = Math.max(info.spanX, 1);
        int spanY = Math.max(info.spanY, 1);
        mTargetCell = cellLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, mTargetCell);
        // Drawer items never make or join a folder.
        if (info.target != ItemInfo.TARGET_DRAWER && dropOnFolder(null, info, cellLayout, mTargetCell, d, true)) {
            return;
        }
        // Free cells only; no view is ignored because the item comes from outside this view.
        mTargetCell = cellLayout.findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], spanX, spanY, null, true, mTargetCell);
        if (mTargetCell[0] < 0) {
            mLauncher.showOutOfSpaceMessage();
            return;
        }

        View view;
        // Drawer items take their home-screen type here.
        int itemType = transFormItemType(info);
        switch (itemType) {
            case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
            case LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT:
                // A drawer app becomes a new ShortcutInfo without an id, and the drag info is
                // swapped so later steps of the drag see the new item.
                if (info.target == ItemInfo.TARGET_DRAWER && info instanceof ApplicationInfo) {
                    // A drawer app becomes a new home-screen shortcut.
                    ShortcutInfo si = new ShortcutInfo((ApplicationInfo) info);
                    si.id = ItemInfo.NO_ID;
                    si.target = ItemInfo.TARGET_WORKSPACE;
                    si.itemType = itemType;
                    info = si;
                    d.dragInfo = si;
                }
                view = mLauncher.createShortcut(R.layout.application, cellLayout,
                        (ShortcutInfo) info);
                break;
            case LauncherSettings.Favorites.ITEM_TYPE_FOLDER:
                FolderInfo folderInfo;
                // A drawer folder becomes a workspace folder without an id, marked
                // fromDrawerFolder so its contents are stored below.
                if (info instanceof DrawerFolderInfo) {
                    WorkspaceFolderInfo wf = ((DrawerFolderInfo) info).transFormFolderInfo();
                    wf.fromDrawerFolder = true;
                    wf.id = ItemInfo.NO_ID;
                    wf.target = ItemInfo.TARGET_WORKSPACE;
                    d.dragInfo = wf;
                    folderInfo = wf;
                    info = wf;
                } else {
                    folderInfo = (FolderInfo) info;
                }
                view = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, cellLayout, folderInfo,
                        mIconCache);
                break;
            default:
                // Other item types, such as widgets, cannot be dropped from outside.
                throw new IllegalStateException("Unknown item type: " + info.itemType);
        }

        addInScreen(view, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, mTargetCell[0],
                mTargetCell[1], spanX, spanY);
        // Stores the item under the desktop container on this page, in the found cell.
        LauncherModel.addOrMoveItemInDatabase(mLauncher, info,
                LauncherSettings.Favorites.CONTAINER_DESKTOP, screen, mTargetCell[0],
                mTargetCell[1]);
        if (info instanceof WorkspaceFolderInfo) {
            WorkspaceFolderInfo wf = (WorkspaceFolderInfo) info;
            // The folder joins the launcher's folder map under its id.
            Launcher.sFolders.put(wf.id, wf);
            if (wf.fromDrawerFolder) {
                wf.fromDrawerFolder = false;
                // The contents use wf.id as their container, so they are stored after the folder,
                // each as a new item with its cell left at -1.
                for (ShortcutInfo si : wf.contents) {
                    si.id = ItemInfo.NO_ID;
                    LauncherModel.addOrMoveItemInDatabase(mLauncher, si, wf.id, 0, -1, -1);
                }
            }
        }
        // The page reacts to the new child before the drag view flies to it.
        cellLayout.onDropChild(view);
        if (d.dragView != null && d.dragView.hasDrawn()) {
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, view, null);
        }
    }

    /**
     * Called at the end of a drag which originated on the workspace.
     */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean success) {
        if (mDragInfo != null) {
            final View cell = mDragInfo.cell;
            if (success) {
                // Drops on another target remove the view, except for DeleteDropTarget, which
                // keeps it and re-marks its cells on pages (dock items excluded).
                if (target != this && cell.getParent() != null) {
                    Object tag = cell.getTag();
                    // An app dropped to be uninstalled stays until its package goes.
                    boolean keepInPlace = target instanceof DeleteDropTarget;
                    if (!keepInPlace) {
                        CellLayout layout = (CellLayout) cell.getParent().getParent();
                        layout.removeView(cell);
                        // A view that is also a drop target is taken off the drag controller's
                        // list with the view.
                        if (cell instanceof DropTarget) {
                            mDragController.removeDropTarget((DropTarget) cell);
                        }
                    } else if (tag instanceof ItemInfo
                            && ((ItemInfo) tag).container != LauncherSettings.Favorites
                                    .CONTAINER_HOTSEAT) {
                        ((CellLayout) cell.getParent().getParent()).markCellsAsOccupiedForView(
                                cell);
                    }
                }
            } else if (cell.getParent() != null) {
                // The drag failed: the item goes back where it was.
                CellLayout layout = (CellLayout) cell.getParent().getParent();
                // A failed drag gives page items their cells back; the dock handles its own slots.
                if (!(layout instanceof CustomHotseat)) {
                    layout.markCellsAsOccupiedForView(cell);
                }
                if (d.dragView != null && d.dragView.hasDrawn() && cell.getParent() != null) {
                    mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, cell, null);
                } else {
                    cell.setVisibility(VISIBLE);
                }
            }
            // An item that left the dock (or came back to it after a failed drag) has the
            // others renumbered and put back in their slots; a move within the dock is stored
            // when the drag ends (Hotseat.onDragEnd). The delete target does this itself.
            boolean stillInDock = cell.getParent() != null
                    && cell.getParent().getParent() instanceof CustomHotseat;
            // The dock renumbers its items when an item left it or a failed drag returned it,
            // unless the delete target handled it.
            if (mDragFromHotseat && !(target instanceof DeleteDropTarget)
                    && (!success || !stillInDock)) {
                mLauncher.getHotseat().onDropCompleted(d);
            }
        }
        // The drag state is cleared for every outcome, so the next drag starts clean.
        mDragFromHotseat = false;
        mDragOutline = null;
        mDragInfo = null;
    }

    /** True while the dragged item started in the dock. */
    private boolean mDragFromHotseat = false;

    // ---------------------------------------------------------------------------------------
    // DragScroller

    @Override
    public void scrollLeft() {
        // While shrunk the pages do not turn during a drag.
        if (!isShrinkTop()) {
            super.scrollLeft();
        }
        // An open folder finishes its drag exit when the edge is reached.
        Folder openFolder = getOpenFolder();
        if (openFolder != null) {
            openFolder.completeDragExit();
        }
    }

    @Override
    public void scrollRight() {
        if (!isShrinkTop()) {
            super.scrollRight();
        }
        Folder openFolder = getOpenFolder();
        if (openFolder != null) {
            openFolder.completeDragExit();
        }
    }

    @Override
    public boolean onEnterScrollArea(DragObject d, int x, int y, int direction) {
        // No edge scrolling with a folder open or while shrunk.
        if (getOpenFolder() != null || isShrinkTop()) {
            return false;
        }
        // The neighbour page must exist: on page 0, scrolling left gives -1 and is refused.
        final int page = mCurrentPage + (direction == DragController.SCROLL_LEFT ? -1 : 1);
        if (page < 0 || page >= getChildCount()) {
            return false;
        }
        mInScrollArea = true;
        if (mDragTargetLayout != null) {
            // The outline on the page being left is cleared before the page turns.
            mDragTargetLayout.clearDragOutlines();
        }
        return true;
    }

    @Override
    public boolean onExitScrollArea() {
        // Returns whether the drag had been in a scroll area, and clears the flag.
        boolean result = mInScrollArea;
        mInScrollArea = false;
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached workspace gets no more page callbacks, so the hosts are dropped.
        mCmaWidgetHostViews.clear();
    }
}
