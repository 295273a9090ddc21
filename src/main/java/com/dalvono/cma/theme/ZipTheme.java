/*
 * Serves icons, dock and widget images, mat, mask and cover images, and the wallpaper of a theme
 * already extracted into ThemeUtil.getThemeFolder. The constructor records the screen density,
 * picks a density folder from the icon dpi and reads the info properties for mask-all,
 * smart-palette and font-color settings. Each lookup builds a file name and passes it to
 * getTargetBitmap, which searches the density folder, then "drawable", trying .png before .jpg. It
 * decodes with options that scale from a detected source density to the screen density. Those
 * options are computed once from the first image loaded and reused for later ones.
 */
package com.dalvono.cma.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.ToastMaster;
import com.dalvono.launcherin.LauncherApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ZipTheme extends ThemeAdapter {

	public static final String THEME_DEFAULT = "theme_default";

	public static final String DOCK_ICON_FOLDER = "dock_icon";
	public static final String APP_ICON_FOLDER = "app_icon";
	public static final String CMA_WIDGET_FOLDER = "cma_widget";
	public static final String MAT_FOLDER = "customize_mat";
	public static final String THEME_WALLPAPER_FOLDER_NAME = "wallpaper";

	public static final String DRAWABLE_FOLDER_DEFAULT = "drawable";
	public static final String DRAWABLE_FOLDER_MDPI = "drawable-mdpi";
	public static final String DRAWABLE_FOLDER_HDPI = "drawable-hdpi";
	public static final String DRAWABLE_FOLDER_XHDPI = "drawable-xhdpi";
	public static final String DRAWABLE_FOLDER_XXHDPI = "drawable-xxhdpi";

	public static final String THEME_WALLPAPER_FILE_NAME = "wallpaper";

	public static final String DEFAULT_MASK_NAME = "default_customize_mask";
	public static final String DEFAULT_MAT_NAME = "default_customize_mat";
	public static final String DEFAULT_COVER_NAME = "default_customize_cover";

	private BitmapFactory.Options mBitmapOptions;

	private String mThemeRootFolder;

	/**
	 * Opaque white; it stays in place when the property is missing or fails to parse.
	 */
	private int mIconFontColor = 0xffffffff;

	private boolean mIsMaskAllEnable = false;
	private boolean mIsSmartPalletEnable = false;

	private int mVersrionCode;
	/**
	 * Cleared when no info file exists; decoding then skips the scaling options.
	 */
	private boolean mIsExistInfo = true;
	/**
	 * Screen densityDpi, used as inTargetDensity when decoding.
	 */
	int targetDensity;

	private IThemeSource mSource;

	private String mNormalDrawableFolder;
	/**
	 * Expected icon widths in pixels per density; checkBitmapAndGetOpts accepts widths within 9 of
	 * each.
	 */
	public static final int BITMAP_SIZE_MEDUM = 56;
	public static final int BITMAP_SIZE_HIGH = 84;
	public static final int BITMAP_SIZE_XHIGH = 128;
	public static final int BITMAP_SIZE_XXHIGH = 196;

	/**
	 * Order matters: decideDrawableFolder needs mIconDpi from the superclass, and readZipProperty
	 * needs mThemeRootFolder set first.
	 */
	public ZipTheme(LauncherApplication app, int iconDpi) {
		super(app, iconDpi);
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		targetDensity = dm.densityDpi;

		decideDrawableFolder();
		mThemeRootFolder = ThemeUtil.getThemeFolder(app);
		readZipProperty();
	}

	@Override
	public IThemeSource getThemeSource() {
		return mSource;
	}

	@Override
	public void setThemeSource(IThemeSource source) {
		mSource = source;
	}

	@Override
	public boolean isClauncherAct() {
		return (mSource instanceof CLauncherActResource);
	}

	/**
	 * "info.prop" is preferred over "info". When neither exists, a toast is posted on the main
	 * looper outside publish mode. If loading fails, the method returns with the defaults and
	 * mIsExistInfo still true.
	 */
	private void readZipProperty() {
		File propertyFile = new File(mThemeRootFolder, "info.prop");
		if (!propertyFile.exists()) {
			propertyFile = new File(mThemeRootFolder, "info");
		}
		if (!propertyFile.exists()) {
			if (ServerConstants.mode != ServerConstants.Mode.publish) {
				final LauncherApplication appcontext = mAppcontext;
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						ToastMaster
								.makeText(
										appcontext,
										" if show this toast , please tell me：dev@mail.example, tel: 000-0000",
										Toast.LENGTH_LONG);
					}
				});
			}
			mIsExistInfo = false;
			return;
		}
		Properties proper = new Properties();
		try {
			FileInputStream is = new FileInputStream(propertyFile);
			proper.load(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String tmpString = proper.getProperty("version_code");

		try {
			// A missing key gives parseInt(null), which throws and is caught, leaving
			// mVersrionCode at 0.
			mVersrionCode = Integer.parseInt(tmpString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tmpString = proper.getProperty("density");

		tmpString = proper.getProperty("mask_all");
		if (tmpString == null) {
			mIsMaskAllEnable = false;
		} else {
			try {
				// parseBoolean yields true only for "true" in any case; any other text gives
				// false.
				mIsMaskAllEnable = Boolean.parseBoolean(tmpString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tmpString = proper.getProperty("smart_pallet");
		if (tmpString == null) {
			mIsSmartPalletEnable = false;
		} else {
			try {
				mIsSmartPalletEnable = Boolean.parseBoolean(tmpString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tmpString = proper.getProperty("icon_font_color");
		if (tmpString == null) {
			mIconFontColor = 0xffffffff;
		} else {
			StringBuilder colorSb = new StringBuilder();
			// The value is stored without '#': "ff000000" becomes "#ff000000", opaque black; an
			// unparsable value keeps white.
			colorSb.append("#");
			colorSb.append(tmpString);
			try {
				mIconFontColor = Color.parseColor(new String(colorSb));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Exact density buckets map directly; any other dpi above xhdpi (e.g. 640) uses xxhdpi, and
	 * anything lower (e.g. 120 or 213) uses xhdpi.
	 */
	private void decideDrawableFolder() {
		switch (mIconDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			mNormalDrawableFolder = DRAWABLE_FOLDER_MDPI;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mNormalDrawableFolder = DRAWABLE_FOLDER_HDPI;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			mNormalDrawableFolder = DRAWABLE_FOLDER_XHDPI;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			mNormalDrawableFolder = DRAWABLE_FOLDER_XXHDPI;
			break;
		default:
			if (mIconDpi > DisplayMetrics.DENSITY_XHIGH) {
				mNormalDrawableFolder = DRAWABLE_FOLDER_XXHDPI;
			} else {
				mNormalDrawableFolder = DRAWABLE_FOLDER_XHDPI;
			}
			break;
		}
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public Bitmap getAppBitmap(String pkgName, String clsName) {

		StringBuilder nameSb = new StringBuilder();
		// Example: com.Foo.App and com.Foo.Main become "com_foo_app_com_foo_main", looked up in
		// app_icon.
		nameSb.append(pkgName.toLowerCase().replace(".", "_"));
		nameSb.append("_");
		nameSb.append(clsName.toLowerCase().replace(".", "_"));
		String targetFileName = new String(nameSb);

		File currentThemeFolder = new File(mThemeRootFolder);
		File appIconFolder = new File(currentThemeFolder, APP_ICON_FOLDER);
		return getTargetBitmap(appIconFolder, targetFileName);
	}


	/**
	 * Returns null when no file is found or decoding throws. Large screens decode at native size.
	 * Otherwise the bounds pass in checkBitmapAndGetOpts consumes the stream, so a fresh stream is
	 * opened before the real decode.
	 */
	private Bitmap getTargetBitmap(File targetFoler, String targetFileName) {
		Bitmap bitmap = null;
		File targetDrawableFile = getNormalTargetFile(targetFoler,
				targetFileName);
		if (targetDrawableFile == null) {
			return bitmap;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(targetDrawableFile);
			if (LauncherApplication.isScreenLarge()) {
				bitmap = BitmapFactory.decodeStream(fis);
				return bitmap;
			}

			if (mBitmapOptions == null) {
				mBitmapOptions = checkBitmapAndGetOpts(fis);
				fis = new FileInputStream(targetDrawableFile);
			}
			if (mIsExistInfo) {
				bitmap = BitmapFactory.decodeStream(fis, null, mBitmapOptions);
			} else {
				bitmap = BitmapFactory.decodeStream(fis);
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("app", "targetFileName error-->", e);
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * A bounds-only decode reads the width and picks the source density by width band, else keeps
	 * mIconDpi. Example: width 90 lies in 75..93 around 84, so the source is hdpi (240); with a
	 * screen at 480 the bitmap is scaled to 180 px.
	 */
	private BitmapFactory.Options checkBitmapAndGetOpts(InputStream is)
			throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		int width = opts.outWidth;
		opts.inJustDecodeBounds = false;
		int density = mIconDpi;
		if (width > BITMAP_SIZE_MEDUM - 10 && width < BITMAP_SIZE_MEDUM + 10) {
			density = DisplayMetrics.DENSITY_MEDIUM;
		} else if (width > BITMAP_SIZE_HIGH - 10
				&& width < BITMAP_SIZE_HIGH + 10) {
			density = DisplayMetrics.DENSITY_HIGH;
		} else if (width > BITMAP_SIZE_XHIGH - 10
				&& width < BITMAP_SIZE_XHIGH + 10) {
			density = DisplayMetrics.DENSITY_XHIGH;
		} else if (width > BITMAP_SIZE_XXHIGH - 10
				&& width < BITMAP_SIZE_XXHIGH + 10) {
			density = DisplayMetrics.DENSITY_XXHIGH;
		}
		opts.inDensity = density;
		opts.inTargetDensity = targetDensity;
		return opts;
	}

	private File getNormalTargetFile(File targetFoler, String targetFileName) {
		return getTargetFile(targetFoler, mNormalDrawableFolder, targetFileName);
	}

	/**
	 * Search order is folderName/name.png, folderName/name.jpg, drawable/name.png, then
	 * drawable/name.jpg; returns null if none exists.
	 */
	private File getTargetFile(File targetFoler, String folderName,
			String targetFileName) {
		File drawableFolder = new File(targetFoler, folderName);
		File targetDrawableFile = new File(drawableFolder, new StringBuilder(
				String.valueOf(targetFileName)).append(".png").toString());
		if (!targetDrawableFile.exists()) {
			targetDrawableFile = new File(drawableFolder, new StringBuilder(
					String.valueOf(targetFileName)).append(".jpg").toString());
			if (!targetDrawableFile.exists()) {
				drawableFolder = new File(targetFoler, DRAWABLE_FOLDER_DEFAULT);
				targetDrawableFile = new File(drawableFolder,
						new StringBuilder(String.valueOf(targetFileName)).append(".png")
								.toString());
				if (!targetDrawableFile.exists()) {
					targetDrawableFile = (new File(drawableFolder,
							new StringBuilder(String.valueOf(targetFileName)).append(".jpg")
									.toString()));
					if (!targetDrawableFile.exists()) {
						targetDrawableFile = null;
					}
				}
			}
		}
		return targetDrawableFile;
	}

	/**
	 * mdpi and hdpi icons use drawable-hdpi, xhdpi and xxhdpi use drawable-xxhdpi, and any other
	 * dpi uses drawable-mdpi, with getTargetFile falling back to drawable.
	 */
	private File getWallpaperTargetFile(File targetFoler, String targetFileName) {
		String folderKey = null;
		switch (mIconDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
		case DisplayMetrics.DENSITY_HIGH:
			folderKey = DRAWABLE_FOLDER_HDPI;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_XXHIGH:
			folderKey = DRAWABLE_FOLDER_XXHDPI;
			break;
		default:
			folderKey = DRAWABLE_FOLDER_MDPI;
			break;
		}
		return getTargetFile(targetFoler, folderKey, targetFileName);
	}

	@Override
	public Bitmap getDockBitmap(String dockName) {
		File currentThemeFolder = new File(mThemeRootFolder);
		File dockIconFolder = new File(currentThemeFolder, DOCK_ICON_FOLDER);
		return getTargetBitmap(dockIconFolder, dockName);
	}

	@Override
	public Bitmap getCmaWidgetBitmap(String cmaName) {
		File currentThemeFolder = new File(mThemeRootFolder);
		File cmaWidgetFolder = new File(currentThemeFolder, CMA_WIDGET_FOLDER);
		return getTargetBitmap(cmaWidgetFolder, cmaName);
	}

	/**
	 * A resized bitmap is re-encoded before being set; if resizing returns null the raw file is
	 * streamed instead. Returns true only after setStream succeeds; exceptions are logged and give
	 * false.
	 */
	@Override
	public boolean applyWallpaper(Context app) {
		boolean result = false;
		String themeRootFolder = ThemeUtil.getThemeFolder(app);
		File currentThemeFolder = new File(themeRootFolder);
		File wallpaperFolder = new File(currentThemeFolder,
				THEME_WALLPAPER_FOLDER_NAME);
		File wallpaperFile = getWallpaperTargetFile(wallpaperFolder,
				THEME_WALLPAPER_FILE_NAME);
		if (wallpaperFile == null) {
			return result;
		}
		WallpaperManager manager = WallpaperManager.getInstance(app);
		try {
			Bitmap wallPaper = DownloadApkUtils.resizeWallpaperBitmap(app,
					wallpaperFile);
			if (wallPaper != null) {
				manager.setStream(Bitmap2IS(wallPaper));
			} else {
				manager.setStream(new FileInputStream(wallpaperFile));
			}
			result = true;
		} catch (Exception e1) {
			Log.e("app", "load wallpaper error", e1);
		}
		return result;
	}

	private InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100, held fully in memory before being wrapped as a stream.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	@Override
	public int getIconFontColor() {
		return mIconFontColor;
	}

	@Override
	public boolean getMaskAllEnable() {
		return mIsMaskAllEnable;
	}

	@Override
	public boolean getSmartPalletEnable() {
		return mIsSmartPalletEnable;
	}

	@Override
	public Bitmap getMatBitmap(int matSource) {

		File currentThemeFolder = new File(mThemeRootFolder);
		File matFolder = new File(currentThemeFolder, MAT_FOLDER);
		String fileName = null;
		// Only DEFAULT_MASK_INDEX selects the mask; every other value loads the mat image.
		switch (matSource) {
		// mask resource
		case DEFAULT_MASK_INDEX:
			fileName = DEFAULT_MASK_NAME;
			break;
		default:
			fileName = DEFAULT_MAT_NAME;
			break;
		}
		return getTargetBitmap(matFolder, fileName);
	}

	@Override
	public Bitmap getDefaultCoverBitmap() {
		File currentThemeFolder = new File(mThemeRootFolder);
		File matFolder = new File(currentThemeFolder, MAT_FOLDER);
		return getTargetBitmap(matFolder, DEFAULT_COVER_NAME);
	}

	@Override
	public Bitmap getAppBitmap(String componentName) {
		// A component missing from ThemeIconFileCache yields null without touching the disk.
		String targetFileName = ThemeIconFileCache.INSTANCE
				.getIconFile(componentName);
		if (targetFileName == null) {
			return null;
		}
		File currentThemeFolder = new File(mThemeRootFolder);
		File appIconFolder = new File(currentThemeFolder, APP_ICON_FOLDER);
		return getTargetBitmap(appIconFolder, targetFileName);
	}
}
