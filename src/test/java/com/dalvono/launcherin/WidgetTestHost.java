/*
 * Gives the widget tests a host that stands in for the system around the launcher. Services named
 * in the constructor are run from the application's queue of started services: one controller per
 * class in mServices, each start handed to it with a rising start id, and destroyed once it stops
 * itself. await combines this with main-looper idling and short real sleeps until a condition
 * holds or a deadline passes. The activity helpers drain the queue of started activities, so each
 * call sees only starts that later ones have not consumed. The static helpers find pages, sheet
 * items and widget views in the launcher's view tree.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the home-screen widget tests share, the host's part of a phone: the home screen started
 * with the phone's apps, the services a test is about run as the system runs them when the app
 * starts them (one instance a service, each start handed to it, until it stops itself), the
 * activities it starts created from their intents, and the main thread run until a condition holds
 * while the app's threads work.
 */
public final class WidgetTestHost {
    public static final String PHONE = HomeScreenHost.PHONE;

    private final Application mApp;
    /**
     * Keyed by service class name; holds only instances created here and not yet destroyed.
     */
    private final Map<String, ServiceController<? extends Service>> mServices =
            new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Class names of the services this host may run; starts of any other service are dropped.
     */
    private final java.util.Set<String> mRun = new java.util.HashSet<String>();
    /**
     * Shared by all services, so start ids run 1, 2, 3 across them in order of arrival.
     */
    private int mStartId;

    /** A host that runs these services of the app when they are started (others are not run). */
    @SafeVarargs
    public WidgetTestHost(Application app, Class<? extends Service>... services) {
        mApp = app;
        for (Class<? extends Service> service : services) {
            mRun.add(service.getName());
        }
    }

    /** The home screen, started from the manifest's HOME intent with the phone's apps. */
    public Launcher startHome() throws Exception {
        // Apps are installed before the home screen starts so its first load sees them.
        HomeScreenHost.installApps(mApp);
        return (Launcher) HomeScreenHost.startHome(mApp).get();
    }

    /** Shows a page of the home screen. */
    public static void showPage(Launcher launcher, int page) {
        launcher.getWorkspace().setCurrentPage(page);
        HomeScreenHost.settle(launcher);
    }

    /**
     * Adds an empty page at the end of the home screen (as the screen manager does) and shows it;
     * returns its index.
     */
    public static int showNewPage(Launcher launcher) {
        Workspace workspace = launcher.getWorkspace();
        workspace.addOneScreen();
        // The new page is the last child: with three pages, addOneScreen makes four and the index
        // returned is 3.
        int page = workspace.getChildCount() - 1;
        workspace.setCurrentPage(page);
        HomeScreenHost.settle(launcher);
        return page;
    }

    /** Opens the add-to-home sheet and taps its item of this title. */
    public void pickInSheet(Launcher launcher, String title) {
        launcher.showShortcutMenu();
        // The sheet gets 300 ms of main-looper time to open and lay out before its items are
        // searched.
        idle(300);
        // Only the launcher's own window is searched, and only items with a click listener count.
        View item = findText(launcher.getWindow().getDecorView(), title, true);
        assertNotNull("no " + title + " in the add-to-home sheet", item);
        item.performClick();
        idle(300);
    }

    /** The first view shown with a click listener whose text is text (or null). */
    public static TextView findText(View view, String text, boolean clickable) {
        // A view that is not VISIBLE prunes its whole subtree, so hidden copies of the text never
        // match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text matches its plain string; with
        // clickable false any visible TextView of that text matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (!clickable || view.hasOnClickListeners())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so the first match in drawing order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The host frame of the widget whose layer (or whose layer's child) is of this class. */
    public static <T extends View> T findWidgetLayer(Launcher launcher, Class<T> layerClass) {
        Workspace workspace = launcher.getWorkspace();
        // Pages are scanned in order and only each host view's first child is tested, so the first
        // match on the lowest page is returned.
        for (int p = 0; p < workspace.getChildCount(); p++) {
            ViewGroup page = ((CellLayout) workspace.getChildAt(p)).getChildrenLayout();
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                if (child instanceof CmaWidgetHostView
                        && layerClass.isInstance(((CmaWidgetHostView) child).getChildAt(0))) {
                    return layerClass.cast(((CmaWidgetHostView) child).getChildAt(0));
                }
            }
        }
        return null;
    }

