package com.calrenor.goldlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.database.SqlListener;
import com.calrenor.goldlib.dialog.CustomDialog;
import com.calrenor.goldlib.dialog.DialogBuySuccess;
import com.calrenor.goldlib.fragment.BannerFragment;
import com.calrenor.goldlib.fragment.MainFragment;
import com.calrenor.goldlib.http.request.RegistRequest;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.LauncherTestRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.zip.ZipFile;

import stubserver.GoldArea;
import stubserver.StubServerRule;
import stubserver.UpdateArea;

/**
 * The gold box from its launcher icon, in the app's own process (LauncherApplication), against the
 * local replacement server (GoldArea): sign-up, balance, adverts' and tasks' rewards, buying,
 * sign-in and the update check. The test plays the system's part: it starts the activities and
 * services that the app asks for, the web view's page load, a video's playback and an app's install.
 */
@RunWith(LauncherTestRunner.class)
public class GoldBoxTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application app;
    private GoldArea gold;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LauncherApplication);
        gold = server.get().area(GoldArea.class);
    }

    @Test
    public void signUpEarnByAWebAdvertAndBuy() {
        long deal = gold.addAdvert(1, "Deal of the day", 2.5f);
        gold.addProduct("Sticker pack", 1.5f, 10, 2);
        gold.addProduct("Bike", 50f, 1, 2);

        ActivityController<MainTabActivity> box = signUp("13800000001", "secret1");
        MainTabActivity main = box.get();
        assertEquals("0.00 $", waitForText(main, R.id.main_balance, "0.00 $"));

        // the newest banner is the web advert (which the box keeps once it has fetched the adverts):
        // the page loads, the task is done
        waitFor(() -> keptAdvert(deal));
        waitFor(() -> firstBanner(main)).performClick();
        WebviewActivity web = startNext(WebviewActivity.class).get();
        WebView page = web.findViewById(R.id.wv_tb);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        runStartedServices();
        waitFor(() -> gold.balance("13800000001") > 0 ? true : null);
        web.finish();
        box.pause().resume();
        assertEquals("2.50 $", waitForText(main, R.id.main_balance, "2.50 $"));
        assertEquals("2.50 $", waitForText(main, R.id.main_today_incoming, "2.50 $"));
        main.findViewById(R.id.main_today_incoming_layout).performClick();
        BillActivity bill = startNext(BillActivity.class).get();
        ListView bills = bill.findViewById(R.id.bill_listview);
        waitFor(() -> bills.getCount() == 1 ? bills : null);
        View line = bills.getAdapter().getView(0, null, bills);
        assertEquals("Deal of the day", text(line, R.id.adapterbill_title));
        assertEquals("2.50 $", text(line, R.id.adapterbill_total));

        // the mall: a product the balance covers is bought and shows in the buy history
        ProductDetailActivity sticker = openProduct(main, "Sticker pack");
        Button buy = sticker.findViewById(R.id.productdetail_buy_commit);
        assertTrue(buy.isEnabled());
        buy.performClick();
        Dialog bought = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogBuySuccess
                ? ShadowDialog.getLatestDialog() : null);
        bought.findViewById(R.id.dialogbuy_btn_history).performClick();
        BuyHistoryActivity history = startNext(BuyHistoryActivity.class).get();
        ListView trades = history.findViewById(R.id.buyhistory_listview);
        waitFor(() -> trades.getCount() == 1 ? trades : null);
        assertEquals("Sticker pack", text(trades.getAdapter().getView(0, null, trades), R.id.adapterbuyhistory_title));
        box.pause().resume();
        assertEquals("1.00 $", waitForText(main, R.id.main_balance, "1.00 $"));

        // one it does not cover is refused
        ProductDetailActivity bike = openProduct(main, "Bike");
        Button buyBike = bike.findViewById(R.id.productdetail_buy_commit);
        assertFalse(buyBike.isEnabled());
        assertEquals(bike.getString(R.string.productdetail_btn_commit_needmoney), buyBike.getText().toString());
    }

    @Test
    public void refusalsShowTheServersMessageAndLeaveTheBoxAnswering() {
        signUp("13800000002", "right-one");
        GoldLibrary.getInstance().changeUser();

        // each refusal ends the wait (the progress dialog closes) with the server's message, and
        // the box goes on talking to the server
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000002");
        for (int i = 0; i < 5; i++) {
            ((EditText) login.findViewById(R.id.login_password)).setText("wrong-" + i);
            login.findViewById(R.id.login_confirm).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> progress.isShowing() ? null : true);
        }
        waitFor(() -> "Wrong phone number or password".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertFalse(GoldLibrary.getInstance().isLogin());

        ((EditText) login.findViewById(R.id.login_password)).setText("right-one");
        login.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> GoldLibrary.getInstance().isLogin() ? true : null);
        assertEquals("13800000002", GoldLibrary.getInstance().getPhoneNumber());
    }

    @Test
    public void theHeadersSettingsButtonLeadsToTheAccount() {
        MainTabActivity main = signUp("13800000003", "secret3").get();
        main.findViewById(R.id.header_right).performClick();
        SettingsActivity settings = startNext(SettingsActivity.class).get();
        String uid = String.valueOf(GoldLibrary.getInstance().getLoginUserId());
        assertEquals(uid, text(settings.getWindow().getDecorView(), R.id.account));

        settings.findViewById(R.id.settings_myaccount_layout).performClick();
        MyAccountActivity account = startNext(MyAccountActivity.class).get();
        assertEquals(uid, text(account.getWindow().getDecorView(), R.id.settings_goldenbox_id));
        assertEquals("13800000003", text(account.getWindow().getDecorView(), R.id.settings_goldenbox_phone));
        assertEquals("My account", text(account.getWindow().getDecorView(), R.id.header_title));
        assertEquals("Change password", text(account.getWindow().getDecorView(), R.id.settings_myaccount_changepwd));
        account.findViewById(R.id.settings_myaccount_changepwd).performClick();
        startNext(ChangePasswordActivity.class);
        settings.findViewById(R.id.settings_about_layout).performClick();
        String version = text(startNext(AboutDesktop.class).get().getWindow().getDecorView(), R.id.tv_version);
        assertTrue(version, version.startsWith(settings.getString(R.string.settings_version) + " "));
    }

    @Test
    public void theTaskWallPaysForTheCollegeInfoAndDropsTheTask() {
        ActivityController<MainTabActivity> box = signUp("13800000004", "secret4");
        MainTabActivity main = box.get();
        GridView wall = taskWall(main);
        String task = main.getString(R.string.bill_type_improvement);
        tapTask(wall, task);

        CollegeInfoActivity college = startNext(CollegeInfoActivity.class).get();
        ((EditText) college.findViewById(R.id.college_et)).setText("Riverside College");
        ((EditText) college.findViewById(R.id.department_et)).setText("Physics");
        ((EditText) college.findViewById(R.id.dormitray_et)).setText("North 3");
        college.findViewById(R.id.college_confirm_button).performClick();
        waitFor(() -> college.isFinishing() ? true : null);

        box.pause().resume();
        assertNull(rowWithText(wall, R.id.adaptertask_title, task));
        // the prize of the server's college info task
        assertEquals("0.30 $", waitForText(main, R.id.main_balance, "0.30 $"));
        // the invite task's page names its prize after the text
        tapTask(wall, main.getString(R.string.task_local_invite));
        assertEquals("Each friend who signs up with your code earns you 2.00dollors",
                text(startNext(InviteActivity.class).get().getWindow().getDecorView(), R.id.my_invite_des));
    }

    @Test
    public void theBoxOffersTheUpdateTheServerHolds() {
        server.get().area(UpdateArea.class).setRelease("goldenBox", 99, "A faster gold box");
        signUp("13800000005", "secret5");
        // the box opened for a signed-in user asks the update server, and offers what it holds
        Dialog offer = waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof CustomDialog && dialog.isShowing()
                        && "A faster gold box".equals(text(dialog.getWindow().getDecorView(), R.id.dialog_message))) {
                    return dialog;
                }
            }
            return null;
        });
        assertEquals(offer.getContext().getString(R.string.str_apk_update_title),
                text(offer.getWindow().getDecorView(), R.id.dialog_title));
    }

    @Test
    public void anAppAdvertPaysOnceItsAppIsInstalledAndOpened() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gold.addAdvert(2, "Map app", 1.2f);
        ActivityController<MainTabActivity> box = signUp("13800000006", "secret6");
        MainTabActivity main = box.get();
        GridView wall = taskWall(main);
        tapTask(wall, "Map app");

        // the app is downloaded (off Wi-Fi once the user agrees) and handed to the installer
        AdvertAppDetailActivity detail = startNext(AdvertAppDetailActivity.class).get();
        detail.findViewById(R.id.appdetail_download).performClick();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.dialog_btn_ok).performClick();
            }
        }
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        install(new File(install.getData().getPath()));

        // opening the installed app from the task finishes it
        detail.findViewById(R.id.appdetail_download).performClick();
        runStartedServices();
        waitFor(() -> gold.balance("13800000006") > 0 ? true : null);
        box.pause().resume();
        assertEquals("1.20 $", waitForText(main, R.id.main_balance, "1.20 $"));
    }

    @Test
    public void aVideoTaskPaysOnceItsVideoPlaysToTheEnd() throws Exception {
        long clip = gold.addAdvert(11, "Ad clip", 0.8f);
        gold.addAdvert(11, "Broken clip", 0.6f);
        ActivityController<MainTabActivity> box = signUp("13800000007", "secret7");
        MainTabActivity main = box.get();
        GridView wall = taskWall(main);

        // a video that fails (the player then ends it, as VideoView does) pays nothing (the balance
        // below is the other video's prize alone)
        ShadowVideoView broken = playVideo(wall, "Broken clip");
        if (!broken.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
            broken.getOnCompletionListener().onCompletion(null);
        }

        // one played to its end (and again) says so, pays its prize once and leaves the wall
        ShadowVideoView video = playVideo(wall, "Ad clip");
        assertTrue(video.getVideoURIString().endsWith("/ad/video/" + clip + ".mp4"));
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(main.getString(R.string.video_complete), ShadowToast.getTextOfLatestToast());
        video.getOnCompletionListener().onCompletion(null);
        runStartedServices();
        waitFor(() -> {
            box.pause().resume();
            return rowWithText(wall, R.id.adaptertask_title, "Ad clip") == null ? true : null;
        });
        assertEquals("0.80 $", waitForText(main, R.id.main_balance, "0.80 $"));
        assertNotNull(rowWithText(wall, R.id.adaptertask_title, "Broken clip"));
    }

    @Test
    public void theAdNetworkTasksDoWhatTheirStandInSdksDo() {
        ActivityController<MainTabActivity> box = signUp("13800000008", "secret8");
        MainTabActivity main = box.get();
        GridView wall = taskWall(main);

        // no network has an ad: AdMob, UC and AdColony ask to try later, Vungle does nothing
        for (String network : new String[] {"admob", "uc_inter", "adcolony_video"}) {
            ShadowToast.reset();
            tapTask(wall, "Watch an ad (" + network + ")");
            assertEquals(main.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        tapTask(wall, "Watch a Vungle ad");
        assertNull(ShadowToast.getTextOfLatestToast());

        // Unity's show is not checked: the task is reported done (the only one paid) and leaves the wall
        tapTask(wall, "Watch an ad (unity_video)");
        assertNull(rowWithText(wall, R.id.adaptertask_title, "Watch an ad (unity_video)"));
        runStartedServices();
        // the balance is asked for again until the server has the task done
        waitFor(() -> {
            box.pause().resume();
            return "0.10 $".equals(text(main.getWindow().getDecorView(), R.id.main_balance)) ? true : null;
        });
    }

    // ---- the user's steps

    private static GridView taskWall(MainTabActivity main) {
        main.gotoTab(1);
        return main.findViewById(R.id.money_gridview);
    }

    /** Taps the task wall's row of that title once the wall shows it. */
    private static void tapTask(GridView wall, String title) {
        int at = waitFor(() -> rowWithText(wall, R.id.adaptertask_title, title));
        wall.getAdapter().getView(at, null, wall).performClick();
    }

    /**
     * Taps the video task and plays the host's part: the player reads the video the screen was given
     * from the server (an MP4) and reports it prepared.
     */
    private ShadowVideoView playVideo(GridView wall, String title) throws Exception {
        tapTask(wall, title);
        VideoAdvertActivity screen = startNext(VideoAdvertActivity.class).get();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.video1));
        try (InputStream in = new URL(video.getVideoURIString()).openStream()) {
            assertEquals("ftyp", new String(in.readNBytes(8), "US-ASCII").substring(4));
        }
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return video;
    }

    /** Opens the gold box from its icon and signs up with the code the server sent to the phone. */
    private ActivityController<MainTabActivity> signUp(String phone, String password) {
        Activity first = launch(goldBoxIcon()).get();
        assertTrue(first instanceof MainTabActivity);
        LoginActivity login = startNext(LoginActivity.class).get();
        login.findViewById(R.id.login_regist).performClick();
        RegistActivity regist = startNext(RegistActivity.class).get();
        ((EditText) regist.findViewById(R.id.regist_phone)).setText(phone);
        regist.findViewById(R.id.regist_get_auth).performClick();
        String code = waitFor(() -> gold.verifyCode(phone));
        ((EditText) regist.findViewById(R.id.regist_authcode)).setText(code);
        ((EditText) regist.findViewById(R.id.regist_pwd)).setText(password);
        ((EditText) regist.findViewById(R.id.regist_pwd_confirm)).setText(password);
        regist.findViewById(R.id.regist_confirm).performClick();
        ActivityController<MainTabActivity> box = waitFor(() -> startNextOrNull(MainTabActivity.class));
        runStartedServices();
        return box;
    }

    private ProductDetailActivity openProduct(MainTabActivity main, String title) {
        main.gotoTab(2);
        ListView products = main.findViewById(R.id.exchange_listview);
        int at = waitFor(() -> rowWithText(products, R.id.adapterexchange_name, title));
        products.performItemClick(null, at, 0);
        ProductDetailActivity detail = startNext(ProductDetailActivity.class).get();
        waitForText(detail, R.id.productdetail_balance, null);
        return detail;
    }

    /** The position of the list's row whose view of that id shows the text, else null. */
    private static Integer rowWithText(AdapterView<?> list, int id, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(text(list.getAdapter().getView(i, null, list), id))) {
                return i;
            }
        }
        return null;
    }

    private View firstBanner(MainTabActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                for (Fragment banner : fragment.getChildFragmentManager().getFragments()) {
                    if (banner instanceof BannerFragment && banner.getView() != null) {
                        return banner.getView();
                    }
                }
            }
        }
        return null;
    }

    private AdvertBean keptAdvert(long id) {
        SqlListener adverts = new SqlListener(app);
        try {
            return adverts.getAdvert(id);
        } finally {
            adverts.close();
        }
    }

    // ---- the system's part

    /** The launcher's intent for the gold box's icon, found by its label among the app's icons. */
    private Intent goldBoxIcon() {
        Intent icons = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        PackageManager pm = app.getPackageManager();
        for (ResolveInfo icon : pm.queryIntentActivities(icons, 0)) {
            if (app.getString(R.string.earn_center_name_text).equals(icon.loadLabel(pm).toString())) {
                return new Intent(icons).setClassName(app, icon.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new AssertionError("no gold box icon among the app's launcher icons");
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> ActivityController<T> startNext(Class<T> expected) {
        ActivityController<T> started = startNextOrNull(expected);
        if (started == null) {
            throw new AssertionError("the app started no " + expected.getSimpleName());
        }
        return started;
    }

    private <T extends Activity> ActivityController<T> startNextOrNull(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /**
     * Installs the package as the system would: the app it names (the first line of its app.txt)
     * gets a launcher activity, and PACKAGE_ADDED is sent.
     */
    private void install(File apk) throws Exception {
        String packageName;
        try (ZipFile zip = new ZipFile(apk)) {
            packageName = new String(zip.getInputStream(zip.getEntry("app.txt")).readAllBytes(), "UTF-8").split("\n")[0];
        }
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // as the system sends it to the app's receivers (Robolectric does not let an app send it)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            receiver.onReceive(app, added);
        }
    }

    /** Runs every service the app has started, and those they start, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app and the server work until what is asked for is there (not null), 10 s at most. */
    private static <T> T waitFor(Supplier<T> what) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = what.get();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the view shows the text (or any text, for null), then returns it. */
    private static String waitForText(Activity activity, int id, String expected) {
        try {
            return waitFor(() -> {
                String shown = text(activity.getWindow().getDecorView(), id);
                return (expected == null ? !shown.isEmpty() : expected.equals(shown)) ? shown : null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("expected \"" + expected + "\", shown \""
                    + text(activity.getWindow().getDecorView(), id) + "\"");
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theProductsEarnButtonOpensTheBoxOnAFilledTaskWall() {
        gold.addAdvert(2, "Map app", 1.2f);
        MainTabActivity main = signUp("13800000009", "secret9").get();
        openProduct(main, "Gift card 10 $").findViewById(R.id.productdetail_earn).performClick();
        // the box opens on its task page, and the wall lists the server's tasks without a tab switch
        MainTabActivity tasks = startNext(MainTabActivity.class).get();
        GridView wall = tasks.findViewById(R.id.money_gridview);
        waitFor(() -> rowWithText(wall, R.id.adaptertask_title, "Map app"));
    }

    @Test
    public void signingInOnTheLoginScreenThatTheBoxOpenedLeavesIt() {
        signUp("13800000010", "secret10");
        GoldLibrary.getInstance().changeUser();
        // the box opened with no user asks for a sign-in; once signed in, back no longer leads to the form
        launch(goldBoxIcon());
        LoginActivity login = startNext(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000010");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret10");
        login.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> GoldLibrary.getInstance().isLogin() ? true : null);
        assertTrue(login.isFinishing());
    }

    /** VerifyCodeActivity's sign-up sets no device data: its body holds the fields it set. */
    @Test
    public void aSignUpWithoutDeviceDataSendsItsFields() {
        RegistRequest request = new RegistRequest(null, null);
        request.setTel("13800000011");
        assertTrue(request.getApiParams().contains("\"tel\":\"13800000011\""));
    }
}
