/*
 * Runs a single drag from touch-down to drop or cancel. The DragLayer forwards touches here.
 * onInterceptTouchEvent records the down point, and startDrag must come after it, because the
 * bitmap offsets are computed from that point. Each move goes through handleMoveEvent, which moves
 * the DragView, finds the topmost enabled drop target, sends it enter, over and exit calls, and
 * starts a delayed page scroll when the finger rests in a side strip. On finger-up the item is
 * dropped on the target under it. On cancel the source is told that no target took it. Either way,
 * endDrag then notifies the listeners.
 */
package com.dalvono.launcherin;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Moves a dragged item under the finger and hands it to the drop target below it. The DragLayer
 * passes its touch events here while a drag runs; drop targets register with addDropTarget and
 * listeners (the drop target bar) hear when a drag starts and ends.
 */
public class DragController {
    /**
     * This is the only action value here. It is passed through unchanged to the listeners.
     */
    public static final int DRAG_ACTION_MOVE = 0;

    /** Time the finger must rest near a side edge before the pages scroll. */
    private static final int SCROLL_DELAY = 500;
    /**
     * This delay applies when the finger has travelled less than the window touch slop since the
     * last page scroll. A finger held still at the edge therefore turns each further page after
     * 750 ms instead of 500 ms.
     */
    private static final int RESCROLL_DELAY = 750;

    /**
     * Outside zone means no scroll is pending. Waiting means the finger entered a side strip and a
     * ScrollRunnable may be posted.
     */
    private static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;

    /**
     * These directions are passed to DragScroller and DragLayer. DragLayer draws its band on the
     * left only for SCROLL_LEFT.
     */
    static final int SCROLL_LEFT = 0;
    static final int SCROLL_RIGHT = 1;

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    public interface DragListener {
        /**
         * A drag has begun
         *
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: {@link DragController#DRAG_ACTION_MOVE}
         */
        void onDragStart(DragSource source, Object info, int dragAction);

        /**
         * The drag has ended
         */
        void onDragEnd();
    }

    private final Launcher mLauncher;
    private final Handler mHandler;

    /**
     * These are scratch objects reused on every move. findDropTarget writes the target-relative
     * point into mCoordinatesTemp.
     */
    private final Rect mRectTemp = new Rect();
    private final int[] mCoordinatesTemp = new int[2];

    private boolean mDragging;
    /**
     * The down point, in drag-layer coordinates clamped to the layer, is recorded on every
     * ACTION_DOWN.
     */
    private int mMotionDownX;
    private int mMotionDownY;

    /**
     * This is the width in pixels of each side strip that arms a page scroll.
     */
    private final int mScrollZone;

    /**
     * A new object is made for each startDrag. It outlives the drag, but getDragObject hides it
     * once mDragging is false.
     */
    private DropTarget.DragObject mDragObject;

    /**
     * Targets are searched from last to first, so one added later wins where hit areas overlap.
     */
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();

    /** The view that scrolls sideways when the finger rests at an edge (the workspace). */
    private View mScrollView;
    private DragScroller mDragScroller;
    private Folder.VerticalScroller mVerticalScroller;
    private int mScrollState = SCROLL_OUTSIDE_ZONE;
    private final ScrollRunnable mScrollRunnable = new ScrollRunnable();

    /**
     * This is the target that last got onDragEnter, so the matching onDragExit goes to it. It is
     * cleared on each down.
     */
    private DropTarget mLastDropTarget;

    /**
     * The last move point is used for the distance sum and for re-checking the strips after a
     * scroll.
     */
    private int mLastTouch[] = new int[2];
    /**
     * This is the path length in pixels since the last page scroll. ScrollRunnable resets it to
     * zero.
     */
    private int mDistanceSinceScroll = 0;

    private final int mTmpPoint[] = new int[2];
    private final Rect mDragLayerRect = new Rect();

