/*
 * Exercises SearchActivity and SearchWebActivity against the rule's hot-words server. shown reads
 * the words by building each grid cell from the adapter, and waitForOtherWords pumps the main
 * looper until that list changes, which is how the tests wait for the server's answer. searched
 * builds SearchWebActivity from the started intent and takes the q parameter from the URL its
 * WebView last loaded. The refresh test checks that each page follows the server's list in order,
 * and that a failed refresh leaves the shown words in place.
 */
package com.dalvono.cma.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.HotWordsArea;
import stubserver.StubServerRule;

/**
 * The web search: SearchActivity shows the search server's hot words, page after page on
 * refresh; a hot word or the typed words open SearchWebActivity, which loads their search.
 */
@RunWith(LauncherTestRunner.class)
public class SearchActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Each cell is built from the adapter with no recycled view and no parent, which works even
     * before the grid lays out.
     */
    private static List<String> shown(SearchActivity activity) {
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.hotsearch_gridview)).getAdapter();
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.hot_tv)).getText().toString());
        }
        return words;
    }

    /** Runs the main thread until the grid shows words other than before, 10 s at most. */
    private static List<String> waitForOtherWords(SearchActivity activity, List<String> before) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<String> now = shown(activity);
            // An empty grid counts as not yet loaded, so a call with an empty before-list waits
            // for the first page.
            if (!now.isEmpty() && !now.equals(before)) {
                return now;
            }
        }
        throw new AssertionError("the words stayed " + before);
    }

    private static String searched(Intent intent) {
        assertEquals(SearchWebActivity.class.getName(), intent.getComponent().getClassName());
        SearchWebActivity web = Robolectric.buildActivity(SearchWebActivity.class, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.search_webview)).getLastLoadedUrl();
        // The host is checked so that the query read below belongs to the search address.
        assertEquals("www.mysearch.com", Uri.parse(url).getHost());
        // getQueryParameter decodes the value, so typed text with spaces and an ampersand comes
        // back as typed.
        return Uri.parse(url).getQueryParameter("q");
    }

    @Test
    public void showsTheHotWordsAndSearchesTheChosenOrTypedWords() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<String> hot = server.get().area(HotWordsArea.class).hotWords();
        List<String> words = waitForOtherWords(activity, new ArrayList<String>());
        // The first page is a prefix of the server's list; its length is however many words the
        // grid shows.
        assertEquals(hot.subList(0, words.size()), words);

        GridView grid = (GridView) activity.findViewById(R.id.hotsearch_gridview);
        // The cell at index 2 is clicked, so the search must be for the server's third word.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(hot.get(2), searched(shadowOf(activity).getNextStartedActivity()));

        ((EditText) activity.findViewById(R.id.search_et)).setText("cheap flights & hotels");
        activity.findViewById(R.id.search_iv).performClick();
        assertEquals("cheap flights & hotels", searched(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void refreshShowsTheNextPageAndKeepsTheWordsWhileTheServerIsAway() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<String> first = waitForOtherWords(activity, new ArrayList<String>());
        activity.findViewById(R.id.refresh_search).performClick();
        List<String> second = waitForOtherWords(activity, first);
        List<String> hot = server.get().area(HotWordsArea.class).hotWords();
        // The second page continues right after the first: a first page of 8 words means the
        // second of 8 must be server words 8 through 15.
        assertEquals(hot.subList(first.size(), first.size() + second.size()), second);

        // With the server stopped, the next refresh request fails.
        server.get().stop();
        View refresh = activity.findViewById(R.id.refresh_search);
        refresh.performClick();
        // the spinner stops (its animation is cancelled) when the answer, here none, is in
        long end = System.currentTimeMillis() + 10000;
        // Animation.cancel sets the start time to Long.MIN_VALUE, so the loop pumps the looper
        // until the spinner's animation has been cancelled.
        while (refresh.getAnimation().getStartTime() != Long.MIN_VALUE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(Long.MIN_VALUE, refresh.getAnimation().getStartTime());
        // After the failed refresh, the second page is still on screen.
        assertEquals(second, shown(activity));
    }
}
