/*
 * Downloads folder background images off the main thread and reports either the decoded bitmap or
 * an error code through a FolderWallpaperCallBack. startTask runs bulkDownloadImage on a new
 * thread, keyed by url in dataTasks, so one url is not fetched twice at the same time.
 * bulkDownloadImage walks a type-to-url map and starts one BitmapDownloaderTask per type. Both
 * maps are static, so pending work is shared by every instance. Each task saves to '<type>.img'
 * and hands the file to FileUtils.renameFile with the type name; onPostExecute then decodes the
 * file named by the type alone.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.utils.FileUtils;
import com.dalvono.launcherin.common.VersionManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderWallpaper {

	public static final String BASE_URL = "http://res.wallpaper.example/folder/bg/";
	private Context mContext;
	/**
	 * Running image tasks keyed by folder type; an entry is added when its task starts and removed
	 * in that task's onPostExecute.
	 */
	private static HashMap<String,BitmapDownloaderTask> tasks = new HashMap<String, FolderWallpaper.BitmapDownloaderTask>();
	/**
	 * Bulk jobs keyed by request url; an entry is put before its thread starts and removed inside
	 * the runnable after bulkDownloadImage returns.
	 */
	private static HashMap<String,Runnable> dataTasks = new HashMap<String, Runnable>();
	/**
	 * Codes passed to toastError. MSG_LOAD_ERROR covers a rejected type name, a failed job or a
	 * failed decode; MSG_NO_BG covers a type whose url is empty.
	 */
	public static final int MSG_LOAD_ERROR = 2;
	public static final int MSG_NO_BG = 3;
	
	
	public FolderWallpaper(Context context) {
		mContext = context;
	}
	
	/**
	 * Appends the entries to BASE_URL, joined by commas: {"a","b"} gives BASE_URL + "a,b", and an
	 * empty array gives BASE_URL alone.
	 */
	public String combineUrl(String[] typeArray) {
		StringBuilder sb = new StringBuilder();
		sb.append(BASE_URL);
		for (int i = 0; i < typeArray.length; i++) {
			sb.append(typeArray[i]);
			if (i < typeArray.length-1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same as startTask with no callback, but does nothing unless DownloadApkUtils reports a Wi-Fi
	 * connection.
	 */
	public void startBulkTask(String url,HashMap<String, String> infoParams ) {
		if (DownloadApkUtils.isWifiConnected(mContext)) {
			startTask(url, infoParams,null);
		}
	}
	
	public void startTask(String url,HashMap<String, String> infoParams ) {
		startTask(url, infoParams,null);
	}
	
	public void startTask(final String url,final HashMap<String, String> infoParams,final FolderWallpaperCallBack callBack ) {
		// A url already present in dataTasks means a job for it is pending, so the call returns
		// without starting another one.
		if (dataTasks.get(url) == null) { 
			Runnable r = new Runnable() {

				@Override
				public void run() {
					
					try {
						FolderWallpaper.this.bulkDownloadImage(infoParams,callBack);
						dataTasks.remove(url);
					} catch (Exception e) {
						Log.d("app2", "start task url="+url+" error");
						if (callBack!=null) {
						callBack.toastError(MSG_LOAD_ERROR);
						}
					}
				}
			};
			dataTasks.put(url, r);
			new Thread(r).start();
		}
		
	}
	
	/**
	 * Runs on the worker thread started by startTask, taking each entry in turn. An empty url
	 * reports MSG_NO_BG. A type whose file paths would leave the background directory reports
	 * MSG_LOAD_ERROR. A type that is already downloading just takes the new callback. Any other
	 * type starts a new task.
	 */
	private void bulkDownloadImage(HashMap<String, String> infos, FolderWallpaperCallBack callBack) {
		for (Map.Entry<String, String> entry :infos.entrySet()) {
			String type = entry.getKey();
			String url = entry.getValue();
			if (TextUtils.isEmpty(url)) {
				if (callBack!=null) {
					callBack.toastError(MSG_NO_BG);
				}
				continue;
			}
			File dir;
				dir = FileUtils.getFolderBgDir();
			
			if (!isInsideDir(dir, type)) {
				if (callBack!=null) {
					callBack.toastError(MSG_LOAD_ERROR);
				}
				continue;
			}
			
			// The running task is given the newest callback, so only the latest caller hears the
			// result.
			if (tasks.get(type)!=null) {
				//reconnect the callback
				tasks.get(type).callBack = callBack;
				continue;
			}
			
			BitmapDownloaderTask task = new BitmapDownloaderTask(type, url, dir,callBack);
			tasks.put(type, task);
			// On newer platforms plain execute() runs AsyncTasks one at a time, so the thread pool
			// executor is used to let several types download in parallel.
			if (VersionManager.isLaterThanIceCreamSandwich()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				task.execute();
			}
		}
	}
	

	
	/**
	 * Checks a type name before it is used as a file name: both '<name>.img' and '<name>' must
	 * resolve canonically under dir. For dir /a/bg and name '../x', '/a/x.img' does not start with
	 * '/a/bg/', so false is returned. A null name or an IOException also gives false. The trailing
	 * separator stops '/a/bgother' from matching '/a/bg'.
	 */
	private static boolean isInsideDir(File dir, String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = (dir != null ? dir : new File("")).getCanonicalFile();
			String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
			String imgPath = new File(base, name + ".img").getCanonicalPath();
			String namePath = new File(base, name).getCanonicalPath();
			return imgPath.startsWith(basePath) && namePath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/*在指定url获取壁纸链接
	 */
	private HashMap<String, String> getWallPaperInfo(String url) throws Exception{
		// Fetches the body at url as text, then parses it into a name-to-url map.
		String json = DownloadApkUtils.transUrl2String(url,null);
		return pauseJsonToInfo(json);
	}

	/**
	 * Expects {"data":{"code":100,"folderTypes":[{"name":...,"url":...}]}}. It returns a map only
	 * when code is 100 and the array is non-empty, and null otherwise. A later duplicate name
	 * overwrites the earlier url, and a missing key throws JSONException.
	 */
	private HashMap<String, String> pauseJsonToInfo(String json) throws JSONException {
		JSONObject jObj = new JSONObject(json);
		JSONObject dataObj = jObj.getJSONObject("data");
		
		int code = dataObj.getInt("code");
		HashMap<String,String> infos = null;
		if (code == 100) {
			JSONArray jsonArray = dataObj.getJSONArray("folderTypes");
			int length = jsonArray.length();
			if (length>0) {
				infos = new HashMap<String,String>(length);
				for (int i = 0; i < length; i++) {
					JSONObject infoJsonObj = jsonArray.getJSONObject(i);
					String type = infoJsonObj.getString("name");
					String url = infoJsonObj.getString("url");
					infos.put(type, url);
				}
				
			}
		}
		return infos;
	}
	

	
	/**
	 * Downloads the image for one type. doInBackground always returns null; the bitmap is read
	 * back from disk in onPostExecute.
	 */
	private class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		String fileName;
		String url;
		File dir;
		FolderWallpaperCallBack callBack;
		
		public BitmapDownloaderTask(String fileName,
				String url,File dir,FolderWallpaperCallBack callBack) {
			this.fileName = fileName;
			this.url = url;
			this.dir = dir;
			this.callBack = callBack;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The image is first saved as '<type>.img'. On any failure that file is deleted and
			// only a log line is written, so the callback learns of the failure only when
			// onPostExecute finds nothing to decode.
			File bitmapFile = new File(dir, fileName+".img");
			try {
				DownloadApkUtils.connectUrlAndSaveFile(url, bitmapFile, mContext);
				FileUtils.renameFile(bitmapFile, fileName);
			} catch (Exception e) {
				if (bitmapFile.exists()) {
					bitmapFile.delete();
				}
				Log.d("app2", "fetch img url="+url+" error");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Removing the type first lets a later bulkDownloadImage call start a fresh task for
			// it.
			tasks.remove(fileName);
			if (callBack!=null) {
				File bitmapFile = new File(dir, fileName);
				Bitmap bitmap=null;
				try
				{
					// Exceptions and Errors thrown while decoding are swallowed; a null bitmap is
					// then reported as MSG_LOAD_ERROR.
					bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
				}
				catch(Exception e)   
				{   
				}catch (Error e) {
				}
					if (bitmap!=null) {
						callBack.setBitmap(bitmap);
					}else {
						callBack.toastError(MSG_LOAD_ERROR);
					}
				
			}
		}
	}
	
/**
 * setBitmap is called on the main thread from onPostExecute. toastError can also be called from
 * the worker thread, in bulkDownloadImage and startTask.
 */
public interface FolderWallpaperCallBack{
	public void setBitmap(Bitmap bitmap);
	public void toastError(int errorCode);
}
}
