/*
 * Tests LauncherProvider and AllAppDbHelper against the provider's database through the
 * ContentResolver: shifting drawer indexes, the all-app id counter, and a favorites insert that
 * makes LauncherModel reload. Each test starts from ModelTestSupport's fresh process with the
 * phone apps installed. Tests that need the model call load first, and they call idle after a
 * write so that queued work has run before the asserts read back.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

@RunWith(LauncherTestRunner.class)
public class LauncherProviderTest {

    @Before
    public void setUp() {
        ModelTestSupport.freshProcess();
        ModelTestSupport.installPhoneApps();
    }

    /**
     * Reads the stored app_index of one drawer row by id; it expects that row to exist, and it
     * closes the cursor before returning.
     */
    private static int indexOf(long id) {
        Cursor c = ModelTestSupport.app().getContentResolver().query(
                LauncherSettings.BaseAllAppColumns.getContentUri(id, false),
                new String[] { "app_index" }, null, null, null);
        c.moveToFirst();
        int index = c.getInt(0);
        c.close();
        return index;
    }

    @Test
    public void addAppListIndexByOneMovesTheTailOfTheList() {
        ModelTestSupport.load();
        ArrayList<DrawerItemInfo> list = AllAppDbHelper.getDrawerItemsAsList();
        assertTrue(list.size() >= 4);
        // Indexes are read from the database, not from the DrawerItemInfo objects, so the loop
        // below compares stored values before and after the call.
        int[] before = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            before[i] = indexOf(list.get(i).id);
        }

        // With position 2, items 0 and 1 keep their index and every later item moves up by one;
        // stored indexes 0,1,2,3 become 0,1,3,4.
        AllAppDbHelper.addAppListIndexByOne(ModelTestSupport.app(), list, 2);
        // Idles before reading back, so any work the call left queued has run.
        ModelTestSupport.idle();

        for (int i = 0; i < list.size(); i++) {
            assertEquals(before[i] + (i >= 2 ? 1 : 0), indexOf(list.get(i).id));
        }
    }

    @Test
    public void allAppIdsStayAboveTheRowsOfTheTable() {
        LauncherProvider provider = ModelTestSupport.app().getLauncherProvider();
        ContentResolver cr = ModelTestSupport.app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_id", 40);
        values.put("title", "given id");
        // This row gets _id 40 by hand rather than from generateAllappNewId.
        cr.insert(LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, values);
        // rows written around the counter (as the drawer's classification does)
        provider.reInitAllappMaxId();
        // After reInitAllappMaxId the counter restarts above the largest _id now stored, here 40,
        // so ids continue at 41 and then 42.
        long first = provider.generateAllappNewId();
        assertEquals(41, first);
        assertEquals(42, provider.generateAllappNewId());

        // a row inserted without an id gets the next one
        ContentValues noId = new ContentValues();
        noId.put("title", "no id");
        long rowId = Long.parseLong(cr.insert(
                LauncherSettings.BaseAllAppColumns.CONTENT_URI_NO_NOTIFICATION, noId).getLastPathSegment());
        // The insert without an id takes the counter's next value, 43, because 41 and 42 were
        // already handed out.
        assertEquals(43, rowId);
    }

    @Test
    public void aFavoriteWrittenFromOutsideReloadsTheModel() {
        ModelTestSupport.load();
        ContentValues values = new ContentValues();
        values.put("title", "outside");
        values.put("intent", "#Intent;action=android.intent.action.VIEW;end");
        values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
        values.put("screen", 0);
        values.put("cellX", 3);
        values.put("cellY", 3);
        values.put("spanX", 1);
        values.put("spanY", 1);
        // notify=true: LauncherApplication's observer has the model read favorites again
        ModelTestSupport.app().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // Idles so the reload set off by the insert has rebuilt sBgWorkspaceItems before it is
        // searched.
        ModelTestSupport.idle();

        ShortcutInfo outside = null;
        // Keeps the last shortcut titled "outside"; a cellX of 3 shows the row was read back with
        // its inserted position.
        for (ItemInfo item : LauncherModel.sBgWorkspaceItems) {
            if (item instanceof ShortcutInfo && "outside".equals(((ShortcutInfo) item).title)) {
                outside = (ShortcutInfo) item;
            }
        }
        assertNotNull(outside);
        assertEquals(3, outside.cellX);
    }
}
