/*
 * Shows the drawer's items as pages of grid cells and edits their order and their folders.
 * loadViewByData reloads mDrawerItems from AllAppDbHelper and rebuilds every page, giving each
 * item its screen, cellX and cellY. Every edit (sort, folder creation or break-up, drop) first
 * writes new mAllAppIndex values through AllAppDbHelper and then calls loadViewByData. A drag
 * starts in beginDragging, highlights a folder icon in onDragOver and ends in onDrop and
 * onDropCompleted. mTouchEnabled blocks clicks and touches during folder drags, and
 * mReloadAfterAnim holds a reload back until a folder animation ends.
 */
package com.dalvono.launcherin;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.theme.IThemeApply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pages of the all-apps drawer: the drawer's items (apps and drawer folders, the rows of the
 * all_app table that AllAppDbHelper keeps) in the order of their index, laid out on pages of
 * PagedViewCellLayout cells. A click starts the app (a folder opens through the Launcher); the
 * drawer's menu sorts the items, makes folders and classifies them, and hidden apps stay off the
 * pages.
 */
public class AppsCustomizePagedView extends PagedViewWithDraggableItems implements
        View.OnClickListener, DragSource, DropTarget, DragScroller {

    /**
     * Grid size from resources. Items per page is mCellCountX * mCellCountY, for example 4 x 5
     * gives 20.
     */
    private final int mCellCountX;
    private final int mCellCountY;

    /**
     * The constructing Context must be a Launcher; the cast in the constructor throws otherwise.
     */
    private final Launcher mLauncher;
    private final LayoutInflater mInflater;
    /**
     * Page indicator; it may be null, and every use checks for that.
     */
    private ScreenNumView mScreenNumView;

    /** The items on the pages, in their order. */
    private final ArrayList<DrawerItemInfo> mDrawerItems = new ArrayList<DrawerItemInfo>();

    /** Set when an item was dropped into an empty drawer folder. */
    boolean dropInEmptyFlolder;

    /** The view of the item dragged from the pages, hidden while it is dragged. */
    private View mDragView;
    /** An app of a drawer folder that a drop on the pages took out of it. */
    private ApplicationInfo mTakenFromFolder;
    /** The drawer folder whose icon the dragged app covers (showing that it takes it). */
    private FolderIcon mDragOverFolder;
    /**
     * Receives the cell that iconUnder finds; onDragOver and onDrop share it, and onDrop reads it
     * after its own call.
     */
    private final int[] mTempCell = new int[2];

    private boolean mTouchEnabled = true;
    /**
     * Stays false until the first loadViewByData, and becomes false again after readyForClassify.
     */
    private boolean mDataReady = false;
    /** The pages are laid out again once an animation (of a folder) has stopped. */
    private boolean mReloadAfterAnim = false;

    /**
     * Posted by enableTouchDelay. disableTouch removes it, so a pending re-enable cannot undo a
     * later disable.
     */
    private final Runnable mEnableTouch = new Runnable() {
        public void run() {
            mTouchEnabled = true;
        }
    };

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mLauncher = (Launcher) context;
        mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        mCellCountX = res.getInteger(R.integer.apps_customize_maxCellCountX);
        mCellCountY = res.getInteger(R.integer.apps_customize_maxCellCountY);
        setPageSwitchListener(new PageSwitchListener() {
            @Override
            public void onPageSwitch(View newPage, int newPageIndex) {
                // Keeps the indicator on the page the pager switched to, except while the
                // indicator reports isScrollState.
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
        // Always true; nothing in this class switches the menu off.
        return true;
    }

    public void setScreenNumView(ScreenNumView screenNumView) {
        mScreenNumView = screenNumView;
    }

    public boolean isDataReady() {
        return mDataReady;
    }

    /**
     * The items shown, in their order on the pages.
     */
    public ArrayList<DrawerItemInfo> getDrawerItems() {
        // Returns the live list, not a copy. loadViewByData clears and refills it, so callers see
        // each reload.
        return mDrawerItems;
    }

    /**
     * Lays the drawer's visible items out on pages, in the order of their index.
     */
    public void loadViewByData() {
        mDrawerItems.clear();
        // getDrawerItemsAsList gives only the visible items, which is why hidden apps never get a
        // view or a cell.
        mDrawerItems.addAll(AllAppDbHelper.getDrawerItemsAsList());
        layoutItems();
        mDataReady = true;
        // The progress bar of the tab host goes away once data is shown.
        if (mLauncher.mAppsCustomizeTabHost != null) {
            mLauncher.mAppsCustomizeTabHost.dismissProgressBar();
        }
    }

    private void layoutItems() {
        // The page shown is remembered before the views are removed, so the user stays on it after
        // the rebuild.
        int current = getCurrentPage();
        removeAllViews();
        final int perPage = mCellCountX * mCellCountY;
        final Resources res = getResources();
        final int padH = res.getDimensionPixelSize(R.dimen.apps_customize_page_padding_h);
        final int padV = res.getDimensionPixelSize(R.dimen.apps_customize_page_padding_v);
        PagedViewCellLayout page = null;
        for (int i = 0; i < mDrawerItems.size(); i++) {
            // A new page starts every perPage items. Example with a 4 x 5 grid: item 27 goes on
            // screen 1 at index 7, which is cellX 3, cellY 1. An empty list builds no pages.
            if (i % perPage == 0) {
                page = new PagedViewCellLayout(getContext());
                page.setGridSize(mCellCountX, mCellCountY);
                page.setPadding(padH, padV, padH, padV);
                addView(page);
            }
            DrawerItemInfo item = mDrawerItems.get(i);
            int index = i % perPage;
            item.screen = i / perPage;
            item.cellX = index % mCellCountX;
            item.cellY = index / mCellCountX;
            View view = createItemView(item, page);
            PagedViewCellLayout.LayoutParams lp = new PagedViewCellLayout.LayoutParams(
                    item.cellX, item.cellY);
            // The view takes the item id, cast to int, as its id; -1 appends it to the cell
            // layout.
            page.addViewToCellLayout(view, -1, (int) item.id, lp);
        }
        if (getPageCount() > 0) {
            // Clamps the remembered page to the new page count. Example: page 2 of 3 becomes page
            // 1 when only 2 pages are left.
            setCurrentPage(Math.max(0, Math.min(current, getPageCount() - 1)));
        }
        if (mScreenNumView != null) {
            mScreenNumView.initScreen(getPageCount(), getCurrentPage());
        }
        requestLayout();
    }

    private View createItemView(DrawerItemInfo item, PagedViewCellLayout page) {
        if (item instanceof DrawerFolderInfo) {
            DrawerFolderInfo folder = (DrawerFolderInfo) item;
            // The folder's target is forced to the drawer before its icon is built from it.
            folder.target = ItemInfo.TARGET_DRAWER;
            FolderIcon icon = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, page, folder,
                    mLauncher.getIconCache());
            // A folder icon gets only the long-click listener here, so onClick never receives a
            // folder.
            icon.setOnLongClickListener(this);
            return icon;
        }
        // Every item that is not a DrawerFolderInfo must be an ApplicationInfo, or this cast
        // throws.
        ApplicationInfo app = (ApplicationInfo) item;
        PagedViewIcon icon = (PagedViewIcon) mInflater.inflate(
                R.layout.apps_customize_application, page, false);
        icon.applyFromApplicationInfo(app);
        icon.setContentDescription(app.title);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this);
        return icon;
    }

    /**
     * The view of an item on the pages, or null.
     */
    public View getViewForItem(DrawerItemInfo item) {
        // Scans every page in order and compares the view's tag with the item by reference.
        for (View child : getItemViews()) {
            if (child.getTag() == item) {
                return child;
            }
        }
        return null;
    }

    /** The item views of all the pages, page by page. */
    private ArrayList<View> getItemViews() {
        ArrayList<View> views = new ArrayList<View>();
        for (int p = 0; p < getPageCount(); p++) {
            // Assumes every page is a PagedViewCellLayout, as layoutItems builds them.
            PagedViewCellLayoutChildren children = ((PagedViewCellLayout) getPageAt(p))
                    .getChildrenLayout();
            for (int i = 0; i < children.getChildCount(); i++) {
                views.add(children.getChildAt(i));
            }
        }
        return views;
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks while touch is disabled, and ignores views whose tag is not an app.
        if (!mTouchEnabled || !(v.getTag() instanceof ApplicationInfo)) {
            return;
        }
        ApplicationInfo app = (ApplicationInfo) v.getTag();
        // The new-install mark is cleared only when the launch succeeded.
        if (app.intent != null && mLauncher.startActivitySafely(app.intent, app)) {
            updateNewInstallState(v, app);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is disabled every event is intercepted and consumed, so neither the icons
        // nor the paging see it.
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
        // A delay of zero or less re-enables touch at once instead of posting.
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
        if (mScreenNumView != null) {
            mScreenNumView.initScreen(getPageCount(), getCurrentPage());
        }
    }

    /**
     * The icon of a newly installed app loses its mark once the app was opened.
     */
    public void updateNewInstallState(View v, ApplicationInfo info) {
        // The database is written only the first time the app is opened; the view is redrawn every
        // time.
        if (info.newInstall) {
            info.newInstall = false;
            AllAppDbHelper.updateNewInstallState(mLauncher, info);
        }
        v.invalidate();
    }

    /**
     * New apps that were opened since (they are among the recent tasks) lose their mark.
     */
    public void checkNewInstallAppIsOpend() {
        // Collects the new apps first, so the recent-tasks query is skipped when there are none.
        ArrayList<ApplicationInfo> fresh = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app : mLauncher.getLauncherModel().mAllAppsList.data) {
            if (app.newInstall) {
                fresh.add(app);
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        ActivityManager am = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> tasks;
        try {
            // Asks for up to 32 recent tasks. A SecurityException or a null result leaves every
            // mark as it is.
            tasks = am.getRecentTasks(32, 0);
        } catch (SecurityException e) {
            return;
        }
        if (tasks == null) {
            return;
        }
        for (ActivityManager.RecentTaskInfo task : tasks) {
            ComponentName opened = task.baseIntent == null ? null
                    : task.baseIntent.getComponent();
            if (opened == null) {
                continue;
            }
            for (ApplicationInfo app : fresh) {
                // Matches on the package alone, so any activity of the package counts as opened.
                // newInstall is checked again so an app matched by an earlier task is not written
                // twice.
                if (app.newInstall && opened.getPackageName().equals(app.getPackageName())) {
                    View v = getViewForItem(app);
                    app.newInstall = false;
                    AllAppDbHelper.updateNewInstallState(mLauncher, app);
                    if (v != null) {
                        v.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Views hidden during an animation show again.
     */
    public void showInvisibleView(boolean anim) {
        for (View child : getItemViews()) {
            child.setVisibility(VISIBLE);
        }
    }

    /**
     * A change made while a folder animated is shown once it has stopped.
     */
    public void doSomethingAfterAnimStop() {
        if (mReloadAfterAnim) {
            // The flag is cleared before the reload, so later calls do nothing until editFolder
            // sets it again.
            mReloadAfterAnim = false;
            loadViewByData();
        }
    }

    /**
     * The drawer is about to be rebuilt (classify, restore): its pages go until the model binds
     * them again.
     */
    public void readyForClassify() {
        // isDataReady is false and the pages are empty until loadViewByData runs again.
        mDataReady = false;
        mDrawerItems.clear();
        removeAllViews();
    }

    /**
     * The first time the drawer has more than one page, a guide points at its indicator.
     */
    public void showIndicatorCling(boolean anim) {
        BasePreference pref = BasePreference.getInstance();
        // Shown once only: the preference is cleared before the guide opens, and only when no
        // other guide page is open.
        if (getPageCount() > 1 && pref.getIsShowIndicatorCling()
                && mLauncher.getOpenClingPage() == null) {
            pref.setIsShowIndicatorCling(false);
            mLauncher.openClingPage(new ClingContainer(mLauncher, new IndicatorCling(mLauncher)));
        }
    }

    public void closeIndicatorCling() {
        ClingContainer cling = mLauncher.getOpenClingPage();
        // Closes the open guide only when it is the indicator guide.
        if (cling != null && cling.getCallBack() instanceof IndicatorCling) {
            mLauncher.closeClingPage();
        }
    }

    // ------------------------------------------------------------------ order of the items

    /**
     * Sorts the drawer's apps with the comparator (AppSortFactory.getSortComparator): the folders
     * stay first in their order, the apps (hidden ones too) follow sorted; the new order is
     * written to the all_app table and shown from the first page.
     */
    public void sortApps(Comparator<ApplicationInfo> comparator) {
        // The list with hidden items is used so that hidden apps also get new indices.
        ArrayList<DrawerItemInfo> all = AllAppDbHelper.getDrawerItemsAsListHasHide();
        ArrayList<DrawerItemInfo> ordered = new ArrayList<DrawerItemInfo>(all.size());
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (DrawerItemInfo item : all) {
            if (item instanceof ApplicationInfo) {
                apps.add((ApplicationInfo) item);
            } else {
                ordered.add(item);
            }
        }
        // Collections.sort is stable, so apps the comparator ranks as equal keep their previous
        // order.
        Collections.sort(apps, comparator);
        ordered.addAll(apps);
        // Example: two folders and three apps get indices 0 and 1 for the folders, then 2 to 4 for
        // the sorted apps.
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).mAllAppIndex = i;
        }
        // Every item is written, whether or not its index changed.
        AllAppDbHelper.bulkMoveItemIndexForAllApp(mLauncher, ordered);
        loadViewByData();
        reset();
    }

    /**
     * The order of the drawer's items (hidden ones too) is written to the all_app table.
     */
    public void updateAllAppIndexInDataBase() {
        // Only items whose index changes are written. Example: stored indices 0, 1, 3, 4 become 0
        // to 3, so two rows are written.
        ArrayList<DrawerItemInfo> changed = new ArrayList<DrawerItemInfo>();
        int index = 0;
        for (DrawerItemInfo item : AllAppDbHelper.getDrawerItemsAsListHasHide()) {
            if (item.mAllAppIndex != index) {
                item.mAllAppIndex = index;
                changed.add(item);
            }
            index++;
        }
        AllAppDbHelper.bulkMoveItemIndexForAllApp(mLauncher, changed);
    }

    /**
     * Apps of a newly installed package take their place by the stored sort; apps back from
     * unmounted storage keep the place they had.
     */
    public void addApps(ArrayList<ApplicationInfo> apps) {
        ArrayList<ApplicationInfo> installed = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app : apps) {
            if (app.newInstall) {
                installed.add(app);
            }
        }
        AppSortFactory.addAppsInRightPlaceBySort(mLauncher, installed, null);
        loadViewByData();
    }

    /**
     * Scrolls to the page of an app (or of the drawer folder holding it) and marks its icon.
     *
     * @return false when the app is not in the drawer
     */
    public boolean locateApp(ComponentName component) {
        // Searches only the visible items, so a hidden app is not found. An app inside a folder is
        // found through its folder.
        for (DrawerItemInfo item : mDrawerItems) {
            boolean found = false;
            if (item instanceof ApplicationInfo) {
                found = component.equals(((ApplicationInfo) item).componentName);
            } else if (item instanceof DrawerFolderInfo) {
                for (ApplicationInfo app : ((DrawerFolderInfo) item).contents) {
                    if (component.equals(app.componentName)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                item.mIsLocation = true;
                // Uses the screen that layoutItems assigned to the item.
                snapToPage(item.screen);
                View v = getViewForItem(item);
                if (v instanceof PagedViewIcon) {
                    ((PagedViewIcon) v).startDropEffect();
                } else if (v instanceof FolderIcon) {
                    ((FolderIcon) v).startDropEffect();
                }
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ drawer folders

    /**
     * A new drawer folder holding the given apps, at the place of the first of them.
     */
    public DrawerFolderInfo createFolder(CharSequence title, ArrayList<ApplicationInfo> apps) {
        // A null or empty list gives null, and nothing is written.
        if (apps == null || apps.isEmpty()) {
            return null;
        }
        DrawerFolderInfo folder = new DrawerFolderInfo();
        folder.title = title;
        folder.container = LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP;
        // The folder takes the smallest index of its apps. Example: apps at 5, 2 and 9 put the
        // folder at 2.
        int first = Integer.MAX_VALUE;
        for (ApplicationInfo app : apps) {
            first = Math.min(first, app.mAllAppIndex);
        }
        folder.mAllAppIndex = first;
        // The folder row is added before the apps are moved under folder.id.
        AllAppDbHelper.addItemToDatabaseForAllApp(mLauncher, folder);
        moveAppsIntoFolder(folder, apps);
        loadViewByData();
        return folder;
    }

    private void moveAppsIntoFolder(DrawerFolderInfo folder, ArrayList<ApplicationInfo> apps) {
        // New apps are numbered after the folder's current contents. Example: a folder holding 3
        // apps numbers two new ones 3 and 4.
        int index = folder.contents.size();
        for (ApplicationInfo app : apps) {
            // An app already in this folder is skipped, so it is never added twice.
            if (folder.contents.contains(app)) {
                continue;
            }
            // Looks up the app's current folder by its container id and takes the app out of it.
            // For an app lying in the drawer itself no folder is found.
            FolderInfo old = AllAppDbHelper.getFolders().get(app.container);
            if (old != null) {
                old.remove(app);
            }
            app.mAllAppIndex = index++;
            AllAppDbHelper.moveItemInDatabaseForAllApp(mLauncher, app, folder.id, true);
            folder.add(app);
        }
    }

    /**
     * A drawer folder's apps go back onto the pages in its place, and the folder is removed.
     */
    public void breakUpFolder(FolderInfo info) {
        DrawerFolderInfo folder = (DrawerFolderInfo) info;
        // A copy is taken so the loop that removes apps from the folder does not run over the list
        // it changes.
        ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>(
                mLauncher.getLauncherModel().mAllAppsList.getAllAppInFolder(folder));
        ArrayList<DrawerItemInfo> all = AllAppDbHelper.getDrawerItemsAsListHasHide();
        ArrayList<DrawerItemInfo> ordered = new ArrayList<DrawerItemInfo>(all.size()
                + apps.size());
        for (DrawerItemInfo item : all) {
            // The apps take the folder's slot. Example: [A, F(x, y), B] becomes [A, x, y, B] with
            // indices 0 to 3.
            if (item == folder) {
                ordered.addAll(apps);
            } else {
                ordered.add(item);
            }
        }
        for (ApplicationInfo app : apps) {
            folder.remove(app);
        }
        // The folder row is deleted before the renumbering, so it gets no new index.
        AllAppDbHelper.deleteItemFromDatabaseForAllApp(mLauncher, folder);
        renumber(ordered, apps);
        loadViewByData();
    }

    /**
     * Writes the indices of the items in their order; the given apps also move to the drawer
     * itself.
     */
    private void renumber(ArrayList<DrawerItemInfo> ordered, ArrayList<ApplicationInfo> toDrawer) {
        ArrayList<DrawerItemInfo> others = new ArrayList<DrawerItemInfo>();
        for (int i = 0; i < ordered.size(); i++) {
            DrawerItemInfo item = ordered.get(i);
            item.mAllAppIndex = i;
            // Apps in toDrawer are written one by one, with the drawer as their new container. All
            // other items are written together below, changed or not.
            if (toDrawer.contains(item)) {
                AllAppDbHelper.moveItemInDatabaseForAllApp(mLauncher, item,
                        LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP, true);
            } else {
                others.add(item);
            }
        }
        AllAppDbHelper.bulkMoveItemIndexForAllApp(mLauncher, others);
    }

    /**
     * The apps chosen in a drawer folder's "add apps" page join it, the unchosen ones go back to
     * the end of the drawer; a folder left empty is removed.
     */
    public void editFolder(Folder folder, ArrayList<ApplicationInfo> newAddList,
            ArrayList<ApplicationInfo> oldRemoveList) {
        DrawerFolderInfo info = (DrawerFolderInfo) folder.getInfo();
        moveAppsIntoFolder(info, newAddList);
        // Removed apps go after the highest index in the drawer. Example: with a maximum of 30
        // they get 31, 32 and so on.
        int index = AllAppDbHelper.getMaxAppIndex(mLauncher) + 1;
        for (ApplicationInfo app : oldRemoveList) {
            info.remove(app);
            app.mAllAppIndex = index++;
            AllAppDbHelper.moveItemInDatabaseForAllApp(mLauncher, app,
                    LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP, true);
        }
        // A folder that still holds hidden apps is kept even when none of its visible contents
        // remain.
        if (info.contents.isEmpty()
                && !mLauncher.getLauncherModel().mAllAppsList.hasHideInFolder(info)) {
            AllAppDbHelper.deleteItemFromDatabaseForAllApp(mLauncher, info);
        }
        // While the folder is open the reload waits; doSomethingAfterAnimStop does it once the
        // animation stops.
        if (info.opened) {
            mReloadAfterAnim = true;
        } else {
            loadViewByData();
        }
    }

    public void folderItemBeginDraging(View v) {
        disableTouch();
    }

    /**
     * An app dragged out of a drawer folder: true when the drop on the pages took it out of the
     * folder (onDrop placed it on the pages or in another folder); else it goes back to its
     * folder.
     */
    public boolean moveDragItemToEmptyCellIfNessary(DropTarget.DragObject d) {
        enableTouchDelay(0);
        // Compares by reference with the dragged item, then clears the field so a later drag
        // cannot reuse it.
        boolean taken = mTakenFromFolder != null && mTakenFromFolder == d.dragInfo;
        mTakenFromFolder = null;
        return taken;
    }

    /**
     * An emptied drawer folder leaves the pages; the items after it move up.
     */
    public void removeEmptyFolderAndMoveItem(FolderIcon folderIcon) {
        // Cancels any deferred reload because the pages are reloaded now. The indices are then
        // closed up from the stored order.
        mReloadAfterAnim = false;
        loadViewByData();
        updateAllAppIndexInDataBase();
        enableTouchDelay(0);
    }

    // ------------------------------------------------------------------ drag and drop

    /**
     * A long press on an app or a drawer folder drags it: the drop target bar offers to
     * uninstall it, break it up or carry it to the home screen, and the pages take it at
     * another place, into a folder or as a new folder with the app it is dropped on.
     */
    @Override
    protected boolean beginDragging(View v) {
        // Only drawer items start a drag, never while another drag runs, and only if the
        // superclass agrees.
        if (!(v.getTag() instanceof DrawerItemInfo) || mLauncher.getDragController().isDragging()
                || !super.beginDragging(v)) {
            return false;
        }
        mDragView = v;
        Workspace workspace = mLauncher.getWorkspace();
        workspace.onDragStartedWithItem(v);
        workspace.beginDragShared(v, this, false);
        // Hidden while it is dragged; onDropCompleted or the reload after a drop on the pages
        // brings it back.
        v.setVisibility(INVISIBLE);
        return true;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        enableTouchDelay(0);
        View v = mDragView;
        mDragView = null;
        // a drop on the pages has laid them out again; elsewhere the item stays in the drawer
        if (v == null || v.getWindowToken() == null) {
            return;
        }
        // A failed drop animates the drag view back onto the icon, but only when the drag view has
        // drawn and the drawer is visible. Any other case simply shows the icon again.
        if (!success && d.dragView != null && d.dragView.hasDrawn()
                && mLauncher.isAllAppsVisible()) {
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, v, null);
        } else {
            v.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are taken only while the drawer is visible.
        return mLauncher.isAllAppsVisible();
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return d.dragInfo instanceof DrawerItemInfo;
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject d) {
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
        // Enter and exit are sent only when the folder under the icon changes, so a folder gets
        // one enter per hover.
        View over = iconUnder(d, mTempCell);
        FolderIcon folder = over instanceof FolderIcon
                && ((FolderIcon) over).acceptDrop(d.dragInfo) ? (FolderIcon) over : null;
        if (folder != mDragOverFolder) {
            if (mDragOverFolder != null) {
                mDragOverFolder.onDragExit(d.dragInfo);
            }
            mDragOverFolder = folder;
            if (folder != null) {
                folder.onDragEnter(d.dragInfo);
            }
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        if (mDragOverFolder != null) {
            mDragOverFolder.onDragExit(d.dragInfo);
            mDragOverFolder = null;
        }
    }

    /**
     * The dragged app dropped on a drawer folder's icon joins it; on another app's icon the two
     * become a new folder in that app's place; anywhere else the item takes the cell under it,
     * the items between its old place and that cell moving up one.
     */
    @Override
    public void onDrop(DragObject d) {
        DrawerItemInfo item = (DrawerItemInfo) d.dragInfo;
        boolean fromFolder = d.dragSource instanceof Folder;
        View over = iconUnder(d, mTempCell);
        // Folders and merging apply only to a dragged app over an icon; a dragged folder always
        // takes a cell.
        if (item instanceof ApplicationInfo && over != null) {
            ApplicationInfo app = (ApplicationInfo) item;
            if (over instanceof FolderIcon && ((FolderIcon) over).acceptDrop(app)) {
                DrawerFolderInfo folder = (DrawerFolderInfo) ((FolderIcon) over).mInfo;
                dropInEmptyFlolder = folder.contents.isEmpty();
                // The app goes one past the folder's highest index; an empty folder gives it 0.
                int last = -1;
                for (ApplicationInfo in : folder.contents) {
                    last = Math.max(last, in.mAllAppIndex);
                }
                app.mAllAppIndex = last + 1;
                // added at once: the pages are laid out again below
                d.noDropAnim = true;
                ((FolderIcon) over).onDrop(d);
                dropped(app, fromFolder);
                return;
            }
            if (over.getTag() instanceof ApplicationInfo) {
                ApplicationInfo target = (ApplicationInfo) over.getTag();
                DrawerFolderInfo folder = new DrawerFolderInfo();
                folder.title = getContext().getString(R.string.folder_name);
                folder.container = LauncherSettings.BaseAllAppColumns.ITEM_CONTAINER_ALL_APP;
                // The new folder takes the target's index. The target is moved first, so inside
                // the folder the target gets 0 and the dragged app gets 1.
                folder.mAllAppIndex = target.mAllAppIndex;
                AllAppDbHelper.addItemToDatabaseForAllApp(mLauncher, folder);
                ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
                apps.add(target);
                apps.add(app);
                moveAppsIntoFolder(folder, apps);
                dropped(app, fromFolder);
                return;
            }
        }
        // Counts cells from the first page. Example with a 4 x 5 grid: page 1, cell (2, 3) gives
        // 20 + 12 + 2 = 34.
        int place = getCurrentPage() * mCellCountX * mCellCountY + mTempCell[1] * mCellCountX
                + mTempCell[0];
        // The place counts visible items without the dragged one. It is turned into a position in
        // the full list, hidden items included, by inserting just before the visible item that
        // holds that place.
        ArrayList<DrawerItemInfo> visible = new ArrayList<DrawerItemInfo>(mDrawerItems);
        visible.remove(item);
        ArrayList<DrawerItemInfo> all = AllAppDbHelper.getDrawerItemsAsListHasHide();
        all.remove(item);
        // A place at or past the last visible item appends the item at the end of the full list.
        all.add(place < visible.size() ? all.indexOf(visible.get(place)) : all.size(), item);
        ArrayList<ApplicationInfo> toDrawer = new ArrayList<ApplicationInfo>();
        // An app dragged out of a folder moves to the drawer container, and is remembered for
        // moveDragItemToEmptyCellIfNessary.
        if (fromFolder) {
            toDrawer.add((ApplicationInfo) item);
            mTakenFromFolder = (ApplicationInfo) item;
        }
        renumber(all, toDrawer);
        loadViewByData();
    }

    /**
     * After a drop that put the app into a folder: the items left on the pages keep their order
     * under new indices.
     */
    private void dropped(ApplicationInfo app, boolean fromFolder) {
        if (fromFolder) {
            mTakenFromFolder = app;
        }
        // An empty toDrawer list means only the indices are written; the dropped app already sits
        // in its folder.
        renumber(AllAppDbHelper.getDrawerItemsAsListHasHide(), new ArrayList<ApplicationInfo>());
        loadViewByData();
    }

    /**
     * The item view on the current page whose icon the dragged icon covers (the centres less
     * than half an icon apart), or null; cell gets the cell under the dragged icon.
     */
    private View iconUnder(DragObject d, int[] cell) {
        PagedViewCellLayout page = (PagedViewCellLayout) getPageAt(getCurrentPage());
        // Without a page or a drag view the cell is column 0 of the row below the grid. onDrop
        // then places the item at the start of the next page, for example place 20 on page 0 of a
        // 4 x 5 grid.
        if (page == null || d.dragView == null) {
            cell[0] = 0;
            cell[1] = mCellCountY;
            return null;
        }
        android.graphics.Rect region = d.dragView.getDragRegion();
        // Falls back to the drag view's own size when it has no drag region.
        int regionWidth = region != null ? region.width() : d.dragView.getWidth();
        int regionHeight = region != null ? region.height() : d.dragView.getHeight();
        // the dragged icon's centre in the coordinates of the page's cells
        int x = d.x - d.xOffset + regionWidth / 2 - (page.getLeft() - getScrollX())
                - page.getPaddingLeft();
        int y = d.y - d.yOffset + regionHeight / 2 - (page.getTop() - getScrollY())
                - page.getPaddingTop();
        // Divides by at least 1 to avoid division by zero, then clamps to the grid. Example: x =
        // 250 with 120-pixel cells gives column 2.
        cell[0] = Math.max(0, Math.min(mCellCountX - 1, x / Math.max(page.getCellWidth(), 1)));
        cell[1] = Math.max(0, Math.min(mCellCountY - 1, y / Math.max(page.getCellHeight(), 1)));
        int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        PagedViewCellLayoutChildren children = page.getChildrenLayout();
        for (int i = 0; i < children.getChildCount(); i++) {
            View child = children.getChildAt(i);
            PagedViewCellLayout.LayoutParams lp = (PagedViewCellLayout.LayoutParams) child
                    .getLayoutParams();
            // Skips the dragged item's own view and every view outside the cell found above.
            if (child == mDragView || lp.cellX != cell[0] || lp.cellY != cell[1]) {
                continue;
            }
            // Measures from the icon's centre: the view's horizontal middle, and its top padding
            // plus half an icon down.
            double distance = Math.hypot(x - (child.getLeft() + child.getWidth() / 2f),
                    y - (child.getTop() + child.getPaddingTop() + iconSize / 2f));
            // The first view in that cell decides. Example: a 96-pixel icon counts as covered when
            // the centres are closer than 48 pixels.
            return distance < iconSize / 2f ? child : null;
        }
        return null;
    }

    @Override
    public boolean onEnterScrollArea(DropTarget.DragObject d, int x, int y, int direction) {
        // A scroll area counts only when a page exists in that direction.
        int page = getCurrentPage() + (direction == DragController.SCROLL_LEFT ? -1 : 1);
        return page >= 0 && page < getPageCount();
    }

    @Override
    public boolean onExitScrollArea() {
        return true;
    }

    // ------------------------------------------------------------------ theme

    public void applyTheme(IThemeApply.IThemeCallBack callback,
            IThemeApply.ThemeApplyResource resource) {
        // Each kind of icon applies the theme itself; views of any other type are left unchanged.
        for (View child : getItemViews()) {
            if (child instanceof PagedViewIcon) {
                ((PagedViewIcon) child).applyTheme(callback, resource);
            } else if (child instanceof FolderIcon) {
                ((FolderIcon) child).applyTheme(callback, resource);
            }
        }
    }

    public void updateIconTextColor(int color) {
        for (View child : getItemViews()) {
            // Only app icons take the new text colour; folder icons keep theirs.
            if (child instanceof PagedViewIcon) {
                ((PagedViewIcon) child).updateIconTextColor(color);
            }
        }
    }

}
