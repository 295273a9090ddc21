/*
 * Feeds recent tasks into Robolectric's ActivityManager shadow and checks what
 * LatestUsedActivity's grid keeps: tasks of installed apps other than the launcher, in the order
 * given. Every start() builds a fresh activity, so each one reads the recent-task list as it
 * stands at that moment. The first start sees no tasks and must show the empty-list tips.
 */
package com.dalvono.launcherin.latestused;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvono.launcherin.DrawerTestHost;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The latest used apps: the recent tasks of other apps that can still be started, a tap starts
 * one; with none, a note.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = DrawerTestHost.PHONE)
public class LatestUsedActivityTest {

    /**
     * Only baseIntent is filled in, with its component naming the app; no other task field is set.
     */
    private static ActivityManager.RecentTaskInfo task(ComponentName component) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
        return task;
    }

    private static LatestUsedActivity start(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(context, LatestUsedActivity.class));
        return Robolectric.buildActivity(LatestUsedActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheRecentTasksOfOtherAppsAndStartsOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DrawerTestHost.installAppsAtKnownTimes(context);
        DrawerTestHost.startHome(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // none yet
        assertEquals(View.VISIBLE, start(context).findViewById(R.id.layout_null_tips)
                .getVisibility());

        // Of Camera, the launcher itself, a package never installed and Email, only Camera and
        // Email should stay, so the count is 2 and Email sits at position 1.
        shadowOf(am).setRecentTasks(new ArrayList<ActivityManager.RecentTaskInfo>(Arrays.asList(
                task(DrawerTestHost.componentOf("Camera")),
                task(new ComponentName(context, Launcher.class)),
                task(new ComponentName("com.example.gone", "com.example.gone.Main")),
                task(DrawerTestHost.componentOf("Email")))));
        LatestUsedActivity activity = start(context);
        GridView grid = (GridView) activity.findViewById(R.id.gv_show_latest_used);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        // The title is cut to four letters plus "..", so "Email" becomes "Emai..".
        View email = adapter.getView(1, null, grid);
        assertEquals("Emai..", ((TextView) email.findViewById(R.id.tv_title_name)).getText()
                .toString());

        // Clicking position 1 must start Email's component; unlike the latest-installed test,
        // whether the screen finishes is not checked.
        grid.performItemClick(email, 1, 1);
        assertEquals(DrawerTestHost.componentOf("Email"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
