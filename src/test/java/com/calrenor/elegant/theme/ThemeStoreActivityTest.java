/*
 * Robolectric tests that drive the theme store the way a user would, against a stub server whose
 * ThemeStoreArea supplies every expected title, word and count. The tests cover the tabs, search
 * with its history and hot words, category and subject lists, preview, download, apply and share.
 * The @Before method opens ThemeStoreActivity through its launcher entry, and each test then
 * clicks views and waits with StoreTests.waitFor for the asynchronous loads. The waited-for
 * adapter data or shown text is then compared with the server's answer. openSearch and preview
 * each take the next started activity, so each must come right after the click that started it.
 */
package com.calrenor.elegant.theme;

import static com.calrenor.elegant.StoreTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.elegant.R;
import com.calrenor.elegant.StoreTests;
import com.calrenor.elegant.model.CategoryItemModel;
import com.calrenor.elegant.model.SubjectInfoModel;
import com.calrenor.elegant.model.ThemeItemModel;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.theme.adapter.ThemeBaseAdapter;
import com.calrenor.elegant.theme.fragment.ThemeCategoryTabFragment;
import com.calrenor.elegant.theme.fragment.ThemePicksTabFragment;
import com.calrenor.elegant.theme.fragment.ThemeSearchFragment;
import com.calrenor.elegant.theme.fragment.ThemeSubjectDetailFragment;
import com.calrenor.elegant.theme.fragment.ThemeSubjectListFragment;
import com.calrenor.elegant.theme.fragment.ThemeTopTabFragment;
import com.calrenor.elegant.theme.search.DownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServerRule;
import stubserver.ThemeStoreArea;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreActivityTest {

    /**
     * The JUnit rule wraps every test; server.get() gives the running stub server, and its
     * ThemeStoreArea is the source the assertions compare against.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Kept so that a test can pause, stop, restart and resume the store, as the apply test does to
     * see the list refreshed.
     */
    private ActivityController<ThemeStoreActivity> mController;
    private ThemeStoreActivity mStore;

    @Before
    public void openStoreFromItsIcon() throws Exception {
        StoreTests.freshDevice();
        Application app = RuntimeEnvironment.getApplication();
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Intent launch = null;
        // Of the launcher entries of the app's own package, only the one naming ThemeStoreActivity
        // is taken, and its label must be "Themes"; if none matches, launch stays null and the
        // assertion below fails.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(icon, 0)) {
            if (info.activityInfo.name.equals(ThemeStoreActivity.class.getName())) {
                assertEquals("Themes", info.loadLabel(app.getPackageManager()).toString());
                launch = new Intent(icon).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull("the store has no launcher icon", launch);
        // setup() takes the activity through create, start and resume, so its views and tab
        // fragments exist before any test touches them.
        mController = Robolectric.buildActivity(ThemeStoreActivity.class, launch).setup();
        mStore = mController.get();
    }

    @Test
    public void newThemesTabListsTheServersThemesAndLoadsTheNextPage() throws Exception {
        // The server's titles, newest first; the adapter must hold them in this same order, page
        // by page.
        List<String> catalogue = server.get().area(ThemeStoreArea.class).newestTitles();
        final ThemeTopTabFragment fragment = fragment(ThemeTopTabFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.tab_content);
        final ThemeBaseAdapter<?> adapter = adapter(list);

        // The second child of the tab indicator; the test expects it to fill ThemeTopTabFragment's
        // list.
        tab(1).performClick();
        // A page holds 18 themes: the first load gives 18, the second 36, and the catalogue ends
        // at 40.
        waitFor("the first page", () -> adapter.getData().size() == 18);
        assertEquals(catalogue.subList(0, 18), titles(adapter));
        assertEquals(catalogue.get(0), cellTitle(list, 0, R.id.theme_list_column_left));

        // The user scrolls to the end of the list and lets go: the next page is asked for.
        scrollToTheEnd(fragment, list);
        waitFor("the second page", () -> adapter.getData().size() == 36);
        assertEquals(catalogue.subList(0, 36), titles(adapter));

        // The last 4 of the 40: the 40th shows alone in the 14th row.
        scrollToTheEnd(fragment, list);
        waitFor("the last page", () -> adapter.getData().size() == 40);
        // Selecting the last row lays it out; cellTitle then subtracts the first visible position
        // to find its child view.
        list.setSelection(list.getCount() - 1);
        assertEquals(catalogue.get(39), cellTitle(list, 13, R.id.theme_list_column_left));
    }

    @Test
    public void searchFindsOnlyTheThemesWithTheWordAndKeepsTheWordsSearched() throws Exception {
        ThemeSearchActivity search = openSearch();
        ThemeSearchFragment fragment = (ThemeSearchFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.search_content_layout);
        final ThemeBaseAdapter<?> adapter = adapter((ListView) fragment.getView().findViewById(R.id.tab_content));

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("ocean");
        // The search shows its results only once fragment_content turns visible, which
        // waitForResults waits for.
        search.findViewById(R.id.search_launch_btn).performClick();
        waitForResults(search);
        // The stub catalogue has 5 titles holding "ocean" (matched case-insensitively); the
        // adapter must list exactly those, newest first.
        assertEquals(5, titlesWith("ocean").size());
        assertEquals(titlesWith("ocean"), titles(adapter));

        // A word no theme has: the earlier results go and none are shown, told once.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("zebra");
        search.findViewById(R.id.search_launch_btn).performClick();
        final String noMore = search.getString(R.string.no_more_items_hint);
        waitFor("the empty answer", () -> noMore.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(adapter.isEmpty());
        // The results area is hidden again, and the adapter is emptied of the "ocean" themes.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.fragment_content).getVisibility());

        // Opened again: both words, the last first, till the history is deleted.
        ThemeSearchActivity again = openSearch();
        ListView history = (ListView) again.findViewById(R.id.search_history_lv);
        // Robolectric lays out no rows on its own; populateItems makes the rows so that getChildAt
        // finds them.
        shadowOf(history).populateItems();
        assertEquals(2, history.getChildCount());
        assertEquals("zebra", ((TextView) history.getChildAt(0)).getText().toString());
        assertEquals("ocean", ((TextView) history.getChildAt(1)).getText().toString());
        again.findViewById(R.id.search_history_delete_btn).performClick();
        assertEquals(0, history.getCount());
    }

    /** A search after one that reached its end still loads its next pages. */
    @Test
    public void aSecondSearchLoadsAllItsPagesAfterOneThatReachedItsEnd() throws Exception {
        // The "s" search is paged to its end; the loop stops when the latest toast is the
        // no-more-items hint, which is given once the server has no further page.
        ThemeSearchActivity search = openSearch();
        ThemeSearchFragment fragment = (ThemeSearchFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.search_content_layout);
        ListView list = (ListView) fragment.getView().findViewById(R.id.tab_content);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("s");
        search.findViewById(R.id.search_launch_btn).performClick();
        waitForResults(search);
        final String noMore = search.getString(R.string.no_more_items_hint);
        while (!noMore.equals(ShadowToast.getTextOfLatestToast())) {
            scrollToTheEnd(fragment, list);
        }

        ((EditText) search.findViewById(R.id.search_edit_text)).setText("e");
        search.findViewById(R.id.search_launch_btn).performClick();
        final ThemeBaseAdapter<?> adapter = adapter(list);
        waitFor("the first page", () -> adapter.getData().size() == 18);
        // Two more pages after the first: 37 titles hold "e", giving 18, then 36, then 37, which
        // checks that the earlier end of "s" does not stop the new search's paging.
        scrollToTheEnd(fragment, list);
        scrollToTheEnd(fragment, list);
        assertEquals(37, titlesWith("e").size());
        assertEquals(titlesWith("e"), titles(adapter));
    }

    /**
     * The hot words come from the store's CSV, which the page has DownloadService fetch when it is
     * new, and the service keeps only a CSV of the MD5 the store gave.
     */
    @Test
    public void theSearchPageShowsAPickOfTheStoresHotWordsAndATapSearchesOne() throws Exception {
        // The hot words of the store as the server has them now; the page shows a pick of them.
        ThemeStoreArea store = server.get().area(ThemeStoreArea.class);
        List<String> hotWords = store.hotWords();
        ThemeSearchActivity search = openSearch();
        // The page starts DownloadService for the words' CSV; the words show only after that
        // download has run.
        runHotWordDownload();
        List<String> pick = hotWords(search);
        assertEquals(5, pick.size());
        assertTrue(hotWords.containsAll(pick));
        List<String> other = pick;
        // Refresh is pressed at most 5 times until the shown pick differs, since a refresh may
        // draw the same five words again.
        for (int i = 0; i < 5 && other.equals(pick); i++) {
            search.findViewById(R.id.search_hotword_refresh_btn).performClick();
            other = hotWords(search);
        }
        assertFalse(other.equals(pick));

        // A tap on a word (not the first hot word: its search makes it the first).
        ViewGroup words = (ViewGroup) search.findViewById(R.id.search_flow_layout);
        // The fifth shown word is tapped; its results must be the catalogue titles holding that
        // word.
        String word = other.get(4);
        words.getChildAt(4).performClick();
        waitForResults(search);
        ThemeSearchFragment fragment = (ThemeSearchFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.search_content_layout);
        assertEquals(titlesWith(word), titles(adapter((ListView) fragment.getView().findViewById(R.id.tab_content))));

        // The hot words have changed: a page opened now is told of a new CSV, but another search
        // changes it (another phone's, straight to the store) before it is fetched, so its MD5 is
        // wrong. The last good words stay.
        long good = search.getSharedPreferences("csv_record", 0).getLong("csv_file_time", 0);
        ThemeSearchActivity again = openSearch();
        List<String> now = store.hotWords();
        // A search request sent straight to the store, for the last word of the store's current
        // list, is the change the test relies on between the page being told of a new CSV and the
        // download running.
        new URL("http://api.launcher.example/client/themesearch/search.do?k=" + now.get(now.size() - 1))
                .openStream().close();
        runHotWordDownload();
        assertEquals(good, again.getSharedPreferences("csv_record", 0).getLong("csv_file_time", 0));
        // The page still shows five words, taken from the CSV kept before.
        assertEquals(5, hotWords(again).size());
    }

    /** The page closed before the hot words' CSV arrived: the next page shows its words. */
    @Test
    public void theHotWordsOfACsvThatArrivedWithThePageClosedShowOnTheNextPage() throws Exception {
        // The search page is created and destroyed before its download runs, so the CSV arrives
        // with no page open to show it.
        mStore.findViewById(R.id.iv_search).performClick();
        Robolectric.buildActivity(ThemeSearchActivity.class, shadowOf(mStore).getNextStartedActivity())
                .setup().pause().stop().destroy();
        runHotWordDownload();
        // A page opened afterwards shows five words, read from the CSV that arrived while no page
        // was open.
        assertEquals(5, hotWords(openSearch()).size());
    }

    /** The store's search page, opened from the store's title bar. */
    private ThemeSearchActivity openSearch() {
        // Tapping the title bar's search icon starts ThemeSearchActivity; Robolectric only records
        // the intent, so the activity is built from it here.
        mStore.findViewById(R.id.iv_search).performClick();
        Intent next = shadowOf(mStore).getNextStartedActivity();
        return Robolectric.buildActivity(ThemeSearchActivity.class, next).setup().get();
    }

    private static void waitForResults(ThemeSearchActivity search) throws Exception {
        final View results = search.findViewById(R.id.fragment_content);
        // The results area turning visible is the sign that a search's answer has been shown.
        waitFor("the results", () -> results.getVisibility() == View.VISIBLE);
    }

    /** The user scrolls to the end of the results and lets go; the page asked for has come. */
    private static void scrollToTheEnd(ThemeTopTabFragment fragment, ListView list) throws Exception {
        // Selecting the last item and laying the rows out puts the list at its end before the
        // fragment is told that the scroll stopped.
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        // Called by hand as the list's scroll listener would be on release. A ThemeSearchFragment
        // can be passed in only because it is a ThemeTopTabFragment, so search pages load the same
        // way.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        final View loader = fragment.getView().findViewById(R.id.top_loadMore);
        // The load-more footer is hidden again once the asked-for page has been handled.
        waitFor("the next page", () -> loader.getVisibility() != View.VISIBLE);
    }

    /** The catalogue's titles that hold the word, newest first (as the search gives them). */
    private List<String> titlesWith(String word) {
        List<String> titles = new ArrayList<String>();
        for (String title : server.get().area(ThemeStoreArea.class).newestTitles()) {
            // The match ignores case on both sides, and the catalogue's newest-first order is
            // kept, which is the order the search results are compared in.
            if (title.toLowerCase().contains(word.toLowerCase())) {
                titles.add(title);
            }
        }
        return titles;
    }

    /** Runs the hot-word download the search page started, as the system runs the service, to its end. */
    private static void runHotWordDownload() throws Exception {
        // A one-element array lets the lambda store the intent it finds; every poll takes the next
        // started service, so other services' intents are passed over until DownloadService's
        // appears.
        final Intent[] start = new Intent[1];
        waitFor("the page's download", () -> (start[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null && start[0].getComponent().getClassName()
                .equals(DownloadService.class.getName()));
        // The service is created and handed the page's intent with start id 1.
        Robolectric.buildService(DownloadService.class, start[0]).create().startCommand(0, 1);
        // The service's executor is a static field (read with a null receiver), so the test can
        // wait until exactly one task, the CSV download, has finished.
        Field pool = DownloadService.class.getDeclaredField("mPoolExecutor");
        pool.setAccessible(true);
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(null);
        waitFor("the download's end", () -> executor.getCompletedTaskCount() == 1);
    }

    private static List<String> hotWords(ThemeSearchActivity search) {
        ViewGroup words = (ViewGroup) search.findViewById(R.id.search_flow_layout);
        List<String> shown = new ArrayList<String>();
        // The flow layout's children in order, each a TextView holding one hot word.
        for (int i = 0; i < words.getChildCount(); i++) {
            shown.add(((TextView) words.getChildAt(i)).getText().toString());
        }
        return shown;
    }

    @Test
    public void aCategoryTapListsItsThemesOverTheTabsUntilBack() throws Exception {
        ListView categories = list(fragment(ThemeCategoryTabFragment.class));
        final ThemeBaseAdapter<?> categoryAdapter = adapter(categories);
        // The third tab; its adapter holds CategoryItemModel items, whose names must match the
        // server's, in order.
        tab(2).performClick();
        waitFor("the categories", () -> !categoryAdapter.isEmpty());
        ThemeStoreArea store = server.get().area(ThemeStoreArea.class);
        List<String> names = new ArrayList<String>();
        for (Object category : categoryAdapter.getData()) {
            names.add(((CategoryItemModel) category).mName);
        }
        assertEquals(store.categoryNames(), names);
        String name = names.get(1);
        shadowOf(categories).populateItems();
        // Each row shows two categories, so the second slot of the first row after the headers is
        // the second category, names.get(1).
        categories.getChildAt(categories.getHeaderViewsCount()).findViewById(R.id.category_layout_2).performClick();
        // Running the main looper lets the tap's fragment transaction commit before the detail
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        final ThemeBaseAdapter<?> themes = adapter(list(detail()));
        waitFor("the category's themes", () -> !themes.isEmpty());
        assertEquals(store.categoryTitles(name), titles(themes));
        assertEquals(name, storeTitle());

        // Back removes the detail fragment from theme_tab_content, and the title bar goes back to
        // the app's name.
        mStore.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mStore.getSupportFragmentManager().findFragmentById(R.id.theme_tab_content));
        assertEquals(mStore.getString(R.string.store_app_name), storeTitle());
    }

    @Test
    public void aSubjectTapListsItsThemesUnderItsDescription() throws Exception {
        ListView subjects = list(fragment(ThemeSubjectListFragment.class));
        final ThemeBaseAdapter<?> subjectAdapter = adapter(subjects);
        // The fourth tab lists SubjectInfoModel items.
        tab(3).performClick();
        waitFor("the subjects", () -> !subjectAdapter.isEmpty());
        ThemeStoreArea store = server.get().area(ThemeStoreArea.class);
        List<String> names = new ArrayList<String>();
        for (Object item : subjectAdapter.getData()) {
            names.add(((SubjectInfoModel) item).mName);
        }
        assertEquals(store.subjectNames(), names);
        SubjectInfoModel subject = (SubjectInfoModel) subjectAdapter.getData().get(2);
        shadowOf(subjects).populateItems();
        assertEquals(names.get(0), ((TextView) subjects.getChildAt(subjects.getHeaderViewsCount())
                .findViewById(R.id.subject_report_name)).getText().toString());
        // The rows start at the top, so the child index and the adapter position agree: the
        // headers plus 2 is the third subject, and it is passed as position and id.
        int position = subjects.getHeaderViewsCount() + 2;
        subjects.performItemClick(subjects.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment detail = detail();
        assertTrue(detail instanceof ThemeSubjectDetailFragment);
        final ListView list = list(detail);
        final ThemeBaseAdapter<?> themes = adapter(list);
        waitFor("the subject's themes", () -> !themes.isEmpty());
        assertEquals(store.subjectTitles(subject.mName), titles(themes));
        assertEquals(subject.mName, storeTitle());
        shadowOf(list).populateItems();
        // The subject's description shows in the header of its theme list.
        assertEquals(subject.mDescription,
                ((TextView) list.findViewById(R.id.subject_head_name)).getText().toString());
    }

    /** The theme's button takes the same path in the preview as in the rows of the lists. */
    @Test
    public void aThemesPictureOpensItsPreviewWithRelatedThemesWhereItIsDownloadedAndApplied() throws Exception {
        ThemeStoreArea store = server.get().area(ThemeStoreArea.class);
        final ListView list = list(fragment(ThemeTopTabFragment.class));
        final ThemeBaseAdapter<?> adapter = adapter(list);
        tab(1).performClick();
        waitFor("the first page", () -> !adapter.isEmpty());
        final ThemeInfoModel theme = (ThemeInfoModel) adapter.getData().get(0);
        // The server's download count for the theme; the app must report exactly one more download
        // afterwards.
        final int downloadsBefore = store.downloads(theme.mId);
        shadowOf(list).populateItems();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.theme_list_column_left)
                .findViewById(R.id.theme_frame).performClick();
        final ThemePreviewActivity preview = preview(mStore);

        assertEquals(theme.mTitle, text(preview, R.id.theme_name));
        assertEquals(theme.mPreviews.size(), ((Gallery) preview.findViewById(R.id.theme_gallery)).getCount());
        final View related = preview.findViewById(R.id.recommend_layout);
        waitFor("the related themes", () -> related.getVisibility() == View.VISIBLE);
        List<String> expected = store.relatedTitles(theme.mId);
        ViewPager pages = (ViewPager) preview.findViewById(R.id.recommend_viewpager);
        // Related themes show three to a page, so the page count is the ceiling of size over 3;
        // for example, 7 related themes give (7 + 2) / 3, or 3 pages.
        assertEquals((expected.size() + 2) / 3, pages.getAdapter().getCount());
        View first = pages.getChildAt(0).findViewById(R.id.theme_list_column_left);
        assertEquals(expected.get(0), ((TextView) first.findViewById(R.id.theme_name)).getText().toString());
        // A related theme's picture opens a further preview, started by the preview itself.
        first.findViewById(R.id.theme_frame).performClick();
        assertEquals(expected.get(0), text(preview(preview), R.id.theme_name));

        // Downloaded from the preview: the list behind shows it too.
        preview.findViewById(R.id.download_layout).performClick();
        // Right after the tap the status is 3 and the button reads "downloading"; the wait below
        // expects status 2 together with the apply label.
        assertEquals(3, status(theme._id));
        assertEquals(mStore.getString(R.string.txt_item_download_bottom_downloading), text(preview, R.id.theme_download_text));
        final String apply = mStore.getString(R.string.txt_item_download_bottom_apply);
        waitFor("the download", () -> status(theme._id) == 2 && apply.equals(text(preview, R.id.theme_download_text)));
        waitFor("the report of the download", () -> store.downloads(theme.mId) == downloadsBefore + 1);
        shadowOf(list).populateItems();
        // The list row shares the theme's status, so after a fresh layout it shows the apply label
        // too.
        assertEquals(apply, ((TextView) button(list).findViewById(R.id.theme_download_text)).getText().toString());

        // Applied from the preview: back in the list, it is the one in use.
        preview.findViewById(R.id.download_layout).performClick();
        assertEquals(5, status(theme._id));
        // Applying stores the theme's file path in the spf_theme preferences; the file must exist,
        // and the preview's button is disabled.
        String applied = mStore.getSharedPreferences("spf_theme", 0).getString("key_external_theme_path", null);
        assertTrue(applied, new File(applied).isFile());
        assertFalse(preview.findViewById(R.id.download_layout).isEnabled());
        // Stopping and restarting the store makes its list show the applied theme as in use.
        mController.pause().stop();
        mController.restart().resume();
        shadowOf(list).populateItems();
        assertEquals(mStore.getString(R.string.txt_item_download_bottom_inUse),
                ((TextView) button(list).findViewById(R.id.theme_download_text)).getText().toString());
    }

    @Test
    public void aPicksPictureOpensThePreviewWhichKnowsItIsDownloadedAndSharesToTheInstalledApp() throws Exception {
        final ListView picks = list(fragment(ThemePicksTabFragment.class));
        // The picks header fills asynchronously; picture returns null until the first page shows a
        // tagged theme.
        waitFor("the picks", () -> picture(picks) != null);
        View picture = picture(picks);
        final ThemeInfoModel shown = ((ThemeItemModel) picture.getTag()).mTheme;
        picture.performClick();
        ThemePreviewActivity preview = preview(mStore);
        assertEquals(shown.mTitle, text(preview, R.id.theme_name));
        // The share button is hidden on the first opening, before the theme is downloaded and
        // before any share target is installed.
        assertEquals(View.GONE, preview.findViewById(R.id.iv_btn_item_bottom_share).getVisibility());
        preview.findViewById(R.id.download_layout).performClick();
        waitFor("the download", () -> status(shown._id) == 2);

        // Opened again from the picture: the theme is downloaded, and Google+ is there to share to.
        PackageInfo googlePlus = new PackageInfo();
        googlePlus.packageName = "com.google.android.apps.plus";
        // The shadow package manager records the share target as installed, so the next preview
        // can offer it.
        shadowOf(mStore.getPackageManager()).installPackage(googlePlus);
        picture.performClick();
        preview = preview(mStore);
        assertEquals(mStore.getString(R.string.txt_item_download_bottom_apply), text(preview, R.id.theme_download_text));
        preview.findViewById(R.id.iv_btn_item_bottom_share).performClick();
        ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_listview);
        shadowOf(targets).populateItems();
        // The share dialog lists exactly one target, the installed app, under its share title.
        assertEquals(1, targets.getCount());
        assertEquals(mStore.getString(R.string.theme_share_title_google_plus),
                ((TextView) targets.getChildAt(0).findViewById(R.id.share_title)).getText().toString());
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        Intent sent = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(googlePlus.packageName, sent.getPackage());
        // The sent text holds the theme's title, and the intent is aimed at the installed app's
        // package.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(shown.mTitle));
    }

    /** The first picture of the picks header, once it shows a theme. */
    private static View picture(ListView picks) {
        shadowOf(picks).populateItems();
        ViewPager header = (ViewPager) picks.findViewById(R.id.subject_viewpager);
        // The header may have no page yet, and a page's picture counts only once it carries its
        // ThemeItemModel tag.
        View picture = header.getChildCount() == 0 ? null : header.getChildAt(0).findViewById(R.id.subject1);
        return picture == null || picture.getTag() == null ? null : picture;
    }

    /**
     * The preview the activity has just started, with its intent passed through a parcel as on a
     * phone (the theme in it is a copy).
     */
    private static ThemePreviewActivity preview(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), next.getComponent().getClassName());
        // Writing the intent to a parcel and reading it back gives the preview a copy of the
        // theme, as an intent crossing processes would.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(ThemePreviewActivity.class, sent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list shown over the tabs. */
    private Fragment detail() {
        return mStore.getSupportFragmentManager().findFragmentById(R.id.theme_tab_content);
    }

    private String storeTitle() {
        return text(mStore, R.id.tv_titlebar);
    }

    private static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.tab_content);
    }

    private View tab(int index) {
        return ((LinearLayout) mStore.findViewById(R.id.theme_tab_indicator)).getChildAt(index);
    }

    /**
     * The class must match exactly, so an instance of a subclass of type is not returned; with no
     * match, the test fails.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : mStore.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ThemeBaseAdapter<?> adapter(ListView list) {
        // The lists carry header views, so their adapter is a HeaderViewListAdapter wrapping the
        // ThemeBaseAdapter that holds the data.
        return (ThemeBaseAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(ThemeBaseAdapter<?> adapter) {
        List<String> titles = new ArrayList<String>();
        for (Object theme : adapter.getData()) {
            // Each item is cast to ThemeInfoModel, so this works only for lists of themes.
            titles.add(((ThemeInfoModel) theme).mTitle);
        }
        return titles;
    }

    private static String cellTitle(ListView list, int row, int column) {
        shadowOf(list).populateItems();
        // Children cover only the laid-out rows; for example, with one header and position 5 first
        // visible, row 13 is child 1 + 13 - 5, which is 9.
        View cell = list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition())
                .findViewById(column);
        return ((TextView) cell.findViewById(R.id.theme_name)).getText().toString();
    }

    /** The download button of the first theme of the list. */
    private static View button(ListView list) {
        // The first theme row's left cell holds the first theme, and its download_layout is the
        // button that downloads and applies.
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.theme_list_column_left)
                .findViewById(R.id.download_layout);
    }

    private int status(String onlyId) {
        // The stored status of the theme with this _id, read through StoreTests.
        return StoreTests.themeStatus(mStore, onlyId);
    }
}