    public DragController(Launcher launcher) {
        mLauncher = launcher;
        // The no-argument Handler binds to the looper of the constructing thread, which is where
        // the scroll runnables then run.
        mHandler = new Handler();
        mScrollZone = launcher.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Starts a drag.
     *
     * @param b The bitmap to display as the drag image. It will be re-scaled to the enlarged
     *            size.
     * @param dragLayerX The x position in the DragLayer of the left-top of the bitmap.
     * @param dragLayerY The y position in the DragLayer of the left-top of the bitmap.
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: {@link #DRAG_ACTION_MOVE}
     * @param dragRegion Coordinates within the bitmap b for the position of item being dragged.
     */
    public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, DragSource source,
            Object dragInfo, int dragAction, Point dragOffset, Rect dragRegion) {
        // Listeners are called on a copy of the list, so one may add or remove listeners inside
        // the callback.
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }

        // The registration point is where the finger sits inside the bitmap. For a down at
        // (300,500) with the bitmap at (260,440), it is (40,60), and the DragView keeps that point
        // under the finger.
        final int registrationX = mMotionDownX - dragLayerX;
        final int registrationY = mMotionDownY - dragLayerY;

        final int dragRegionLeft = dragRegion == null ? 0 : dragRegion.left;
        final int dragRegionTop = dragRegion == null ? 0 : dragRegion.top;

        mDragging = true;

        mDragObject = new DropTarget.DragObject();
        // The offset is measured from the drag region instead of the bitmap corner. With region
        // left 10 and top 8 in the example above, xOffset is 300-(260+10)=30 and yOffset is
        // 500-(440+8)=52.
        mDragObject.xOffset = mMotionDownX - (dragLayerX + dragRegionLeft);
        mDragObject.yOffset = mMotionDownY - (dragLayerY + dragRegionTop);
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;

        mLauncher.getWindow().getDecorView()
                .performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        final DragView dragView = mDragObject.dragView = new DragView(mLauncher, b, registrationX,
                registrationY, 0, 0, b.getWidth(), b.getHeight());

        if (dragOffset != null) {
            // The Point and Rect are copied, so the caller may reuse its own objects.
            dragView.setDragVisualizeOffset(new Point(dragOffset));
        }
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }

