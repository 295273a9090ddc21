/*
 * Keeps one shared instance that owns the Volley request queues for JSON replies and images, the
 * bitmap memory cache, the country list and the in-memory list of downloaded themes. The queues
 * are created only when a context arrives through setEleganContext, initCountryList or
 * getElegantConfig. Screens report start and stop through setIsStarted. When the count of active
 * users falls to zero and stays there for 2.5 seconds, exitElegant stops both queues, clears
 * cached data and drops the context, so the next caller rebuilds everything.
 */
package com.calrenor.elegant;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.custom.LruBitmapCache;
import com.android.volley.custom.RecyclingImageView;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrenor.elegant.data.ElegantDataBaseHelper;
import com.calrenor.elegant.model.CountryModel;
import com.calrenor.elegant.model.ElegantModel;
import com.calrenor.elegant.model.ImageLoadModel;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.calrenor.elegant.util.SharedPreferencesManager;
import com.unicorn.downex.utils.FileUtil;
import com.unicorn.tinyjson.core.JsonFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ElegantManager {

	/**
	 * Change codes passed as the type argument of updateThemeInfo: add a theme, update its status,
	 * or remove it.
	 */
	public static final int DOWNLOAD_THEME_ADD = 5;
	public static final int DOWNLOAD_THEME_UPDATE = 6;
	public static final int DOWNLOAD_THEME_REMOVEW = 7;

	// 用于处理Json数据缓存与图片缓存所需的多个参数
	private static final float MAX_MEMORRY_CACHE = 0.2f;
	/**
	 * Request slots 0 to MAX_PAGE_NUM - 1 are cached on disk; see addJsonObjectRequest.
	 */
	private static final int MAX_PAGE_NUM = 3;
	public static final int NO_SHOULD_CACHE = -1;
	public static final int SHOULD_CACHE = 0;

	// 在指定时间后执行停止所有下载与销毁的动作
	private static final int EXIT_ELEGANT_DELEY_TIME = 2500;

	/**
	 * Created on the first getInstance call; exitElegant clears its fields but keeps the instance.
	 */
	private static ElegantManager mInstance = null;

	private Context mContext;
	private List<CountryModel> mCountryList = null;
	/**
	 * Rows read from the theme database, reused until a reload is asked for or the list is empty.
	 */
	private ArrayList<ThemeInfoModel> mDownloadedThemes = null;

	private Toast mToast;

	private ElegantConfig mElegantConfig;
	private JsonFacade mJsonFacade = new JsonFacade();

	/**
	 * Number of setIsStarted(true) calls not yet matched by setIsStarted(false); changed under
	 * mExitLock.
	 */
	private int mCountNum = 0;
	private Object mExitLock = new Object();
	public final AtomicBoolean mClearBubble = new AtomicBoolean();

	private static final int MAX_DISK_CACHE_JSON = 2 * 1024 * 1024;// 2M
	private static final int MAX_DISK_CACHE_IMAGE = 32 * 1024 * 1024;// 32M
	private static final String DIR_JSON = "json";
	private static final String DIR_IMAGE = "image";

	private RequestQueue mJsonRequestQueue;
	private RequestQueue mImageRequestQueue;
	private ImageLoader mImageLoader;
	private LruBitmapCache mLruBitmapCache;

	private ElegantManager() {
	}

	public static synchronized ElegantManager getInstance() {

		if (mInstance == null) {
			mInstance = new ElegantManager();
		}

		return mInstance;
	}

	// 相关上下文的初始化
	public void setEleganContext(Context context) {
		// Only the first context is kept, so later calls do nothing until exitElegant sets it back
		// to null; the queues are built on this context's cache directory.
		if (null == mContext) {
			mContext = context;
			initRequestQueues();
		}
	}

	public Context getEleganContext() {
		return mContext;
	}

	public ArrayList<ThemeInfoModel> queryAllDownloadedTheme(boolean isReload) {
		// An empty list counts as not loaded, so an empty database is queried again on every call.
		if (isReload || null == mDownloadedThemes || mDownloadedThemes.isEmpty()) {
			mDownloadedThemes = ElegantDataBaseHelper.queryThemes(mContext, null, null);
		}
		return mDownloadedThemes;
	}

	public synchronized void clearThemeInfo(String key) {
		if (null != mDownloadedThemes) {
			ThemeInfoModel info = null;
			Iterator<ThemeInfoModel> iterator = mDownloadedThemes.iterator();
			while (iterator.hasNext()) {
				info = iterator.next();
				// Compares the file key derived from each theme's URL with the given key; only the
				// first match is removed, and the loop stops right after the removal.
				String downloadKey = FileUtil.getFileKey(info.mUrl);
				if (TextUtils.equals(downloadKey, key)) {
					mDownloadedThemes.remove(info);
					break;
				}
			}
		}
	}

	// 对当前已安装的列表进行更新
	public void updateThemeInfo(int useType, int type, ThemeInfoModel infoModel) {
		// Nothing changes while the list is null or empty, so even an add is dropped until at
		// least one theme has been loaded.
		if (null != mDownloadedThemes && !mDownloadedThemes.isEmpty()) {
			// Position is found through the model's equals; -1 means the theme is not in the list.
			int itemPostion = mDownloadedThemes.indexOf(infoModel);
			switch (type) {
			case DOWNLOAD_THEME_ADD:
				if (itemPostion == -1 && null != infoModel) {
					mDownloadedThemes.add(infoModel);
				}
				break;
			case DOWNLOAD_THEME_UPDATE:
				if (itemPostion != -1 && null != infoModel) {
					// Only the stored element's status is set to useType; the passed model is left
					// as is.
					mDownloadedThemes.get(itemPostion).mSatuts = useType;
				}
				break;
			case DOWNLOAD_THEME_REMOVEW:
				if (itemPostion != -1 && null != infoModel) {
					mDownloadedThemes.remove(itemPostion);
				}
				break;
			default:
				break;
			}
		}
	}

	public List<CountryModel> getCountryList() {
		return mCountryList;
	}

	/**
	 * 用户获取当前国家信息
	 * 
	 * @param listData
	 */

	public void setCountryList(List<CountryModel> listData) {
		mCountryList = listData;

		// 当没有获取到当前国家信息时，初始化当前国家信息
		if (null == SharedPreferencesManager.getCurrentCountryInfo(mContext)) {
			if (null != mCountryList && !mCountryList.isEmpty()) {

				String defaultIsonCode = ElegantHelper.getDefaultIsonCode(mContext);

				if (null != defaultIsonCode) {

					for (CountryModel item : mCountryList) {
						// Matches if the target equals the default ISO code ignoring case, or if
						// the upper-cased target contains it; for code US, target us passes the
						// first test and EN_US the second. The first match is saved.
						if (!defaultIsonCode.equalsIgnoreCase(item.mTargetCountry)
								&& !item.mTargetCountry.toUpperCase(Locale.getDefault()).contains(defaultIsonCode)) {
							continue;
						} else {
							SharedPreferencesManager.saveCountryInfo(item);
							break;
						}
					}
				}
			}
		}
	}

	public CountryModel getCurrentCountry(Context context) {
		CountryModel currentCountry = null;

		if (null == currentCountry) {
			// Saved choice first, then the helper's default country when nothing was saved.
			currentCountry = SharedPreferencesManager.getCurrentCountryInfo(context);
		}
		if (null == currentCountry) {
			currentCountry = ElegantHelper.getDefaultCountryInfo(context);
		}

		return currentCountry;
	}

	public void initCountryList(Context context, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, boolean refresh) {

		/** 获取国家列表信息 **/
		if (null == mContext) {
			mContext = context;
			initRequestQueues();
		}

		String cRequestUrl = null;
		CountryModel currentCountry = getCurrentCountry(mContext);
		cRequestUrl = HttpRequestUtils.getCountryListRequestUrl(currentCountry.mCountryLanguage,
				currentCountry.mCountryCode);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, cRequestUrl, null, listener, errorListener);

		addJsonObjectRequest(request, SHOULD_CACHE, refresh);
	}

	public JsonFacade getJsonFacade() {
		return mJsonFacade;
	}

	public void addJsonObjectRequest(JsonObjectRequest jsonObjectRequest, int layoutId, boolean refresh) {

		// Requests are dropped silently when no context is set, including after exitElegant has
		// cleared it.
		if (null != mContext && null != jsonObjectRequest) {

			// Slots 0, 1 and 2 give true; NO_SHOULD_CACHE (-1), or 3 and above, give false, so
			// that reply is not written to disk.
			boolean shouldCache = layoutId >= 0 && layoutId < MAX_PAGE_NUM;
			jsonObjectRequest.setShouldCache(shouldCache);

			if (null != getJsonRequestQueue()) {
				getJsonRequestQueue().add(jsonObjectRequest);
			}
		}
	}

	public RequestQueue getJsonRequestQueue() {
		return mJsonRequestQueue;
	}

	public void removeInvalideJsonFile(String url) {
		if (null != url) {
			if (null != mJsonRequestQueue) {
				Cache cache = mJsonRequestQueue.getCache();
				if (null != cache) {
					// Removes the disk cache entry stored under this URL key.
					cache.remove(url);
				}
			}
		}
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Makes the two queues (replies cached on disk under json/ and image/ of the cache directory)
	 * and the image loader with its memory cache, once a context is set.
	 */
	private void initRequestQueues() {
		if (null == mJsonRequestQueue) {
			// JSON replies get a 2 MB disk cache and images a 32 MB one, each in its own folder
			// under the cache directory.
			mJsonRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), DIR_JSON),
					MAX_DISK_CACHE_JSON), new BasicNetwork(new HurlStack()));
			mJsonRequestQueue.start();
		}
		if (null == mImageRequestQueue) {
			mImageRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), DIR_IMAGE),
					MAX_DISK_CACHE_IMAGE), new BasicNetwork(new HurlStack()));
			mImageRequestQueue.start();
		}
		if (null == mImageLoader) {
			// The bitmap memory cache gets a fifth of the maximum heap; a 256 MB limit gives about
			// 51 MB.
			mLruBitmapCache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() * MAX_MEMORRY_CACHE));
			mImageLoader = new ImageLoader(mImageRequestQueue, mLruBitmapCache);
		}
	}

	public void get(ElegantModel el, RecyclingImageView imageView, int defaultImageResId, int errorImageResId,
			int recycleWidth, int recycleHeight) {
		get(el, imageView, defaultImageResId, errorImageResId, recycleWidth, recycleHeight, null);
	}

	public void get(ElegantModel el, RecyclingImageView imageView, int defaultImageResId, int errorImageResId,
			int recycleWidth, int recycleHeight, File targetFile) {

		// The model becomes the view's tag so ThemeImageListener can check, when the bitmap
		// arrives, that the view still shows this model.
		imageView.setTag(el);

		ThemeImageListener listener = new ThemeImageListener(imageView, defaultImageResId, errorImageResId,
				el.getImageUrl());
		// Type 16 tells the listener to read the current URL from the tag's getImageUrl.
		listener.setResourceType(16);
		if (null != getImageLoader()) {
			imageView.setImageContainer(getImageLoader().get(el.getImageUrl(), listener, recycleWidth, recycleHeight));
		}
	}

	public void loadImage(ImageLoadModel loadModel) {
		loadImage(loadModel, null, 16);
	}

	public void loadImage(ImageLoadModel loadModel, File targetFile, int imageType) {

		ThemeImageListener listener = new ThemeImageListener(loadModel.mImageView, loadModel.mDefaultIcon,
				loadModel.mErrorIcon, loadModel.mDownloadUrl);
		listener.setResourceType(imageType);
		if (null != getImageLoader()) {
			// Loads without size limits; the caller must already have set a view tag that matches
			// imageType, or the listener ignores the reply.
			loadModel.mImageView.setImageContainer(getImageLoader().get(loadModel.mDownloadUrl, listener));
		}
	}

	public boolean isImageCache(String url, int maxWidth, int maxHeight) {
		boolean isCache = false;

		if (null != mImageLoader) {
			isCache = mImageLoader.isCached(url, maxWidth, maxHeight);
		}

		return isCache;
	}

	public void removeImageCache(String url, int width, int height) {
	}

	public Cache.Entry getImageFromDisk(String url) {
		if (null != mImageRequestQueue && null != mImageRequestQueue.getCache()) {
			return mImageRequestQueue.getCache().get(url);
		}
		return null;
	}

	public boolean copyImageFromDiskCache(String url, File targetFile) {
		boolean successFlag = false;
		// Returns false without writing when there is no target, or when exitElegant has stopped
		// the image queue.
		if (null != targetFile && null != mImageRequestQueue) {
			Cache.Entry entry = getImageFromDisk(url);
			if (null != entry && null != entry.data) {
				FileOutputStream fos = null;
				try {
					// A plain file sitting where the parent folder should be is deleted first, so
					// mkdirs can create the folder.
					if (targetFile.getParentFile().isFile()) {
						targetFile.getParentFile().delete();
					}
					if (!targetFile.getParentFile().exists()) {
						targetFile.getParentFile().mkdirs();
					}
					fos = new FileOutputStream(targetFile);
					fos.write(entry.data);
					successFlag = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (null != fos) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// On a cache miss the image is fetched over the network straight into the target
				// file.
				successFlag = downloadFile(url, targetFile);
			}
		}

		return successFlag;
	}

	private boolean downloadFile(String strURL, File targetFile) {
		boolean successFlag = false;

		int buffer_size = 1024 * 4;
		URL url;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// Any previous file is removed first, so the result holds only bytes from this
			// download.
			if (targetFile.exists()) {
				targetFile.delete();
			}

			url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			// Connect and read each give up after six seconds, ending in an IOException and a
			// false result.
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(6 * 1000);
			conn.connect();
			is = conn.getInputStream();

			fos = new FileOutputStream(targetFile);

			byte[] buffer = new byte[buffer_size];
			int len = 0;
			while (true) {
				// Copies in 4 KB chunks until read returns -1 at the end of the stream.
				if ((len = is.read(buffer)) < 0) {
					break;
				} else {
					fos.write(buffer, 0, len);
				}
			}

			// 文件下载完毕
			successFlag = true;

		} catch (IOException e) {
		} catch (NullPointerException e) {
		} finally {
			if (null != fos) {
				try {
					fos.flush();
					// Data is flushed and synced to storage before closing.
					fos.getFD().sync();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != conn) {
				conn.disconnect();
			}
		}

		return successFlag;
	}

	public void cancelJsonRequest(String TAG) {
		if (mJsonRequestQueue != null) {
			mJsonRequestQueue.cancelAll(TAG);
		}
	}

	public void cancelImageRequest(String TAG) {
		if (mImageRequestQueue != null) {
			mImageRequestQueue.cancelAll(TAG);
		}
	}

	public void setPauseWork(boolean pauseFlag) {
	}

	public ElegantConfig getElegantConfig(Context context) {
		if (null == mContext) {
			mContext = context;
			initRequestQueues();
		}

		if (null == mElegantConfig) {
			mElegantConfig = new ElegantConfig(mContext);
		}
		return mElegantConfig;
	}

	public void setIsStarted(boolean isStart) {
		synchronized (mExitLock) {
			if (isStart) {
				// The count changes under mExitLock, the same lock exitElegant holds while tearing
				// down.
				mCountNum++;
			} else {
				mCountNum--;
			}
		}

		// Reaching zero schedules a one-off check 2500 ms later on a new Timer thread.
		if (mCountNum == 0) {
			// 当计数归零时，才启动延迟关闭的定时器
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The count is read again when the timer fires, so a new start within the
					// delay keeps everything running: start, stop, then start after 1 s leaves the
					// count at 1, and nothing is shut down.
					if (mCountNum == 0) {
						exitElegant();
					}
				}
			}, EXIT_ELEGANT_DELEY_TIME);
		}
	}

	/**
	 * The bitmap cache is emptied but kept; a new one is made when initRequestQueues runs again.
	 */
	private void exitElegant() {
		synchronized (mExitLock) {
			if (mImageRequestQueue != null) { // 停止图片相关的缓存与异步请求
				mImageRequestQueue.stop();
				mImageRequestQueue = null;
			}
			if (mJsonRequestQueue != null) { // 停止JSon相关的异步请求
				mJsonRequestQueue.stop();
				mJsonRequestQueue = null;
			}
			if (mImageLoader != null) { // 销毁ImageLoader的实例
				mImageLoader = null;
			}
			if (null != mCountryList) { // 释放国家列表数据
				mCountryList.clear();
			}
			if (null != mDownloadedThemes) { // 释放已下载主题数据
				mDownloadedThemes.clear();
			}
			if (null != mLruBitmapCache) {
				mLruBitmapCache.clearAllCache();
			}
			mClearBubble.set(false);
			// With the context null, the next setEleganContext takes a new one and rebuilds the
			// queues; until then addJsonObjectRequest and showToast do nothing.
			mContext = null;
		}
	}

	public void showToast(int resId) {
		if (mContext != null) {
			showToast(mContext.getString(resId));
		}
	}

	public void showToast(String msg) {
		if (mContext != null) {
			// One Toast is reused with its text replaced, so a new message takes over the one on
			// screen.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(msg);
			}
			mToast.show();
		}
	}
}
