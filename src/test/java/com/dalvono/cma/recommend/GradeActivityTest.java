/*
 * Drives the rating prompt in Robolectric by tapping one star, then checks which activity it
 * starts next. A high rating leads to the store page, and a low one to the feedback prompt, whose
 * confirm button leads on to the feedback form. Both tests go through rate, which also asserts
 * that the prompt finishes after the tap.
 */
package com.dalvono.cma.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvono.cma.BasePreference;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.UserFeedBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The rating prompt: lifting the finger on the fourth or fifth star opens the launcher's store
 * page; on the first three, the feedback prompt, which opens the feedback form.
 */
@RunWith(LauncherTestRunner.class)
public class GradeActivityTest {

    /** A finger put down on the given star of the prompt and lifted there. */
    private static GradeActivity rate(int star) {
        // setup runs the activity through create, start and resume, so the layout exists and the
        // stars have their positions.
        GradeActivity activity = Robolectric.buildActivity(GradeActivity.class).setup().get();
        View stars = activity.findViewById(R.id.ll_stars);
        // The stars are the children of ll_stars in order, so star n is child n-1; star 4 is child
        // 3.
        View chosen = ((android.view.ViewGroup) stars).getChildAt(star - 1);
        // The event is dispatched to the container, so coordinates are in its frame: a child with
        // left 120 and width 40 gives x 140.
        float x = chosen.getLeft() + chosen.getWidth() / 2f;
        float y = chosen.getTop() + chosen.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point, so it is a tap and not a
        // drag off the star.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void fourOrFiveStarsOpenTheStorePage() {
        // A positive count set before rating lets the check below see it turned to -1 after a high
        // rating.
        BasePreference.getInstance().setCountDays(5);
        GradeActivity activity = rate(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvono.launcherin",
                store.getDataString());
        assertEquals(-1, BasePreference.getInstance().getCountDays(0));
    }

    @Test
    public void fewerStarsOpenTheFeedbackForm() {
        // Two stars is one of the first three, so the feedback prompt is expected and not the
        // store.
        GradeActivity activity = rate(2);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(GradeFeedbackActivity.class.getName(), feedback.getComponent().getClassName());

        // The started intent is passed on, so the prompt is built just as the rating prompt
        // launched it.
        GradeFeedbackActivity prompt = Robolectric.buildActivity(GradeFeedbackActivity.class, feedback)
                .setup().get();
        prompt.findViewById(R.id.tv_grade_feedback_confirm).performClick();
        assertEquals(UserFeedBack.class.getName(),
                shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }
}
