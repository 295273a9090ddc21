/*
 * Applies themes on a running home screen by sending the theme broadcasts and waiting for the
 * result broadcast. It then checks icons, label colours, the wallpaper and the stored theme
 * settings. Theme files are zip archives that act writes into the cache directory, holding
 * solid-colour PNG entries made by png, so a theme's effect shows as a known colour read back from
 * the drawn icons. Native graphics mode makes the drawing and the pixel reads real. ThemeAssets
 * serves a theme package's acts through a content provider.
 */
package com.dalvono.launcherin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import com.dalvono.cma.Constant;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.theme.ThemeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A theme (.act) applied on the running home screen, as the theme store and theme packages ask
 * for it: the broadcast ACTION_THEME_APPLY, then the result broadcast.
 */
@RunWith(LauncherTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeScreenHost.PHONE)
public class ThemeApplyTest {
    /**
     * Action of the broadcast that reports a theme apply, carrying its outcome in the boolean
     * extra "status"; apply waits for it.
     */
    private static final String RESULT = "cyou.cma.clauncher.theme.apply.result";
    /**
     * Entry path, inside an act, of the Settings app's icon; an act that has this entry replaces
     * that icon.
     */
    private static final String SETTINGS_ICON =
            "app_icon/drawable/com_android_settings_com_android_settings_settings.png";

    private Application mApp;
    private Launcher mLauncher;

