/*
 * Sets up the phone that the launcher tests run on. It registers apps with Robolectric's package
 * manager, each with a MAIN/LAUNCHER activity and an icon served by package resources that return
 * it for any id. It starts the activity that resolves the app's HOME intent, then runs the main
 * looper until the view tree stops changing. Tests call installApps before startHome or
 * launchHome. The remaining statics seed or read the favorites provider, or work the folder menu
 * and the app chooser through their views after settle.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of running the home screen in Robolectric: the phone's installed apps (each
 * with a label and an icon in its own package resources) and running the main thread until the
 * screen has settled. It creates none of the app's classes.
 */
final class HomeScreenHost {
    /** A phone: 360x640 dp at xhdpi (720x1280 pixels). */
    static final String PHONE = "w360dp-h640dp-xhdpi";

    /** package, activity, label, icon colour of the apps on the phone. */
    static final String[][] APPS = {
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone", "#FF2E7D32"},
            {"com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts",
                    "#FF1565C0"},
            {"com.android.mms", "com.android.mms.ui.ConversationList", "Messaging", "#FFF9A825"},
            {"com.android.browser", "com.android.browser.BrowserActivity", "Browser",
                    "#FF0277BD"},
            {"com.android.camera", "com.android.camera.Camera", "Camera", "#FF455A64"},
            {"com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity", "Gallery",
                    "#FFAD1457"},
            {"com.android.settings", "com.android.settings.Settings", "Settings", "#FF546E7A"},
            {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator",
                    "#FF6A1B9A"},
            {"com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar",
                    "#FFC62828"},
            {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock", "#FF283593"},
            {"com.android.email", "com.android.email.activity.Welcome", "Email", "#FFEF6C00"},
            {"com.android.music", "com.android.music.MusicBrowserActivity", "Music",
                    "#FFD84315"},
            {"com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store",
                    "#FF00897B"},
            {"com.android.documentsui", "com.android.documentsui.LauncherActivity", "Files",
                    "#FF5D4037"},
    };

    private HomeScreenHost() {
    }

    /**
     * Installs the apps of APPS, each with one launcher activity.
     */
    static void installApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ShadowPackageManager spm = shadowOf(pm);
        for (String[] app : APPS) {
            // parseColor turns the #AARRGGBB text of the fourth column into the icon colour.
            installApp(context, spm, app[0], app[1], app[2], android.graphics.Color.parseColor(
                    app[3]));
        }
    }

    static void installApp(Context context, ShadowPackageManager spm, String packageName,
            String className, String label, int color) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        // Any nonzero icon id works, because PackageResources returns the same icon whatever id is
        // asked for.
        appInfo.icon = 1;
        appInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        appInfo.enabled = true;

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        // Both times are set to now, so every app looks freshly installed and never updated.
        packageInfo.firstInstallTime = System.currentTimeMillis();
        packageInfo.lastUpdateTime = packageInfo.firstInstallTime;
        spm.installPackage(packageInfo);
        addLauncherActivity(spm, new ComponentName(packageName, className), label, appInfo);

