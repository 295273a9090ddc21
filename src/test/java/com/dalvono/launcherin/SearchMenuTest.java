/*
 * Checks the search activity that the home screen starts from its custom menu. The setup clicks
 * the menu's search bar, checks that the start request names SearchMenu, and builds that activity
 * from the same intent. Tests type into the search field and read the result list in two ways: as
 * adapter items, which carry the row type and label, and as shown row views, which take the
 * clicks. Activities the clicks start are read back in order from the application's shadow.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvono.launcherin.menu.searchmenu.SearchAppInfoModel;
import com.dalvono.launcherin.menu.searchmenu.SearchMenu;
import com.dalvono.launcherin.menu.searchmenu.SearchSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The search menu, opened from the custom menu's search bar on the started home screen.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class SearchMenuTest {
    private Application mApp;
    private SearchMenu mSearch;
    private ListView mList;

    @Before
    public void openSearchFromTheMenu() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        Launcher launcher = DrawerTestHost.startHome(mApp);
        // The engine chosen in the desktop settings.
        SearchSettings.setCrueentSearchEngine(SearchSettings.SearchEngine.Bing);
        CustomMenuTest.openMenu(launcher);
        launcher.findViewById(R.id.rl_search_text_container).performClick();
        // The click does not run the activity; it only records the start request, which is read
        // here and reused so the built activity gets the same intent.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName(mApp, SearchMenu.class), started.getComponent());
        // setup() takes the activity through its start-up calls so its views exist before they are
        // looked up.
        mSearch = Robolectric.buildActivity(SearchMenu.class, started).setup().get();
        mList = (ListView) mSearch.findViewById(R.id.listview_result);
    }

    @Test
    public void typedWordListsTheAppsItBeginsAndSearchesTheWebWithTheChosenEngine() {
        // "cal" begins two app labels, so the list is a local title row, both apps, then a web
        // search title and one web row. Positions 1 and 2 hold the apps in label order.
        type("cal");
        assertEquals(Arrays.asList(SearchMenu.AppInfoType.Title_Local,
                SearchMenu.AppInfoType.Result_Local, SearchMenu.AppInfoType.Result_Local,
                SearchMenu.AppInfoType.Title_Web_Search, SearchMenu.AppInfoType.Result_Web_Search),
                rowTypes());
        assertEquals("Calculator", row(1).appLabel);
        assertEquals("Calendar", row(2).appLabel);
        assertNotNull(DrawerTestHost.findByText(mList, "Calculator"));

        // Row 4 is the web row; its click opens the query with the engine chosen in the setup.
        shownRow(4).performClick();
        Intent web = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.bing.com/search?q=cal"), web.getData());

        // The app row is clicked through the list's item click, with position and id 1, and it
        // starts the app in a new task.
        mList.performItemClick(shownRow(1), 1, 1);
        Intent app = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.calculator2",
                "com.android.calculator2.Calculator"), app.getComponent());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void uninstallModeOffersToUninstallTheFoundApps() {
        // After typing, the title row at position 0 shows the switch into uninstall mode.
        type("Cam");
        assertEquals("Camera", row(1).appLabel);
        View uninstallMode = shownRow(0).findViewById(R.id.btn_uninstall);
        assertEquals(View.VISIBLE, uninstallMode.getVisibility());
        uninstallMode.performClick();
        DrawerTestHost.settle(mSearch);

        // In uninstall mode, a found app row shows an enabled uninstall button. It starts a delete
        // request whose data is a package URI, so its scheme-specific part is the package name.
        View uninstall = shownRow(1).findViewById(R.id.uninstall_btn);
        assertEquals(View.VISIBLE, uninstall.getVisibility());
        assertTrue(uninstall.isEnabled());
        uninstall.performClick();
        Intent delete = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("com.android.camera", delete.getData().getSchemeSpecificPart());
    }

    /**
     * The clear button being visible is checked as a sign that the typed text reached the activity
     * before the list is read.
     */
    private void type(String word) {
        EditText field = (EditText) mSearch.findViewById(R.id.atv_search);
        field.setText(word);
        DrawerTestHost.settle(mSearch);
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.btn_clear).getVisibility());
    }

    /**
     * Walks every adapter position, whether shown or not.
     */
    private ArrayList<SearchMenu.AppInfoType> rowTypes() {
        ArrayList<SearchMenu.AppInfoType> types = new ArrayList<SearchMenu.AppInfoType>();
        for (int i = 0; i < mList.getCount(); i++) {
            types.add(row(i).type);
        }
        return types;
    }

    private SearchAppInfoModel row(int position) {
        return (SearchAppInfoModel) mList.getItemAtPosition(position);
    }

    private View shownRow(int position) {
        // Adapter positions become child indexes by subtracting the first shown position; a row
        // that is out of view fails here.
        View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }
}
