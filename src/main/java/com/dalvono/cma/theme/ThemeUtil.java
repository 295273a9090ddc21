/*
 * Unpacks a theme or live-wallpaper zip into a private folder under the app's files directory. It
 * records the applied theme in the "spf_theme" shared preferences and broadcasts apply results.
 * unZipResource takes the stream from an IThemeSource and hands it to unZipTheme, which prepares
 * the target folder through readyForThemeFolder and extracts the entries. Only when extraction
 * succeeds does saveThemeInfo run, which sets the particle config path and, for regular themes,
 * rewrites the preferences. The remaining helpers read or write the wallpaper-apply flag and check
 * whether a theme name is stored, all in the same preferences file.
 */
package com.dalvono.cma.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.calrenor.elegant.theme.apk.ThemeApkCtrl;
import com.dalvono.cma.IoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ThemeUtil {

	/**
	 * The "exception" extra is added only for a non-empty message, so receivers find it absent for
	 * both null and "".
	 */
	public static void sendResutlToApk(Context context, boolean result, String exception) {
		Intent sendIntent = new Intent("cyou.cma.clauncher.theme.apply.result");
		sendIntent.putExtra("status", result);
		if (!TextUtils.isEmpty(exception)) {
			sendIntent.putExtra("exception", exception);
		}
	  context.sendBroadcast(sendIntent);
	}

	/**
	 * Extracts the named resource as a regular theme, not a live wallpaper, then closes the
	 * source's stream whether or not extraction succeeded, and then calls ThemeApkCtrl.apply with
	 * null and false.
	 */
	public static void unClauncherActResource(Context context, String actName) {
		CLauncherActResource actRes = new CLauncherActResource();
		actRes.setThemeName(actName);
		unZipResource(context, new ThemeUnzipResult(), actRes, false);
		actRes.closeResource();
		ThemeApkCtrl apkCtrl = new ThemeApkCtrl(context);
		apkCtrl.apply(null, false);
	}

	/**
	 * Preferences are written only on success, with the wallpaper-apply flag always false here; on
	 * failure readyForThemeFolder has already run on the folder.
	 */
	public static void unZipResource(Context context, ThemeUnzipResult result,IThemeSource resource, boolean isLiveWallpaper) {
		 ThemeUnzipResult returnresult=	ThemeUtil.unZipTheme(context, result,resource.getResourceInput(context),isLiveWallpaper);
		 if(returnresult.mSuccess){
			 ThemeUtil.saveThemeInfo(context, returnresult,false,resource,isLiveWallpaper);
		 }		
	}
	
	/**
	 * mParticleResPath always points into the live-wallpaper folder, e.g.
	 * <filesDir>/.cma_livewallpaper/particle/config.xml, even for regular themes; for live
	 * wallpapers the stored theme record is left untouched.
	 */
	public static void saveThemeInfo(Context context,ThemeUnzipResult result ,boolean isWallpaperApply,IThemeSource resource,boolean isLiveWallpaper){
		
		final StringBuilder sbFolder = new StringBuilder();
		sbFolder.append(getLiveWallpaperFolder(context));
		sbFolder.append(File.separator);
		sbFolder.append("particle");
		sbFolder.append(File.separator);
		sbFolder.append("config.xml");		
		result.mParticleResPath=sbFolder.toString();	
		
		if(!isLiveWallpaper){
			SharedPreferences sp = context.getSharedPreferences("spf_theme",
					Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);	
			Editor edit = sp.edit();
			// clear() drops every key in spf_theme before the source writes its own, so no key
			// from a previous theme survives; commit() writes synchronously.
			edit.clear();
			resource.saveToSharedPreferences(edit);
			edit.putBoolean("theme_theme_apply", isWallpaperApply);	
			edit.commit();
		}
	}

	public static void changeWallpaperApplyFlag(Context context, boolean isWallpaperApply){
		SharedPreferences sp = context.getSharedPreferences("spf_theme",
				Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);	
		// Changes only the flag and leaves the other stored theme keys as they are.
		Editor edit = sp.edit();
		edit.putBoolean("theme_theme_apply", isWallpaperApply);	
		edit.commit();	
	}
	
	public static boolean getWallpaperApplyFlag(Context context){
		SharedPreferences sp = context.getSharedPreferences("spf_theme",
				Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);		
		// Returns false when the flag has never been written.
		return sp.getBoolean("theme_theme_apply", false);
	}

	/**
	 * True when either "theme_resource_type_name" or, failing that, "theme_name" holds a non-empty
	 * string.
	 */
	public static boolean isThemeApplyExist(Context context) {
		boolean isExist = true;
		SharedPreferences sp = context.getSharedPreferences("spf_theme",
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		String clauncherActName = sp.getString("theme_resource_type_name", null);
		if (TextUtils.isEmpty(clauncherActName)) {
			clauncherActName = sp.getString("theme_name", null);
			if (TextUtils.isEmpty(clauncherActName)) {
				isExist = false;
			}
		}
		return isExist;
	}

	private ThemeUtil() {

	}

	/**
	 * Same folder readyForThemeFolder uses for regular themes and ZipTheme reads from.
	 */
	public static String getThemeFolder(Context app) {
		final StringBuilder sbFolder = new StringBuilder();
		sbFolder.append(app.getFilesDir().getAbsolutePath());
		sbFolder.append("/");
		sbFolder.append(".cma_theme");
		return new String(sbFolder);
	}
	
	public static String getLiveWallpaperFolder(Context app) {
		final StringBuilder sbFolder = new StringBuilder();
		sbFolder.append(app.getFilesDir().getAbsolutePath());
		sbFolder.append("/");
		sbFolder.append(".cma_livewallpaper");
		return new String(sbFolder);
	}	

	/**
	 * Picks the live-wallpaper or theme folder, matching getLiveWallpaperFolder and
	 * getThemeFolder, creates it if missing and runs IoUtil.deleteFile on it before extraction
	 * writes into it.
	 */
	public static File readyForThemeFolder(Context app, ThemeUnzipResult unZipResult,boolean isLiveWallpaper) {
		File themeFolder ;
		if(isLiveWallpaper){
			themeFolder = new File(app.getFilesDir(), ".cma_livewallpaper");
		}else{
			themeFolder = new File(app.getFilesDir(), ".cma_theme");
		}
		if (!themeFolder.exists()) {
			themeFolder.mkdirs();
		}
		IoUtil.deleteFile(themeFolder, false);
		return themeFolder;
	}

	public static ThemeUnzipResult unZipTheme(Context app, ThemeUnzipResult unZipResult, InputStream is, boolean isLiveWallpaper) {
		// Folder preparation runs before the null check, so a null stream still affects the folder
		// while mSuccess is set to false.
		File themeFolder =  readyForThemeFolder(app,unZipResult,isLiveWallpaper);
		if(is == null){
			unZipResult.mSuccess = false;
			return unZipResult;
		}
		String themeFolderName = themeFolder.getAbsolutePath();
		boolean result = unZipTheme(is, themeFolderName);
		unZipResult.mSuccess = result;
		return unZipResult;
	}

	/**
	 * Returns true only if the whole archive was read without an exception or Error; a failure
	 * stops extraction and keeps the files already written.
	 */
	private static boolean unZipTheme(InputStream is, String targetFolder) {
		boolean result = false;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		try {
			// entries must stay inside the target folder
			String canonicalTarget = new File(targetFolder).getCanonicalPath() + File.separator;
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {

				String fileName = ze.getName();
				if (ze.isDirectory()) {
					StringBuilder filePath = new StringBuilder();
					filePath.append(targetFolder);
					filePath.append(File.separator);
					filePath.append(fileName);
					File fileDir = new File(filePath.toString());
					if (!fileDir.getCanonicalPath().startsWith(canonicalTarget)) {
						continue;
					}
					fileDir.mkdirs();
				} else {
					StringBuilder filePath = new StringBuilder();
					filePath.append(targetFolder);
					filePath.append(File.separator);
					filePath.append(fileName);
					File file = new File(filePath.toString());
					if (!file.getCanonicalPath().startsWith(canonicalTarget)) {
						continue;
					}
					// Parents are created here because an archive may list a file before, or
					// without, its directory entry.
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}

					final FileOutputStream fout = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int len = 0;
						// read() returns -1 at the end of the current entry, so this loop copies
						// exactly one entry.
						while ((len = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, len);
						}
					} finally {
						fout.flush();
						try {
							// sync() forces the data to storage; its failures are only logged so
							// that close() still runs.
							fout.getFD().sync();
						}catch (Exception e) {
							e.printStackTrace();
						}catch (Error e) {
							e.printStackTrace();
						}
						fout.close();
					}
				}
			}
			result = true;
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}finally{
			try {
				zis.closeEntry();
			}catch (Exception e) {
				e.printStackTrace();
			}catch (Error e) {
				e.printStackTrace();
			}
			try {
				zis.close();
			}catch (Exception e) {
				e.printStackTrace();
			}catch (Error e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