    /** True when the view is laid out and a part of it is on the screen. */
    public static boolean isOnScreen(View view) {
        Rect r = new Rect();
        // isShown needs the view and all its ancestors visible and attached; a zero size means it
        // is not laid out yet; getGlobalVisibleRect is false when it is fully clipped.
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(r);
    }

    /** Runs the main thread for a while (its delayed work included). */
    public void idle(long millis) {
        // Advances the main looper's clock by millis, running tasks that fall due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread and the services the app started until the condition holds; fails
     * after timeoutMillis of real time.
     */
    public void await(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Services run first so the work they post is on the main looper when it idles.
            runStartedServices();
            idle(50);
            // The condition is checked before the deadline, so one that holds in the last round
            // still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real-time sleep lets the app's other threads progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing so callers can still see it.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /**
     * Hands each start of the host's services the app asked for to the service's instance
     * (created first when none runs); an instance that stopped itself is destroyed.
     */
    @SuppressWarnings("unchecked")
    public void runStartedServices() {
        ShadowApplication app = shadowOf(mApp);
        Intent intent;
        // Drains the whole queue: starts of services not in mRun, and implicit intents with no
        // component, are lost.
        while ((intent = app.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !mRun.contains(component.getClassName())) {
                continue;
            }
            ServiceController<? extends Service> controller = mServices.get(
                    component.getClassName());
            if (controller == null) {
                try {
                    // The class comes from the intent's component name; a missing class becomes an
                    // AssertionError that fails the test.
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                            component.getClassName());
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                mServices.put(component.getClassName(), controller);
            }
            // A later start reuses the existing instance, as the system does for a running
            // service.
            controller.withIntent(intent).startCommand(0, ++mStartId);
        }
        // The keys are copied first so that removing from the map inside the loop is allowed.
        for (String name : mServices.keySet().toArray(new String[0])) {
            ServiceController<? extends Service> controller = mServices.get(name);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                mServices.remove(name);
                controller.destroy();
            }
        }
    }

    /** True while an instance of the service runs (started and not stopped by itself). */
    public boolean isRunning(Class<? extends Service> service) {
        // Reflects only the last runStartedServices pass; a service that stopped itself since then
        // still counts until the next pass.
        return mServices.containsKey(service.getName());
    }

    /** Stops the services still running, as the system does when the app goes. */
    public void stopServices() {
        // Destroys without going through the started-services queue; queued starts stay there.
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
        mServices.clear();
    }

    /**
     * Runs the main thread and the services until the app starts an activity of this class, then
     * creates, starts and shows it (activities started before it are passed over).
     */
    public <T extends Activity> ActivityController<T> awaitActivity(final Class<T> type,
            long timeoutMillis) {
        // A one-element array lets the lambda hand out the intent it found, since captured locals
        // must be effectively final.
        final Intent[] started = new Intent[1];
        await(type.getSimpleName(), () -> {
            // Each await round drains the queue, so activities of other classes started meanwhile
            // are dropped.
            started[0] = nextStartedActivity(i -> i.getComponent() != null
                    && type.getName().equals(i.getComponent().getClassName()));
            return started[0] != null;
        }, timeoutMillis);
        // setup runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /**
     * Creates, starts and shows the activity of the next started intent of this class (others
     * started before it are passed over).
     */
    public <T extends Activity> T startNextActivity(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        // fail throws, so the null return is never reached.
        fail("no " + type.getSimpleName() + " was started");
        return null;
    }

    /** The next started activity's intent (others are passed over) that matches the test. */
    public Intent nextStartedActivity(java.util.function.Predicate<Intent> test) {
        Intent intent;
        // The matching intent is taken off the queue too, together with all those before it.
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            if (test.test(intent)) {
                return intent;
            }
        }
        return null;
    }
}
