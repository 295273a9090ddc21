/*
 * Helpers shared by the model tests: they reset process-wide state, install apps in Robolectric's
 * package manager, start the loader with a recording callbacks object and drain the main and
 * worker loopers. load and broadcastPackage both end with idle, so a caller can assert on the
 * callbacks right after they return. RecordingCallbacks only appends (apart from items), so one
 * instance gathers every bind of a test in order.
 */
package com.dalvono.launcherin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** Installs apps in Robolectric's package manager and waits for the model's threads. */
final class ModelTestSupport {
    private ModelTestSupport() {
    }

    /**
     * Clears what a process keeps between two starts of the app (the classification runs once a
     * process); each test starts with a new database.
     */
    static void freshProcess() {
        // Sets the private static sNewPkgTargetFolders of FolderClassify to null by reflection. A
        // missing or renamed field fails the test with an AssertionError instead of being skipped.
        try {
            java.lang.reflect.Field f = FolderClassify.class.getDeclaredField("sNewPkgTargetFolders");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the model as the Launcher does, recording its binds. */
    static RecordingCallbacks load() {
        RecordingCallbacks callbacks = new RecordingCallbacks();
        LauncherModel model = app().getModel();
        // The callbacks are registered before the loader starts, so no bind of the first load is
        // missed.
        model.initialize(callbacks);
        model.startLoader(app(), true, false, true);
        idle();
        return callbacks;
    }

    static LauncherApplication app() {
        return (LauncherApplication) RuntimeEnvironment.getApplication();
    }

    /** Some apps of the default workspace (gallery, messaging and browser are not installed). */
    static void installPhoneApps() {
        String[][] apps = {
                {"com.android.settings", "com.android.settings.Settings", "Settings"},
                {"com.android.camera", "com.android.camera.Camera", "Camera"},
                {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
                {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts"},
                {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"}};
        for (String[] app : apps) {
            // Each row is package, activity class and label, in that order.
            DrawerTestHost.installApp(app(), app[0], app[1], app[2]);
        }
    }

    static void broadcastPackage(String action, String packageName) {
        // The package name goes in a package: URI, the form of the system's package broadcasts.
        // idle then lets the receiver's work on both loopers finish before the caller checks the
        // result.
        app().sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
        idle();
    }

    /** Runs what the main thread and the loader thread have queued, until both are quiet. */
    static void idle() {
        Looper worker = LauncherModel.getStaticWorkHandler().getLooper();
        // Four rounds, because work the main thread posts can post back to the worker and so on;
        // each round drains both loopers once. Work chained deeper than four hops would still be
        // pending on return.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(worker).idle();
        }
        // A closing main-looper pass runs binds that the last worker pass posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the model binds, in order. */
    static class RecordingCallbacks implements LauncherModel.Callbacks {
        /**
         * One entry per callback, in call order; bindAppsRemoved adds its flag, as in
         * "bindAppsRemoved true".
         */
        final ArrayList<String> calls = new ArrayList<String>();
        /**
         * Cleared by each startBinding, so it holds the items of the latest bind only, while
         * folders, added and removed keep growing across binds.
         */
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        /**
         * Holds the very list object the model passed; null until bindAllApplications runs.
         */
        ArrayList<ApplicationInfo> allApps;
        final ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        final ArrayList<ApplicationInfo> removed = new ArrayList<ApplicationInfo>();

        public void startBinding() { calls.add("startBinding"); items.clear(); }
        public void bindFolders(HashMap<Long, FolderInfo> f) { calls.add("bindFolders"); folders.putAll(f); }
        public void bindItems(ArrayList<ItemInfo> list, int start, int end) {
            calls.add("bindItems");
            // Only the slice from start (inclusive) to end (exclusive) belongs to this call; start
            // 0, end 3 copies three items.
            items.addAll(list.subList(start, end));
        }
        public void finishBindingItems() { calls.add("finishBindingItems"); }
        public void bindAllApplications(ArrayList<ApplicationInfo> apps) { calls.add("bindAllApplications"); allApps = apps; }
        public void bindAppsAdded(ArrayList<ApplicationInfo> apps) { calls.add("bindAppsAdded"); added.addAll(apps); }
        public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) { calls.add("bindAppsUpdated"); }
        public void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent) { calls.add("bindAppsRemoved " + permanent); removed.addAll(apps); }
        public void bindSearchablesChanged() { calls.add("bindSearchablesChanged"); }
        public void finishClassifyAppInWorkspace() { calls.add("finishClassifyAppInWorkspace"); }
    }
}
