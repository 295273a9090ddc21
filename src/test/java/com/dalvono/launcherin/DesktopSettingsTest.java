/*
 * Robolectric tests that drive the launcher's settings from the home screen's menu through to the
 * screens they open, and check what reaches the workspace, the system services and a stub server.
 * Before each test, @Before clears the shared preferences, installs the apps and starts a home
 * activity, keeping its controller in mHome and the launcher in mLauncher. A test then clicks a
 * row and pops the intent that click started with nextStarted. It hands that intent to launch or
 * start, which check that it names the expected activity before building it. Helpers at the end
 * run the main looper on virtual time (idle), or give worker threads real time first
 * (waitForMainThread).
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.CustomProgressDialog;
import com.dalvono.cma.cleanmemory.CleanMemoryLayer;
import com.dalvono.cma.cleanmemory.CleanMemoryWidgetInfo;
import com.dalvono.cma.keyguard.activity.KeyguardSettingActivity;
import com.dalvono.cma.recommend.GradeActivity;
import com.dalvono.launcherin.menu.searchmenu.SearchSettings;
import com.dalvono.launcherin.settings.AdvancedActivity;
import com.dalvono.launcherin.settings.AppearanceActivity;
import com.dalvono.launcherin.settings.CleanMemoryDialog;
import com.dalvono.launcherin.settings.PrivacyDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.FeedbackArea;
import stubserver.StubServerRule;
import stubserver.UpdateArea;

/**
 * The desktop settings as the home screen's menu opens them, and the screens they lead to: default
 * home, appearance and page effect, the advanced page (privacy PIN, clean-memory white list, web
 * search engine, folder recommendations, reset), feedback, about and its update check.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = HomeScreenHost.PHONE, shadows = ShadowManagedDialogs.class)
public class DesktopSettingsTest {
    /**
     * The tests read from this rule's server what the app posted (feedback forms) and set what it
     * answers (the latest release).
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application mApp;
    /**
     * Kept as a controller so tests can pause and resume the home, which is how it is made to pick
     * up a setting changed elsewhere.
     */
    private ActivityController<? extends Activity> mHome;
    private Launcher mLauncher;

    @Before
    public void startHome() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the preferences object outlives each test's application: start from empty settings
        BasePreference.getInstance().clear();
        // The apps are installed before the home is started, so they are present from its first
        // load.
        HomeScreenHost.installApps(mApp);
        mHome = HomeScreenHost.startHome(mApp);
        // The cast holds because the controller's activity is the launcher the host starts.
        mLauncher = (Launcher) mHome.get();
    }

    /** The menu key's menu, its preferences row: the desktop settings. */
    private DesktopSettings openSettings() {
        // The menu item's click makes the launcher start an intent; nextStarted pops it and start
        // checks that it names DesktopSettings before setting it up.
        CustomMenuTest.openMenu(mLauncher);
        CustomMenuTest.clickMenuItem(mLauncher, mApp.getString(R.string.menu_preferences));
        return start(DesktopSettings.class, nextStarted(mLauncher));
    }

    @Test
    public void theOtherRowsOpenTheirScreens() {
        // Each click is followed by exactly one nextStarted, which pops that click's intent, so
        // each assertion sees the intent of the row just clicked.
        DesktopSettings settings = openSettings();
        clickPreference(settings, "user_grade");
        assertEquals(GradeActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        clickPreference(settings, "locker_settings");
        assertEquals(KeyguardSettingActivity.class.getName(),
                nextStarted(settings).getComponent().getClassName());
        clickPreference(settings, "notification_settings");
        Intent notifications = nextStarted(settings);
        assertEquals(KeyguardSettingActivity.class.getName(), notifications.getComponent().getClassName());
        // Notification settings open the same keyguard activity as the locker row and differ from
        // it only by this extra.
        assertTrue(notifications.getBooleanExtra(KeyguardSettingActivity.BUBBLE_ACTION, false));
        clickPreference(settings, "advanced");
        assertEquals(AdvancedActivity.ADVANCED_ADVANCED,
                nextStarted(settings).getIntExtra(AdvancedActivity.ADVANCED_ITEM, 0));
    }

    @Test
    public void anEffectChosenInTheSettingsIsTheOneTheWorkspacePagesWith() {
        DesktopSettings settings = openSettings();
        clickPreference(settings, "appearance_settings");
        // launch rather than start keeps the controller, which is needed to pause and resume the
        // appearance page further down.
        ActivityController<AppearanceActivity> appearanceController =
                launch(AppearanceActivity.class, nextStarted(settings));
        AppearanceActivity appearance = appearanceController.get();
        appearance.findViewById(R.id.appearance_effect).performClick();
        Intent effectsIntent = nextStarted(appearance);
        assertEquals(AdvancedActivity.ADVANCED_EFFECTS,
                effectsIntent.getIntExtra(AdvancedActivity.ADVANCED_ITEM, 0));
        // The same AdvancedActivity shows the effects list when its intent carries
        // ADVANCED_EFFECTS as the item.
        AdvancedActivity effects = start(AdvancedActivity.class, effectsIntent);

        ListView list = (ListView) effects.findViewById(R.id.advanced_list_content);
        int cube = PageEffectFactory.EFFECTS_CUBE;
        // The row's position and id are both the effect constant, so the list's rows are taken to
        // be in effect order; getChildAt also needs that row laid out, which the setup in launch
        // gives.
        list.performItemClick(list.getChildAt(cube), cube, cube);
        assertTrue(effects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(effects).getResultCode());

        // back on the appearance page the row names the effect; back home the pages turn by it
        appearanceController.pause().resume();
        assertEquals("Cube", ((TextView) appearance.findViewById(R.id.effect_hint)).getText());
        // The home is paused and resumed so the workspace takes up the effect chosen while it was
        // in the background.
        mHome.pause().resume();
        assertEquals(cube, mLauncher.getWorkspace().getCurrentEffect());
    }

    @Test
    @Config(shadows = DesktopSettingsTest.ShadowWallpaperOffsets.class)
    public void theAppearanceSwitchesReachTheDrawerAndTheWallpaper() throws Exception {
        // Sets a 720x1280 wallpaper before any page is turned or the drawer is opened.
        WallpaperManager.getInstance(mApp).setBitmap(
                Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        Workspace workspace = mLauncher.getWorkspace();
        // Index of the last page; the offset asserted is 0 on page 0 and 1 on this page, so with
        // three pages the last index is 2 and page 2 gives 1.0.
        int last = workspace.getChildCount() - 1;
        DesktopSettings settings = openSettings();
        clickPreference(settings, "appearance_settings");
        AppearanceActivity appearance = start(AppearanceActivity.class, nextStarted(settings));

        // both on at first: the wallpaper follows the pages, the drawer is over it blurred
        workspace.setCurrentPage(last);
        // The offset is read from the shadow's static field, where each setWallpaperOffsets call
        // leaves its x value.
        assertEquals(1f, ShadowWallpaperOffsets.sX, 0.001f);
        workspace.setCurrentPage(0);
        assertEquals(0f, ShadowWallpaperOffsets.sX, 0.001f);
        mLauncher.showAllApps(false);
        // A bitmap background here stands for the blurred wallpaper; the ColorDrawable asserted at
        // the end stands for the drawer's own colour.
        assertTrue(mLauncher.mAppsCustomizeTabHost.getBackground() instanceof FastBitmapDrawable);
        // The workspace is shown again before the switches are clicked, so the drawer is reopened
        // afresh after they change.
        mLauncher.showWorkspace(false);

        // both off: the wallpaper stays centred, the drawer has its own colour
        appearance.findViewById(R.id.wallpaper_scroll).performClick();
        appearance.findViewById(R.id.appearance_blur).performClick();
        workspace.setCurrentPage(last);
        assertEquals(0.5f, ShadowWallpaperOffsets.sX, 0.001f);
        mLauncher.showAllApps(false);
        assertTrue(mLauncher.mAppsCustomizeTabHost.getBackground() instanceof ColorDrawable);
    }

    /** The wallpaper's horizontal offset last asked for. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperOffsets extends ShadowWallpaperManager {
        /**
         * Static, so the test reads what the shadow recorded; -1 lies outside the 0 to 1 range the
         * tests assert, so a check can only pass after a call has set it.
         */
        static float sX = -1f;

        @Implementation
        protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
            // Only the x offset is recorded; the y offset is ignored.
            sX = xOffset;
        }
    }

    @Test
    @Config(shadows = DesktopSettingsTest.ShadowKillingActivityManager.class)
    public void anAppOnTheWhiteListIsLeftRunningByTheCleanMemoryWidget() {
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        // Two cached processes; only the one added to the white list is expected to survive the
        // widget's clean.
        shadowOf(am).setProcesses(Arrays.asList(process("com.android.music"),
                process("com.android.calculator2")));

        DesktopSettings settings = openSettings();
        clickPreference(settings, "advanced");
        AdvancedActivity advanced = start(AdvancedActivity.class, nextStarted(settings));
        // The white-list row opens a CleanMemoryDialog with a grid of the installed apps.
        clickPreference(advanced, "memory_clean_white_list");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CleanMemoryDialog);
        GridView apps = (GridView) dialog.findViewById(R.id.privacy_applist_content);
        // Each cell is built with the adapter's getView rather than taken from the grid's
        // children, so apps that are not laid out are found too; the cell labelled Music is
        // clicked to select it.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View cell = apps.getAdapter().getView(i, null, apps);
            if ("Music".contentEquals(((TextView) cell.findViewById(R.id.content)).getText())) {
                apps.performItemClick(cell, i, i);
            }
        }
        dialog.findViewById(R.id.btn_ok).performClick();
        // The OK click's saving may run off the main thread, so real time is given before the
        // dialog is checked.
        waitForMainThread(300);
        assertFalse(dialog.isShowing());

        // the clean-memory widget on the home screen, tapped
        mLauncher.startPickCmaWidget(CleanMemoryWidgetInfo.class.getName(), null);
        HomeScreenHost.settle(mLauncher);
        CleanMemoryLayer widget = WidgetTestHost.findWidgetLayer(mLauncher, CleanMemoryLayer.class);
        widget.findViewById(R.id.frame_layout).performClick();
        // Polls for up to 50 rounds of 100 ms, that is 5 seconds, until only one process is left;
        // the 300 ms after it give any further kill time to show.
        for (int i = 0; i < 50 && running(am).size() > 1; i++) {
            waitForMainThread(100);
        }
        waitForMainThread(300);
        assertEquals(Arrays.asList("com.android.music"), running(am));
    }

    /** The processes running (the platform answers null for none). */
    private static List<String> running(ActivityManager am) {
        // A null answer becomes an empty list, so callers can test size and equality without a
        // null check.
        List<String> names = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                names.add(info.processName);
            }
        }
        return names;
    }

    private static ActivityManager.RunningAppProcessInfo process(String packageName) {
        // The uid is 10000 plus the name's length, so "com.android.music" (17 characters) gets
        // 10017 and "com.android.calculator2" (23) gets 10023; pkgList holds the package, which
        // the killing shadow matches on.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                packageName, 10000 + packageName.length(), new String[] {packageName});
        // Marked cached, that is a background process, the kind killBackgroundProcesses is meant
        // for.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        return info;
    }

    /** The system ends the background processes of a package it is asked to kill. */
    @Implements(ActivityManager.class)
    public static class ShadowKillingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected synchronized void killBackgroundProcesses(String packageName) {
            // The base shadow's handling runs first; then every process whose pkgList holds the
            // package is dropped and the rest stored, so getRunningAppProcesses reflects the kill.
            super.killBackgroundProcesses(packageName);
            List<ActivityManager.RunningAppProcessInfo> left =
                    new ArrayList<ActivityManager.RunningAppProcessInfo>();
            for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses()) {
                if (!Arrays.asList(info.pkgList).contains(packageName)) {
                    left.add(info);
                }
            }
            setProcesses(left);
        }
    }

    @Test
    public void feedbackIsPostedToTheServerAndAnEmptyFormIsRefused() {
        DesktopSettings settings = openSettings();
        clickPreference(settings, "user_feedback");
        UserFeedBack feedback = start(UserFeedBack.class, nextStarted(settings));
        // The area collects each feedback the app posts, as a map of the form's field names to
        // string values.
        FeedbackArea area = server.get().area(FeedbackArea.class);

        // Send with every field empty: refused with a toast, nothing reaches the server and the
        // page stays open.
        feedback.findViewById(R.id.btn_right).performClick();
        waitForMainThread(500);
        assertEquals(mApp.getString(R.string.userfeedback_no_text), ShadowToast.getTextOfLatestToast());
        assertTrue(area.feedbacks().isEmpty());
        assertFalse(feedback.isFinishing());

        // past the two seconds of the double-send guard: a text, a contact and a ticked reason
        waitForMainThread(2100);
        ((TextView) feedback.findViewById(R.id.userfeedback_content)).setText("Icons jump after a reboot");
        ((TextView) feedback.findViewById(R.id.userfeedback_mail_address)).setText("me@example.org");
        feedback.findViewById(R.id.tv_show_improve).performClick();
        feedback.findViewById(R.id.third_check_more_function_item).performClick();
        feedback.findViewById(R.id.btn_right).performClick();
        // Polls for up to 100 rounds of 100 ms (10 seconds) for the post to complete and the page
        // to finish.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            waitForMainThread(100);
        }
        assertTrue(feedback.isFinishing());
        assertEquals(mApp.getString(R.string.userfeedback_success), ShadowToast.getTextOfLatestToast());

        List<Map<String, String>> held = area.feedbacks();
        assertEquals(1, held.size());
        assertEquals("Icons jump after a reboot", held.get(0).get("content"));
        assertEquals("me@example.org", held.get(0).get("contact"));
        // Check boxes arrive as "true" or "false" strings; only the third was ticked, so the first
        // reads "false".
        assertEquals("true", held.get(0).get("thirdCheckAboutMoreFunction"));
        assertEquals("false", held.get(0).get("firstCheckAboutTheme"));
    }

    @Test
    public void aboutReportsAnUpdateWhenTheServerHoldsAHigherVersionAndTheLatestOtherwise()
            throws Exception {
        // Reports external storage as mounted, for the download of the new version later in the
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The installed versionCode is read so the releases set on the server can be equal to it
        // or one above it.
        int installed = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
        UpdateArea updates = server.get().area(UpdateArea.class);
        DesktopSettings settings = openSettings();
        clickPreference(settings, "about_desktop");
        AboutDesktop about = start(AboutDesktop.class, nextStarted(settings));

        // A release with the installed code is not newer: the check ends with the newest-version
        // toast and no update dialog.
        updates.setRelease("GoldenLauncher", installed, "This one");
        Dialog loading = checkForUpdate(about);
        assertFalse(loading.isShowing());
        assertEquals(mApp.getString(R.string.picwall_the_newVersion), ShadowToast.getTextOfLatestToast());

        // One above the installed code is newer, so the check opens an update dialog showing this
        // release's text.
        updates.setRelease("GoldenLauncher", installed + 1, "Faster folders");
        loading = checkForUpdate(about);
        Dialog update = ShadowDialog.getLatestDialog();
        // The update dialog is a dialog of its own, not the loading dialog, and it is still
        // showing after the check.
        assertTrue(update != loading && update.isShowing());
        assertEquals("Faster folders",
                ((TextView) update.findViewById(R.id.dialog_content_message)).getText().toString());

        // OK downloads the new version from the server and opens the installer with it
        update.findViewById(R.id.button1).performClick();
        // Polls for up to 10 seconds for the installer intent, since the download runs in the
        // background; a non-empty file at its path shows that bytes were written.
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            waitForMainThread(100);
            install = shadowOf(about).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void theDefaultHomeBoxFollowsTheSystemAndBringsUpItsChooser() {
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        // Another home is installed and made the preferred HOME, so the box must start unticked.
        installHome(other);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = mApp.getPackageManager();
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        CustomMenuTest.openMenu(mLauncher);
        CustomMenuTest.clickMenuItem(mLauncher, mApp.getString(R.string.menu_preferences));
        // The controller is kept so the settings can be paused and resumed when the system's
        // choice changes.
        ActivityController<DesktopSettings> controller =
                launch(DesktopSettings.class, nextStarted(mLauncher));
        DesktopSettings settings = controller.get();
        CheckBoxPreference box = (CheckBoxPreference) findPreference(settings, "set_default_desktop");
        assertFalse(box.isChecked());

        // ticked: the system is asked for its home chooser, the second HOME stays off
        clickPreference(settings, "set_default_desktop");
        Intent chooser = nextStarted(settings);
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // No component: the intent goes to the system's resolver, which offers the home chooser.
        assertNull(chooser.getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
                new ComponentName(mApp, WelcomeActivity.class)));
        assertEquals(mApp.getString(R.string.toast_message_default_launcher_tips,
                mApp.getString(R.string.application_name)), ShadowToast.getTextOfLatestToast());
        // Still unticked, because the preferred home is still the other app's.
        assertFalse(box.isChecked());

        // the user picks this launcher for good: back in the settings the box is ticked
        pm.clearPackagePreferredActivities(other.getPackageName());
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(mApp, Launcher.class));
        // Resuming makes the page read the preferred home again, and the box now follows it.
        controller.pause().resume();
        assertTrue(box.isChecked());

        // unticked: this launcher is no longer the preferred home
        clickPreference(settings, "set_default_desktop");
        assertFalse(box.isChecked());
        // The count of preferred activities held for this package; 0 means ticking the box off
        // cleared this launcher's preference.
        assertEquals(0, pm.getPreferredActivities(new ArrayList<IntentFilter>(),
                new ArrayList<ComponentName>(), mApp.getPackageName()));
    }

    @Test
    public void theAdvancedPageSetsTheWebSearchEngineAndFolderRecommendations() {
        DesktopSettings settings = openSettings();
        clickPreference(settings, "advanced");
        AdvancedActivity advanced = start(AdvancedActivity.class, nextStarted(settings));

        // On by default, since the preferences were cleared before the test.
        assertTrue(BasePreference.getInstance().getFolderRecommendEnable());
        clickPreference(advanced, "folder_apps_recommend");
        assertFalse(BasePreference.getInstance().getFolderRecommendEnable());

        clickPreference(advanced, "search_engine_settings");
        ListView engines = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        assertEquals("Google", engines.getAdapter().getItem(2).toString());
        // A null view is enough because the click is handled by position; position 2 is the entry
        // checked to be Google.
        engines.performItemClick(null, 2, 2);
        assertEquals("https://www.google.com/search?q=", SearchSettings.getCrueentSearchUrl());
        assertEquals(2, SearchSettings.getCurrentSearchEngine());
    }

    @Test
    public void thePrivacyPinIsChangedFromTheAdvancedPage() {
        // A PIN already set makes the privacy row offer to change it rather than set one.
        BasePreference.getInstance().updatePrivacyPassword("1234");
        DesktopSettings settings = openSettings();
        clickPreference(settings, "advanced");
        AdvancedActivity advanced = start(AdvancedActivity.class, nextStarted(settings));
        assertEquals(mApp.getString(R.string.privacy_modify),
                findPreference(advanced, "privacy").getTitle().toString());

        clickPreference(advanced, "privacy");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        // a wrong current PIN is refused; the right one, then the new one twice
        pressDigits(dialog, "1111");
        pressDigits(dialog, "1234");
        pressDigits(dialog, "5678");
        assertEquals("1234", BasePreference.getInstance().getPrivacyPassword());
        pressDigits(dialog, "5678");
        assertEquals("5678", BasePreference.getInstance().getPrivacyPassword());
        assertFalse(dialog.isShowing());
        assertEquals(mApp.getString(R.string.privacy_password_changed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Indexed by digit: entry i is the key for the digit i.
     */
    private static final int[] PIN_KEYS = {R.id.password_input_zero, R.id.password_input_one,
            R.id.password_input_two, R.id.password_input_three, R.id.password_input_four,
            R.id.password_input_five, R.id.password_input_six, R.id.password_input_seven,
            R.id.password_input_eight, R.id.password_input_nine};

    private static void pressDigits(Dialog dialog, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns the character into its digit, so '5' (code 53) minus '0' (48) gives 5
            // and the five key; only the digits 0 to 9 are in range.
            dialog.findViewById(PIN_KEYS[c - '0']).performClick();
            // 100 ms after each key and 1500 ms after each PIN give the dialog time for the
            // delayed steps between entries.
            idle(100);
        }
        idle(1500);
    }

    @Test
    public void resetClearsTheDataAndTheNextStartHasTheDefaultWorkspace() {
        // a changed home page and a changed setting
        assertEquals(1, homeScreenItems("Gallery"));
        View gallery = HomeScreenHost.findShortcut(mLauncher.getWorkspace().getCurrentLayout(),
                "Gallery");
        // Deleting the item and storing a new effect give the reset two changes to undo.
        LauncherModel.deleteItemFromDatabase(mLauncher, (ItemInfo) gallery.getTag());
        BasePreference.getInstance().setEffectValue(String.valueOf(PageEffectFactory.EFFECTS_CUBE));
        waitForMainThread(300);
        assertEquals(0, homeScreenItems("Gallery"));

        DesktopSettings settings = openSettings();
        clickPreference(settings, "advanced");
        Intent advancedIntent = nextStarted(settings);
        AdvancedActivity advanced = start(AdvancedActivity.class, advancedIntent);
        clickPreference(advanced, "reset");
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(advanced.isFinishing());
        // The system would hand the advanced page's result back to the settings page; here it is
        // handed back by hand, and the settings act on it.
        shadowOf(settings).receiveResult(advancedIntent, shadowOf(advanced).getResultCode(), null);
        // Polls for up to 10 seconds for the process to be killed, since the reset's work runs in
        // the background.
        for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            waitForMainThread(100);
        }

        // the data is gone, the process ended and the home screen is set to come back
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(mApp.getDatabasePath("launcher.db").exists());
        // The default passed in comes back, which means the stored effect was removed.
        assertEquals("none", BasePreference.getInstance().getEffectValue("none"));
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // The restart is read from the PendingIntent of the next scheduled alarm, and resolving it
        // must reach the Launcher.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        ResolveInfo restarted = mApp.getPackageManager().resolveActivity(restart, 0);
        assertEquals(Launcher.class.getName(), restarted.activityInfo.name);

        // the next process's provider starts from the default workspace
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        assertEquals(1, homeScreenItems("Gallery"));
    }

    /** The wait dialog takes its percent label and a dismiss listener before it is shown. */
    @Test
    public void theWaitDialogShowsThePercentAndTellsOfItsDismissalAsAskedBeforeShowing() {
        CustomProgressDialog dialog = new CustomProgressDialog(mLauncher);
        dialog.setNeedPercent(true);
        final boolean[] dismissed = {false};
        dialog.setOnDismissListener(d -> dismissed[0] = true);
        dialog.show();
        assertEquals(View.VISIBLE,
                dialog.findViewById(com.calrenor.elegant.R.id.custome_progress_value).getVisibility());
        dialog.dismiss();
        idle(100);
        assertTrue(dismissed[0]);
    }

    /** The number of items with this title right on the home pages (not in folders). */
    private int homeScreenItems(String title) {
        // Counts rows whose title matches and whose container is the desktop, so items inside
        // folders are not counted; try-with-resources closes the cursor.
        try (Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                null, LauncherSettings.Favorites.TITLE + "=? AND " + LauncherSettings.Favorites.CONTAINER
                        + "=?", new String[] {title,
                        String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP)}, null)) {
            return c.getCount();
        }
    }

    private void installHome(ComponentName component) {
        ShadowPackageManager spm = shadowOf(mApp.getPackageManager());
        HomeScreenHost.installApp(mApp, spm, component.getPackageName(), component.getClassName(),
                "Other home", 0xFF795548);
        // A MAIN filter with the HOME and DEFAULT categories makes the installed app resolve as a
        // home.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        spm.addIntentFilterForActivity(component, filter);
    }

    /** Taps "check for updates" and waits until the check's loading dialog is gone. */
    private Dialog checkForUpdate(AboutDesktop about) {
        // Returns the loading dialog so the caller can check that it is gone and tell it apart
        // from a later dialog.
        about.findViewById(R.id.tv_check).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            waitForMainThread(100);
        }
        return loading;
    }

    // -----------------------------------------------------------------------------------------

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        return launch(cls, intent).get();
    }

    /** Starts the activity an intent of the app names, as the system does. */
    private <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // A row that starts the wrong activity fails here, before anything is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume; the idle afterwards runs the
        // work it posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(500);
        return controller;
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each intent is seen once; null
        // means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Preference findPreference(Activity activity, String key) {
        // Searches the preference list's adapter, where each row's item is either a Preference or
        // something else, such as a category.
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static void clickPreference(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The click goes through the list by position and the adapter's id, as a tap on
                // the row would; 300 ms of idle let its result appear.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle(300);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static void idle(long millis) {
        // Advances the main looper's virtual clock and runs the tasks due by then; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Gives the app's worker threads real time, then runs what they posted to the main thread. */
    private static void waitForMainThread(long millis) {
        // Sleeps real time so background threads can do their work, then idles the looper the same
        // amount to run what they posted; an interrupt is kept by setting the thread's flag again.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(millis);
    }
}
