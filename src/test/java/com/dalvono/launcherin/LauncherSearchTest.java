/*
 * Starts the home screen on a phone profile and checks that onSearchRequested launches
 * SearchActivity, by reading the next activity the launcher started.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dalvono.cma.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A search asked of the home screen (the search key, the search bar) on a phone without a search
 * app opens the launcher's own web search (SearchActivity, hot words and a search box).
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE)
public class LauncherSearchTest {

    @Test
    public void aSearchOpensTheLaunchersWebSearchWhenThePhoneHasNoSearchApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Apps are installed before the home starts, so the launcher binds with them present.
        HomeScreenHost.installApps(app);
        Launcher launcher = (Launcher) HomeScreenHost.startHome(app).get();

        // what the search key and the search bar ask of the home screen
        launcher.onSearchRequested();

        // Only the component's class name is compared, so the search intent's action and extras go
        // unchecked.
        Intent search = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