        // The package's own resources, which hold its icon.
        Drawable icon = makeIcon(context, label, color);
        // Put in ShadowPackageManager's static map of resources per package, so code that loads
        // this package's resources gets PackageResources and its icon.
        ShadowPackageManager.resources.put(packageName, new PackageResources(context, icon));
        // Also set directly, for callers that ask the package manager for the application icon
        // itself.
        spm.setApplicationIcon(packageName, icon);
    }

    /**
     * A MAIN/LAUNCHER activity of the package of appInfo.
     */
    static void addLauncherActivity(ShadowPackageManager spm, ComponentName component,
            String label, ApplicationInfo appInfo) {
        // addActivityIfNotPresent returns the existing ActivityInfo when there is one, so
        // installing the same component twice updates it instead of adding a second.
        ActivityInfo activity = spm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.icon = 1;
        activity.exported = true;
        activity.enabled = true;
        activity.applicationInfo = appInfo;

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // CATEGORY_DEFAULT as well as LAUNCHER, so queries made with MATCH_DEFAULT_ONLY still find
        // the activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        spm.addIntentFilterForActivity(component, filter);
    }

    /**
     * A rounded square in the app's colour with the first letter of its label.
     */
    private static Drawable makeIcon(Context context, String label, int color) {
        // 48 dp in pixels: at the xhdpi density of PHONE (2.0) this is 96 px.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        // The corner radius is a fifth of the side, 19.2 px for a 96 px icon.
        float r = size / 5f;
        c.drawRoundRect(new RectF(0, 0, size, size), r, r, p);
        p.setColor(0xFFFFFFFF);
        // The letter is 55% of the side, about 52.8 px for 96.
        p.setTextSize(size * 0.55f);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = p.getFontMetrics();
        // drawText places the baseline, so it is moved down by half of ascent plus descent (ascent
        // is negative) to centre the glyph vertically.
        c.drawText(label.substring(0, 1), size / 2f, size / 2f - (fm.ascent + fm.descent) / 2,
                p);
        return new BitmapDrawable(context.getResources(), b);
    }

    /**
     * Resources of an installed app: whatever icon id is asked for is its icon.
     */
    private static final class PackageResources extends Resources {
        private final Drawable mIcon;

        @SuppressWarnings("deprecation")
        PackageResources(Context context, Drawable icon) {
            // An empty AssetManager with the host's metrics and configuration, so density and
            // configuration queries match those of the app under test.
            super(new AssetManager(), context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
            mIcon = icon;
        }

        @Override
        public Drawable getDrawableForDensity(int id, int density, Theme theme) {
            // A new drawable from the constant state on every call, so bounds or tint set by one
            // caller do not change another's copy.
            return mIcon.getConstantState().newDrawable();
        }

        @Override
        public Drawable getDrawableForDensity(int id, int density) {
            return mIcon.getConstantState().newDrawable();
        }

        @Override
        public Drawable getDrawable(int id) {
            return mIcon.getConstantState().newDrawable();
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            return mIcon.getConstantState().newDrawable();
        }
    }

    /**
     * The numbers in the columns of the first favorites row that matches where, or null when
     * none does.
     */
    static long[] favorite(Context context, String[] columns, String where, String... args) {
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                columns, where, args, null);
        try {
            // No matching row gives null, not an empty array.
            if (!c.moveToFirst()) {
                return null;
            }
            long[] values = new long[columns.length];
            for (int i = 0; i < values.length; i++) {
                // Every column is read as a long, so only numeric columns give meaningful values.
                values[i] = c.getLong(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    /**
     * A folder row at cell 0,0 of the second screen (as the classification of the apps makes one);
     * its id.
     */
    static long insertFolder(Context context, String title, String folderType) {
        ContentValues v = new ContentValues();
        v.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
        v.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        v.put(LauncherSettings.Favorites.SCREEN, 2);
        v.put(LauncherSettings.Favorites.CELLX, 0);
        v.put(LauncherSettings.Favorites.CELLY, 0);
        v.put(LauncherSettings.Favorites.SPANX, 1);
        v.put(LauncherSettings.Favorites.SPANY, 1);
        v.put(LauncherSettings.Favorites.TITLE, title);
        // folderType may be null, in which case the column is stored empty.
        v.put(LauncherSettings.Favorites.FOLDER_TYPE, folderType);
        // The provider's insert returns a uri whose last segment is the new row's id.
        return Long.parseLong(context.getContentResolver().insert(
                LauncherSettings.Favorites.CONTENT_URI, v).getLastPathSegment());
    }

    /** The shortcut view of the page with this title. */
    static View findShortcut(CellLayout layout, String title) {
        // Looks only at the direct children of the page's children layout and returns the first
        // ShortcutInfo view whose title matches; String.valueOf turns a null title into "null".
        CellLayoutChildren children = layout.getChildrenLayout();
        for (int i = 0; i < children.getChildCount(); i++) {
            View v = children.getChildAt(i);
            if (v.getTag() instanceof ShortcutInfo
                    && title.equals(String.valueOf(((ShortcutInfo) v.getTag()).title))) {
                return v;
            }
        }
        throw new AssertionError("no " + title);
    }

    /** The number of favorites rows that match where. */
    static int favoritesCount(Context context, String where, String... args) {
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"_id"}, where, args, null);
        try {
            // Only _id is fetched; getCount is the number of matching rows.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Starts the activity that answers the manifest's MAIN/HOME intent and lets it settle. What
     * the home screen opens over itself at its first start (the what's-new pages) is taken as
     * passed, as the phone's user does: it is not left among the started activities.
     */
    static ActivityController<? extends Activity> startHome(Context context)
            throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = launchHome(context);
        // Clears the application's list of started activities, so what the first start opened is
        // not seen by the tests.
        shadowOf(controller.get().getApplication()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Starts the activity that answers the manifest's MAIN/HOME intent and lets it settle; what
     * it opens over itself stays among the started activities.
     */
    static ActivityController<? extends Activity> launchHome(Context context)
            throws ClassNotFoundException {
        // A phone used with the finger is in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // setPackage limits resolution to the app under test, so no other activity answers HOME.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(home,
                PackageManager.MATCH_DEFAULT_ONLY);
        // The resolved name is loaded by reflection; a class that is not an Activity makes
        // asSubclass throw ClassCastException.
        Class<? extends Activity> homeActivity = Class.forName(resolved.activityInfo.name)
                .asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible before
        // settle runs.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(homeActivity, home).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * Runs the main thread (and gives the app's worker threads time) until the view tree stops
     * changing, as a phone shows the screen once loading is done.
     */
    /** Opens the folder's menu with its button and picks the row. */
    static void folderMenu(Folder folder, int row) {
        // add_btn opens the menu; row is a list position, so it must be one of the rows already
        // laid out.
        folder.findViewById(R.id.add_btn).performClick();
        settle(folder.mLauncher);
        // The latest popup of the application is taken to be the folder's menu.
        PopupWindow popup = shadowOf(folder.mLauncher.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.folder_menu_list);
        rows.performItemClick(rows.getChildAt(row), row, row);
        settle(folder.mLauncher);
        // Picking a row must also dismiss the menu.
        assertTrue(!popup.isShowing());
    }

    static SelectAppLayout appChooser(Launcher launcher) {
        // The chooser is a direct child of the drag layer; the first one found is returned.
        DragLayer layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof SelectAppLayout) {
                return (SelectAppLayout) layer.getChildAt(i);
            }
        }
        throw new AssertionError("no app chooser");
    }

    /**
     * Each pass moves the main looper's clock 100 ms and sleeps 30 ms so worker threads can post
     * results, then compares a summary of the view tree with the last one. It stops after 8
     * unchanged passes in a row or 20 s of wall time. An interrupt ends the wait early and
     * restores the flag.
     */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        String last = null;
        int stable = 0;
        long wallEnd = System.currentTimeMillis() + 20000;
        // Eight unchanged passes mean about 800 ms of looper time in which no view was added,
        // removed or had its visibility changed.
        while (stable < 8 && System.currentTimeMillis() < wallEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            String now = describe(decor);
            if (now.equals(last)) {
                stable++;
            } else {
                stable = 0;
                last = now;
            }
        }
        // A final second of looper time runs animations and posted work that do not change the
        // summary.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static String describe(View v) {
        StringBuilder sb = new StringBuilder();
        describe(v, sb);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        // Records only each view's class name and visibility, so changes of text, position or size
        // do not count as change.
        sb.append(v.getClass().getSimpleName()).append(v.getVisibility()).append(',');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb);
            }
        }
    }
}
