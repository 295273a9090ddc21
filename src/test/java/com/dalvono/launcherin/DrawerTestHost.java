/*
 * Shared setup for the drawer tests. It installs the phone's apps with first-install times a
 * minute apart, starts the launcher, opens its drawer through the dock, and reads the drawer back
 * as titles. Every step that changes the screen ends in settle. Settle advances the main looper's
 * clock in 50 ms slices and draws the window after each slice, with the window's drawing time set
 * to the clock, so time-based view animations reach their end before a test reads the views.
 * findByText and press find views by their shown text or content description. drawerTitles, only,
 * labels and componentOf turn the screen and HomeScreenHost.APPS into title lists that can be
 * compared.
 */
package com.dalvono.launcherin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * What the drawer's tests share: the phone's apps installed at known times, the home screen
 * started with its drawer opened through the dock's all-apps button, and the drawer read back as
 * the titles of its pages in reading order.
 */
public final class DrawerTestHost {
    /** The phone of HomeScreenHost, for the qualifiers of tests of other packages. */
    public static final String PHONE = HomeScreenHost.PHONE;

    /** Install time of the first of HomeScreenHost.APPS; each next app came a minute later. */
    public static final long FIRST_INSTALL = 1500000000000L;

    /**
     * Holds static helpers only and is not meant to be instantiated.
     */
    private DrawerTestHost() {
    }

    /**
     * Installs HomeScreenHost.APPS, the last one newest, so that install order and name order
     * differ.
     */
    public static void installAppsAtKnownTimes(Context context) {
        // The packages must be installed first, because setInstallTime edits the package manager's
        // stored PackageInfo of each package name.
        HomeScreenHost.installApps(context);
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        for (int i = 0; i < HomeScreenHost.APPS.length; i++) {
            // App i gets FIRST_INSTALL plus i minutes in milliseconds. For example the third app
            // (i = 2) gets FIRST_INSTALL + 120000, so the last row of APPS is the newest.
            setInstallTime(spm, HomeScreenHost.APPS[i][0], FIRST_INSTALL + i * 60000L);
        }
    }

    public static void setInstallTime(ShadowPackageManager spm, String packageName, long time) {
        // Writes straight into the shadow's stored PackageInfo, so later queries for this package
        // report the new time; the package must already be installed.
        spm.getInternalMutablePackageInfo(packageName).firstInstallTime = time;
    }

