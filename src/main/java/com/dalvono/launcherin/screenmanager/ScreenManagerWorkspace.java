/*
 * Shows the launcher workspace's screens as a grid of thumbnail items and lets the user open,
 * delete, mark as home, add and reorder them, passing each change on to the Workspace. enter()
 * builds one item per workspace CellLayout, sets each item's view id to that screen's index, and
 * places an add button in the next free cell; leave() tears the grid down again. Reordering runs
 * through shared fields: onLongClick records the dragged item's cell as the hole in mEmptyCell,
 * onDragOver picks mTargetCell and arms mReorderAlarm, and the alarm's listener calls
 * realTimeReorder to slide items toward the hole. drop() then puts the item into the final hole,
 * renumbers ids from grid position and hands the old and new order to Workspace.onPageSwitch.
 * Deleting a screen reuses the same hole and alarm to close the gap it leaves.
 */
package com.dalvono.launcherin.screenmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dalvono.cma.CustomAlertDialog;
import com.dalvono.cma.utils.ULog;
import com.dalvono.launcherin.Alarm;
import com.dalvono.launcherin.CellLayout;
import com.dalvono.launcherin.CellLayoutChildren;
import com.dalvono.launcherin.DragController;
import com.dalvono.launcherin.DragView;
import com.dalvono.launcherin.DropTarget;
import com.dalvono.launcherin.ItemInfo;
import com.dalvono.launcherin.OnAlarmListener;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.ScreenManagerInfo;
import com.dalvono.launcherin.Workspace;

public class ScreenManagerWorkspace extends ScreenManagerBase {

    /**
     * Gates the ULog.debugIf calls in this class; a few calls pass true instead and log regardless
     * of this flag.
     */
    public static final boolean DEBUG = false;

    /**
     * Duration handed to animateChildToPosition for every reorder shift and for moving the add
     * button.
     */
    private static final int REORDER_ANIMATION_DURATION = 250;
    private ScreenManager mScreenManager;
    private Workspace mWorkspace;
    private boolean mDragging = false;
    private View mDraggingView;
    /**
     * Cell the dragged item would land in; onDragOver and the alarm listener recompute it, and
     * deleteOneSreen sets it to the last occupied cell before a delete.
     */
    private int[] mTargetCell = new int[2];
    /**
     * Target cell for which the reorder alarm was last armed; onDragEnter resets it to -1 so the
     * first real target always arms the alarm.
     */
    private int[] mPreviousTargetCell = new int[2];
    /**
     * The hole in the grid: it starts at the dragged or deleted item's cell, realTimeReorder moves
     * it as items shift, and drop() writes it into the dragged view.
     */
    private int[] mEmptyCell = new int[2];
    /**
     * Latest drag point in mContent coordinates; -1 in both slots means no drag position, and the
     * alarm listener then reorders toward the stored mTargetCell without recomputing it.
     */
    private float[] mDragViewCenter = new float[2];
    /**
     * Single add button, inflated once and moved in and out of the grid by addButton and
     * removeButton.
     */
    private AddButton mButton;
    private Alarm mReorderAlarm = new Alarm();
    /**
     * Subtracted from raw drag coordinates in mapPointFromSelfToSelf.
     */
    private int mStatusHeight;
    /**
     * True while mButton is a child of the grid; len() subtracts it so that len() counts screen
     * items only.
     */
    private boolean mIsAdd = false;
    private int mWorkspaceDefaultScreen = 0;
    private int mWorkspaceCurrentScreen = 0;

    /**
     * Limit on screens the add button can create, and on children before the button may be placed:
     * with 8 screens the button fits (8 < 9), with 9 it does not.
     */
    private static final int MAX = 9;

    /**
     * The constructor inflates and configures the add button but does not attach it; addButton
     * attaches it later.
     */
    public ScreenManagerWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * childCount() falls back to 0 when mContent or its children layout is null, so the button
     * starts with the cell info for index 0; addButton overwrites its cellX and cellY before each
     * insertion.
     */
    private void initialize() {
        int index = childCount();
        mButton = (AddButton) LayoutInflater.from(getContext()).inflate(
                R.layout.zoom_item_add, null);
        mButton.setLayoutParams(createLp(index));
        mButton.setTag(createInfo(index));
        mButton.setOnClickListener(this);
        mStatusHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // -1 marks that there is no drag position yet.
        mDragViewCenter[0] = -1;
        mDragViewCenter[1] = -1;
    }

    /**
     * Maps a linear position to its grid column through ScreenManagerFactory.Cells; an index past
     * the list or a null entry gives -1.
     */
    private int getCellXByIndex(int index) {
        int len = ScreenManagerFactory.Cells.size();
        return index < len && ScreenManagerFactory.Cells.get(index) != null ? ScreenManagerFactory.Cells
                .get(index).cellX : -1;
    }

