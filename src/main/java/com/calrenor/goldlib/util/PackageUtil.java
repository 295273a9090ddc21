/*
 * Both helpers build an Intent and add FLAG_ACTIVITY_NEW_TASK, which lets them start an activity
 * from a context that is not an activity, such as a service. Both swallow
 * ActivityNotFoundException and print it only in debug builds.
 */
package com.calrenor.goldlib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens installed apps and hands apk files to the installer.
 */
public class PackageUtil {

	/**
	 * Starts the launcher activity of the package.
	 *
	 * @return false when the package is not installed or has no launcher activity
	 */
	public static boolean startAppByPackageName(String packageName, Context context) {
		if (packageName == null) {
			return false;
		}
		// getLaunchIntentForPackage returns null both for a package that is not installed and for
		// one without a launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Util.printException(e);
			return false;
		}
	}

	/** Asks the system installer to install the apk at the path. */
	public static void installFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The apk is passed as a file URI with the package-archive MIME type. installFile returns
		// nothing, so callers cannot tell whether an installer opened.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Util.printException(e);
		}
	}
}
