/*
 * Static helpers that share no state except mDownLoadUrls, a synchronized map. downloadApk fills
 * it before a transfer starts and empties it when the transfer succeeds or fails, so a second
 * request for the same URL is turned away. Device switches are read and written through their
 * system managers or the Settings tables; writes that need a permission the app may lack catch the
 * exception and log instead of throwing. The HTTP helpers share open, copy and closeQuietly.
 * Launcher flags go to a separate multi-process preferences file with a blocking commit.
 */
package com.dalvono.cma;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.dalvono.cma.download.core.DownLoadListener;
import com.dalvono.cma.download.core.DownLoadUtil;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.recommend.RecommendStatisticsTask;
import com.dalvono.cma.statistics.Utilities;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.common.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers most screens share: device state (network, Wi-Fi, mobile data, GPS, Bluetooth,
 * airplane mode, ringer, rotation, sync, brightness, screen timeout) read and set through the
 * system services, screen metrics and the navigation bar, the current theme, wallpapers and
 * bitmaps, simple HTTP fetches, and the download and install of recommended APKs.
 */
public class DownloadApkUtils {
	private static final String TAG = "DownloadApkUtils";

	/** URLs that downloadApk is fetching now, each with the app's name. */
	public static final Map<String, String> mDownLoadUrls = Collections.synchronizedMap(new HashMap<String, String>());

	/** Broadcast of a recommended app's download progress (extras "id" and "progress", 0..1). */
	static final String ACTION_DOWNLOAD_PROGRESS = "com.calrenor.progress.action";

	/** The launcher provider's preferences file (LauncherProvider.PREFERENCES), where its flags go. */
	static final String LAUNCHER_FLAGS_PREFS = "com.dalvono.launcherin.prefs";

	/**
	 * Every connection made by open uses these: 15 s to connect and 30 s for any one read to wait
	 * for data.
	 */
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	// ---------------------------------------------------------------- screen and views