    /**
     * Same lookup as getCellXByIndex, for the row.
     */
    private int getCellYByIndex(int index) {
        int len = ScreenManagerFactory.Cells.size();
        return index < len && ScreenManagerFactory.Cells.get(index) != null ? ScreenManagerFactory.Cells
                .get(index).cellY : -1;
    }

    private ScreenManagerInfo createInfo(int index) {
        return ScreenManagerFactory.createInfo(index);
    }

    private ScreenManagerCellLayout.ScreenManagerLayoutParams createLp(int index) {
        return ScreenManagerFactory.createLp(index);
    }

    /**
     * The view id is set to index, and the rest of the class treats that id as the workspace
     * screen index.
     */
    private ScreenManagerWorkspaceItem createItem(int index) {
        ScreenManagerWorkspaceItem child = ScreenManagerFactory
                .createItem(getContext());
        child.setup(this);
        child.setId(index);
        child.setTag(createInfo(index));
        child.setOnClickListener(this);
        child.setOnLongClickListener(this);
        return child;
    }

    private CellLayout.LayoutParams getLp(View v) {
        return (CellLayout.LayoutParams) v.getLayoutParams();
    }

    /**
     * Adds a blank item (no thumbnail) at the given position; the caller must also add the
     * matching screen to the Workspace.
     */
    private ScreenManagerWorkspaceItem addOneScreen(int index) {
        ScreenManagerWorkspaceItem child = createItem(index);
        mContent.addViewToCellLayout(child, index, index,
                createLp(index), true);
        return child;
    }

    /**
     * Gives access to the ScreenManager so that clicking an item can switch back to the workspace
     * view.
     */
    void setup(ScreenManager sm) {
        mScreenManager = sm;
    }

    /**
     * Takes a snapshot of the workspace's default and current screens so the matching items can be
     * marked when the grid is built.
     */
    public void setup(DragController dc, Workspace ws) {
        setup(dc);
        mWorkspace = ws;
        mWorkspaceDefaultScreen = ws.getDefaultScreen();
        mWorkspaceCurrentScreen = ws.getCurrentScreen();
    }

    /**
     * Marks index as the focused screen and refreshes the home index before building the grid; the
     * result is false when the workspace has no screens.
     */
    public boolean enter(int index) {
        mWorkspaceCurrentScreen = index;
        mWorkspaceDefaultScreen = mWorkspace.getDefaultScreen();
        return prepare();
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * For each workspace screen i, builds an item with id i at linear position i, marks it as home
     * or focused when i matches the saved indices, and gives it the live CellLayout as its
     * thumbnail; the add button then follows if there is room.
     */
    private boolean prepare() {
        boolean flag = true;
        final int count = mWorkspace.getChildCount();
        ULog.debugIf(DEBUG, "prepare count = " + count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                ScreenManagerWorkspaceItem child = createItem(i);

                if (i == mWorkspaceDefaultScreen) {
                    child.setHome(ScreenManagerWorkspaceItem.SET_HOME);
                }
                if (i == mWorkspaceCurrentScreen) {
                    child.setFocus(ScreenManagerWorkspaceItem.SET_FOCUS);
                }
                createThumbForChildIfNeeded(child, i);
                mContent.addViewToCellLayout(child, i, i, createLp(i), true);
            }
            if (canAddButton()) {
                addButton();
            }
            // The option menu stays hidden while the grid is shown; leave() turns it back on.
            mLauncher.showOptionMenu(false);
            ULog.debugIf(DEBUG, "prepare ok");
        } else {
            // With no workspace screens nothing is built and enter() reports failure.
            flag = false;
        }
        return flag;
    }

    /**
     * Hands the item the workspace's own CellLayout for screen index; clearReference and
     * deleteOneSreen set it back to null so items do not keep holding workspace views.
     */
    private void createThumbForChildIfNeeded(ScreenManagerWorkspaceItem child,
            int index) {
        CellLayout cell = (CellLayout)mWorkspace.getChildAt(index);
        child.setCellThumb(cell);
    }

    /**
     * Detaches the button first so mIsAdd is reset, removes every item, clears drag state and
     * turns the option menu back on.
     */
    public void leave() {
        ULog.debugIf(DEBUG, "leave");
        setOnClickListener(null);
        removeButton();
        mWorkspace.invalidate();
        mContent.removeAllViews();
        clearReference();
        mDraggingView = null;
        mDragging = false;
        ULog.debugIf(DEBUG, "leave 11");
        mLauncher.showOptionMenu(true);
    }

