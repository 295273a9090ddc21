/*
 * Simulates one finger on the launcher by injecting single-pointer motion events through
 * ShadowUiAutomation, all sharing the down time taken when the finger is made. longPress presses,
 * advances the main looper past the long-press timeout and asserts that a drag started. moveTo and
 * lift then continue from the stored position, and lift settles the screen. iconOf and centreOf
 * give screen points to press or drop at. twoFingers builds a separate two-pointer event that
 * callers dispatch themselves.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;

/**
 * A finger on the home screen, its touches delivered to the window as the system delivers them:
 * it long-presses an item (which starts its drag), moves, and lifts.
 */
final class Finger {
    private final Launcher mLauncher;
    /**
     * The down time of every event this finger sends, so the window sees one gesture from down to
     * up.
     */
    private final long mDown;
    private float mX;
    private float mY;

    private Finger(Launcher launcher, int[] at) {
        mLauncher = launcher;
        mDown = SystemClock.uptimeMillis();
        mX = at[0];
        mY = at[1];
    }

    /** Presses the icon of the item and holds it until its drag has started. */
    static Finger longPress(Launcher launcher, View item) {
        Finger finger = new Finger(launcher, iconOf(item));
        finger.touch(MotionEvent.ACTION_DOWN);
        // Waits 100 ms beyond the long-press timeout so the long-press has fired before the drag
        // check.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue("the long-press starts a drag", launcher.getDragController().isDragging());
        return finger;
    }

    /** Moves in small steps to the point (screen pixels). */
    Finger moveTo(int[] to) {
        float fromX = mX;
        float fromY = mY;
        int steps = 12;
        for (int i = 1; i <= steps; i++) {
            // Steps are linear from the start point. Moving x from 100 to 220 puts step 1 at 110
            // and step 12 exactly at 220; each step waits 40 ms, 480 ms in all.
            mX = fromX + (to[0] - fromX) * i / steps;
            mY = fromY + (to[1] - fromY) * i / steps;
            touch(MotionEvent.ACTION_MOVE);
            idle(40);
        }
        return this;
    }

    /** Lifts the finger where it is and lets the screen settle. */
    void lift() {
        touch(MotionEvent.ACTION_UP);
        HomeScreenHost.settle(mLauncher);
    }

    /** Moves to the point and lifts there. */
    void dropAt(int[] to) {
        moveTo(to).lift();
    }

    /** The centre of the icon of a shortcut or folder view (the icon sits at its top). */
    static int[] iconOf(View item) {
        int[] loc = new int[2];
        item.getLocationOnScreen(loc);
        int iconSize = item.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // Horizontally the view's centre; vertically the view's top plus its top padding plus half
        // the icon size.
        return new int[] {loc[0] + item.getWidth() / 2, loc[1] + item.getPaddingTop() + iconSize / 2};
    }

    /** The centre of a view. */
    static int[] centreOf(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new int[] {loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2};
    }

    /** An event of two fingers, at (x0, y0) and (x1, y1). */
    static MotionEvent twoFingers(long down, int action, float x0, float y0, float x1,
            float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 follow the argument order, so (x0, y0) is the first pointer.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0,
                0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(int action) {
        // A single-pointer event at the finger's current position, stamped with the clock's
        // current time.
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(mDown, SystemClock.uptimeMillis(),
                action, mX, mY, 0));
    }

    static void idle(long millis) {
        // Advances the main looper's clock, running whatever falls due meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