        dragView.show(mMotionDownX, mMotionDownY);
        // A move at the down point runs at once, so the target under the item gets onDragEnter
        // before any finger movement.
        handleMoveEvent(mMotionDownX, mMotionDownY);
    }

    /**
     * The drag layer's keys: a running drag takes them all.
     */
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        return mDragging;
    }

    /**
     * Stop dragging without dropping.
     */
    public void cancelDrag() {
        // The last target gets its exit first. The source is then told the drag is complete, with
        // a null target and not accepted. endDrag runs even when no drag is active and then does
        // nothing.
        if (mDragging) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            mDragObject.dragComplete = true;
            mDragObject.dragSource.onDropCompleted(null, mDragObject, false);
        }
        endDrag();
    }

    private void endDrag() {
        if (mDragging) {
            // The flag is cleared before the listeners run, so isDragging is already false inside
            // onDragEnd and in any ScrollRunnable that runs later.
            mDragging = false;
            clearScrollRunnable();
            // A target that animates the drag view into place removes it itself; one left
            // behind (no drop animation) goes here.
            if (mDragObject.dragView != null && !mDragObject.dragView.isAnimating()) {
                mDragObject.dragView.remove();
            }

            for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
                listener.onDragEnd();
            }
        }
    }

    /**
     * Drag-layer coordinates clamped to the drag layer.
     */
    private int[] getClampedDragLayerPos(float x, float y) {
        mLauncher.getDragLayer().getLocalVisibleRect(mDragLayerRect);
        // The point is clamped to the last pixel inside the layer. With a visible rect from 0 to
        // 1080, x=1200 becomes 1079 and x=-5 becomes 0.
        mTmpPoint[0] = (int) Math.max(mDragLayerRect.left, Math.min(x, mDragLayerRect.right - 1));
        mTmpPoint[1] = (int) Math.max(mDragLayerRect.top, Math.min(y, mDragLayerRect.bottom - 1));
        return mTmpPoint;
    }

    /**
     * Call this from a drag source view.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        final int[] dragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
        final int dragLayerX = dragLayerPos[0];
        final int dragLayerY = dragLayerPos[1];

        // Moves are ignored here, because nothing is dragged until startDrag runs. Returning
        // mDragging makes the layer take the event stream once a drag has begun.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch
                mMotionDownX = dragLayerX;
                mMotionDownY = dragLayerY;
                // The last target is dropped, so a new drag always begins with a fresh
                // onDragEnter.
                mLastDropTarget = null;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    drop(dragLayerX, dragLayerY);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }

        return mDragging;
    }

    /**
     * Pending scrolls are always removed. Only in the waiting state does the state reset, the
     * direction go back to SCROLL_RIGHT, and the scroller and layer hear an exit that removes the
     * band.
     */
    private void clearScrollRunnable() {
        mHandler.removeCallbacks(mScrollRunnable);
        if (mScrollState == SCROLL_WAITING_IN_ZONE) {
            mScrollState = SCROLL_OUTSIDE_ZONE;
            mScrollRunnable.setDirection(SCROLL_RIGHT);
            if (mDragScroller != null) {
                mDragScroller.onExitScrollArea();
            }
            mLauncher.getDragLayer().onExitScrollArea();
        }
    }

    private void handleMoveEvent(int x, int y) {
        // The order of steps matters. The view moves first. Then the DragObject gets
        // target-relative coordinates before the targets are called. The edge-scroll check comes
        // last.
        mDragObject.dragView.move(x, y);

        // Drop on someone?
        final int[] coordinates = mCoordinatesTemp;
        DropTarget dropTarget = findDropTarget(x, y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        checkTouchMove(dropTarget);

        if (mVerticalScroller != null) {
            mVerticalScroller.touchInDragLayer(x, y, dropTarget);
        }

        // Check if we are hovering over the scroll areas
        mDistanceSinceScroll += Math.sqrt(Math.pow(mLastTouch[0] - x, 2)
                + Math.pow(mLastTouch[1] - y, 2));
        mLastTouch[0] = x;
        mLastTouch[1] = y;
        checkScrollState(x, y);
    }

    /**
     * A delegate takes the place of the target found. Enter and exit fire only when the effective
     * target changes, and onDragOver fires on every move over a target.
     */
    private void checkTouchMove(DropTarget dropTarget) {
        if (dropTarget != null) {
            DropTarget delegate = dropTarget.getDropTargetDelegate(mDragObject);
            if (delegate != null) {
                dropTarget = delegate;
            }

            if (mLastDropTarget != dropTarget) {
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                }
                dropTarget.onDragEnter(mDragObject);
            }
            dropTarget.onDragOver(mDragObject);
        } else {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
        }
        mLastDropTarget = dropTarget;
    }

    private void checkScrollState(int x, int y) {
        // A short path since the last scroll selects RESCROLL_DELAY. Under right-to-left layout
        // the two strips swap directions, so the left strip yields SCROLL_RIGHT.
        final int slop = ViewConfiguration.get(mLauncher).getScaledWindowTouchSlop();
        final int delay = mDistanceSinceScroll < slop ? RESCROLL_DELAY : SCROLL_DELAY;
        final DragLayer dragLayer = mLauncher.getDragLayer();
        final int forwardDirection = View.LAYOUT_DIRECTION_RTL == dragLayer.getLayoutDirection()
                ? SCROLL_RIGHT : SCROLL_LEFT;
        final int backDirection = forwardDirection == SCROLL_LEFT ? SCROLL_RIGHT : SCROLL_LEFT;

        final int direction;
        // The right strip is checked only once a scroll view is set. For example, with a 20 px
        // zone and a width of 1080, x=10 is in the left strip and x=1065 (above 1060) is in the
        // right one.
        if (x < mScrollZone) {
            direction = forwardDirection;
        } else if (mScrollView != null && x > mScrollView.getWidth() - mScrollZone) {
            direction = backDirection;
        } else {
            clearScrollRunnable();
            return;
        }
        // Only the first move into a strip acts. If the scroller declines onEnterScrollArea, the
        // state stays waiting with no timer, so no scroll happens until the finger leaves the
        // strip and comes back.
        if (mScrollState == SCROLL_OUTSIDE_ZONE) {
            mScrollState = SCROLL_WAITING_IN_ZONE;
            if (mDragScroller != null
                    && mDragScroller.onEnterScrollArea(mDragObject, x, y, direction)) {
                dragLayer.onEnterScrollArea(direction);
                mScrollRunnable.setDirection(direction);
                mHandler.postDelayed(mScrollRunnable, delay);
            }
        }
    }

    /**
     * Call this from a drag source view.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // When no drag runs, this returns false, so the DragLayer does not consume the event.
        if (!mDragging) {
            return false;
        }

        final int action = ev.getAction();
        final int[] dragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
        final int dragLayerX = dragLayerPos[0];
        final int dragLayerY = dragLayerPos[1];

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mMotionDownX = dragLayerX;
                mMotionDownY = dragLayerY;

                // A down inside a strip posts the runnable directly with its current direction,
                // without asking the scroller. The move that follows sees the waiting state and
                // does not post again.
                if ((dragLayerX < mScrollZone) || (mScrollView != null
                        && dragLayerX > mScrollView.getWidth() - mScrollZone)) {
                    mScrollState = SCROLL_WAITING_IN_ZONE;
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
                } else {
                    mScrollState = SCROLL_OUTSIDE_ZONE;
                }
                handleMoveEvent(dragLayerX, dragLayerY);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(dragLayerX, dragLayerY);
                break;
            case MotionEvent.ACTION_UP:
                // Ensure that we've processed a move event at the current pointer location.
                handleMoveEvent(dragLayerX, dragLayerY);
                // The pending scroll is removed so no page turns under the item as it lands.
                mHandler.removeCallbacks(mScrollRunnable);

                if (mDragging) {
                    drop(dragLayerX, dragLayerY);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mScrollRunnable);
                cancelDrag();
                break;
        }

        // Every event of a running drag is reported as consumed.
        return true;
    }

    /**
     * The target is found again at the up point. It gets onDragExit before acceptDrop, and
     * dragComplete is already true for all calls. The source is always told: with a null View when
     * no target is hit, and with accepted true only after onDrop.
     */
    private void drop(float x, float y) {
        final int[] coordinates = mCoordinatesTemp;
        final DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);

        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        boolean accepted = false;
        mDragObject.dragComplete = true;
        if (dropTarget != null) {
            dropTarget.onDragExit(mDragObject);
            if (dropTarget.acceptDrop(mDragObject)) {
                dropTarget.onDrop(mDragObject);
                accepted = true;
            }
        }
        mDragObject.dragSource.onDropCompleted((View) dropTarget, mDragObject, accepted);
    }

    /**
     * A non-folder hit rect is in the parent's coordinates. For example, with left 50 and top 100,
     * a hit rect of (50,100,250,300) and a drag-layer location of (60,180), the rect becomes
     * (60,180,260,380).
     */
    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        final Rect r = mRectTemp;

        final ArrayList<DropTarget> dropTargets = mDropTargets;
        final int count = dropTargets.size();
        for (int i = count - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }

            if (target instanceof Folder) {
                // an open folder takes drops over its grid (its coordinates are the grid's)
                ((Folder) target).getFolderHitRect(r);
                target.getLocationInDragLayer(dropCoordinates);
                r.offset(dropCoordinates[0], dropCoordinates[1]);
            } else {
                target.getHitRect(r);

                // Convert the hit rect to DragLayer coordinates
                target.getLocationInDragLayer(dropCoordinates);
                r.offset(dropCoordinates[0] - target.getLeft(),
                        dropCoordinates[1] - target.getTop());
            }

            // The delegate query sees raw drag-layer coordinates.
            mDragObject.x = x;
            mDragObject.y = y;
            if (r.contains(x, y)) {
                DropTarget delegate = target.getDropTargetDelegate(mDragObject);
                if (delegate != null) {
                    target = delegate;
                    target.getLocationInDragLayer(dropCoordinates);
                }

                // Make dropCoordinates relative to the DropTarget
                dropCoordinates[0] = x - dropCoordinates[0];
                dropCoordinates[1] = y - dropCoordinates[1];

                return target;
            }
        }
        return null;
    }

    public void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /**
     * The scroll view of an open folder, told about every move so that it scrolls at its top and
     * bottom edges; null when no folder is open.
     */
    public void setVerticalScoller(Folder.VerticalScroller scroller) {
        mVerticalScroller = scroller;
    }

    /**
     * Sets the drag listener which will be notified when a drag starts or ends.
     */
    public void addDragListener(DragListener l) {
        // Duplicates are not checked, so a listener added twice gets every call twice.
        mListeners.add(l);
    }

    /**
     * Add a DropTarget to the list of potential places to receive drop events.
     */
    public void addDropTarget(DropTarget target) {
        // Containment uses equals, so the same target is never held twice.
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    /**
     * Don't send drop events to <em>target</em> any more.
     */
    public void removeDropTarget(DropTarget target) {
        // A target removed during a drag can still be mLastDropTarget and get its onDragExit.
        mDropTargets.remove(target);
    }

    /**
     * The drag in progress, or null when none runs.
     */
    public DropTarget.DragObject getDragObject() {
        return mDragging ? mDragObject : null;
    }

    /**
     * Set which view scrolls for touch events near the edge of the screen.
     */
    public void setScrollView(View v) {
        mScrollView = v;
    }

    /**
     * Runs on mHandler after the delay, and does nothing without a DragScroller. After turning the
     * page it resets the state and the distance, then re-checks the strips at the last touch. A
     * finger still at the edge therefore arms the next turn, which uses RESCROLL_DELAY because the
     * distance is now zero.
     */
    private class ScrollRunnable implements Runnable {
        private int mDirection;

        ScrollRunnable() {
        }

        public void run() {
            if (mDragScroller != null) {
                if (mDirection == SCROLL_LEFT) {
                    mDragScroller.scrollLeft();
                } else {
                    mDragScroller.scrollRight();
                }
                mScrollState = SCROLL_OUTSIDE_ZONE;
                mDistanceSinceScroll = 0;
                mDragScroller.onExitScrollArea();
                mLauncher.getDragLayer().onExitScrollArea();

                if (isDragging()) {
                    // Force an update so that we can requeue the scroller if necessary
                    checkScrollState(mLastTouch[0], mLastTouch[1]);
                }
            }
        }

        void setDirection(int direction) {
            mDirection = direction;
        }
    }
}
