/*
 * Caches an icon bitmap and title for each ComponentName in mCache and builds entries lazily.
 * Lookups by ResolveInfo take the title from a label cache or the PackageManager, and the icon
 * from the current theme or else the app's own resources. Lookups by code, which
 * prepareWithConfigs uses to seed entries from AdaptConfigs, take icons only from the theme. A
 * theme change only marks entries dirty and flags the default icon; the next lookup rebuilds them.
 * Public lookups lock mCache before calling either cacheLocked.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.adapt.AdaptEntry;
import com.dalvono.cma.beauty.center.BeautyCenterEntrance;
import com.dalvono.cma.theme.ITheme;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.common.VersionManager;
import com.dalvono.launcherin.latestinstalled.LatestInstalledActivity;
import com.dalvono.launcherin.latestused.LatestUsedActivity;

import java.util.HashMap;

public class IconCache {
    private static final String TAG = "Launcher.IconCache";

    private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

    /**
     * code stays "n/a" for entries built from a ResolveInfo, so the theme is asked by package and
     * class; isDirtyForTheme forces the icon to be rebuilt on the next lookup.
     */
    public static class CacheEntry {
        public Bitmap icon;
        public String title;
        public boolean isDirtyForTheme = false;
        public String code = "n/a";
    }

    private final LauncherApplication mContext;
    private final PackageManager mPackageManager;
    private int mIconDpi;
    private Bitmap mDefaultIcon;

    /**
     * Every method here that reads or changes the map does so inside synchronized (mCache).
     */
    public final HashMap<ComponentName, CacheEntry> mCache = new HashMap<ComponentName, CacheEntry>(
            INITIAL_ICON_CACHE_CAPACITY);

    public IconCache(LauncherApplication context) {
        mContext = context;
        mPackageManager = context.getPackageManager();

        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Large screens use one density bucket higher, capped at XHIGH: LOW becomes MEDIUM, MEDIUM
        // becomes HIGH, and HIGH, XHIGH and anything else become XHIGH.
        if (LauncherApplication.isScreenLarge()) {
            if (density == DisplayMetrics.DENSITY_LOW) {
                mIconDpi = DisplayMetrics.DENSITY_MEDIUM;
            } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
                mIconDpi = DisplayMetrics.DENSITY_HIGH;
            } else if (density == DisplayMetrics.DENSITY_HIGH) {
                mIconDpi = DisplayMetrics.DENSITY_XHIGH;
            } else if (density == DisplayMetrics.DENSITY_XHIGH) {
                mIconDpi = DisplayMetrics.DENSITY_XHIGH;
            } else {
                mIconDpi = DisplayMetrics.DENSITY_XHIGH;
            }
        } else {
            // Other screens use the device density, snapped when it isn't a standard bucket. For
            // example 400 is above 320 and becomes 480, while 213 becomes 320.
            mIconDpi = context.getResources().getDisplayMetrics().densityDpi;
            if (!isSystemDpi(mIconDpi)) {
                if (mIconDpi > DisplayMetrics.DENSITY_XHIGH) {
                    mIconDpi = DENSITY_XXHIGH;
                } else {
                    mIconDpi = DisplayMetrics.DENSITY_XHIGH;
                }
            }
        }

        // need to set mIconDpi before getting default icon
        mDefaultIcon = makeDefaultIcon();
    }

    private boolean isSystemDpi(int density) {
        return density == DisplayMetrics.DENSITY_LOW
                || density == DisplayMetrics.DENSITY_MEDIUM
                || density == DisplayMetrics.DENSITY_HIGH
                || density == DisplayMetrics.DENSITY_XHIGH
                || density == DENSITY_XXHIGH;
    }

    public int getIconDpi() {
        return mIconDpi;
    }

    public static final int DENSITY_XXHIGH = 480;

    public Drawable getFullResDefaultActivityIcon() {
        // On newer releases this loads the system default app icon at mIconDpi through
        // getFullResIcon; otherwise the PackageManager supplies it.
        return VersionManager.isLaterThanHoneyComb() ? getFullResIcon(
                Resources.getSystem(), android.R.mipmap.sym_def_app_icon) : mPackageManager
                .getDefaultActivityIcon();
    }

    @TargetApi(15)
    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d = null;
        try {
            if (VersionManager.isLaterThanIceCreamSandwichMr1()) {
                d = resources.getDrawableForDensity(iconId, mIconDpi);
            } else {
                d = resources.getDrawable(iconId);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        if (d == null) {
            d = getIconByDecode(resources, iconId);
        }

        if (d == null) {
            d = getFullResDefaultActivityIcon();
        }

        return d;
    }

    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources = null;
        try {
            resources = mPackageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A package that can't be found, or icon id 0, gives the default activity icon.
        return (resources != null && iconId != 0) ? getFullResIcon(resources,
                iconId) : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResIcon(ResolveInfo info) {
        Resources resources = null;
        try {
            resources = mPackageManager
                    .getResourcesForApplication(info.activityInfo.applicationInfo);
        } catch (Exception e) {
        }
        if (resources != null) {
            int iconId = info.activityInfo.getIconResource();
            if (iconId != 0) {
                // When Constant.sNeedDecode is set, the bitmap is decoded directly instead of
                // loading the drawable at mIconDpi.
                return Constant.sNeedDecode ? getIconByDecode(resources,
                        iconId) : getFullResIcon(resources, iconId);
            }
        }

        return getFullResDefaultActivityIcon();
    }

    private Drawable getIconByDecode(Resources resources, int id) {
        BitmapDrawable drawable = null;
        try {
            // An out-of-memory error leaves drawable null, which callers treat as a failed load.
            drawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, id));
        } catch (OutOfMemoryError e) {
        }
        return drawable;
    }

    private Bitmap makeDefaultIcon() {
        Drawable d = getFullResDefaultActivityIcon();
        // The intrinsic size can be -1 for drawables without one, and createBitmap needs positive
        // sizes, so each side is at least 1.
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        // Detaches the canvas from the finished bitmap; older releases get a spare bitmap from
        // Utilities set instead of null.
        if (VersionManager.isLaterThanHoneyComb()) {
            c.setBitmap(null);
        } else {
            c.setBitmap(Utilities.getFreeBitmap());
        }

        return b;
    }
    
    private Bitmap makeThemeDefaultIcon() {
        // Clearing the flag makes later lookups reuse this themed default until
        // setAllIconsDirtyFlagForTheme raises it again.
        changeDefaultIcon = false;
		return Utilities.createIconBitmap(getFullResDefaultActivityIcon(),
				mContext, Utilities.ICON_TYPE_IN_3RDAPP);
	}

    public void remove(ComponentName componentName) {
        synchronized (mCache) {
            mCache.remove(componentName);
        }
    }

    public void flush() {
        synchronized (mCache) {
            mCache.clear();
            // The predefined entries are seeded again while the lock is still held, so no lookup
            // sees the map between clearing and reseeding.
            prepareWithConfigs(AdaptConfigs.INSTANCE);
        }
    }

    /**
     * labelCache lets a batch of calls share loaded labels instead of calling loadLabel for each
     * one.
     */
    public void getTitleAndIcon(ApplicationInfo application, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(application.componentName, info,
                    labelCache);

            application.title = entry.title;
            application.iconBitmap = entry.icon;
        }
    }
    
    /**
     * Starts true, so the first lookup replaces the plain icon from makeDefaultIcon with the
     * themed one.
     */
    boolean changeDefaultIcon = true;
    public Bitmap getDefaultThemeIcon(){
    	if (changeDefaultIcon) {
			mDefaultIcon = makeThemeDefaultIcon();
		}
    	return mDefaultIcon;
    }

    public Bitmap getIcon(Intent intent) {
    	if(changeDefaultIcon) {
    		mDefaultIcon = makeThemeDefaultIcon();
    	}
        if (null==intent){
            return mDefaultIcon;
        }else{
            synchronized (mCache) {
                Bitmap bits = mDefaultIcon;
                final ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
                final ComponentName component = intent.getComponent();

                // If the intent doesn't resolve or names no explicit component, the default icon
                // is returned and nothing is cached.
                if (resolveInfo != null && component != null) {
            
                    CacheEntry entry = cacheLocked(component, resolveInfo, null);
                    bits = entry.icon;
                }
                return bits;
            }
        }
    }

    public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo,
            HashMap<Object, CharSequence> labelCache) {
        synchronized (mCache) {
            final ComponentName compName = component;
            
            // Unlike getIcon(Intent), missing input gives null here, not the default icon.
            if (resolveInfo == null || component == null) {
            	return null;
            }

            CacheEntry entry = cacheLocked(compName, resolveInfo, labelCache);

            return entry.icon;
        }
    }
    
    /**
     * Compares identity, so only the exact bitmap held now matches; a default replaced after a
     * theme change no longer counts.
     */
    public boolean isDefaultIcon(Bitmap icon){
    	return mDefaultIcon==icon;
    }

    /**
     * Callers must hold the mCache lock. A title is worked out once per entry and kept across
     * theme changes, while the icon is rebuilt whenever it is missing or dirty.
     */
    private CacheEntry cacheLocked(ComponentName componentName,
            ResolveInfo info, HashMap<Object, CharSequence> labelCache) {
    	if(changeDefaultIcon)
    	{
    		mDefaultIcon = makeThemeDefaultIcon();
    	}
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            mCache.put(componentName, entry);
        }
        if (entry.title == null) {
            // The label cache key comes from the ResolveInfo, not from the componentName argument,
            // so the two may differ.
            ComponentName key = LauncherModel
                    .getComponentNameFromResolveInfo(info);
            if (labelCache != null && labelCache.containsKey(key)) {
                entry.title = labelCache.get(key).toString();
            } else {
                final CharSequence title = info.loadLabel(mPackageManager);
                entry.title = DownloadApkUtils.trimSpace(title == null ? "" : title
                        .toString());
                if (labelCache != null) {
                    labelCache.put(key, entry.title);
                }
            }

            if (entry.title == null) {
                entry.title = info.activityInfo.name;
            }
            if (entry.title == null) {
                entry.title = "";
            }
        }
        if (entry.icon == null || entry.isDirtyForTheme) {
            if (entry.isDirtyForTheme) {
            	Bitmap icon = entry.icon;
                entry.icon = null;
            }

            Bitmap tempBitmap;
            ITheme mITheme = ThemeFactory.getThemeFactory().getCurrentTheme();
            
            String className = componentName.getClassName();
			// Entries with no config code are looked up in the theme by package and class, and
			// seeded entries by their code.
			if (mITheme.isEnable()) {
				if (entry.code.equalsIgnoreCase("n/a")) {
					tempBitmap = mITheme.getAppBitmap(componentName.getPackageName(), className);
				} else {
					tempBitmap = mITheme.getAppBitmap(entry.code);
				}
				if (tempBitmap!= null) {
					entry.icon = Utilities.createIconBitmap(
							new BitmapDrawable(mContext.getResources(),
									tempBitmap), mContext,Utilities.ICON_TYPE_IN_THEME);
				}
			}
			
			// Without a themed bitmap the app's own icon is used; the launcher's own activities
			// named here are processed as ICON_TYPE_IN_RES instead of ICON_TYPE_IN_3RDAPP.
			if (entry.icon == null) {
				int iconType = Utilities.ICON_TYPE_IN_3RDAPP;
				if (BeautyCenterEntrance.class.getName().equalsIgnoreCase(
						className)
						|| LatestInstalledActivity.class.getName()
								.equalsIgnoreCase(className)
						|| LatestUsedActivity.class.getName()
								.equalsIgnoreCase(className)
						|| UserFeedBack.class.getName().equalsIgnoreCase(
								className)) {
					iconType = Utilities.ICON_TYPE_IN_RES;
				}
				entry.icon = Utilities.createIconBitmap(getFullResIcon(info),
						mContext, iconType);
			}

            // The flag is cleared only after the icon has been rebuilt.
            if (entry.isDirtyForTheme) {
                entry.isDirtyForTheme = false;
            }
        }
        return entry;
    }

    /**
     * A snapshot of the current bitmaps; a value can be null for a code-based entry whose theme
     * has no icon.
     */
    public HashMap<ComponentName, Bitmap> getAllIcons() {
        synchronized (mCache) {
            HashMap<ComponentName, Bitmap> set = new HashMap<ComponentName, Bitmap>();
            for (ComponentName cn : mCache.keySet()) {
                final CacheEntry e = mCache.get(cn);
                set.put(cn, e.icon);
            }
            return set;
        }
    }

    /**
     * Nothing is rebuilt here; entries and the default icon are remade lazily by the next lookup.
     */
    public void setAllIconsDirtyFlagForTheme() {
        synchronized (mCache) {
            for (ComponentName cn : mCache.keySet()) {
                final CacheEntry e = mCache.get(cn);
                e.isDirtyForTheme = true;
            }
        }
        changeDefaultIcon = true;
    }

    public Bitmap getIcon(ComponentName component, String title, String code) {
        synchronized (mCache) {
            CacheEntry entry = cacheLocked(component, title, code);
            return entry.icon;
        }
    }

    /**
     * Callers must hold the mCache lock. The title is overwritten whenever a non-null one is
     * passed, but code is stored only when the entry is created. Icons come only from the theme,
     * so with the theme disabled or lacking a bitmap the icon stays null.
     */
    private CacheEntry cacheLocked(ComponentName componentName, String title,
            String code) {
        if ("allapp".equals(code)) {
            // The all-apps button starts the launcher itself; the launcher's drawer item keeps
            // its own entry.
            componentName = new ComponentName(componentName.getPackageName(), code);
        }
        CacheEntry entry = mCache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            entry.code = code;
            mCache.put(componentName, entry);

        }
        if (title != null) {
            entry.title = title;
        }
        if (entry.icon == null || entry.isDirtyForTheme) {
            if (entry.isDirtyForTheme) {
            	Bitmap icon = entry.icon;
                entry.icon = null;
            }

            Bitmap tempBitmap;
            ITheme mITheme = ThemeFactory.getThemeFactory().getCurrentTheme();

            if (mITheme.isEnable()) {
                tempBitmap = mITheme.getAppBitmap(code);
                if (tempBitmap != null) {
                    entry.icon = Utilities.createIconBitmap(
                            new BitmapDrawable(mContext.getResources(),
                                    tempBitmap), mContext, Utilities.ICON_TYPE_IN_THEME);
                } else if ("allapp".equals(code)) {
                    entry.icon = Utilities.createIconBitmap(
                            new BitmapDrawable(mContext.getResources(), mITheme
                                    .getDockBitmap("ic_allapps")), mContext, Utilities.ICON_TYPE_IN_THEME);
                } else if ("beautify".equals(code)) {
                }
            }

            if (entry.isDirtyForTheme) {
                entry.isDirtyForTheme = false;
            }
        }
        return entry;
    }

    /**
     * Marks every cached icon dirty so it is rebuilt on its next lookup.
     */
    public void setIconsDirtyFlagForTemplate() {
        // Unlike setAllIconsDirtyFlagForTheme, this leaves changeDefaultIcon alone, so the default
        // icon is not remade.
        synchronized (mCache) {
            for (ComponentName cn : mCache.keySet()) {
                final CacheEntry e = mCache.get(cn);
                e.isDirtyForTheme = true;
            }
        }
    }

    /**
     * Seeds one code-based entry per known config key, in this order. Takes no lock itself; flush
     * calls it while holding mCache.
     */
    public void prepareWithConfigs(AdaptConfigs configs) {
        AdaptEntry entry = configs.get("dial");
        prepareEntry(entry);

        entry = configs.get("people");
        prepareEntry(entry);

        entry = configs.get("mms");
        prepareEntry(entry);

        entry = configs.get("browser");
        prepareEntry(entry);

        entry = configs.get("camera");
        prepareEntry(entry);

        entry = configs.get("gallery");
        prepareEntry(entry);

        entry = configs.get("music");
        prepareEntry(entry);

        entry = configs.get("setting");
        prepareEntry(entry);

        entry = configs.get("calculator");
        prepareEntry(entry);

        entry = configs.get("clock");
        prepareEntry(entry);

        entry = configs.get("download");
        prepareEntry(entry);

        entry = configs.get("calendar");
        prepareEntry(entry);

        entry = configs.get("email");
        prepareEntry(entry);

        entry = configs.get("search");
        prepareEntry(entry);

        entry = configs.get("video");
        prepareEntry(entry);

        entry = configs.get("allapp");
        prepareEntry(entry);
        entry = configs.get("beautify");
        prepareEntry(entry);
    }

    /**
     * Returns a two-element array of icon then title, or null when either argument is null.
     */
    public Object[] getIconTitle(ComponentName component, ResolveInfo resolveInfo) {
        synchronized (mCache) {
            final ComponentName compName = component;
            
            if (resolveInfo == null || component == null) {
            	return null;
            }

            CacheEntry entry = cacheLocked(compName, resolveInfo, null);

            return new Object[]{entry.icon, entry.title};
        }
    }

    private void prepareEntry(AdaptEntry entry) {
        // A config key that AdaptConfigs has no entry for is skipped.
        if (entry != null) {
            ComponentName cn = new ComponentName(entry.pkgName, entry.clzName);

            // A null title keeps any title the entry already has.
            cacheLocked(cn, null, entry.code);
        }
    }

}