	public static int dipToPixel(int dip) {
		// Uses the system display density, not a context's, and adds 0.5 to round to the nearest
		// pixel. At density 2.75, 10 dip is 27.5 + 0.5, which gives 28 px.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Lets the activity draw under the status and navigation bars (translucent bars); callers
	 * pad their content by getNavigationBarHeight.
	 */
	public static void screenNoLimit(Activity activity) {
		// Both bars become see-through and the window extends under them, so content must be
		// padded by the caller.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	/** True when the device shows an on-screen navigation bar. */
	public static boolean hasNavigationBar() {
		Resources res = Resources.getSystem();
		// getIdentifier returns 0 when the framework has no such resource; that case counts as no
		// navigation bar.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id != 0 && res.getBoolean(id);
	}

	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		// Returns the framework's dimension whether or not a bar is actually shown. Use
		// hasNavigationBar to know that, and 0 when the dimension does not exist.
		return id != 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** The height of the view's background drawable (the blurred wallpaper), 0 without one. */
	public static int getBlurDrawblaeH(View view) {
		Drawable background = view.getBackground();
		// A drawable with no intrinsic size, such as a plain colour, reports -1 here.
		return background == null ? 0 : background.getIntrinsicHeight();
	}

	/** Fades view in (show) or out over the platform's short animation time. */
	public static void startAlphaAnim(Context context, View view, boolean show) {
		startAlphaAnim(context, view, show, context.getResources().getInteger(android.R.integer.config_shortAnimTime));
	}

	/** Fades view in (show) or out over duration ms; it keeps the end alpha afterwards. */
	public static void startAlphaAnim(Context context, View view, boolean show, int duration) {
		// Only the drawing is animated. The view's visibility and alpha property stay as they
		// were, so a view faded out this way still takes up its space.
		AlphaAnimation anim = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	/** Draws view, laid out at width x height, into a new bitmap. */
	public static Bitmap convertViewToBitmap(View view, int width, int height) {
		// A view that is not attached has no size until it is measured and laid out. EXACTLY specs
		// force it to the given width and height before it draws onto the canvas.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Finds views of a list row by id, keeping them in the row's tag so each is looked up once.
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// The view's tag must be free for this SparseArray; any other tag object makes the
			// cast throw ClassCastException.
			SparseArray<View> holder = (SparseArray<View>) view.getTag();
			if (holder == null) {
				holder = new SparseArray<View>();
				view.setTag(holder);
			}
			View child = holder.get(id);
			if (child == null) {
				child = view.findViewById(id);
				// A missing id stores null, so that lookup is repeated on the next call rather
				// than remembered.
				holder.put(id, child);
			}
			return (T) child;
		}
	}

	// ---------------------------------------------------------------- bitmaps and wallpaper

	/** bitmap scaled to exactly width x height. */
	public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio may change. 200x100 to 100x100 gives
		// scales 0.5 and 1. The last argument turns on bilinear filtering.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes bitmap as PNG to dir/fileName, making dir if needed. */
	public static void saveBitmapToFile(String dir, String fileName, Bitmap bitmap) {
		File folder = new File(dir);
		// If the folder cannot be created, nothing is saved and nothing is reported.
		if (!folder.exists() && !folder.mkdirs()) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "save bitmap " + fileName, e);
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * The wallpaper image in file, decoded and cropped to the wallpaper size the system asks for
	 * (centred); null when the file already has that size or cannot be decoded.
	 */
	public static Bitmap resizeWallpaperBitmap(Context context, File file) {
		WallpaperManager wm = WallpaperManager.getInstance(context);
		int width = wm.getDesiredMinimumWidth();
		int height = wm.getDesiredMinimumHeight();
		// The wallpaper manager gives 0 or less when no size was requested; the screen size is
		// used instead.
		if (width <= 0 || height <= 0) {
			width = getScreenWidth(context);
			height = getScreenHeight(context);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		// A bounds-only decode reads just the size. An unreadable file, or one already at the
		// target size, gives null, and applyWallpaper then streams the file unchanged.
		if (opts.outWidth <= 0 || opts.outHeight <= 0 || (opts.outWidth == width && opts.outHeight == height)) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved image still covers the target in both
		// directions. A 4320x3840 image for a 1080x1920 target gets 2 (2160x1920); 4 fails because
		// 3840/4 = 960 < 1920.
		while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (source == null) {
			return null;
		}
		// The larger scale fills both sides; the other side overflows and is cropped evenly. From
		// 2160x1920 to 1080x1920 the scale is max(0.5, 1) = 1 and the shift is (1080 - 2160)/2 =
		// -540 px, keeping the middle.
		float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(source, matrix, null);
		// The decoded source is only drawn into result, so it is recycled at once to free its
		// memory.
		source.recycle();
		return result;
	}

	/** Sets the image in file as the wallpaper; false when it cannot be read or set. */
	public static boolean applyWallpaper(Context context, File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		WallpaperManager wm = WallpaperManager.getInstance(context);
		InputStream in = null;
		try {
			Bitmap bitmap = resizeWallpaperBitmap(context, file);
			if (bitmap != null) {
				wm.setBitmap(bitmap);
			} else {
				in = new FileInputStream(file);
				wm.setStream(in);
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "apply wallpaper " + file, e);
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	// ---------------------------------------------------------------- themes and launcher

	/** The theme in use is the built-in default one (see ThemeFactory and CLauncherActResource). */
	public static boolean isUsedDefaultTheme(Context context) {
		// MODE_MULTI_PROCESS makes the file be read again from disk, so a theme set by another
		// process is seen.
		SharedPreferences spf = context.getSharedPreferences("spf_theme",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		String type = spf.getString("theme_resource_type_name", null);
		// With no resource type stored, the theme is the default when no theme name is stored, or
		// when is_clauncher_ACT holds the text "true" and the name is theme_default.
		if (TextUtils.isEmpty(type)) {
			String name = spf.getString("theme_name", null);
			return TextUtils.isEmpty(name)
					|| (Boolean.parseBoolean(spf.getString("is_clauncher_ACT", null)) && "theme_default".equals(name));
		}
		// Otherwise the type must be one of the three built-in resource class names, compared
		// ignoring case. The built-in theme name counts as theme_default when unset.
		boolean bundled = type.equalsIgnoreCase("CLauncherActResource")
				|| type.equalsIgnoreCase("com.dalvono.cma.theme.c")
				|| type.equalsIgnoreCase("com.dalvono.cma.theme.CLauncherActResource");
		return bundled && "theme_default".equals(spf.getString("key_clauncher_theme_name", "theme_default"));
	}

	/** isUsedDefaultTheme for this application. */
	public static boolean isDefaultTheme() {
		Context app = ActivityThread.currentApplication();
		// Without an application object, as before the app is created, the default theme is
		// assumed.
		return app == null || isUsedDefaultTheme(app);
	}

	/**
	 * A theme package (the prefixes the theme store accepts), or, given a context, an installed
	 * package that carries a theme description (assets/customize_theme.properties).
	 */
	public static boolean isThemeApp(String packageName, Context context) {
		if (packageName == null) {
			return false;
		}
		// Packages under either prefix count as themes without looking inside them.
		if (packageName.startsWith("com.dalvono.launcherin.theme.v") || packageName.startsWith("com.theme.launcher.android.")) {
			return true;
		}
		if (context != null) {
			InputStream in = null;
			try {
				in = context.createPackageContext(packageName, 0).getAssets().open("customize_theme.properties");
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				closeQuietly(in);
			}
		}
		return false;
	}

	/** This launcher is the default home app. */
	public static boolean isCLauncherDefaultDesktop(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// When the user has not chosen a default home app, the answer is the system chooser, whose
		// package is not this one, so the result is false.
		ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null
				&& context.getPackageName().equals(info.activityInfo.packageName);
	}

	/**
	 * Starts the launcher anew: its home screen is scheduled to open in a moment and this process
	 * is ended.
	 */
	public static void restartLaunhcer(Context context) {
		// The package's HOME activity (its launch intent may name another of its launcher icons).
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.getPackageName());
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent of the same request code, so
		// repeated restarts schedule only one launch.
		PendingIntent pending = PendingIntent.getActivity(context, 0, home,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME fires 500 ms from now without waking the device. The alarm must be set
		// before the kill, because nothing after killProcess runs.
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, pending);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Tells the launcher's provider to load the default workspace at its next start (flag
	 * Constant.FLAG_RESET in the provider's preferences, not in BasePreference's that a reset clears).
	 */
	public static void setResetFlagForLauncherProvider(Context context) {
		// commit writes the flag to disk before returning, so it survives even if the process is
		// ended right after, as restartLaunhcer does.
		launcherFlags(context).edit().putBoolean(Constant.FLAG_RESET, true).commit();
	}

	/** Tells the launcher to rebuild its all-apps list (flag Constant.FLAG_ALL_APP, as above). */
	public static void setAllAppFlag(Context context) {
		launcherFlags(context).edit().putBoolean(Constant.FLAG_ALL_APP, true).commit();
	}

	private static SharedPreferences launcherFlags(Context context) {
		return context.getSharedPreferences(LAUNCHER_FLAGS_PREFS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Reports a recommended app's event to the recommend statistics server: the app's id
	 * ("null" when none), the event's code and its source (getFolderTypeName of the folder, or
	 * "1" for the home screen), sent in the background by a RecommendStatisticsTask.
	 */
	public static void executeRecommendUmengEvent(Context context, String appId, String type, String source) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", appId);
		params.put("type", type);
		params.put("source", source);
		// The request goes to the shared ThreadPool, so this returns at once on the calling
		// thread.
		ThreadPool.getInstance().addTask(new RecommendStatisticsTask(context, params));
	}

	/**
	 * Recycles the icon bitmap a view shows (its top FastBitmapDrawable) when it is about to show
	 * another one; the bitmap it keeps is left alone.
	 */
	public static void recycleFastDrawableBitmap(android.widget.TextView view, Bitmap keep) {
		// Index 1 of getCompoundDrawables is the top drawable, where the icon is drawn.
		Drawable top = view.getCompoundDrawables()[1];
		if (top instanceof com.dalvono.launcherin.FastBitmapDrawable) {
			Bitmap old = ((com.dalvono.launcherin.FastBitmapDrawable) top).getBitmap();
			// Skips the bitmap that will be shown next and one already recycled, since recycling
			// twice or recycling the new icon would break its drawing.
			if (old != null && old != keep && !old.isRecycled()) {
				old.recycle();
			}
		}
	}

	/** The name of a folder type as the recommend statistics give it ("folder_game" gives "game"). */
	public static String getFolderTypeName(String folderType) {
		if (TextUtils.isEmpty(folderType)) {
			// An empty or null type gives the text "null", not a null reference.
			return "null";
		}
		// Only a leading "folder_" is cut. "folder_game" gives "game", and "tools" stays "tools".
		return folderType.startsWith("folder_") ? folderType.substring("folder_".length()) : folderType;
	}

	/** The label with spaces (also no-break spaces) cut from both ends. */
	public static String trimSpace(Object label) {
		if (label == null) {
			return "";
		}
		return label.toString().replace('\u00a0', ' ').trim();
	}

	public static void deleteDatabaseByName(Context context, String name) {
		// A name starting with the separator is an absolute path, deleted by
		// SQLiteDatabase.deleteDatabase along with its journal files. Any other name is looked up
		// in the app's database folder.
		if (name.startsWith(File.separator)) {
			SQLiteDatabase.deleteDatabase(new File(name));
		} else {
			context.deleteDatabase(name);
		}
	}

	/**
	 * Runs task on the shared thread pool, so tasks run side by side. It gets no parameters (a null
	 * array: an empty one made through the raw type would be an Object[], which a task of Void
	 * parameters cannot take).
	 */
	@SuppressWarnings("unchecked")
	public static void asyncTaskExcute(AsyncTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
	}

	// ---------------------------------------------------------------- storage

	/** External storage is there (mounted, writable or not). */
	public static boolean isExternalStorageEnable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** External storage is mounted writable. */
	public static boolean isExternalStorageWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A size in bytes as text: "512.0KB" below one megabyte, else "1.25MB". */
	public static String bytes2kb(int bytes) {
		// Locale.US keeps the decimal point a dot. 1536 bytes give "1.5KB" and 1,310,720 give 1280
		// KB, shown as "1.25MB". Just under 1 MB, 1,048,575 bytes give "1024.0KB" because the test
		// uses the unrounded value.
		float kb = bytes / 1024f;
		if (kb < 1024f) {
			return String.format(java.util.Locale.US, "%.1fKB", kb);
		}
		return String.format(java.util.Locale.US, "%.2fMB", kb / 1024f);
	}

	// ---------------------------------------------------------------- network

	/** A network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** The connected network is Wi-Fi. */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only the active network is looked at; Wi-Fi that is connected but not active gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiEnable(Context context) {
		// The service is taken from the application context, so it holds no activity.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	public static void setWifiEnable(Context context, boolean enable) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			// The boolean result, false when the system refuses, is ignored, so callers cannot
			// tell whether Wi-Fi changed.
			wm.setWifiEnabled(enable);
		}
	}

	/** Mobile data is switched on. */
	public static boolean is3GEnable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Reading the data state can need a phone permission; without it the answer is false.
			return tm != null && tm.isDataEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	/** Switches mobile data; the system refuses it to apps without the phone permission. */
	public static void setMoileData(Context context, boolean enable) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			tm.setDataEnabled(enable);
		} catch (SecurityException e) {
			Log.w(TAG, "mobile data not changed: " + e.getMessage());
		}
	}

	public static boolean isAirplaneModeOn(Context context) {
		// The global setting is 1 when airplane mode is on; a missing value counts as off.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/** Writes airplane mode and tells the system (only system apps are let do both). */
	public static void setAirplaneMode(Context context, boolean on) {
		try {
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			// The broadcast carries the new mode in its "state" extra.
			intent.putExtra("state", on);
			context.sendBroadcast(intent);
		} catch (SecurityException e) {
			Log.w(TAG, "airplane mode not changed: " + e.getMessage());
		}
	}

	/**
	 * The body of a GET to url (params, if any, added as its query), read as UTF-8; null when
	 * the request fails or the answer is not 200.
	 */
	public static String transUrl2String(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			// Without params the URL is used as given.
			connection = open(params == null ? url : Utilities.getUrl(params, url));
			// getResponseCode makes the connection. Anything other than 200, redirects included,
			// gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				copy(in, out);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// MalformedURLException is an IOException too, so a bad URL also ends here with null.
			Log.w(TAG, "get " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				// The connection is dropped on every path, including the early null return.
				connection.disconnect();
			}
		}
	}

	/** Downloads url into file; throws when the request fails or the answer is not 200. */
	public static void connectUrlAndSaveFile(String url, File file, Context context) throws IOException {
		// This call is outside the try, so a malformed URL or a failure to open reaches the caller
		// as an IOException.
		HttpURLConnection connection = open(url);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				// The mkdirs result is not checked; if the folder still does not exist, the
				// FileOutputStream below throws FileNotFoundException.
				dir.mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				// Both streams are closed on success or failure; the output is closed first, so
				// its buffered bytes are written.
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// openConnection only prepares the request; the network is used at the first call that
		// needs it, such as getResponseCode.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		return connection;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies 8 KB at a time until read returns -1. Neither stream is closed here; the callers
		// own them.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Close errors are dropped, as when the stream is already broken after a failed write.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	// ---------------------------------------------------------------- other switches

	public static int getRingerMode(Context context) {
		// Returns one of the AudioManager RINGER_MODE values.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	public static void setRingerMode(Context context, int mode) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
	}

	/** Screen rotation follows the device (auto-rotate is on). */
	public static boolean getRotationStatus(Context context) {
		// A missing value counts as auto-rotate off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void setRotationStatus(Context context, boolean auto) {
		// A system-settings write; without the write-settings permission putSystemInt only logs.
		putSystemInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, auto ? 1 : 0);
	}

	public static boolean getBluetoothStatus() {
		// getDefaultAdapter is null on devices without Bluetooth, which reads as off.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			return adapter != null && adapter.isEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	public static void setBluetoothStatus(boolean on) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		try {
			if (on) {
				// enable and disable only start the change; the adapter switches state later.
				adapter.enable();
			} else {
				adapter.disable();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "bluetooth not changed: " + e.getMessage());
		}
	}

	/** Screen-off timeout in ms; -1 when the setting is missing. */
	public static int getScreenTimeout(Context context) {
		// -1 marks a missing setting; real timeouts are in milliseconds.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	public static void setScreenTimeout(Context context, int timeoutMs) {
		putSystemInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeoutMs);
	}