    /**
     * Nulls the thumbnail of every item in the grid, skipping the add button.
     */
    public void clearReference() {
        final int count = mContent.getChildrenLayout().getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mContent.getChildrenLayout().getChildAt(i);
            if (v instanceof ScreenManagerWorkspaceItem) {
                ((ScreenManagerWorkspaceItem) v).setCellThumb(null);
            }
        }
    }

    public int getCurrentPage() {
        return mWorkspaceCurrentScreen;
    }

    /**
     * Returns null when the content or its children layout is missing, or when index has no child.
     */
    private View getView(int index) {
        return mContent != null && mContent.getChildrenLayout() != null ? mContent
                .getChildrenLayout().getChildAt(index) : null;
    }

    private int childCount() {
        return mContent != null && mContent.getChildrenLayout() != null ? mContent
                .getChildrenLayout().getChildCount() : 0;
    }

    /**
     * Number of screen items; when the button is attached it is one of the children and is
     * subtracted.
     */
    private int len() {
        int count = childCount();
        if (mIsAdd) {
            count--;
        }
        return count;
    }

    /**
     * The button is added only if it is not already attached and the grid holds fewer than MAX
     * children.
     */
    private boolean canAddButton() {
        return !mIsAdd && childCount() < MAX ? true : false;
    }

    /**
     * Puts the button at the next linear position: with 4 children it goes to index 4 and takes
     * the cell from Cells.get(4), written into both its layout params and its tag.
     */
    private void addButton() {
        if (!mIsAdd) {
            int index = childCount();
            ULog.debugIf(DEBUG, "addButton index = " + index);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mButton.getLayoutParams();
            ScreenManagerInfo info = (ScreenManagerInfo) mButton.getTag();
            lp.cellX = info.cellX = getCellXByIndex(index);
            lp.cellY = info.cellY = getCellYByIndex(index);
            mButton.setTag(info);
            mContent.addViewToCellLayout(mButton, index, index, lp, true);
            mIsAdd = true;
        }
    }

    private void removeButton() {
        if (mIsAdd) {
            ULog.debugIf(DEBUG, "removeButton");
            mContent.removeView(mButton);
            mIsAdd = false;
        }
    }

    /**
     * Converts a cell back to its linear position; only drop() uses it, for logging.
     */
    private int indexOfItem(int x, int y) {
        return ScreenManagerFactory.getPositionByCellXY(x, y);
    }

    /**
     * Moves the touch point back by the drag offsets to get the drag view's top-left, then adds
     * half the drag region: x 300, xOffset 40 and width 120 give 260 + 60 = 320. The halves use
     * integer division; recycle is filled in and returned when it is not null.
     */
    private float[] getDragViewVisualCenter(int x, int y, int xOffset,
            int yOffset, DragView dragView, float[] recycle) {
        float res[];
        if (recycle == null) {
            res = new float[2];
        } else {
            res = recycle;
        }

        int left = x - xOffset;
        int top = y - yOffset;

        res[0] = left + dragView.getDragRegion().width() / 2;
        res[1] = top + dragView.getDragRegion().height() / 2;

        return res;
    }

    /**
     * Slides each item between the hole and target one cell toward the hole in reading order, so
     * the hole ends at target. empty is updated in place, so with mEmptyCell the final hole stays
     * there for drop(). It returns early when target holds no view.
     */
    private void realTimeReorder(int[] empty, int[] target) {
        int delay = 0;
        float delayAmount = 0;
        View targetView = mContent.getChildAt(target[0], target[1]);
        if (targetView == null)
            return;
        boolean addBtn = false;
        if (!addBtn) {

            // Target after the hole: the items after the hole up to target each move back one
            // cell. With three columns, hole (1,0) and target (0,1), the item at (2,0) goes to
            // (1,0), then the item at (0,1) goes to (2,0), and the hole ends at (0,1).
            if (readingOrderGreaterThan(target, empty)) {
                // A hole in the last column means the scan starts at the next row.
                boolean wrap = empty[0] >= mContent.getCountX() - 1;
                int startY = wrap ? empty[1] + 1 : empty[1];
                for (int y = startY; y <= target[1]; y++) {
                    int startX = y == empty[1] ? empty[0] + 1 : 0;
                    int endX = y < target[1] ? mContent.getCountX() - 1 : target[0];
                    for (int x = startX; x <= endX; x++) {
                        View v = mContent.getChildAt(x, y);
                        // The hole moves only when animateChildToPosition reports that it moved a
                        // view, so an empty cell is skipped.
                        if (mContent.animateChildToPosition(v, empty[0],
                                empty[1], REORDER_ANIMATION_DURATION, delay,
                                true, true)) {
                            empty[0] = x;
                            empty[1] = y;
                            delay += delayAmount;
                            delayAmount *= 0.9;
                        }
                    }
                }
            } else {
                // Target before the hole: the items from just before the hole back to target each
                // move forward one cell; a hole in column 0 means the scan starts at the end of
                // the previous row.
                boolean wrap = empty[0] == 0;
                int startY = wrap ? empty[1] - 1 : empty[1];
                for (int y = startY; y >= target[1]; y--) {
                    int startX = y == empty[1] ? empty[0] - 1 : mContent
                            .getCountX() - 1;
                    int endX = y > target[1] ? 0 : target[0];
                    for (int x = startX; x >= endX; x--) {
                        View v = mContent.getChildAt(x, y);
                        if (mContent.animateChildToPosition(v, empty[0],
                                empty[1], REORDER_ANIMATION_DURATION, delay,
                                true, true)) {
                            empty[0] = x;
                            empty[1] = y;
                            delay += delayAmount;
                            delayAmount *= 0.9;
                        }
                    }
                }
            }
        }
    }

    /**
     * Row-major comparison: v1 comes after v2 if it is on a later row, or on the same row further
     * right; (0,1) is greater than (2,0).
     */
    boolean readingOrderGreaterThan(int[] v1, int[] v2) {
        if (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0])) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the workspace screen at index holds at least one item; handleChildEvent
     * uses that to ask for confirmation before deleting.
     */
    boolean canWorkspaceCellBeDeleted(int index) {
        CellLayout cell = (CellLayout)mWorkspace.getChildAt(index);
        CellLayoutChildren realCell = cell.getChildrenLayout();
        return realCell.getChildCount() > 0 ? true : false;
    }

    /**
     * The dialog cannot be dismissed by cancelling, so the user must choose; only the positive
     * button deletes v.
     */
    private void showDeleteTipsDialog(final View v) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_title_delete);
        builder.setMessage(R.string.zoom_dialog_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteOneSreen(v);
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    private void showTips(int resId) {
        Toast.makeText(getContext(), getResources().getString(resId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Ignores events while a drag is in progress. A delete is refused with a toast when only one
     * screen is left; otherwise a screen holding items needs confirmation and an empty screen is
     * deleted at once, with the item's id as the workspace index.
     */
    void handleChildEvent(View v, int type) {
        ULog.debugIf(DEBUG, "handleChildEvent type = " + type);
        if (mDragging) {
            ULog.debugIf(DEBUG, "handleChildEvent is dragging, return");
        } else {
            if (v instanceof ScreenManagerWorkspaceItem) {
                if (type == ScreenManagerWorkspaceItem.TYPE_DELETE) {
                    if (len() == 1) {
                        showTips(R.string.zoom_one_Screen_toast);
                    } else {
                        boolean needTips = canWorkspaceCellBeDeleted(v
                                .getId());
                        if (needTips) {
                            showDeleteTipsDialog(v);
                        } else {
                            deleteOneSreen(v);
                        }
                    }
                } else if (type == ScreenManagerWorkspaceItem.TYPE_HOME) {
                    updateHomeScreen(v);
                }
            }
        }
    }

    /**
     * Restores ids equal to workspace indices after the screen at index is removed: deleting id 2
     * from 0..4 turns ids 3 and 4 into 2 and 3. The loop stops at len(), so only screen items are
     * renumbered.
     */
    private void updateChildId(int index) {
        for (int i = 0; i < len(); i++) {
            View v = getView(i);
            int id = v.getId();
            if (id == index) {
                ULog.debugIf(true, "updateChildId, it shouldn't happen, delete screen maybe failed, index = " + index);
            } else if (id > index) {
                v.setId(id - 1);
            }
        }
    }

    /**
     * Order matters. The workspace screen is deleted first, then the item, and the ids are
     * renumbered before the home and focus updates read them. The removed item's cell becomes the
     * hole, and 100 later the alarm slides the rest back toward it.
     */
    private void deleteOneSreen(View v) {
        int id = v.getId();
        int count = childCount();
        ULog.debugIf(DEBUG, "deleteOnePage count = " + count);
        // The count is read before removal, so this is the last occupied cell, which is the
        // button's cell when the button is attached. With 5 screens and the button (6 children) it
        // is Cells[5], so the later screens and the button each move back one cell.
        mTargetCell[0] = getCellXByIndex(count - 1);
        mTargetCell[1] = getCellYByIndex(count - 1);
        //remove the cell
        mWorkspace.deleteScreen(id);
        mContent.removeView(v);
        // release the reference of CellLayout in workspace
        ((ScreenManagerWorkspaceItem)v).setCellThumb(null);
        updateChildId(id);
        updateHomeScreenAfterDeleteScreen(id);
        updateFocusScreenAfterDeleteScreen(id);
        CellLayout.LayoutParams lp = getLp(v);
        mEmptyCell[0] = lp.cellX;
        mEmptyCell[1] = lp.cellY;
        // Cancelling first keeps a single pending reorder; when mDragViewCenter holds -1 the
        // listener uses mTargetCell as set above.
        mReorderAlarm.cancelAlarm();
        mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
        mReorderAlarm.setAlarm(100);
        // Deleting from a full grid frees a slot, so the button may come back here.
        if (canAddButton()) {
            addButton();
        }
    }

    /**
     * Keeps the item that still reports focus. If none does, the focus moves to the item that now
     * carries the deleted id, which is the one after it, or the new last item when id was beyond
     * the end: deleting focused screen 3 of 0..3 clamps id to 2. The result is passed on to the
     * workspace.
     */
    private void updateFocusScreenAfterDeleteScreen(int id) {
        if (id >= len()) {
            id = len() - 1;
        }
        boolean success = false;
        View v = null;
        for (int i = 0; i < childCount(); i++) {
            View view = getView(i);
            if(view instanceof AddButton) {
                continue;
            }
            if (view instanceof ScreenManagerWorkspaceItem) {
                if (((ScreenManagerWorkspaceItem) view).isFocus()) {
                    ((ScreenManagerWorkspaceItem) view).setFocus(ScreenManagerWorkspaceItem.SET_FOCUS);
                    mWorkspaceCurrentScreen = view.getId();
                    ULog.debugIf(DEBUG, "updateFocusScreen " + mWorkspaceCurrentScreen);
                    success = true;
                } else {
                    ((ScreenManagerWorkspaceItem) view).setFocus(ScreenManagerWorkspaceItem.SET_FOCUS_NONE);
                }
                // remember the next view
                if (view.getId() == id) {
                    v = view;
                }
            }
        }
        if (!success) {
            if (v instanceof AddButton) {
                return;
            }
            if (v != null) {
                ((ScreenManagerWorkspaceItem)v).setFocus(ScreenManagerWorkspaceItem.SET_FOCUS);
                mWorkspaceCurrentScreen = v.getId();
            } else if (getView(0) != null) {
                ((ScreenManagerWorkspaceItem)getView(0)).setFocus(ScreenManagerWorkspaceItem.SET_FOCUS_NONE);
            }
        }
        mWorkspace.setCurScreen(mWorkspaceCurrentScreen);
    }

    /**
     * Re-reads which item holds focus after drop() has renumbered ids, so mWorkspaceCurrentScreen
     * follows the focused item to its new index.
     */
    private void updateFocusScreen() {
        for (int i = 0; i < childCount(); i++) {
            View view = getView(i);
            if(view instanceof AddButton) {
                continue;
            }
            if (view instanceof ScreenManagerWorkspaceItem) {
                if (((ScreenManagerWorkspaceItem) view).isFocus()) {
                    ((ScreenManagerWorkspaceItem) view).setFocus(ScreenManagerWorkspaceItem.SET_FOCUS);
                    mWorkspaceCurrentScreen = view.getId();
                    ULog.debugIf(DEBUG, "updateFocusScreen " + mWorkspaceCurrentScreen);
                } else {
                    ((ScreenManagerWorkspaceItem) view).setFocus(ScreenManagerWorkspaceItem.SET_FOCUS_NONE);
                }
            }
        }
        mWorkspace.setCurScreen(mWorkspaceCurrentScreen);
    }

    /**
     * Same rule as updateFocusScreenAfterDeleteScreen, for the home mark: an item still marked
     * home keeps it, otherwise the item now carrying id, or the first item, becomes home.
     */
    private void updateHomeScreenAfterDeleteScreen(int id) {
        if (id >= len()) {
            id = len() - 1;
        }
        boolean success = false;
        View v = null;
        for (int i = 0; i < childCount(); i++) {
            View view = getView(i);
            if(view instanceof AddButton) {
                continue;
            }
            if (view instanceof ScreenManagerWorkspaceItem) {
                if (((ScreenManagerWorkspaceItem) view).isHome()) {
                    ((ScreenManagerWorkspaceItem) view).setHome(ScreenManagerWorkspaceItem.SET_HOME);
                    mWorkspaceDefaultScreen = view.getId();
                    ULog.debugIf(DEBUG, "updateHomeScreen " + mWorkspaceDefaultScreen);
                    success = true;
                } else {
                    ((ScreenManagerWorkspaceItem) view).setHome(ScreenManagerWorkspaceItem.SET_HOME_NONE);
                }
                // remember the next view
                if (view.getId() == id) {
                    v = view;
                }
            }
        }
        if (!success) {
            if (v instanceof AddButton) {
                return;
            }
            if (v != null) {
                ((ScreenManagerWorkspaceItem)v).setHome(ScreenManagerWorkspaceItem.SET_HOME);
                mWorkspaceDefaultScreen = v.getId();
            } else {
                ScreenManagerWorkspaceItem item = (ScreenManagerWorkspaceItem)getView(0);
                if (item != null) {
                    item.setHome(ScreenManagerWorkspaceItem.SET_HOME);
                }
            }
        }
        mWorkspace.setDefaultScreen(mWorkspaceDefaultScreen);
    }

    /**
     * Marks only v as home, clears the mark on every other item, and makes v's id the workspace
     * default screen.
     */
    private void updateHomeScreen(View v) {
        for (int i = 0; i < childCount(); i++) {
            View view = getView(i);
            if(view instanceof AddButton) {
                continue;
            }
            if (view instanceof ScreenManagerWorkspaceItem) {
                if (view == v) {
                    ((ScreenManagerWorkspaceItem) view).setHome(ScreenManagerWorkspaceItem.SET_HOME);
                    mWorkspaceDefaultScreen = view.getId();
                    ULog.debugIf(DEBUG, "updateHomeScreen " + mWorkspaceDefaultScreen);
                } else {
                    ((ScreenManagerWorkspaceItem) view).setHome(ScreenManagerWorkspaceItem.SET_HOME_NONE);
                }
            }

        }
        mWorkspace.setDefaultScreen(mWorkspaceDefaultScreen);
    }

    /**
     * Re-reads the home mark after ids change, so the default screen follows the marked item to
     * its new index.
     */
    private void updateHomeScreen() {
        for (int i = 0; i < childCount(); i++) {
            View view = getView(i);
            if(view instanceof AddButton) {
                continue;
            }
            if (view instanceof ScreenManagerWorkspaceItem) {
                if (((ScreenManagerWorkspaceItem) view).isHome()) {
                    ((ScreenManagerWorkspaceItem) view).setHome(ScreenManagerWorkspaceItem.SET_HOME);
                    mWorkspaceDefaultScreen = view.getId();
                    ULog.debugIf(DEBUG, "updateHomeScreen " + mWorkspaceDefaultScreen);
                } else {
                    ((ScreenManagerWorkspaceItem) view).setHome(ScreenManagerWorkspaceItem.SET_HOME_NONE);
                }
            }
        }
        mWorkspace.setDefaultScreen(mWorkspaceDefaultScreen);
    }

    @Override
    public void onClick(View v) {
        if (mDragging) {
            ULog.debugIf(DEBUG, "onClick is dragging, return");
        } else {
            if (v == this) {
                ULog.debugIf(DEBUG, "onClick self click, ignore");
            } else {
                if (v instanceof ScreenManagerWorkspaceItem) {
                    ULog.debugIf(DEBUG, "click item index = " + v.getId());
                    mWorkspaceCurrentScreen = v.getId();
                    mWorkspace.setCurScreen(mWorkspaceCurrentScreen);
                    mScreenManager.showWorkspace();
                } else if (v instanceof AddButton) {
                    int len = len();
                    if (len < MAX) {
                        addOneScreen(len());
                        ULog.debugIf(DEBUG, "add new screen to self");
                        mWorkspace.addOneScreen();
                        ULog.debugIf(DEBUG, "add new screen to workspace");
                        mWorkspace.requestLayout();
                        mWorkspace.invalidate();
                        ULog.debugIf(DEBUG, "add new screen to workspace, requestLayout");
                    }
                    int count = childCount();
                    // With 8 screens and the button (9 children), one click makes 10 children and
                    // the button is taken out.
                    if (count > 9) {
                        removeButton();
                    } else {
                        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mButton
                                .getLayoutParams();
                        int cellX = lp.cellX;
                        int cellY = lp.cellY;
                        // The button steps one cell forward in a three-column grid, wrapping after
                        // column 2: (2,0) becomes (0,1).
                        if (lp.cellX == 2) {
                            cellX = 0;
                            cellY++;
                        } else {
                            cellX++;
                        }
                        mContent.animateChildToPosition(v, cellX, cellY,
                                REORDER_ANIMATION_DURATION, 0, true, true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mDragging) {
            ULog.debugIf(DEBUG, "onClick is dragging, return");
        } else {
            if (v instanceof ScreenManagerWorkspaceItem) {
                mDragging = true;
                Object tag = v.getTag();
                ItemInfo item = (ItemInfo) tag;
                mEmptyCell[0] = item.cellX;
                mEmptyCell[1] = item.cellY;
                mDraggingView = v;
                v.invalidate();
                mWorkspace.beginDragShared(v, this, false);
                v.setVisibility(View.GONE);
                removeButton();
                mContent.markCellsAsUnoccupiedForView(v);
                mDraggingView.clearAnimation();
            }
        }
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return isVisible();
    }

    /**
     * Drops go through drop(), which onDropCompleted also calls for an unfinished drag.
     */
    @Override
    public void onDrop(DropTarget.DragObject d) {
        ULog.debugIf(DEBUG, "onDrop");
        drop(d);
    }

    private void printPageId() {
        for (int i = 0; i < len(); i++) {
            ULog.debugIf(DEBUG, "print position : " + i + " , id : " + getView(i).getId());
        }
    }

    /**
     * Acts only during a drag. It puts the dragged view into the hole, reads the grid in reading
     * order, and for each slot records the item's old id and its new id cellY * 3 + cellX.
     * Dragging screen 0 to slot 2 of 3 gives old order [1,2,0] and new [0,1,2], so the workspace
     * is told to switch pages.
     */
    private void drop(DropTarget.DragObject d) {
        ULog.debugIf(DEBUG, "real drop");
        if (mDraggingView != null && mDragging) {
            final View v = mDraggingView;
            v.setVisibility(View.VISIBLE);

            CellLayout.LayoutParams lp = getLp(mDraggingView);
            ItemInfo si = (ItemInfo) mDraggingView.getTag();
            si.cellX = lp.cellX = mEmptyCell[0];
            si.cellY = lp.cellY = mEmptyCell[1];

            ULog.debugIf(true, "drop empty position = " + indexOfItem(mEmptyCell[0], mEmptyCell[1]));

            mContent.markCellsAsOccupiedForView(v);
            printPageId();
            // Workspace.onPageSwitch
            final int childCount = len();
            final int[] oldPageSeq = new int[childCount];
            final int[] newPageSeq = new int[childCount];
            // get old page sequence array
            for (int i = 0; i < childCount; i++){
                // Slot i is read in a three-column layout, matching the cellY * 3 + cellX formula
                // below.
                View view = mContent.getChildAt(i % 3, i / 3); // have to use 3
                CellLayout.LayoutParams itemLayoutParams = getLp(view);
                oldPageSeq[i] = view.getId();
                newPageSeq[i] = itemLayoutParams.cellY * 3 + itemLayoutParams.cellX;
                view.setId(newPageSeq[i]);
            }
            
            printPageId();
            
            // Items keep their home and focus marks across the move, so the default and current
            // screen indices are re-read from the new ids.
            updateHomeScreen();
            updateFocusScreen();
            
            // whether need to switch page
            boolean need = false;
            for (int i = 0 ; i < oldPageSeq.length; i++){
                if (oldPageSeq[i] != newPageSeq[i]){
                     need = true;
                     break;
                }
            }
            // identify if need to switch page
            if (need){
                ULog.debugIf(DEBUG, "drop need to switch workspace page");
                notifyWorkspaceToSwitchCells(oldPageSeq, newPageSeq);
            }else {
                ULog.debugIf(DEBUG, "drop not need to switch workspace page, not not");
            }

            // mDragging is cleared before canAddButton, so clicks work again once the button is
            // back.
            mDragging = false;
            
            if (canAddButton()) {
                addButton();
            }

            // The drag view is animated onto the placed item only if it has drawn; otherwise the
            // item is simply shown.
            if (d.dragView.hasDrawn()) {
                // Animate the view into place
                mLauncher.getDragLayer().animateViewIntoPosition(d.dragView,
                        mDraggingView, null);
            } else {
                // Suppress animation if the dragView has not been drawn
                mDraggingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void notifyWorkspaceToSwitchCells(final int[] oldPageSeq, final int[] newPageSeq) {
        mWorkspace.onPageSwitch(oldPageSeq, newPageSeq);
    }

    /**
     * Resets the previous target so the first occupied target in this drag always arms the reorder
     * alarm.
     */
    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        ULog.debugIf(DEBUG, "onDragEnter");
        mPreviousTargetCell[0] = -1;
        mPreviousTargetCell[1] = -1;
    }

    /**
     * Converts a point into v's coordinates in place by subtracting v's left and top, the status
     * bar height and the content's custom top.
     */
    private void mapPointFromSelfToSelf(View v, float[] xy) {
        xy[0] -= v.getLeft();
        xy[1] = xy[1] - v.getTop() - mStatusHeight - mContent.getCustomTop();
    }

    /**
     * Finds the cell under the drag view's visual center. When it holds an item other than the
     * hole, the sign of the distance to that cell picks a side: negative with the hole before the
     * target steps the target back one cell, positive with the hole after steps it forward, and
     * exactly zero does nothing. The reorder alarm is re-armed only for a new target that is not
     * the hole.
     */
    @Override
    public void onDragOver(DropTarget.DragObject d) {
        mDragViewCenter[0] = d.x;
        mDragViewCenter[1] = d.y;
        mapPointFromSelfToSelf(mContent, mDragViewCenter);

        // Passes mDragViewCenter both as the input point and as the array to fill, so the mapped
        // point is replaced by the visual center.
        getDragViewVisualCenter((int) mDragViewCenter[0],
                (int) mDragViewCenter[1], d.xOffset, d.yOffset, d.dragView,
                mDragViewCenter);

        mContent.findNearestArea((int) mDragViewCenter[0],
                (int) mDragViewCenter[1], 1, 1, mTargetCell);

        View view = mContent.getChildAt(mTargetCell[0], mTargetCell[1]);
        
        if (view != null && (mTargetCell[0] != mEmptyCell[0] || mTargetCell[1] != mEmptyCell[1])) {

            float distance = mContent.getDistanceToX(mDragViewCenter[0], mTargetCell);
            boolean isBefore = isEmptyBefore(mTargetCell, mEmptyCell);
            if(distance <0 ){
                if (isBefore) {
                    // Stepping back from column 0 wraps to column 2 of the previous row; on row 0
                    // there is nowhere to go and nothing is scheduled.
                    if (mTargetCell[0] == 0) {
                        if (mTargetCell[1] > 0) {
                            mTargetCell[1] = mTargetCell[1] - 1;
                            mTargetCell[0] = 2;
                        } else {
                            return;
                        }
                    } else {
                        mTargetCell[0] = mTargetCell[0] - 1;
                    }
                }
            } else if(distance > 0)  {
                if (!isBefore) {
                    // Stepping forward from column 2 wraps to column 0 of the next row; with hole
                    // (0,0) and a positive distance over (1,0), the target becomes (2,0).
                    if (mTargetCell[0] == 2) {
                        mTargetCell[1] = mTargetCell[1] + 1;
                        mTargetCell[0] = 0;
                    } else {
                        mTargetCell[0] = mTargetCell[0] + 1;
                    }
                }
            } else {
                return ;
            }

            if ((mTargetCell[0] != mEmptyCell[0] || mTargetCell[1] != mEmptyCell[1] ) && (mTargetCell[0] != mPreviousTargetCell[0] || mTargetCell[1] != mPreviousTargetCell[1])) {
                mReorderAlarm.cancelAlarm();
                mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
                mReorderAlarm.setAlarm(150);
                mPreviousTargetCell[0] = mTargetCell[0];
                mPreviousTargetCell[1] = mTargetCell[1];
                ULog.debugIf(DEBUG, "onDragOver mEmptyCell x = " + mEmptyCell[0] + " y = " + mEmptyCell[1]);
                ULog.debugIf(DEBUG, "onDragOver TargetCell x = " + mTargetCell[0] + " y = " + mTargetCell[1]);
            }
        }

    }

    /**
     * True when empty comes before target in reading order; this is the same test as
     * readingOrderGreaterThan(target, empty).
     */
    private boolean isEmptyBefore(int[] target, int[] empty) {
        return empty[1] < target[1]
                || target[1] == empty[1] && empty[0] < target[0] ? true : false;
    }

    /**
     * Runs after the alarm delay. While a drag point is known, it recomputes the target from the
     * latest mDragViewCenter with the same side rule as onDragOver, and it stops if the result is
     * the hole or the distance is zero. With the point at -1, as after a deletion, it reorders
     * straight toward the stored mTargetCell.
     */
    private OnAlarmListener mReorderAlarmListener = new OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            if (mDragViewCenter[0] != -1 && mDragViewCenter[1] != -1) {
                mContent.findNearestArea((int) mDragViewCenter[0],
                        (int) mDragViewCenter[1], 1, 1, mTargetCell);
                float distance = mContent.getDistanceToX(mDragViewCenter[0], mTargetCell);
                boolean isBefore = isEmptyBefore(mTargetCell, mEmptyCell);
                if(distance < 0) {
                    if (isBefore) {
                        if (mTargetCell[0] == 0) {
                            if (mTargetCell[1] > 0) {
                                mTargetCell[1] = mTargetCell[1] - 1;
                                mTargetCell[0] = 2;
                            } else {
                                return;
                            }
                        } else {
                            mTargetCell[0] = mTargetCell[0] - 1;
                        }
                    }
                } else if(distance > 0) {
                    if (!isBefore) {
                        if (mTargetCell[0] == 2) {
                            mTargetCell[1] = mTargetCell[1] + 1;
                            mTargetCell[0] = 0;
                        } else {
                            mTargetCell[0] = mTargetCell[0] + 1;
                        }
                    }
                } else {
                    return ;
                }
                
                if (mTargetCell[0] == mEmptyCell[0] && mTargetCell[1] == mEmptyCell[1]) {
                    return;
                }
            }
            realTimeReorder(mEmptyCell, mTargetCell);
        }
    };

    /**
     * Cancels any pending reorder and marks the drag point as unknown, so a late alarm cannot use
     * a stale position.
     */
    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        ULog.debugIf(DEBUG, "onDragExit");
        mReorderAlarm.cancelAlarm();
        mDragViewCenter[0] = -1;
        mDragViewCenter[1] = -1;
    }

    /**
     * Only drags carrying ScreenManagerInfo are taken, and only while this view is visible.
     */
    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        ItemInfo info = (ItemInfo) dragObject.dragInfo;
        return isVisible() && info instanceof ScreenManagerInfo;
    }

    /**
     * When a drag ends without success and without any drop having run, a ScreenManagerInfo drag
     * is still passed to drop() so the hidden item is placed back in the hole and shown.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
        ULog.debugIf(DEBUG, "onDropCompleted");
        if (success) {
            ULog.debugIf(DEBUG, "onDropCompleted success, ignore!");
        } else {
            if (d.dropCompleted) {
                ULog.debugIf(DEBUG, "onDropCompleted hasDroped");
            } else {
                ItemInfo info = (ItemInfo) d.dragInfo;
                if (!(info instanceof ScreenManagerInfo)) {
                    ULog.debugIf(DEBUG, "onDropCompleted can't accept");
                } else {
                    drop(d);
                }
            }
        }
    }

}
