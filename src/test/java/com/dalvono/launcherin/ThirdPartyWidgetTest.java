/*
 * Runs one widget end to end on a phone configuration. setUp creates a single CmaWidgetService and
 * registers its binder for binds to that component, so the launcher and the widget app that
 * NotesPlugin installs reach the same instance. The test adds the widget on a fresh page and
 * checks its text, its cell span and the id stored in the favorites table. It then pushes an
 * update from the widget app and restarts the home screen. The @After method clears the static
 * binders, so every test binds to the service its own setUp made.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvono.cma.cmawidget.NotesPlugin;
import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;
import com.dalvono.cma.cmawidget.manager.CmaWidgetManager;
import com.dalvono.cma.cmawidget.service.CmaWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A third-party CMA widget on the home screen: the add-to-home sheet lists the installed widget
 * app's provider, the launcher binds a new widget of it through the CMA widget service and hosts
 * its view, which shows what the widget app sends; the next start shows it again.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE)
public class ThirdPartyWidgetTest {
    private Application mApp;
    /**
     * Built with no services, so its runStartedServices would run none; this test uses it only for
     * the sheet, the pages and idling the main looper.
     */
    private WidgetTestHost mHost;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mHost = new WidgetTestHost(mApp);
        NotesPlugin.install(mApp);
        // the system's instance of the service answers every bind to it
        IBinder binder = Robolectric.buildService(CmaWidgetService.class).create().get()
                .onBind(new Intent(CmaWidgetHostManager.CMAWIDGATE_SERVICE));
        // Registering the binder before any activity starts is needed: a bind made earlier would
        // not get it.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, CmaWidgetService.class), binder);
    }

    @After
    public void forgetTheService() {
        // the binders the launcher and the widget app keep (statics) go with this test's service
        Launcher.setCmaWidgetService(null);
        // These fields are private statics, reached by reflection; the names given must match the
        // fields of CmaWidgetHostManager and CmaWidgetManager.
        ReflectionHelpers.setStaticField(CmaWidgetHostManager.class, "sService", null);
        ReflectionHelpers.setStaticField(CmaWidgetManager.class, "sService", null);
    }

    @Test
    public void addsTheWidgetAppsWidgetAndShowsWhatItSends() throws Exception {
        HomeScreenHost.installApps(mApp);
        ActivityController<? extends Activity> home = HomeScreenHost.startHome(mApp);
        Launcher launcher = (Launcher) home.get();
        // the widget app runs and is bound to the service too
        CmaWidgetManager notesApp = CmaWidgetManager.getInstance(mApp);
        // The connection callback of a bind runs on the main looper, so the looper is run before
        // the bound state is checked.
        mHost.idle(100);
        assertTrue(notesApp.isBindToCmaWidgetService());

        // A new, empty page gives the 2x1 widget room and leaves it the only widget findWidget can
        // meet there.
        int page = WidgetTestHost.showNewPage(launcher);
        mHost.pickInSheet(launcher, "Notes(2x1)");
        HomeScreenHost.settle(launcher);
        LauncherCmaWidgetHostView widget = findWidget(launcher, page);
        assertNotNull(widget);
        assertTrue(WidgetTestHost.isOnScreen(widget));
        assertEquals("Buy milk", text(widget));
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widget.getLayoutParams();
        // The spans must match the "2x1" in the sheet item's title.
        assertEquals(2, lp.cellHSpan);
        assertEquals(1, lp.cellVSpan);
        // Exactly one stored row, holding the view's id, is what the restart below relies on to
        // bind the same widget again.
        assertEquals(widget.getCmaWidgetId(), storedWidgetId());

        // the widget app sends new views of its own
        Bundle views = new Bundle();
        views.putString("note", "Call mom");
        // Updates are addressed by provider, not widget id, and reach the view only once the main
        // looper runs.
        notesApp.updateCmaWidget(NotesPlugin.PROVIDER, views);
        mHost.idle(100);
        assertEquals("Call mom", text(widget));

        // the next start binds the stored widget again and the widget app fills it
        home.pause().stop().destroy();
        launcher = (Launcher) HomeScreenHost.startHome(mApp).get();
        WidgetTestHost.showPage(launcher, page);
        widget = findWidget(launcher, page);
        assertNotNull(widget);
        assertTrue(WidgetTestHost.isOnScreen(widget));
        // After the restart the view shows the first text again, not the update sent before it.
        assertEquals("Buy milk", text(widget));
    }

    /**
     * Returns the first LauncherCmaWidgetHostView among the page's cells, or null when there is
     * none; the page index must name a CellLayout child of the workspace, or the cast throws.
     */
    private static LauncherCmaWidgetHostView findWidget(Launcher launcher, int page) {
        ViewGroup children = ((CellLayout) launcher.getWorkspace().getChildAt(page))
                .getChildrenLayout();
        for (int i = 0; i < children.getChildCount(); i++) {
            if (children.getChildAt(i) instanceof LauncherCmaWidgetHostView) {
                return (LauncherCmaWidgetHostView) children.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View widget) {
        // Expects the host view's first child to be a TextView; any other layout makes this throw
        // ClassCastException.
        return ((TextView) ((ViewGroup) widget).getChildAt(0)).getText().toString();
    }

    private int storedWidgetId() {
        // Selects only the third-party widget rows by item type, so other favorites such as app
        // shortcuts do not count.
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {LauncherSettings.Favorites.APPWIDGET_ID}, "itemType=?",
                new String[] {String.valueOf(LauncherSettings.Favorites.ITEM_TYPE_3rdCmaWidget)},
                null);
        try {
            assertTrue(c.moveToFirst());
            // A second row, for example from the widget being added twice, fails here.
            assertEquals(1, c.getCount());
            return c.getInt(0);
        } finally {
            // Runs even when an assertion above throws, so the cursor is always closed.
            c.close();
        }
    }
}
