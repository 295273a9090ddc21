/*
 * Checks how the first start classifies the installed apps into folders on the desktop's third
 * screen. The test starts from a fresh process and installs the standard apps plus three extra
 * packages. It then starts the home screen and reads each folder at its cell, comparing its type
 * and the packages inside it. assertFolder compares the contents regardless of their order.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServerRule;

/**
 * The first start sorts the installed apps into typed folders on the third page (FolderClassify,
 * as the model's loader calls it): by package name first, then by the package patterns, the
 * first folder type of the classification's order winning; the tools are left out.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class FolderClassifyTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void firstStartPutsAppsIntoFoldersOfTheirTypeFourToARow() throws Exception {
        ModelTestSupport.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(app);
        HomeScreenHost.installApp(app, shadowOf(app.getPackageManager()), "com.whatsapp",
                "com.whatsapp.Main", "WhatsApp", 0xFF2E7D32);
        HomeScreenHost.installApp(app, shadowOf(app.getPackageManager()), "com.example.racegame",
                "com.example.racegame.Main", "Race", 0xFFC62828);
        // a bank and a game by its patterns: the bank (finance) comes first in the order
        HomeScreenHost.installApp(app, shadowOf(app.getPackageManager()), "com.example.gamebank",
                "com.example.gamebank.Main", "Game Bank", 0xFF1565C0);

        Launcher launcher = (Launcher) HomeScreenHost.startHome(app).get();
        // Screen index 2 is the third desktop screen, where the folders are expected.
        CellLayout page = launcher.getWorkspace().getCellLayout(
                LauncherSettings.Favorites.CONTAINER_DESKTOP, 2);

        // social, media, photo, finance along the first row, game wrapping to the second
        assertFolder(page.getChildAt(0, 0), "folder_social", "com.android.mms", "com.whatsapp");
        assertFolder(page.getChildAt(1, 0), "folder_media", "com.android.music");
        assertFolder(page.getChildAt(2, 0), "folder_photo", "com.android.camera",
                "com.android.gallery3d");
        // com.example.gamebank matches both the finance and the game patterns, yet it appears only
        // in the finance folder.
        assertFolder(page.getChildAt(3, 0), "folder_finance", "com.example.gamebank");
        // The fifth folder wraps to cell (0, 1), so the first row holds four. With five folders
        // and none for the tools, the page holds exactly five children.
        assertFolder(page.getChildAt(0, 1), "folder_game", "com.example.racegame");
        // the tools (calculator, calendar, clock, settings) get no folder
        assertEquals(5, page.getChildrenLayout().getChildCount());
    }

    /**
     * The view must be a FolderIcon tagged with a WorkspaceFolderInfo. Both package lists are
     * sorted before comparing, so order inside the folder does not matter, but a package present
     * twice would fail the check.
     */
    private static void assertFolder(View view, String type, String... packages) {
        assertTrue(view instanceof FolderIcon);
        WorkspaceFolderInfo folder = (WorkspaceFolderInfo) view.getTag();
        assertEquals(type, folder.folderType);
        List<String> inside = new ArrayList<String>();
        for (ShortcutInfo item : folder.contents) {
            inside.add(item.getPackageName());
        }
        Collections.sort(inside);
        List<String> expected = new ArrayList<String>(Arrays.asList(packages));
        Collections.sort(expected);
        assertEquals(expected, inside);
    }
}
