/*
 * Sends install-shortcut broadcasts to the launcher and checks, through the favorites table and
 * the loaded model, where each new shortcut is placed. Every test starts from a fresh process with
 * the phone's apps installed, and send waits for the main thread to go idle so the receiver's
 * database writes are complete before any query runs. placesOf reads a shortcut's rows by title,
 * and occupied expands every desktop item of a screen into the cells it covers, failing on any
 * overlap. Together they check that a shortcut lands on a free cell of the default screen, that a
 * duplicate is refused unless marked as allowed, and that a full screen pushes the shortcut to
 * another screen.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(LauncherTestRunner.class)
public class InstallShortcutReceiverTest {

    @Before
    public void setUp() {
        // Resetting the process state before each test keeps model data loaded by one test from
        // leaking into the next.
        ModelTestSupport.freshProcess();
        ModelTestSupport.installPhoneApps();
    }

    private static Intent installIntent(String name, String url) {
        Intent data = new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT);
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // The shortcut opens a URL with ACTION_VIEW and uses the launcher's own icon as a
        // resource, so it needs no installed app.
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(ModelTestSupport.app(), R.drawable.ic_launcher));
        return data;
    }

    private static void send(Intent data) {
        ModelTestSupport.app().sendBroadcast(data);
        // The broadcast is handled asynchronously; waiting for idle lets the receiver and its
        // database writes finish before the test queries.
        ModelTestSupport.idle();
    }

    /** The rows of favorites titled title: "screen/cellX,cellY". */
    private static ArrayList<String> placesOf(String title) {
        Cursor c = ModelTestSupport.app().getContentResolver().query(
                LauncherSettings.Favorites.CONTENT_URI,
                new String[] { "screen", "cellX", "cellY", "container" }, "title=?",
                new String[] { title }, null);
        ArrayList<String> places = new ArrayList<String>();
        while (c.moveToNext()) {
            // Every row found by title must be on the desktop container; any other container fails
            // the test at this point.
            assertEquals(LauncherSettings.Favorites.CONTAINER_DESKTOP, c.getInt(3));
            places.add(c.getInt(0) + "/" + c.getInt(1) + "," + c.getInt(2));
        }
        c.close();
        return places;
    }

    /** The cells of the desktop items of a screen, spans included. */
    private static HashSet<String> occupied(int screen) {
        HashSet<String> cells = new HashSet<String>();
        for (ItemInfo item : LauncherModel.getItemsInLocalCoordinates(ModelTestSupport.app())) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP && item.screen == screen) {
                for (int x = item.cellX; x < item.cellX + item.spanX; x++) {
                    for (int y = item.cellY; y < item.cellY + item.spanY; y++) {
                        // HashSet.add returns false for a cell already present, so two items
                        // covering the same cell fail here; for example, a 2x1 item at 1,0 on
                        // screen 1 adds "1/1,0" and "1/2,0".
                        assertTrue("two items on " + x + "," + y, cells.add(screen + "/" + x + "," + y));
                    }
                }
            }
        }
        return cells;
    }

    @Test
    public void twoShortcutsGoToVacantCellsAndADuplicateIsRefused() {
        send(installIntent("Page A", "http://example.com/a"));
        send(installIntent("Page B", "http://example.com/b"));

        ArrayList<String> a = placesOf("Page A");
        ArrayList<String> b = placesOf("Page B");
        assertEquals(1, a.size());
        assertEquals(1, b.size());
        // on the default screen, each on a cell of its own (occupied() fails on an overlap)
        assertTrue(a.get(0).startsWith(ScreenUtil.getDefaultScreen(ModelTestSupport.app()) + "/"));
        // The returned cells use the same "screen/x,y" form as placesOf, so each shortcut's place
        // can be looked up directly.
        HashSet<String> cells = occupied(1);
        assertTrue(cells.contains(a.get(0)));
        assertTrue(cells.contains(b.get(0)));

        // the same title and intent again: refused unless the intent allows duplicates
        send(installIntent("Page A", "http://example.com/a"));
        assertEquals(1, placesOf("Page A").size());
        Intent duplicate = installIntent("Page A", "http://example.com/a");
        // With the duplicate extra set to true, the same shortcut is accepted and a second row
        // appears.
        duplicate.putExtra("duplicate", true);
        send(duplicate);
        assertEquals(2, placesOf("Page A").size());
    }

    @Test
    public void aFullScreenSendsTheShortcutToAnotherScreen() {
        // fill every free cell of the default screen
        ContentResolver cr = ModelTestSupport.app().getContentResolver();
        HashSet<String> cells = occupied(1);
        for (int x = 0; x < LauncherModel.getCellCountX(); x++) {
            for (int y = 0; y < LauncherModel.getCellCountY(); y++) {
                // Only cells not already covered are filled, so no overlap is created and every
                // cell of screen 1 ends up occupied.
                if (!cells.contains("1/" + x + "," + y)) {
                    ContentValues values = new ContentValues();
                    values.put("title", "filler");
                    values.put("itemType", 1);
                    values.put("container", -100);
                    values.put("screen", 1);
                    values.put("cellX", x);
                    values.put("cellY", y);
                    values.put("spanX", 1);
                    values.put("spanY", 1);
                    // The rows are inserted straight into the table rather than through the model;
                    // the receiver therefore has to find the screen full from the stored data.
                    cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);
                }
            }
        }

        send(installIntent("Page C", "http://example.com/c"));

        ArrayList<String> c = placesOf("Page C");
        assertEquals(1, c.size());
        assertFalse(c.get(0).startsWith("1/"));
        // The screen number is the text before the slash; for example, "2/0,0" yields screen 2.
        int screen = Integer.parseInt(c.get(0).substring(0, c.get(0).indexOf('/')));
        assertTrue(occupied(screen).contains(c.get(0)));
    }
}
