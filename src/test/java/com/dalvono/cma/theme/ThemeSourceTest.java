/*
 * Checks two things in the theme code. First, unpacking a theme archive writes only the entries
 * that stay inside the theme folder. Second, the theme in use is rebuilt from whatever the
 * spf_theme preferences record, in both the older and the newer saved forms. Each test makes its
 * own input, either a zip built in memory by zip or preference keys saved with commit, then calls
 * ThemeUtil or ThemeFactory and checks the files and preferences left behind. Every test reads or
 * writes through mSpf, so setUp has to have opened it first.
 */
package com.dalvono.cma.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dalvono.launcherin.LauncherApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules a theme rests on: its file is unzipped into the theme folder only, and the theme in
 * use is rebuilt from the source saved in spf_theme (older saved forms included).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSourceTest {
    private LauncherApplication mApp;
    private SharedPreferences mSpf;

    @Before
    public void setUp() {
        mApp = (LauncherApplication) RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE. The tests save theme sources here and expect
        // getDummyTheme to read them back, so this store has to be the one ThemeFactory consults.
        mSpf = mApp.getSharedPreferences(Config.SPF_THEME, 0);
    }

    @Test
    public void entriesLeavingTheThemeFolderAreNotWritten() throws Exception {
        // Two entries are ordinary and three climb out with "..": one to the folder above the
        // theme folder, one three levels up from app_icon, and one into a folder beside the theme
        // folder.
        byte[] act = zip("info.prop", "../evil.txt", "app_icon/../../../evil2.txt",
                "../.cma_theme2/evil3.txt", "wallpaper/drawable/wallpaper.png");

        // The success check that follows shows that the escaping entries are skipped one by one
        // rather than failing the whole unpack.
        ThemeUnzipResult result = ThemeUtil.unZipTheme(mApp, new ThemeUnzipResult(),
                new ByteArrayInputStream(act), false);

        assertTrue(result.mSuccess);
        File folder = new File(ThemeUtil.getThemeFolder(mApp));
        assertTrue(new File(folder, "info.prop").isFile());
        assertTrue(new File(folder, "wallpaper/drawable/wallpaper.png").isFile());
        // These are the places the escaping entries would land, given a theme folder directly in
        // the files directory. For example, "app_icon/../../../evil2.txt" goes theme
        // folder/app_icon, then theme folder, then files directory, then its parent.
        assertFalse(new File(mApp.getFilesDir(), "evil.txt").exists());
        assertFalse(new File(mApp.getFilesDir().getParentFile(), "evil2.txt").exists());
        assertFalse(new File(mApp.getFilesDir(), ".cma_theme2/evil3.txt").exists());
    }

    @Test
    public void themeInUseFollowsTheSavedSource() {
        // nothing saved: the built-in look
        assertFalse(ThemeFactory.getThemeFactory().getDummyTheme(mApp).isEnable());

        // the older form: a theme name with a flag, the bundled act when the flag says so
        mSpf.edit().putString(Config.SPF_THEME_NAME, ZipTheme.THEME_DEFAULT)
                .putString(Config.SPF_THEME_IS_CLAUNCHER_ACT, "True").commit();
        // The legacy pair is a name plus the string "True" in the flag key. Reading it must give
        // the bundled act and also rewrite the newer type key, which the assertion below checks.
        ITheme bundled = ThemeFactory.getThemeFactory().getDummyTheme(mApp);
        assertEquals(ZipTheme.THEME_DEFAULT,
                ((CLauncherActResource) bundled.getThemeSource()).getThemeName());
        // ... and it is saved again in the newer form
        assertEquals("CLauncherActResource",
                mSpf.getString(Config.SPF_THEME_RESOURCE_TYPE_NAME, null));

        // without the flag the name is the path of an act file
        mSpf.edit().clear().putString(Config.SPF_THEME_NAME, "/sdcard/ocean.act").commit();
        ITheme external = ThemeFactory.getThemeFactory().getDummyTheme(mApp);
        assertEquals("/sdcard/ocean.act",
                ((ExternalActResource) external.getThemeSource()).getThemePath());

        // the newer form names the source's type, in any of its names
        mSpf.edit().clear().putString(Config.SPF_THEME_RESOURCE_TYPE_NAME, "com.dalvono.cma.theme.b")
                .putString("key_apk_theme_pkg", "com.theme.launcher.android.ocean")
                .putString("key_apk_theme_name", "ocean.act").commit();
        ApkActResource apk = (ApkActResource) ThemeFactory.getThemeFactory().getDummyTheme(mApp)
                .getThemeSource();
        assertEquals("com.theme.launcher.android.ocean", apk.getApkPkgName());
        assertEquals("ocean.act", apk.getActName());
    }

    @Test
    public void resetPutsTheDefaultThemeInPlaceForTheNextStart() {
        // Starts from an external source saved in the newer form, so the reset has to overwrite an
        // existing type rather than fill an empty store.
        mSpf.edit().putString(Config.SPF_THEME_RESOURCE_TYPE_NAME, "ExternalActResource")
                .putString("key_external_theme_path", "/sdcard/ocean.act").commit();

        // what the desktop settings' reset does before the launcher starts again
        ThemeUtil.unClauncherActResource(mApp, ZipTheme.THEME_DEFAULT);

        // The reset leaves three things behind: the type key, the bundled theme's name under its
        // own key, and the unpacked default theme (its info.prop) in the theme folder. All three
        // are needed for the next start to load the default.
        assertEquals("CLauncherActResource", mSpf.getString(Config.SPF_THEME_RESOURCE_TYPE_NAME, null));
        assertEquals(ZipTheme.THEME_DEFAULT, mSpf.getString("key_clauncher_theme_name", null));
        assertTrue(new File(ThemeUtil.getThemeFolder(mApp), "info.prop").isFile());
        assertTrue(ThemeFactory.getThemeFactory().getDummyTheme(mApp).isClauncherAct());
    }

    /**
     * Builds a zip in memory whose entries appear in the given order, each holding its own name in
     * UTF-8, so no entry is empty.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream at the end of the try writes the archive's closing
        // directory. Calling toByteArray only after the try is what makes the bytes a complete
        // zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
