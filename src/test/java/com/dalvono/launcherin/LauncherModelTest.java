/*
 * Runs the launcher model's loader and package handling against a fresh process with the phone's
 * apps installed, then checks the results in the model's shared lists and in the launcher's
 * tables. Tests either start the home activity or load through ModelTestSupport.load, whose
 * recording callbacks capture the bind calls in order along with the items, folders and added apps
 * they received. Package broadcasts, external storage availability changes and a second
 * startLoader call are then used to check the drawer list, the all-apps table, the favorites table
 * and the outgoing broadcasts. The final test checks the model's comparators directly on small
 * hand-built lists.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.dalvono.cma.weather.TimeWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(LauncherTestRunner.class)
public class LauncherModelTest {

    @Before
    public void setUp() {
        ModelTestSupport.freshProcess();
        ModelTestSupport.installPhoneApps();
    }

    /**
     * Returns the first shortcut whose intent names a component with this class; shortcuts whose
     * intent has no component are skipped, and null is returned when nothing matches.
     */
    private static ShortcutInfo shortcutOf(List<ItemInfo> items, String className) {
        for (ItemInfo item : items) {
            if (item instanceof ShortcutInfo && ((ShortcutInfo) item).intent.getComponent() != null
                    && className.equals(((ShortcutInfo) item).intent.getComponent().getClassName())) {
                return (ShortcutInfo) item;
            }
        }
        return null;
    }

    private static String cell(ItemInfo item) {
        // Formats an item as container/screen/x,y; for example, container -100, screen 1, cell 1,0
        // gives "-100/1/1,0".
        return item.container + "/" + item.screen + "/" + item.cellX + "," + item.cellY;
    }

    @Test
    public void firstStartLoadsTheDefaultWorkspaceIntoTheModel() throws Exception {
        HomeScreenHost.startHome(ModelTestSupport.app());
        ModelTestSupport.idle();

        ArrayList<ItemInfo> items;
        // The background workspace list is shared with the loader and guarded by sBgLock, so a
        // copy is taken under that lock and the checks then run on the copy.
        synchronized (LauncherModel.sBgLock) {
            items = new ArrayList<ItemInfo>(LauncherModel.sBgWorkspaceItems);
        }
        // the widget is rebuilt from the class name in its intent column
        ItemInfo widget = null;
        for (ItemInfo item : items) {
            if (item instanceof TimeWidget) {
                widget = item;
            }
        }
        assertNotNull(widget);
        assertEquals("-100/1/1,0", cell(widget));
        // The widget spans two cells across.
        assertEquals(2, widget.spanX);

        assertEquals("-100/1/0,3", cell(shortcutOf(items, "com.android.settings.Settings")));
        assertEquals("-100/1/1,3", cell(shortcutOf(items, "com.android.camera.Camera")));
        assertEquals("Settings", shortcutOf(items, "com.android.settings.Settings").title);
        // The shortcut's title and icon are filled in from the installed app.
        assertNotNull(shortcutOf(items, "com.android.settings.Settings").mIcon);
        // not installed: left out
        assertNull(shortcutOf(items, "com.android.gallery3d.app.GalleryActivity"));
        assertNull(shortcutOf(items, "com.android.mms.ui.ConversationList"));

        // hotseat, with the all-apps button in the middle
        assertEquals("-101/0/0,0", cell(shortcutOf(items, "com.android.dialer.DialtactsActivity")));
        ShortcutInfo allApps = shortcutOf(items, "com.dalvono.launcherin.Launcher");
        // The hotseat's middle entry is the launcher's own all-apps button, identified by keyCode
        // "allapp" and shown with a custom icon rather than an app's icon.
        assertEquals("allapp", allApps.keyCode);
        assertEquals("-101/0/2,0", cell(allApps));
        assertTrue(allApps.customIcon);

        // the tools folder with the launcher's own tools and the calculator
        WorkspaceFolderInfo folder = null;
        for (ItemInfo item : items) {
            if (item instanceof WorkspaceFolderInfo && "tool".equals(((FolderInfo) item).nativeTitle)) {
                folder = (WorkspaceFolderInfo) item;
            }
        }
        assertEquals("-100/1/3,3", cell(folder));
        // The folder holds four shortcuts; two of them are checked by class, the launcher's
        // recently-installed tool and the calculator.
        assertEquals(4, folder.contents.size());
        assertNotNull(shortcutOf(new ArrayList<ItemInfo>(folder.contents),
                "com.dalvono.launcherin.latestinstalled.LatestInstalledActivity"));
        assertNotNull(shortcutOf(new ArrayList<ItemInfo>(folder.contents),
                "com.android.calculator2.Calculator"));
        // The folder is registered in the model's folder map under its id as well as being in the
        // item list.
        assertTrue(LauncherModel.sBgFolders.containsKey(folder.id));
        // 11 items of the default workspace and the folder the classification made for the camera
        assertEquals(12, items.size());

        // the drawer: every launcher activity, sorted by title on the first start
        ArrayList<ApplicationInfo> apps = ModelTestSupport.app().getModel().mAllAppsList.data;
        assertNotNull(drawerApp("com.android.calculator2"));
        ArrayList<ApplicationInfo> sorted = new ArrayList<ApplicationInfo>(apps);
        Collections.sort(sorted, LauncherModel.APP_INDEX_COMPARATOR);
        ArrayList<ApplicationInfo> byName = new ArrayList<ApplicationInfo>(apps);
        Collections.sort(byName, LauncherModel.APP_NAME_COMPARATOR);
        // Sorting by stored index yields the same order as sorting by name, which means the first
        // start assigns drawer indexes in title order.
        assertEquals(byName, sorted);
    }

    @Test
    public void theLoaderBindsInTheOrderTheCallbacksDescribe() {
        ModelTestSupport.RecordingCallbacks callbacks = ModelTestSupport.load();

        // The order matters: the folders are bound before the items that show them, the workspace
        // items are finished before the all-apps list, and the classification's folder arrives in
        // a final bindItems.
        assertEquals(Arrays.asList("startBinding", "bindFolders", "bindItems", "bindItems",
                "finishBindingItems", "bindAllApplications", "bindItems",
                "finishClassifyAppInWorkspace"), callbacks.calls);
        // the folders of favorites come with their contents, before the items that show them
        for (ItemInfo item : callbacks.items.subList(0, callbacks.items.size() - 1)) {
            if (item instanceof FolderInfo) {
                assertTrue(((WorkspaceFolderInfo) callbacks.folders.get(item.id)).contents.size() > 0);
            }
        }
        // the folder made by the classification comes last, one item alone
        assertEquals("folder_photo", callbacks.items.get(callbacks.items.size() - 1).folderType);
    }

    @Test
    public void firstStartClassifiesAppsIntoTypedFoldersOnce() {
        // Installing this package before the first load gives the classification an app to place
        // in a social-type folder.
        DrawerTestHost.installApp(ModelTestSupport.app(), "com.whatsapp", "com.whatsapp.Main",
                "WhatsApp");
        ModelTestSupport.RecordingCallbacks callbacks = ModelTestSupport.load();

        FolderInfo social = null;
        for (ItemInfo item : LauncherModel.sBgWorkspaceItems) {
            if (item instanceof WorkspaceFolderInfo && "folder_social".equals(item.folderType)) {
                social = (FolderInfo) item;
            }
        }
        assertNotNull(social);
        assertEquals(2, social.screen);
        assertEquals("com.whatsapp", ((WorkspaceFolderInfo) social).contents.get(0).getPackageName());
        assertTrue(callbacks.calls.contains("finishClassifyAppInWorkspace"));
        // written to favorites: the folder and the shortcut inside
        Cursor c = ModelTestSupport.app().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "container=?",
                new String[] { String.valueOf(social.id) }, null);
        // Exactly one row has the folder's id as its container: the shortcut inside it.
        assertEquals(1, c.getCount());
        c.close();

        // a later load does not classify again
        ModelTestSupport.app().getModel().startLoader(ModelTestSupport.app(), true, false, true, true);
        ModelTestSupport.idle();
        int socialFolders = 0;
        for (ItemInfo item : LauncherModel.sBgWorkspaceItems) {
            if ("folder_social".equals(item.folderType)) {
                socialFolders++;
            }
        }
        assertEquals(1, socialFolders);
    }

    @Test
    public void installingAndRemovingAPackageUpdatesTheDrawerAndItsTable() {
        ModelTestSupport.RecordingCallbacks callbacks = ModelTestSupport.load();
        LauncherModel model = ModelTestSupport.app().getModel();

        DrawerTestHost.installApp(ModelTestSupport.app(), "com.example.notes",
                "com.example.notes.Notes", "Notes");
        // The package is added to the package manager first and then announced, because the model
        // reads the package manager when it handles the broadcast.
        ModelTestSupport.broadcastPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");

        ApplicationInfo notes = null;
        for (ApplicationInfo app : model.mAllAppsList.data) {
            if ("com.example.notes".equals(app.getPackageName())) {
                notes = app;
            }
        }
        assertNotNull(notes);
        // A newly added app is flagged as a new install and is reported to the callbacks exactly
        // once.
        assertTrue(notes.newInstall);
        assertEquals(1, callbacks.added.size());
        assertTrue(rowExists("com.example.notes"));
        assertTrue(AllAppDbHelper.getDrawerItems().containsKey(notes.id));
        List<Intent> sent = shadowOf(ModelTestSupport.app()).getBroadcastIntents();
        // The last broadcast sent by the app announces the added package, carrying its name as an
        // extra.
        assertEquals("com.example.notes", sent.get(sent.size() - 1).getStringExtra("key_package_name"));
        assertEquals("com.dalvono.cma.searchmenu.package.added", sent.get(sent.size() - 1).getAction());

        // removing the camera also takes its shortcut off the home screen
        shadowOf(ModelTestSupport.app().getPackageManager()).removePackage("com.example.notes");
        // Each package is removed from the package manager before its removal is broadcast,
        // matching the order in which a phone does it.
        ModelTestSupport.broadcastPackage(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        shadowOf(ModelTestSupport.app().getPackageManager()).removePackage("com.android.camera");
        ModelTestSupport.broadcastPackage(Intent.ACTION_PACKAGE_REMOVED, "com.android.camera");

        for (ApplicationInfo app : model.mAllAppsList.data) {
            assertFalse("com.example.notes".equals(app.getPackageName()));
        }
        assertFalse(rowExists("com.example.notes"));
        // A real removal binds with true, whereas the unmounted-storage test below expects false;
        // that flag is what separates an app that is gone from one that is only unavailable.
        assertTrue(callbacks.calls.contains("bindAppsRemoved true"));
        Cursor c = ModelTestSupport.app().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI, null, "intent like ?",
                new String[] { "%com.android.camera%" }, null);
        // No favorites row whose intent mentions the removed camera package may remain.
        assertEquals(0, c.getCount());
        c.close();
        sent = shadowOf(ModelTestSupport.app()).getBroadcastIntents();
        assertEquals("com.dalvono.cma.searchmenu.package.removed", sent.get(sent.size() - 1).getAction());
    }

    private static ApplicationInfo drawerApp(String packageName) {
        for (ApplicationInfo app : ModelTestSupport.app().getModel().mAllAppsList.data) {
            if (packageName.equals(app.getPackageName())) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void appsOnUnmountedStorageStayInTheDrawerAndComeBack() {
        ModelTestSupport.RecordingCallbacks callbacks = ModelTestSupport.load();
        Intent away = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] { "com.android.camera" });
        ModelTestSupport.app().sendBroadcast(away);
        ModelTestSupport.idle();

        // On unmount the app stays in the drawer list and in its table, marked as unavailable,
        // instead of being removed.
        assertTrue(drawerApp("com.android.camera").unAvailable);
        assertTrue(callbacks.calls.contains("bindAppsRemoved false"));
        assertTrue(rowExists("com.android.camera"));

        Intent back = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] { "com.android.camera" });
        ModelTestSupport.app().sendBroadcast(back);
        ModelTestSupport.idle();

        assertFalse(drawerApp("com.android.camera").unAvailable);
        // When the storage comes back, the app is cleared of the unavailable mark and reported to
        // the callbacks as added.
        assertEquals("com.android.camera", callbacks.added.get(0).getPackageName());
    }

    private static boolean rowExists(String packageName) {
        Cursor c = ModelTestSupport.app().getContentResolver().query(
                LauncherSettings.BaseAllAppColumns.CONTENT_URI, null, "package_name=?",
                new String[] { packageName }, null);
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    /**
     * Builds a drawer entry with only the fields the comparators read; the component uses package
     * "p" and the title as its class name.
     */
    private static ApplicationInfo app(String title, long installTime, int index) {
        ApplicationInfo info = new ApplicationInfo();
        info.title = title;
        info.firstInstallTime = installTime;
        info.mAllAppIndex = index;
        info.componentName = new ComponentName("p", title);
        return info;
    }

    @Test
    public void comparatorsOrderByNameIndexInstallTimeAndCell() {
        ApplicationInfo b = app("banana", 300L, 2);
        ApplicationInfo a = app("Apple", 100L, 3);
        ApplicationInfo c = app("cherry", 200L, 1);
        ArrayList<ApplicationInfo> list = new ArrayList<ApplicationInfo>(Arrays.asList(b, a, c));

        Collections.sort(list, LauncherModel.APP_NAME_COMPARATOR);
        // By name: Apple, banana, cherry.
        assertEquals(Arrays.asList(a, b, c), list);
        Collections.sort(list, LauncherModel.APP_INDEX_COMPARATOR);
        // By index ascending: cherry (1), banana (2), Apple (3).
        assertEquals(Arrays.asList(c, b, a), list);
        Collections.sort(list, LauncherModel.APP_INSTALL_TIME_COMPARATOR);
        // Install time newest first: banana (300), cherry (200), Apple (100); the reverse
        // comparator gives the opposite order.
        assertEquals(Arrays.asList(b, c, a), list);
        Collections.sort(list, LauncherModel.APP_INSTALL_TIME_REVERSE_COMPARATOR);
        assertEquals(Arrays.asList(a, c, b), list);

        ItemInfo x = new ItemInfo();
        x.cellX = 3; x.cellY = 0;
        ItemInfo y = new ItemInfo();
        y.cellX = 0; y.cellY = 1;
        ItemInfo z = new ItemInfo();
        z.cellX = 1; z.cellY = 0;
        ArrayList<ItemInfo> cells = new ArrayList<ItemInfo>(Arrays.asList(y, x, z));
        Collections.sort(cells, LauncherModel.CELL_XY_COMPARATOR);
        // Cells sort by row first and then by column: z at 1,0 and x at 3,0 share row 0, and y at
        // 0,1 comes last.
        assertEquals(Arrays.asList(z, x, y), cells);
    }
}