	public static boolean getGpsStatus(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Opens the location settings, where the user switches GPS. */
	public static void openGPSSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets any context start the activity, not only an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			// If no app handles the location settings action, the general settings screen opens
			// instead.
			context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** Accounts sync automatically. */
	public static boolean getAsynStatus() {
		// The master switch for all accounts, not any one account's sync.
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static void setAsynStatus(boolean on) {
		ContentResolver.setMasterSyncAutomatically(on);
	}

	// ---------------------------------------------------------------- brightness

	/** Settings.System.SCREEN_BRIGHTNESS_MODE: 0 manual, 1 automatic. */
	public static int getBrightnessMode(Context context) {
		// A missing value counts as manual.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void startAutoBrightness(Activity activity) {
		putSystemInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public static void stopAutoBrightness(Activity activity) {
		putSystemInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/** The system brightness, 0..255. */
	public static int getBrightness(Activity activity) {
		// A missing value counts as full brightness, 255.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Sets this activity's window to brightness (0..255); the system setting is not touched. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Clamps to 1..255 before mapping onto the window's 0..1 scale: 0 becomes 1/255 ≈ 0.004,
		// 128 becomes ≈ 0.502, and 300 becomes 1.0. The window setting stays while this activity's
		// window exists.
		lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/** Stores brightness (0..255) as the system's and tells its observers. */
	public static void saveScreenBrightness(ContentResolver resolver, int brightness) {
		// Observers are notified only when the write succeeded.
		if (putSystemInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness)) {
			resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		}
	}

	/** Settings.System.putInt; false when the app may not write system settings. */
	private static boolean putSystemInt(ContentResolver resolver, String name, int value) {
		try {
			// Catches any RuntimeException: SecurityException when the write-settings permission
			// is missing, and whatever else the provider rejects, such as an unknown name.
			return Settings.System.putInt(resolver, name, value);
		} catch (RuntimeException e) {
			Log.w(TAG, name + " not written: " + e.getMessage());
			return false;
		}
	}

	// ---------------------------------------------------------------- recommended apps

	/** Opens the system installer for the APK at path. */
	public static void installAppByFilePath(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type for APK files makes the package installer answer the view intent.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because downloadApk calls this with the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * A dialog with a title, a message, an OK button (positive) and, when negative is given, a
	 * Cancel button; not shown yet.
	 */
	public static CustomAlertDialog showNoticeDialog(Activity activity, int titleId, int messageId,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.str_ok, positive);
		// The Cancel button exists only when a negative listener is given. A null positive
		// listener still gives an OK button that just closes the dialog.
		if (negative != null) {
			builder.setNegativeButton(R.string.str_cancel, negative);
		}
		return builder.create();
	}

	/**
	 * Downloads a recommended app's APK into external storage (Constants.APK_EXTERNALSTORAGE_DIR,
	 * as "apkName.apk", where RecommendDownloadActivity looks for it) and opens the installer when
	 * it is complete. While it runs the URL is in mDownLoadUrls and the progress is broadcast
	 * (ACTION_DOWNLOAD_PROGRESS, extras "id" = appId and "progress" 0..1); the start, end and
	 * failure are counted as Umeng events of the folder or the screen recommendation.
	 */
	public static void downloadApk(Activity activity, final String apkName, final String title, final String url,
			long viewId, final boolean isFolderRecommend, final String appId, String folderTypeName) {
		// The listener keeps only the application context, so a long download does not hold the
		// activity that started it.
		final Context context = activity.getApplicationContext();
		final String prefix = isFolderRecommend ? "folder_" : "";
		// No URL or no writable storage fails before anything is recorded as downloading, and is
		// counted as a failed start.
		if (TextUtils.isEmpty(url) || !isExternalStorageWrite()) {
			UmengUtils.UserEvent(context, prefix + "recommend_download_start_fail", title);
			ToastMaster.makeText(context, R.string.str_download_apk_fail, android.widget.Toast.LENGTH_SHORT);
			return;
		}
		// Checks both this class's map and the download module, so a URL already loading in either
		// is refused with a toast.
		if (mDownLoadUrls.containsKey(url) || DownLoadUtil.isDownLoading(url)) {
			ToastMaster.makeText(context, R.string.str_download_loading, android.widget.Toast.LENGTH_SHORT);
			return;
		}
		final File dir = new File(Environment.getExternalStorageDirectory(), Constants.APK_EXTERNALSTORAGE_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			UmengUtils.UserEvent(context, prefix + "recommend_download_start_fail", title);
			ToastMaster.makeText(context, R.string.str_download_apk_fail, android.widget.Toast.LENGTH_SHORT);
			return;
		}
		// The URL is registered before the transfer starts and removed in onSuccess or onFailure;
		// a download that never calls either stays marked as loading.
		mDownLoadUrls.put(url, apkName);
		UmengUtils.UserEvent(context, prefix + "recommend_download_start", title);
		// The key for this URL; each callback compares it with downloadKey and ignores events for
		// other downloads.
		final String key = com.unicorn.downex.utils.FileUtil.getFileKey(url);
		DownLoadUtil.downLoadFile(context, apkName, url, dir.getAbsolutePath(), new DownLoadListener<File>() {
			@Override
			public void onDownLoading(long count, long current, String downloadKey) {
				// count > 0 avoids dividing by zero when the total size is unknown. 512 of 2048
				// bytes is broadcast as 0.25.
				if (key.equals(downloadKey) && count > 0) {
					Intent progress = new Intent(ACTION_DOWNLOAD_PROGRESS);
					progress.putExtra("id", appId);
					progress.putExtra("progress", (float) current / count);
					context.sendBroadcast(progress);
				}
			}

			@Override
			public void onSuccess(File file, String downloadKey) {
				if (!key.equals(downloadKey)) {
					return;
				}
				// The URL is released first, so the same app can be requested again even if the
				// rename or the installer fails.
				mDownLoadUrls.remove(url);
				File apk = new File(dir, apkName + ".apk");
				// Any older file with the target name is removed before the rename. If the rename
				// fails, the installer gets the file where the download left it.
				apk.delete();
				if (!file.renameTo(apk)) {
					apk = file;
				}
				Intent progress = new Intent(ACTION_DOWNLOAD_PROGRESS);
				progress.putExtra("id", appId);
				// A final 1.0 is sent so listeners see completion even if the last progress event
				// was below 1.
				progress.putExtra("progress", 1f);
				context.sendBroadcast(progress);
				UmengUtils.UserEvent(context, prefix + "recommend_download_success", title);
				installAppByFilePath(context, apk.getAbsolutePath());
			}

			@Override
			public void onFailure(int errorNo, String downloadKey) {
				if (!key.equals(downloadKey)) {
					return;
				}
				// The failure releases the URL, counts a failed download and shows the same toast
				// as a failed start.
				mDownLoadUrls.remove(url);
				UmengUtils.UserEvent(context, prefix + "recommend_download_fail", title);
				ToastMaster.makeText(context, R.string.str_download_apk_fail, android.widget.Toast.LENGTH_SHORT);
			}
		});
	}
}
