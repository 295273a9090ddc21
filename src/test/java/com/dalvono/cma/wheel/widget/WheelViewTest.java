/*
 * Exercises WheelView with a four-item adapter in a 30-pixel-high frame whose items are 10 pixels
 * high. The main looper is advanced by simulated time through run. The changing listener records
 * each "old>new" move and the scrolling listener records "start" and "end", all in mHeard in the
 * order heard, so a test can check the first, last and any middle event.
 */
package com.dalvono.cma.wheel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvono.cma.wheel.widget.adapters.AbstractWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dalvono.launcherin.LauncherTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The wheel of the lucky wallpaper: a turn moves the current item by the items turned, a cyclic
 * wheel goes round, another stops at its last item; a stopped turn rests on an item and the
 * listeners hear each change and the turn's start and end.
 */
@RunWith(LauncherTestRunner.class)
public class WheelViewTest {
    private WheelView mWheel;
    private final List<String> mHeard = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mWheel = new WheelView(activity);
        mWheel.setViewAdapter(new AbstractWheelAdapter() {
            @Override
            public int getItemsCount() {
                return 4;
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                View item = cachedView != null ? cachedView : new View(parent == null
                        ? mWheel.getContext() : parent.getContext());
                item.setLayoutParams(new ViewGroup.LayoutParams(20, 10));
                return item;
            }
        });
        // The frame is 30 pixels high with items 10 pixels high, so three items fit.
        activity.setContentView(mWheel, new FrameLayout.LayoutParams(20, 30));
        mWheel.addChangingListener((wheel, oldValue, newValue) ->
                mHeard.add(oldValue + ">" + newValue));
        mWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                mHeard.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                mHeard.add("end");
            }
        });
        // Idling lets the layout pass run before any scroll, so the wheel has measured sizes to
        // scroll by.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aCyclicWheelGoesRoundItsItems() {
        mWheel.setCyclic(true);
        // A turn of 6 items over 600 ms from item 0 on a cyclic wheel of 4 ends at 6 mod 4 = 2. On
        // the way it passes from 3 back to 0, which the "3>0" check looks for.
        mWheel.scroll(6, 600);
        assertTrue(mWheel.isScrolling());
        run(1000);
        assertFalse(mWheel.isScrolling());
        assertEquals(2, mWheel.getCurrentItem());
        assertEquals("start", mHeard.get(0));
        assertEquals("end", mHeard.get(mHeard.size() - 1));
        assertTrue(mHeard.contains("3>0"));
    }

    @Test
    public void aWheelThatDoesNotGoRoundStopsAtItsLastItem() {
        // Without cycling, the same 6-item turn is clamped at 3, the last index of the four items.
        mWheel.scroll(6, 600);
        run(1000);
        assertEquals(3, mWheel.getCurrentItem());
        assertFalse(mWheel.isScrolling());
    }

    @Test
    public void stoppingRestsTheWheelOnAnItem() {
        mWheel.setCyclic(true);
        // A turn of 3000 items over 100000 ms is stopped after 1050 ms, mid-turn. The wheel must
        // still land on a whole item in 0..3, hear "end", and not move during the next 1000 ms.
        mWheel.scroll(3000, 100000);
        run(1050);
        mWheel.stopScrolling();
        assertFalse(mWheel.isScrolling());
        int item = mWheel.getCurrentItem();
        assertTrue(item >= 0 && item < 4);
        assertEquals("end", mHeard.get(mHeard.size() - 1));
        run(1000);
        assertEquals(item, mWheel.getCurrentItem());
    }
}
