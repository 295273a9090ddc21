/*
 * Checks the theme store's picks tab with no server answering and then with one answering. The
 * activity is built on a fresh device and the picks fragment's view is found among its fragments,
 * and the tab must first show its network error layout. A stub server is then started, and a tap
 * on refresh must fill the list's adapter with 18 items and hide the error. The server is stopped
 * in finally, so a failed wait never leaves it running.
 */
package com.calrenor.elegant.theme;

import static com.calrenor.elegant.StoreTests.waitFor;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calrenor.elegant.R;
import com.calrenor.elegant.StoreTests;
import com.calrenor.elegant.theme.adapter.ThemeBaseAdapter;
import com.calrenor.elegant.theme.fragment.ThemePicksTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreOfflineTest {

    @Test
    public void storeOutOfReachShowsTheErrorAndRefreshLoadsOnceItAnswers() throws Exception {
        StoreTests.freshDevice();
        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class).setup().get();
        // Stays null if no ThemePicksTabFragment is attached, which would end the test at the next
        // findViewById.
        View picks = null;
        for (android.support.v4.app.Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemePicksTabFragment) {
                picks = fragment.getView();
            }
        }
        final View error = picks.findViewById(R.id.network_error_layout);
        // The ListView returns a HeaderViewListAdapter, so the theme adapter whose data is counted
        // is read from inside it.
        final ThemeBaseAdapter<?> adapter = (ThemeBaseAdapter<?>) ((HeaderViewListAdapter)
                ((ListView) picks.findViewById(R.id.tab_content)).getAdapter()).getWrappedAdapter();
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);

        StubServer server = StubServer.start();
        try {
            picks.findViewById(R.id.refresh).performClick();
            waitFor("the themes", () -> adapter.getData().size() == 18 && error.getVisibility() == View.GONE);
        } finally {
            server.stop();
        }
    }
}