    /**
     * One more launcher activity in an installed package.
     */
    public static void addLauncherActivity(Context context, String packageName, String className,
            String label) throws Exception {
        // The package's existing ApplicationInfo is passed along so the new activity belongs to
        // that package; getApplicationInfo throws NameNotFoundException if the package is not
        // installed.
        HomeScreenHost.addLauncherActivity(shadowOf(context.getPackageManager()),
                new ComponentName(packageName, className), label,
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * Installs an app of one launcher activity (HomeScreenHost.installApp).
     */
    public static void installApp(Context context, String packageName, String className,
            String label) {
        HomeScreenHost.installApp(context, shadowOf(context.getPackageManager()), packageName,
                className, label, 0xFF808080);
    }

    /**
     * Starts the home screen from the manifest's home intent and lets it settle.
     */
    public static Launcher startHome(Context context) throws Exception {
        // The value from HomeScreenHost.startHome is unwrapped with get() and cast, so the home
        // activity must be a Launcher; settle then also runs the frame-drawing loop below.
        Launcher launcher = (Launcher) HomeScreenHost.startHome(context).get();
        settle(launcher);
        return launcher;
    }

    /**
     * Starts the home screen and opens its drawer with the dock's all-apps button.
     */
    public static Launcher startWithDrawer(Context context) throws Exception {
        Launcher launcher = startHome(context);
        // The dock must show a visible view whose text or content description is exactly "All
        // apps".
        View allApps = findByText(launcher.getHotseat(), "All apps");
        allApps.performClick();
        // Settling after the click lets the drawer's opening animation finish before callers read
        // it.
        settle(launcher);
        return launcher;
    }

    /**
     * Runs the main thread as HomeScreenHost.settle does, drawing the screen frame by frame
     * meanwhile as a phone does (each frame at the clock's time), so that the view animations of
     * the drawer's pages run to their end.
     */
    public static void settle(Activity activity) {
        // The bitmap is sized to the decor view once. A view of zero width or height still gets a
        // 1x1 bitmap, since Bitmap.createBitmap rejects zero sizes.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Sixteen slices of 50 ms advance the clock by 800 ms in all, and a frame is drawn after
        // each, so animations see time move step by step rather than jump.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame(decor, canvas);
        }
        // HomeScreenHost.settle runs last and one more frame follows it, so views changed by what
        // it ran are also drawn at the final clock time.
        HomeScreenHost.settle(activity);
        drawFrame(decor, canvas);
    }

    /**
     * One frame: the window's drawing time set to now, as the phone's view root sets it.
     */
    private static void drawFrame(View decor, Canvas canvas) {
        try {
            // Reads View.mAttachInfo and writes its mDrawingTime by reflection, the drawing time
            // that view animations take as "now".
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(decor);
            // A view not attached to a window has no attach info; its drawing time is then left
            // alone and the view is still drawn.
            if (attachInfo != null) {
                Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            // A field missing on the running platform fails the test outright rather than leaving
            // animations frozen.
            throw new IllegalStateException(e);
        }
        decor.draw(canvas);
        // Idling after the draw runs whatever the draw posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The titles of the drawer's pages, page by page, row by row.
     */
    public static ArrayList<String> drawerTitles(Launcher launcher) {
        AppsCustomizePagedView pages = launcher.getAppsCustomizeContent();
        ArrayList<String> titles = new ArrayList<String>();
        // Every page must be a PagedViewCellLayout and every child's tag a DrawerItemInfo, or the
        // casts below throw.
        for (int p = 0; p < pages.getPageCount(); p++) {
            ViewGroup children = ((PagedViewCellLayout) pages.getPageAt(p)).getChildrenLayout();
            ArrayList<View> views = new ArrayList<View>();
            for (int i = 0; i < children.getChildCount(); i++) {
                views.add(children.getChildAt(i));
            }
            // Child order in the layout need not match the grid, so children are sorted by cell,
            // row (cellY) first, then column (cellX). For example a view at cellX 3, cellY 0 comes
            // before one at cellX 0, cellY 1.
            Collections.sort(views, new Comparator<View>() {
                public int compare(View a, View b) {
                    PagedViewCellLayout.LayoutParams la = (PagedViewCellLayout.LayoutParams) a
                            .getLayoutParams();
                    PagedViewCellLayout.LayoutParams lb = (PagedViewCellLayout.LayoutParams) b
                            .getLayoutParams();
                    return la.cellY != lb.cellY ? la.cellY - lb.cellY : la.cellX - lb.cellX;
                }
            });
            for (View v : views) {
                // String.valueOf turns a null title into "null" rather than throwing.
                titles.add(String.valueOf(((DrawerItemInfo) v.getTag()).title));
            }
        }
        return titles;
    }

    /**
     * The titles among the given ones, in the order they have in all.
     */
    public static ArrayList<String> only(ArrayList<String> all, ArrayList<String> wanted) {
        // Keeps the order and any repeats of all, and titles in wanted that all lacks simply don't
        // appear. For example all [B, A, C] with wanted [C, B] gives [B, C].
        ArrayList<String> out = new ArrayList<String>();
        for (String t : all) {
            if (wanted.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Picks row `which` of the list of the dialog shown last.
     */
    public static void pickInLatestDialog(Activity activity, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must contain a ListView with id dialog_listview. The row view is made fresh
        // by the adapter rather than taken from the list's laid-out children, and the position
        // doubles as the item id.
        ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        settle(activity);
    }

    /**
     * The first shown view under root whose text (or content description) is text.
     */
    public static View findByText(View root, String text) {
        // An INVISIBLE or GONE view ends the search for its whole subtree, so its children are
        // never matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // A view with no content description is compared as the string "null".
        if (text.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        // Children are searched depth first in child order, so the first match in that order is
        // returned.
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The labels of HomeScreenHost.APPS, in install order.
     */
    public static ArrayList<String> labels() {
        ArrayList<String> labels = new ArrayList<String>();
        for (String[] app : HomeScreenHost.APPS) {
            // Each row of APPS is read as package, activity class, label, the same layout
            // componentOf uses.
            labels.add(app[2]);
        }
        return labels;
    }

    /**
     * The package and activity of the app of HomeScreenHost.APPS with this label.
     */
    public static ComponentName componentOf(String label) {
        for (String[] app : HomeScreenHost.APPS) {
            if (app[2].equals(label)) {
                // The first row whose label matches wins; an unknown label fails the test with an
                // AssertionError.
                return new ComponentName(app[0], app[1]);
            }
        }
        throw new AssertionError("no app " + label);
    }

    /**
     * Clicks the shown views with these texts, one after the other, then lets the screen settle.
     */
    public static void press(Activity activity, View root, String... texts) {
        for (String text : texts) {
            // Each text is looked up from root again after the previous click, but the screen
            // settles only once, after the last click.
            View v = findByText(root, text);
            if (v == null) {
                throw new AssertionError("no view shows \"" + text + "\"");
            }
            v.performClick();
        }
        settle(activity);
    }
}