    @Before
    public void startHome() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        HomeScreenHost.installApps(mApp);
        // startHome returns the activity controller, and get() gives the started launcher.
        mLauncher = (Launcher) HomeScreenHost.startHome(mApp).get();
    }

    @Test
    public void actThemeChangesAnIconAndTheWallpaper() throws Exception {
        // The Settings icon must not already be red, or the later red check would prove nothing.
        // The all-apps colour is kept so the test can check that the default theme restores it.
        BubbleTextView settings = shortcut("Settings");
        assertFalse(Color.RED == centre(settings));
        BubbleTextView allApps = allAppsButton();
        int allAppsColor = aboveTheWord(allApps);
        // info.prop sets the label colour, written as the ARGB digits the labels are later
        // compared with. The three PNG entries are a red Settings icon, a blue all-apps dock icon
        // and a 90 by 160 green wallpaper.
        File act = act("ocean.act", "info.prop", "version_code=1\nicon_font_color=ffffff00\n",
                SETTINGS_ICON, png(Color.RED, 96, 96),
                "dock_icon/drawable/ic_allapps.png", png(Color.BLUE, 96, 96),
                "wallpaper/drawable/wallpaper.png", png(Color.GREEN, 90, 160));

        Intent result = apply(new Intent(Constant.ACTION_THEME_APPLY)
                .putExtra(Constant.EXTRA_ACT_NAME, act.getPath()));

        assertTrue(result.getBooleanExtra("status", false));
        assertEquals(Color.RED, centre(settings));
        // Labels of a shortcut on the page, of a dock button and of a folder.
        TextView[] labels = {settings, allApps, folderName()};
        for (TextView label : labels) {
            assertEquals(0xffffff00, label.getCurrentTextColor());
        }
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(mApp))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The wallpaper may be scaled or converted, so its middle pixel is checked against
        // thresholds rather than an exact green; the hex value is the failure message.
        int pixel = wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 50);
        // the theme is kept for the next start
        assertEquals(act.getPath(), mApp.getSharedPreferences("spf_theme", 0)
                .getString("key_external_theme_path", null));
        // the dock's all-apps button takes the theme's dock icon, and the default theme's back
        assertEquals(Color.BLUE, aboveTheWord(allApps));
        // Applying the default theme must report success as well.
        assertTrue(apply(new Intent(Constant.ACTION_THEME_APPLY_DEFAULT))
                .getBooleanExtra("status", false));
        assertEquals(allAppsColor, aboveTheWord(allApps));
        // its labels are white, as the page, the folder and the dock show them again
        for (TextView label : labels) {
            assertEquals(Color.WHITE, label.getCurrentTextColor());
        }
    }

    @Test
    public void missingActKeepsTheThemeInUse() throws Exception {
        // A good theme is applied first, so that there is a theme in use to keep.
        File good = act("good.act", "info.prop", "version_code=1\n", SETTINGS_ICON,
                png(Color.BLUE, 96, 96));
        assertTrue(apply(new Intent(Constant.ACTION_THEME_APPLY)
                .putExtra(Constant.EXTRA_ACT_NAME, good.getPath())).getBooleanExtra("status", false));
        File missing = new File(mApp.getCacheDir(), "deleted.act");

        Intent result = apply(new Intent(Constant.ACTION_THEME_APPLY)
                .putExtra(Constant.EXTRA_ACT_NAME, missing.getPath()));

        // A path with no file fails with status false, and everything of the good theme remains:
        // its icon on the page, its unzipped icon file in the theme folder and its stored path.
        assertFalse(result.getBooleanExtra("status", true));
        // the theme in use was unzipped again and its icon stays
        assertEquals(Color.BLUE, centre(shortcut("Settings")));
        assertTrue(new File(ThemeUtil.getThemeFolder(mApp), SETTINGS_ICON).isFile());
        assertEquals(good.getPath(), mApp.getSharedPreferences("spf_theme", 0)
                .getString("key_external_theme_path", null));
    }

    @Test
    public void nextStartShowsTheThemesAllAppsButton() throws Exception {
        applyBlueAllAppsTheme();

        // the next start: the application's model loads the favorites under the kept theme
        ((LauncherApplication) mApp).initUiObserver();
        // The second launcher replaces mLauncher, so allAppsButton reads the new dock.
        mLauncher = (Launcher) HomeScreenHost.startHome(mApp).get();

        assertEquals(Color.BLUE, aboveTheWord(allAppsButton()));
    }

    @Test
    public void drawersLauncherAndTheAllAppsButtonKeepTheirOwnIcons() throws Exception {
        BubbleTextView allApps = allAppsButton();
        int allAppsColor = aboveTheWord(allApps);
        // A failing apply leaves the all-apps icon as it was.
        assertFalse(apply(new Intent(Constant.ACTION_THEME_APPLY).putExtra(Constant.EXTRA_ACT_NAME,
                new File(mApp.getCacheDir(), "deleted.act").getPath())).getBooleanExtra("status", true));
        assertEquals(allAppsColor, aboveTheWord(allApps));

        applyBlueAllAppsTheme();
        // After the blue theme, the button opens the drawer. The drawer must list no all-apps
        // entry, and its Launcher icon must not take the blue colour.
        allApps.performClick();
        DrawerTestHost.settle(mLauncher);

        assertFalse(DrawerTestHost.drawerTitles(mLauncher).contains("All apps"));
        assertFalse(Color.BLUE == centre((TextView) DrawerTestHost.findByText(
                mLauncher.getAppsCustomizeContent(), "Launcher")));
    }

    @Test
    public void themePackageActIsReadThroughItsProvider() throws Exception {
        String themePackage = "com.theme.launcher.android.forest";
        // The act is written to the cache directory, which ThemeAssets serves. The provider is
        // registered with the theme package's name as its authority.
        act("forest.act", "info.prop", "version_code=1\n", SETTINGS_ICON, png(Color.YELLOW, 96, 96));
        ThemeAssets.sDir = mApp.getCacheDir();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = themePackage;
        Robolectric.buildContentProvider(ThemeAssets.class).create(provider);

        // Here the act is named by its file name alone, next to the theme package.
        Intent result = apply(new Intent(Constant.ACTION_THEME_APPLY)
                .putExtra(Constant.EXTRA_THEME_PACKAGE, themePackage)
                .putExtra(Constant.EXTRA_ACT_NAME, "forest.act"));

        assertTrue(result.getBooleanExtra("status", false));
        assertEquals(Color.YELLOW, centre(shortcut("Settings")));
        SharedPreferences spf = mApp.getSharedPreferences("spf_theme", 0);
        // The stored settings record the theme as a package resource and keep the package name.
        assertEquals("ApkActResource", spf.getString("theme_resource_type_name", null));
        assertEquals(themePackage, spf.getString("key_apk_theme_pkg", null));
    }

    @Test
    public void defaultThemeOfTheAssetsIsApplied() throws Exception {
        // With no act given, the default theme from the assets is applied: it is a launcher act,
        // its info.prop is unzipped into the theme folder, and a wallpaper is set.
        Intent result = apply(new Intent(Constant.ACTION_THEME_APPLY_DEFAULT));

        assertTrue(result.getBooleanExtra("status", false));
        assertTrue(ThemeFactory.getThemeFactory().getCurrentTheme().isClauncherAct());
        assertTrue(new File(ThemeUtil.getThemeFolder(mApp), "info.prop").isFile());
        assertNotNull(shadowOf(WallpaperManager.getInstance(mApp))
                .getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void iconTemplateOfAThemePackageRemakesTheIcons() throws Exception {
        BubbleTextView settings = shortcut("Settings");
        // The icon as drawn before the broadcast, compared pixel by pixel with sameAs afterwards.
        Bitmap before = icon(settings);

        try {
            // The extras name an icon template and how it is chosen. After the broadcast the
            // template is customized and the Settings icon is drawn differently.
            mApp.sendBroadcast(new Intent(Constant.ACTION_THEME_APPLY_ICON_MAT)
                    .setPackage(mApp.getPackageName())
                    .putExtra(Constant.EXTRA_ICON_MAT, "tiger_top_cover")
                    .putExtra(Constant.EXTRA_ICON_BOOLEAN, "IconId"));
            HomeScreenHost.settle(mLauncher);

            assertTrue(IconTemplate.instance(mApp).isCustomizedTemplate());
            assertNotNull(IconTemplate.instance(mApp).getMat());
            assertFalse(icon(settings).sameAs(before));
        } finally {
            // the template is one for the process: the theme's again for the next tests
            Utilities.setIconTemplateByTheme(mApp);
        }
    }

    /** Sends the theme action and runs the home screen until the result broadcast comes. */
    private Intent apply(Intent action) throws Exception {
        // Only broadcasts from this index on are searched, so a result from an earlier apply is
        // never taken.
        int sent = broadcasts().size();
        mApp.sendBroadcast(action.setPackage(mApp.getPackageName()));
        // Each round advances the main looper by 50 ms and then sleeps 20 ms of real time. If 20 s
        // of real time pass with no result, the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<Intent> all = broadcasts();
            for (int i = sent; i < all.size(); i++) {
                if (RESULT.equals(all.get(i).getAction())) {
                    // The home screen is settled before returning, so the checks see the applied
                    // theme.
                    HomeScreenHost.settle(mLauncher);
                    return all.get(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no theme result");
    }

    private List<Intent> broadcasts() {
        return shadowOf(mApp).getBroadcastIntents();
    }

    private BubbleTextView shortcut(String title) {
        // Searches only the current workspace page for a shortcut whose text equals the title.
        CellLayoutChildren children = mLauncher.getWorkspace().getCurrentLayout().getChildrenLayout();
        for (int i = 0; i < children.getChildCount(); i++) {
            if (children.getChildAt(i) instanceof BubbleTextView
                    && title.equals(((TextView) children.getChildAt(i)).getText().toString())) {
                return (BubbleTextView) children.getChildAt(i);
            }
        }
        throw new AssertionError("no shortcut " + title);
    }

    /** Applies a theme whose dock icon ic_allapps is blue. */
    private void applyBlueAllAppsTheme() throws Exception {
        assertTrue(apply(new Intent(Constant.ACTION_THEME_APPLY).putExtra(Constant.EXTRA_ACT_NAME,
                act("ocean.act", "info.prop", "version_code=1\n",
                        "dock_icon/drawable/ic_allapps.png", png(Color.BLUE, 96, 96)).getPath()))
                .getBooleanExtra("status", false));
    }

    /** The dock's all-apps button. */
    private BubbleTextView allAppsButton() {
        return (BubbleTextView) DrawerTestHost.findByText(mLauncher.getHotseat(), "All apps");
    }

    /** The name of the folder of the home page. */
    private TextView folderName() {
        // The first folder icon on the current page; its name is the FolderIcon's mFolderName
        // view.
        CellLayoutChildren children = mLauncher.getWorkspace().getCurrentLayout().getChildrenLayout();
        for (int i = 0; i < children.getChildCount(); i++) {
            if (children.getChildAt(i) instanceof FolderIcon) {
                return ((FolderIcon) children.getChildAt(i)).mFolderName;
            }
        }
        throw new AssertionError("no folder");
    }

    /** The colour at the middle of the shortcut's icon. */
    /** The all-apps button's colour above its word, whatever size the theme draws it at. */
    private static int aboveTheWord(BubbleTextView shortcut) {
        // Reads at half the width and a quarter of the height, above the middle; for example (48,
        // 24) on a 96 by 96 icon.
        Bitmap b = icon(shortcut);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 4);
    }

    private static int centre(TextView shortcut) {
        // For example, the pixel (48, 48) of a 96 by 96 icon.
        Bitmap b = icon(shortcut);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The shortcut's icon as it is drawn. */
    private static Bitmap icon(TextView shortcut) {
        // Index 1 of the compound drawables is the top one, where these views carry their icons.
        // It is drawn at its intrinsic size onto a new ARGB bitmap.
        Drawable icon = shortcut.getCompoundDrawables()[1];
        Bitmap b = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, b.getWidth(), b.getHeight());
        icon.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** The provider of an installed theme package: its acts as theme_assets/<name>. */
    public static class ThemeAssets extends ContentProvider {
        /**
         * Folder the provider serves from. It is static because Robolectric makes the provider
         * instance, so the test sets it before building the provider.
         */
        static File sDir;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named by the URI's last segment in sDir, read-only whatever mode is
            // asked; for example a URI ending in forest.act opens sDir/forest.act. A missing file
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(sDir, uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Apart from file opens, the provider answers nothing: queries, types and writes
            // return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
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

    /** A theme file: entries given as name, content (String or byte[]) pairs. */
    private File act(String name, Object... entries) throws IOException {
        // An existing file of the same name is overwritten, so tests that reuse ocean.act get the
        // entries they wrote.
        File file = new File(mApp.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries alternate name and content; for example ("info.prop", "version_code=1\n",
            // SETTINGS_ICON, bytes) gives two entries. An odd count makes entries[i + 1] throw.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                // Strings go in as UTF-8 bytes; any other content must be a byte array.
                zip.write(content instanceof String ? ((String) content).getBytes("UTF-8")
                        : (byte[]) content);
                zip.closeEntry();
            }
        }
        // Returned after the try block has closed the zip, so the archive is complete on disk.
        return file;
    }

    private static byte[] png(int color, int width, int height) {
        // A solid bitmap of the colour, stored as PNG, which is lossless, so decoding gives the
        // same colour back at every pixel.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
