/*
 * Runs the lock screen end to end: its settings screens, the KeyguardService, and the
 * KeyguardActivityImpl that the service starts, all on Robolectric's paused main looper. Settings
 * are written either directly through BasePreference and the KeyguardSetting helpers or through
 * the settings activities. A test then starts the service, and screenOffAndOn turns the requested
 * lock activity into a set-up controller. Input reaches the lock screen as digit clicks, pattern
 * touch sequences, drag gestures or key events. The lock screen's checks and animations run on
 * posted messages or drawn frames, so idle or drawFrames must follow each input before its result
 * is asserted. Each test destroys the controller and the service it built.
 */
package com.dalvono.cma.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.keyguard.activity.KeyguardActivityImpl;
import com.dalvono.cma.keyguard.activity.KeyguardSettingActivity;
import com.dalvono.cma.keyguard.activity.KeyguardSettingPasswordActivity;
import com.dalvono.cma.keyguard.activity.KeyguardSettingWallPaperActivity;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SLVItem;
import com.dalvono.cma.keyguard.notification.KeyguardNotificationListener;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(LauncherTestRunner.class)
public class KeyguardLockScreenTest {

    /**
     * Digit button ids indexed by the digit itself, so enterPin maps a character with c - '0'; for
     * example, '4' selects index 4, the four button.
     */
    private static final int[] DIGITS = { R.id.password_body_input_zero, R.id.password_body_input_one,
            R.id.password_body_input_two, R.id.password_body_input_three, R.id.password_body_input_four,
            R.id.password_body_input_five, R.id.password_body_input_six, R.id.password_body_input_seven,
            R.id.password_body_input_eight, R.id.password_body_input_nine };

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // the preferences object outlives each test's application: start from empty settings
        BasePreference.getInstance().clear();
    }

    @After
    public void tearDown() {
        BasePreference.getInstance().clear();
    }

    @Test
    public void pinSetInTheSettingsGuardsTheLockScreen() {
        // the locker switch, off before, is turned on: the lock-screen service starts
        BasePreference.getInstance().setLockerSwitchValue(false);
        KeyguardSettingActivity settings = Robolectric.buildActivity(KeyguardSettingActivity.class).setup().get();
        // Services started while the activity was being built are dropped, so the next recorded
        // start is the one the switch click asks for.
        shadowOf(mApp).clearStartedServices();
        settings.findViewById(R.id.keyguard_setting_lockscreen_switch).performClick();
        assertTrue(BasePreference.getInstance().getLockerSwitchValue());
        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        assertEquals(KeyguardService.class.getName(), serviceIntent.getComponent().getClassName());

        // password row -> password types -> PIN: 1234 entered twice
        settings.findViewById(R.id.keyguard_setting_lockscreen_password).performClick();
        // Activities started by the settings are only recorded, not launched, so each recorded
        // intent is built into the next activity by hand.
        Intent passwordIntent = shadowOf(settings).getNextStartedActivity();
        KeyguardSettingPasswordActivity types =
                Robolectric.buildActivity(KeyguardSettingPasswordActivity.class, passwordIntent).setup().get();
        // The password_number row leads to PIN entry, and the intent it records carries TYPE set
        // to DIGITAL.
        clickPreference(types, "password_number");
        Intent digitalIntent = shadowOf(types).getNextStartedActivity();
        assertEquals("DIGITAL", digitalIntent.getStringExtra("TYPE"));
        KeyguardSettingPasswordActivity pinSetting =
                Robolectric.buildActivity(KeyguardSettingPasswordActivity.class, digitalIntent).setup().get();
        // The PIN is entered twice, to choose it and then to confirm it; only after the second
        // entry does the activity finish.
        enterPin(pinSetting, "1234");
        enterPin(pinSetting, "1234");
        assertTrue(pinSetting.isFinishing());

        // screen off, then on: the lock screen comes up once
        KeyguardService service = Robolectric.buildService(KeyguardService.class, serviceIntent).create().get();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();

        // 1111 is refused, 1234 unlocks
        KeyguardActivityImpl activity = lock.get();
        // The header description is the wrong-entry tip, which becomes visible after 1111.
        View wrongTip = activity.findViewById(R.id.password_header_description);
        enterPin(activity, "1111");
        assertEquals(View.VISIBLE, wrongTip.getVisibility());
        assertFalse(activity.isFinishing());
        enterPin(activity, "1234");
        assertTrue(activity.isFinishing());
        // isShowing is static and reports false once the right PIN has finished the activity.
        assertFalse(KeyguardActivityImpl.isShowing());
        lock.destroy();
        service.onDestroy();
    }

    @Test
    public void notificationsOfTheChosenAppsComeAndGoInTheList() {
        // The installed package gives the list item its label, which is checked as the title
        // below.
        installApp("com.whatsapp", "WhatsApp");
        // Messages are switched on with this one package chosen for the list.
        KeyguardSetting.setKeyguardMessageValue(mApp, true);
        KeyguardSetting.setKeyguardMsgList(mApp, Arrays.asList("com.whatsapp"));
        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        ListView list = (ListView) lock.get().findViewById(R.id.listview);
        // The listener is a separate service; it is built directly and its callbacks are called by
        // hand.
        KeyguardNotificationListener listener =
                Robolectric.buildService(KeyguardNotificationListener.class).create().get();

        Notification n = new Notification();
        n.tickerText = "Hi there";
        n.contentIntent = PendingIntent.getActivity(mApp, 0, new Intent(Intent.ACTION_MAIN), 0);
        // The package and op package equal the chosen package, and the id is 1 with no tag, posted
        // now.
        StatusBarNotification sbn = new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null,
                Process.myUid(), 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(sbn);
        // The listener's update reaches the list through the main looper, so the looper is idled
        // before the adapter is read.
        idle(0);
        SLVItem item = findItem(list, "com.whatsapp");
        assertNotNull(item);
        // The title comes from the app's label, the content from the ticker text and the intent
        // from the notification's content intent.
        assertEquals("WhatsApp", item.title);
        assertEquals("Hi there", item.content);
        assertEquals(n.contentIntent, item.intent);

        listener.onNotificationRemoved(sbn);
        idle(0);
        // Removing the same notification takes the item out of the list, so findItem returns null.
        assertNull(findItem(list, "com.whatsapp"));
        lock.destroy();
        service.onDestroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slidingRightUnlocksWithoutAPassword() {
        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        KeyguardActivityImpl activity = lock.get();
        // The swipe runs across the whole window at the height of the time view's centre.
        View decor = activity.getWindow().getDecorView();
        View time = activity.findViewById(R.id.slide_top_time);
        int[] at = new int[2];
        time.getLocationInWindow(at);
        float y = at[1] + time.getHeight() / 2f;
        float width = decor.getWidth();
        long t = SystemClock.uptimeMillis();
        // Down at 10% of the width, then moves at 20% to 90% every 20 ms, then up at 90% at 200
        // ms: a drag over 80% of the width.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.1f, y, 0));
        for (int i = 2; i <= 9; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, width * 0.1f * i, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, width * 0.9f, y, 0));
        // One second of frames lets the slide run before isFinishing is read.
        drawFrames(decor, 1000);
        assertTrue(activity.isFinishing());
        lock.destroy();
        service.onDestroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraHandleAsksForThePinThenOpensTheCamera() {
        // A DIGITAL password of 1234 is stored directly, without going through the settings
        // screens.
        KeyguardPasswordSetting.savePasswordType(mApp, KeyguardPasswordSetting.PasswordType.DIGITAL);
        KeyguardPasswordSetting.savePassword(mApp, "1234");
        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        KeyguardActivityImpl activity = lock.get();
        View decor = activity.getWindow().getDecorView();
        View camera = activity.findViewById(R.id.slide_bottom_bar_camera);
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        // The drag starts at the camera button's centre and moves up by a tenth of y every 20 ms,
        // reaching 0.2 y at 160 ms; the up also lands at 0.2 y, at 180 ms. For example, with y =
        // 500 the moves go 450, 400 and so on down to 100.
        float x = at[0] + camera.getWidth() / 2f;
        float y = at[1] + camera.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - y * 0.1f * i, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x, y * 0.2f, 0));
        drawFrames(decor, 1000);
        // the PIN page comes first
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        enterPin(activity, "1234");
        assertTrue(activity.isFinishing());
        // Once the PIN is right, the still-image camera intent is the next started activity.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(mApp).getNextStartedActivity().getAction());
        lock.destroy();
        service.onDestroy();
    }

    @Test
    public void patternSetInTheSettingsGuardsTheLockScreen() {
        // The pattern setting is opened directly with TYPE PATTERN, skipping the list of password
        // types.
        Intent intent = new Intent(mApp, KeyguardSettingPasswordActivity.class).putExtra("TYPE", "PATTERN");
        KeyguardSettingPasswordActivity setting =
                Robolectric.buildActivity(KeyguardSettingPasswordActivity.class, intent).setup().get();
        View settingPattern = setting.findViewById(R.id.patternView);
        // Cells 0, 1, 2, 5 run along the top row and then down to the middle right. The first
        // drawing keeps the setting open and the second confirms it and finishes.
        drawPattern(settingPattern, 0, 1, 2, 5);
        assertFalse(setting.isFinishing());
        drawPattern(settingPattern, 0, 1, 2, 5);
        assertTrue(setting.isFinishing());

        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        KeyguardActivityImpl activity = lock.get();
        View lockPattern = activity.findViewById(R.id.patternView);
        // Cells 0, 3, 6, 7 run down the left column and then to the bottom middle, a different
        // pattern, so the lock stays. The 400 ms idles let the posted check run.
        drawPattern(lockPattern, 0, 3, 6, 7);
        idle(400);
        assertFalse(activity.isFinishing());
        drawPattern(lockPattern, 0, 1, 2, 5);
        idle(400);
        assertTrue(activity.isFinishing());
        lock.destroy();
        service.onDestroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureCroppedInTheSettingsIsTheLockWallpaper() {
        KeyguardSettingWallPaperActivity settings =
                Robolectric.buildActivity(KeyguardSettingWallPaperActivity.class).setup().get();
        // The wallpaper row starts a pick for a result with the crop extra; recorded starts are
        // cleared so that screenOffAndOn later sees only the lock activity.
        clickPreference(settings, "wallpaper");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("true", pick.getStringExtra("crop"));
        shadowOf(mApp).clearNextStartedActivities();

        // A 54x82 solid red PNG is served for the picked content URI, so whatever the settings
        // read from that URI decodes to red.
        Bitmap picture = Bitmap.createBitmap(54, 82, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // The picked URI is delivered as the pick's answer, after which the wallpaper checkbox is
        // checked and the none option is not.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(((CheckBoxPreference) findPreference(settings, "wallpaper")).isChecked());
        assertFalse(((CheckBoxPreference) findPreference(settings, "wallpaper_none")).isChecked());

        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        View wallpaper = lock.get().findViewById(R.id.keyguard_wallpaper);
        // The wallpaper view is drawn into a bitmap of its own size, and its centre pixel must be
        // red whether the picture was scaled or cropped.
        Bitmap shown = Bitmap.createBitmap(wallpaper.getWidth(), wallpaper.getHeight(), Bitmap.Config.ARGB_8888);
        wallpaper.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        lock.destroy();
        service.onDestroy();
    }

    @Test
    public void leavingTheMessageAppsBeforeTheyLoadKeepsTheChosenOnes() {
        KeyguardSetting.setKeyguardMsgList(mApp, Arrays.asList("com.whatsapp"));
        // the app list is still loading when the user leaves
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // BUBBLE_ACTION opens the settings at the message apps. The activity then runs to destroy
        // without the load ever completing, and the stored list must still equal the list set
        // before.
        Intent intent = new Intent(mApp, KeyguardSettingActivity.class)
                .putExtra(KeyguardSettingActivity.BUBBLE_ACTION, true);
        Robolectric.buildActivity(KeyguardSettingActivity.class, intent).setup().pause().stop().destroy();
        assertEquals(Arrays.asList("com.whatsapp"), KeyguardSetting.getKeyguardMsgList(mApp));
    }

    @Test
    public void noLockScreenDuringACall() {
        TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony shadow reports an off-hook call before the service starts.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        KeyguardService service = startLockService();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Screen off during the call starts no activity at all.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        service.onDestroy();
    }

    @Test
    public void backHeldTenSecondsUnlocksOnlyWithTheEmergencySetting() {
        KeyguardPasswordSetting.savePasswordType(mApp, KeyguardPasswordSetting.PasswordType.DIGITAL);
        KeyguardPasswordSetting.savePassword(mApp, "1234");
        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        KeyguardActivityImpl activity = lock.get();
        long down = SystemClock.uptimeMillis();
        // The held event's eventTime is 10000 ms past its downTime. The asserts show the lock
        // finishes only for this event under emergency type 2: type 1 with 10000 ms and type 2
        // with 9000 ms both leave it open.
        KeyEvent held = new KeyEvent(down, down + 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 40);
        // The emergency type is set between dispatches, and each dispatch is judged by the type
        // set at that moment.
        BasePreference.getInstance().setKeyguardEmergencyType(1);
        activity.dispatchKeyEvent(held);
        assertFalse(activity.isFinishing());
        BasePreference.getInstance().setKeyguardEmergencyType(2);
        activity.dispatchKeyEvent(new KeyEvent(down, down + 9000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 36));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(held);
        assertTrue(activity.isFinishing());
        lock.destroy();
        service.onDestroy();
    }

    @Test
    public void missedCallsFromTheCallLogShowInTheList() {
        // The missed-call item is keyed by this package, which is installed so the item has a
        // label.
        String phone = KeyguardSetting.getPackageNameOfCall();
        installApp(phone, "Phone");
        KeyguardSetting.setKeyguardMessageValue(mApp, true);
        KeyguardSetting.setKeyguardMsgList(mApp, Arrays.asList(phone));
        // The fake provider is registered under CallLog.AUTHORITY, so the service's call-log
        // queries reach it.
        CallLogProvider calls = Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY).get();
        // Of the four rows, only two are both missed and new, so the content expected below starts
        // with "2". That count is what the service's selection yields.
        calls.add(CallLog.Calls.MISSED_TYPE, 1);
        calls.add(CallLog.Calls.MISSED_TYPE, 1);
        calls.add(CallLog.Calls.MISSED_TYPE, 0);
        calls.add(CallLog.Calls.INCOMING_TYPE, 1);
        KeyguardService service = startLockService();
        ActivityController<KeyguardActivityImpl> lock = screenOffAndOn();
        ListView list = (ListView) lock.get().findViewById(R.id.listview);
        assertEquals("2" + mApp.getString(R.string.keyguard_notify_text_msg_calls), findItem(list, phone).content);

        // A third new missed call plus a change notification on the calls URI: the observer
        // recounts to 3 on the next looper idle.
        calls.add(CallLog.Calls.MISSED_TYPE, 1);
        mApp.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        idle(0);
        assertEquals("3" + mApp.getString(R.string.keyguard_notify_text_msg_calls), findItem(list, phone).content);
        lock.destroy();
        service.onDestroy();
        // Closes the provider's in-memory database.
        calls.shutdown();
    }

    /**
     * A call log of (type, new) rows that answers queries with their selection.
     */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database, which is gone once closed.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, type INTEGER, new INTEGER)");
            return true;
        }

        @Override
        public void shutdown() {
            mDb.close();
        }

        void add(int type, int isNew) {
            // Type and new are bound as arguments, and SQLite assigns _id.
            mDb.execSQL("INSERT INTO calls (type, new) VALUES (?, ?)", new Object[] { type, isNew });
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection, selection, arguments and sort order go straight to the one
            // table, and the URI is ignored, so any call-log URI reads the same rows.
            return mDb.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // Writes through the resolver change nothing; rows enter only through add.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Draws a pattern through the given cells (0-8, row by row) of a laid-out pattern view.
     */
    private static void drawPattern(View view, int... cells) {
        // Cell size is a third of the smaller padded side, so the 3x3 grid is square; for example,
        // a 600x900 view with no padding gives 200.
        float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        // A size of zero means the view has not been laid out yet.
        assertTrue(size > 0);
        // The grid is centred in the padded area: with 600x900 the left edge is 0 and the top is
        // (900 - 600) / 2 = 150.
        float left = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - 3 * size) / 2;
        float top = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - 3 * size) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so with size 200 its centre is at left
            // + 500, top + 300.
            float x = left + size * (cells[i] % 3) + size / 2;
            float y = top + size * (cells[i] / 3) + size / 2;
            // The first cell gets the down and every later cell a move 20 ms apart; an up follows
            // 10 ms after the last cell, at the same spot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the pattern view's posted handling of the finished drawing run.
        idle(0);
    }

    /** Starts the lock-screen service as KeyguardUtil does. */
    private static KeyguardService startLockService() {
        // create() alone runs onCreate; no start command is delivered.
        return Robolectric.buildService(KeyguardService.class, new Intent(KeyguardUtil.ACTION_SERVICE)).create().get();
    }

    /**
     * Sends screen off then on to the running KeyguardService and shows the lock screen it starts
     * (once: screen on finds it showing).
     */
    private ActivityController<KeyguardActivityImpl> screenOffAndOn() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver's work runs on the main looper, so the broadcast is idled before the
        // started activity is read.
        idle(0);
        Intent lockIntent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(KeyguardActivityImpl.class.getName(), lockIntent.getComponent().getClassName());
        ActivityController<KeyguardActivityImpl> lock =
                Robolectric.buildActivity(KeyguardActivityImpl.class, lockIntent).setup();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        return lock;
    }

    private void installApp(String pkg, String label) {
        // Installs a package with only a label and a green icon, so lock-list items for it have a
        // known title.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        shadowOf(mApp.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    private static SLVItem findItem(ListView list, String pkg) {
        // Linear scan of the adapter by package name; returns null when no item has it, which the
        // removal check relies on.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SLVItem item = (SLVItem) adapter.getItem(i);
            if (pkg.equals(item.pname)) {
                return item;
            }
        }
        return null;
    }

    private static void enterPin(Activity activity, String pin) {
        // Every character must be a digit, since c - '0' indexes DIGITS directly.
        for (char c : pin.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // the entry is checked 150 ms after the last digit, an unlock follows 150 ms later
        idle(400);
    }

    private static void clickPreference(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity against the object that findPreference returns, then clicks that
            // adapter position the way a preference list fires its clicks.
            if (adapter.getItem(i) == findPreference(activity, key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Throws when no row has the key.
        throw new AssertionError("no preference " + key);
    }

    private static Preference findPreference(Activity activity, String key) {
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only Preference items with this key match; other adapter items are skipped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Draws the window every 16 ms for the given time, as the screen does: the lock screen's
     * slide and camera animations advance as they are drawn.
     */
    private static void drawFrames(View decor, long millis) {
        // One offscreen bitmap the size of the window is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // For 1000 ms this draws 63 frames, at 0, 16 and so on up to 992.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by the given time and runs everything due by
        // then; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
