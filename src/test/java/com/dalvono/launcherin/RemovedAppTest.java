/*
 * Builds a home screen with the store app in four favorites rows, written through the content
 * resolver before the launcher starts: the dock row that held the dialer, a desktop shortcut, and
 * entries in two folders. Each test removes or replaces the package in Robolectric's package
 * manager and sends the system's package broadcasts. broadcast drains the model's loopers and
 * settles the launcher, so views and the favorites table can be checked right after. Removal must
 * clear every place and close gaps; replacing or unmounting must keep all four with the new icon
 * and label.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServerRule;

/**
 * A package removed from the phone leaves the started home screen at once: its shortcuts on the
 * pages, in the dock and in open or closed folders; a package that is only updated keeps them,
 * with its new icon and label.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemovedAppTest {
    /** An open folder asks the server for apps to recommend. */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** An app the themes have no icon of, so its own icon shows. */
    private static final String STORE = "com.android.vending";
    private static final String STORE_ACTIVITY = "com.android.vending.AssetBrowserActivity";

    private Application mApp;
    private Launcher mLauncher;
    /**
     * Ids of the two folder rows, used by the table checks after removal.
     */
    private long mPair;
    private long mSolo;

    /**
     * The store app, in the dock in place of the phone app, also on the home page and in two
     * folders of the second page: "Pair" with the email app beside it and "Solo" alone.
     */
    @Before
    public void startWithTheStoreAppInFourPlaces() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        ContentValues dock = new ContentValues();
        // The dock row keeps its place but gets the store's intent, with its title and icon data
        // set to null.
        dock.put(LauncherSettings.Favorites.INTENT, intent(STORE, STORE_ACTIVITY));
        dock.putNull(LauncherSettings.Favorites.TITLE);
        dock.putNull(LauncherSettings.Favorites.ICON_CODE);
        // The LIKE pattern matches any row whose intent names the dialer package.
        mApp.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI, dock,
                "intent like ?", new String[] {"%com.android.dialer%"});
        // on the home page with the label it had when it was put there
        ContentValues title = new ContentValues();
        title.put(LauncherSettings.Favorites.TITLE, "Play Store");
        // insert returns the new row's id, which this update uses to give that row its title.
        mApp.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI, title, "_id=?",
                new String[] {String.valueOf(insert(LauncherSettings.Favorites.CONTAINER_DESKTOP,
                        1, 0, 2, STORE, STORE_ACTIVITY))});
        mPair = HomeScreenHost.insertFolder(mApp, "Pair", null);
        // Pair's id is the container of the two shortcuts placed in it.
        insert(mPair, 0, 0, 0, STORE, STORE_ACTIVITY);
        insert(mPair, 0, 1, 0, "com.android.email", "com.android.email.activity.Welcome");
        // A null package makes insert write a folder row titled Solo, on screen 2 at cell (1, 0).
        mSolo = insert(LauncherSettings.Favorites.CONTAINER_DESKTOP, 2, 1, 0, null, null);
        insert(mSolo, 0, 0, 0, STORE, STORE_ACTIVITY);
        mLauncher = (Launcher) HomeScreenHost.startHome(mApp).get();
    }

    @Test
    public void removedAppLeavesThePageTheDockAndTheFolders() {
        // Screen 1 is the page the store shortcut was placed on; screen 2 holds both folders.
        CellLayout home = page(1);
        CellLayout second = page(2);
        FolderIcon pair = (FolderIcon) second.getChildAt(0, 0);
        assertEquals(STORE, packageOf(home.getChildAt(0, 2)));
        assertEquals(2, ((WorkspaceFolderInfo) pair.mInfo).contents.size());
        assertNotNull(second.getChildAt(1, 0));
        // Pair is opened first, so the removal is seen to change a folder that is showing, not
        // only stored ones.
        pair.performClick();
        HomeScreenHost.settle(mLauncher);
        Folder open = mLauncher.getWorkspace().getOpenFolder();
        assertSame(pair.mInfo, open.getInfo());

        // The package leaves the package manager before the broadcast, so the model finds it gone
        // while handling the broadcast.
        shadowOf(mApp.getPackageManager()).removePackage(STORE);
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", STORE,
                null)));

        assertNull(home.getChildAt(0, 2));
        // the dock closes up around the slot it had
        CellLayoutChildren dock = mLauncher.getHotseat().getLayout().getChildrenLayout();
        // The dock keeps 4 of its 5 icons. Each remaining child's cellX, in the view and in its
        // table row, must equal its index 0..3, so no slot is left empty.
        assertEquals(4, dock.getChildCount());
        for (int i = 0; i < dock.getChildCount(); i++) {
            assertEquals(i, ((ItemInfo) dock.getChildAt(i).getTag()).cellX);
            assertEquals(i, HomeScreenHost.favorite(mApp, new String[] {"cellX"}, "_id=?",
                    String.valueOf(((ItemInfo) dock.getChildAt(i).getTag()).id))[0]);
        }
        // the open folder keeps its other app; the folder left empty goes
        assertEquals(1, open.getItemCount());
        assertEquals("com.android.email", packageOf(open.getItemAt(0)));
        // Pair stays because the email app remains, while Solo goes from the view and the table.
        // No row's intent names the store any more, and exactly one row has Pair as its container.
        assertSame(pair, second.getChildAt(0, 0));
        assertNull(second.getChildAt(1, 0));
        assertEquals(0, HomeScreenHost.favoritesCount(mApp, "intent like ?", "%" + STORE + "%"));
        assertEquals(0, HomeScreenHost.favoritesCount(mApp, "_id=?", String.valueOf(mSolo)));
        assertEquals(1, HomeScreenHost.favoritesCount(mApp, "container=?", String.valueOf(mPair)));
    }

    @Test
    public void updatedOrUnmountedAppKeepsItsIcons() {
        // the store app's views on the home page, in the dock and in the folder "Pair"
        View[] views = {page(1).getChildAt(0, 2), null,
                ((FolderIcon) page(2).getChildAt(0, 0)).mFolder.getItemAt(0)};
        CellLayoutChildren dock = mLauncher.getHotseat().getLayout().getChildrenLayout();
        for (int i = 0; i < dock.getChildCount(); i++) {
            if (STORE.equals(packageOf(dock.getChildAt(i)))) {
                views[1] = dock.getChildAt(i);
            }
        }
        // The dock icon before the update, compared with every place after it.
        Bitmap oldIcon = icon(views[1]);
        shadowOf(mApp.getPackageManager()).removePackage(STORE);
        // The update's broadcasts in order: removed with EXTRA_REPLACING, the new package
        // installed under the label Store, added with EXTRA_REPLACING, then changed. Last, the
        // package is reported unavailable on external storage.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", STORE,
                null)).putExtra(Intent.EXTRA_REPLACING, true));
        HomeScreenHost.installApp(mApp, shadowOf(mApp.getPackageManager()), STORE,
                STORE_ACTIVITY, "Store", 0xFFC62828);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", STORE,
                null)).putExtra(Intent.EXTRA_REPLACING, true));
        broadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.fromParts("package", STORE,
                null)));
        broadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE).putExtra(
                Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {STORE}));

        assertEquals(STORE, packageOf(page(1).getChildAt(0, 2)));
        // Nothing was taken away: five dock icons, both folders intact, and all four table rows
        // still naming the store.
        assertEquals(5, mLauncher.getHotseat().getLayout().getChildrenLayout().getChildCount());
        assertEquals(2, ((WorkspaceFolderInfo) ((FolderIcon) page(2).getChildAt(0, 0)).mInfo)
                .contents.size());
        assertNotNull(page(2).getChildAt(1, 0));
        assertEquals(4, HomeScreenHost.favoritesCount(mApp, "intent like ?", "%" + STORE + "%"));
        // the replaced app's new icon shows in all three places, its new label but in the dock
        for (View v : views) {
            // The dock shortcut shows an empty label while the page and the folder show Store, and
            // every icon differs from the old dock icon.
            assertEquals(v == views[1] ? "" : "Store", ((TextView) v).getText().toString());
            assertFalse(oldIcon.sameAs(icon(v)));
        }
        // the new label is kept: the home page read again after a change of language shows it
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("Store", ((TextView) page(1).getChildAt(0, 2)).getText().toString());
    }

    private static Bitmap icon(View v) {
        // The icon is the top compound drawable, index 1 of left, top, right and bottom.
        return ((FastBitmapDrawable) ((TextView) v).getCompoundDrawables()[1]).getBitmap();
    }

    private CellLayout page(int screen) {
        // Screen numbers as stored in the favorites table, for desktop pages only.
        return mLauncher.getWorkspace().getCellLayout(
                LauncherSettings.Favorites.CONTAINER_DESKTOP, screen);
    }

    private void broadcast(Intent intent) {
        // Sending alone only queues the receiver. idle runs the model's work on both loopers, and
        // settle then lets the launcher's views catch up with the binds that work produced.
        mApp.sendBroadcast(intent);
        ModelTestSupport.idle();
        HomeScreenHost.settle(mLauncher);
    }

    private static String packageOf(View v) {
        // Only for views whose tag is a ShortcutInfo.
        return ((ShortcutInfo) v.getTag()).getPackageName();
    }

    /** A favorites row: an app's shortcut, or a folder when pkg is null; its id. */
    private long insert(long container, int screen, int x, int y, String pkg, String cls) {
        ContentValues v = new ContentValues();
        v.put(LauncherSettings.Favorites.CONTAINER, container);
        v.put(LauncherSettings.Favorites.SCREEN, screen);
        v.put(LauncherSettings.Favorites.CELLX, x);
        v.put(LauncherSettings.Favorites.CELLY, y);
        // Every row spans one cell by one cell.
        v.put(LauncherSettings.Favorites.SPANX, 1);
        v.put(LauncherSettings.Favorites.SPANY, 1);
        if (pkg == null) {
            v.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
            v.put(LauncherSettings.Favorites.TITLE, "Solo");
        } else {
            v.put(LauncherSettings.Favorites.ITEM_TYPE,
                    LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
            v.put(LauncherSettings.Favorites.INTENT, intent(pkg, cls));
        }
        // The id is the last path segment of the URI the provider returns; a URI ending in /42
        // gives 42.
        return Long.parseLong(mApp.getContentResolver().insert(
                LauncherSettings.Favorites.CONTENT_URI, v).getLastPathSegment());
    }

    private static String intent(String pkg, String cls) {
        // A launcher MAIN intent for the class, written with toUri(0), which is the string the
        // dock update and the LIKE counts match against.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, cls).toUri(0);
    }
}
