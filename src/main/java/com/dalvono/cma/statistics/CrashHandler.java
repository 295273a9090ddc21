/*
 * Installs a single shared instance as the process-wide uncaught-exception handler and decides by
 * build mode what a crash does. In publish mode it logs an analytics event, clears notifications,
 * pauses two seconds and restarts the launcher. Otherwise it builds a text report, writes it into
 * the ".crash" folder under the files directory, opens BugReportActivity with the report and file
 * path, then passes the exception to the previously installed handler. init must run first,
 * because it sets the context, the folder path and the chained handler that uncaughtException
 * uses.
 */
package com.dalvono.cma.statistics;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.utils.UmengUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * UncaughtException handler,when there's uncatched exception occured,<br>
 * the handler will be notified.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String             DIR_CLAUNCHER_CYOU_INC          = "goldenlauncher.dalvono.inc";         // 根目录
    public static final String             DIR_CLAUNCHER_BUG_REPORT        = "bugreport";    
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context                         mContext;
	/**
	 * The folder CrashCollector uploads from (".crash" in the files directory); set by init.
	 */
	private String  path;

	private static CrashHandler sInstance = new CrashHandler();

	private CrashHandler() {}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		path = new File(context.getFilesDir(), Constants.CRASH_DIR).getAbsolutePath();
		// The previous handler is captured before being replaced so the non-publish branch can
		// still pass the crash on to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ServerConstants.mode == ServerConstants.Mode.publish) {
		    UmengUtils.UserEvent(mContext, "app_crash");
		    NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        nm.cancelAll();

	        // The pause runs on the crashing thread before the launcher restart; this branch does
	        // not call the previous handler.
	        try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	        DownloadApkUtils.restartLaunhcer(mContext);
		} else {
		    // The do { } while (false) block runs once and lets break skip building the report
		    // when there is no exception and a previous handler has taken it.
		    do {
	            if (ex == null) {
	                if (mDefaultHandler != null) {
	                    mDefaultHandler.uncaughtException(thread, ex);
	                    break;
	                }
	            }

	            Date date = new Date();
	            String crashReport = getCrashReport(mContext, date, ex);
	            String fileName = save2File(crashReport, date);

	            Intent intent = new Intent(mContext, BugReportActivity.class);
	            intent.putExtra("crash_info", crashReport);
	            intent.putExtra("path", this.path + File.separator + fileName);
	            // NEW_TASK is required because the context given to init may be the application
	            // context rather than an Activity.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            mContext.startActivity(intent);
	        } while (false);
	        mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Builds a header of date, package name, version code and name, device model, Android release
	 * and screen resolution, then the exception message and full stack trace; if package info
	 * can't be read the three package fields stay empty.
	 */
	private String getCrashReport(Context context, Date date, Throwable ex) {
	    final StringBuffer exceptionStr = new StringBuffer();

	    PackageInfo pinfo = null;
	    try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	    
	    exceptionStr
	           .append("Date: ").append(Utilities.getTimeString("yyyy/MM/dd HH:mm:ss", date)).append("\n")
	           .append("Package Name:").append(pinfo != null ? pinfo.packageName : "").append("\n")
               .append("Version Code: ").append(pinfo != null ? pinfo.versionCode : "").append("\n")
               .append("Version Name: ").append(pinfo != null ? pinfo.versionName : "").append("\n")
               .append("Model Name: ").append(Build.MODEL).append("\n")
               .append("Android Version: ").append(Build.VERSION.RELEASE).append("\n")
               .append("Resolution: ").append(Utilities.getResolution(context)).append("\n\n");
	    exceptionStr.append("Exception: " + ex.getMessage() + "\n");
		exceptionStr.append(Log.getStackTraceString(ex));
        return exceptionStr.toString();
	}

	/**
	 * Makes sure the crash folder is a directory: creates it when absent, and when a plain file
	 * holds that name, deletes the file and creates the directory in its place.
	 */
	private File mkdirIfNeeded() {
	    File parent = new File(path);
	    if(!parent.exists()) {
	        parent.mkdirs();
	        
	    } else if (parent.isFile()) {
	        parent.delete();
	        parent.mkdirs();
	    }

	    return parent;
	}
	
	/**
	 * Writes the report as "crash-" plus the CRASH_DATA_FORMAT timestamp plus ".txt" in the
	 * platform default charset and returns just the file name; on an open or write error it prints
	 * the trace and returns "".
	 */
	private String save2File(String crashInfo, Date date) {
	    String time = Utilities.getTimeString(Constants.CRASH_DATA_FORMAT, date);
	    
	    File parent = mkdirIfNeeded();
	    String fileName = "crash" + "-" + time + ".txt";
	    try {
	        File file = new File(parent, fileName);
	        FileOutputStream fos = new FileOutputStream(file);
	        fos.write(crashInfo.toString().getBytes());
	        fos.close();
	        return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    
	    return "";
	}
}
