/*
 * Runs one background recommendation request, chosen by the mode passed to the constructor. It
 * turns the server's JSON into recommendation records, stores them in shared preferences and the
 * recommendation database, and reports results through CheckRecommendAppCallBack. Mode 1 posts to
 * the folder endpoint and delivers the entries whose folderType matches the name given to
 * setFolderRecommendParams. Mode 4 posts for gold apps, hands back at most two of them and stores
 * every accepted item as a screen advert. Mode 3 only sends a GET to the click-record URL, and any
 * other mode does nothing. A static flag shared by all instances makes a task started during a
 * mode-4 request return at once, and onPostExecute clears that flag.
 */
package com.dalvono.cma.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.task.GoldenTaskManager;
import com.calrenor.goldlib.util.Util;
import com.dalvono.cma.BasePreference;
import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.LogUtil;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.recommend.database.LauncherSqlListener;
import com.dalvono.cma.recommend.database.RecommendDBHelper;
import com.dalvono.cma.statistics.Utilities;
import com.dalvono.cma.utils.BitmapUtil;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.ShortcutInfo;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three type parameters are Void, so nothing flows through execute or onPostExecute; every
 * result reaches the caller through mRecommendCallBack, which is invoked from doInBackground and
 * so runs on the worker thread.
 */
public class FolderRecommendAppTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "FolderRecommendAppTask";

	/**
	 * Message what-code sent to mHandler when the folder endpoint answers with a code other than
	 * 100; arg1 carries that server code. mHandler's switch has no case for 0, so the message
	 * reaches its default branch.
	 */
	private static final int MSG_GET_FOLDER_RECOMMEND_EXCEPTION = 0;
	/**
	 * Folder type that filters mode-1 results: only entries whose folderType equals this string go
	 * into folderRecommendDatas. When it is null, none match and the callback receives an empty
	 * list.
	 */
	private String mFolderTypeName;
	private int mPageSize = -1;
	private int mOldNumber = -1;
	/**
	 * Size of the first gold-app batch handed to onCheckRecommendAppData. Its two slots are placed
	 * at columns 2 and 3.
	 */
	private static final int SHOW_RECO_APPS_NUMS = 2;
	
 	/**
 	 * Receives the outcome of a request. Every method is called from doInBackground, so
 	 * implementations run off the main thread and must post to it themselves before touching
 	 * views.
 	 */
 	public interface CheckRecommendAppCallBack{
 		public static final int NO_NETWORK = 0;
		public static final int NO_CACHE = 1;
		public static final int UNKNOWN_EXCEPTION = 2;
		
		/**
		 * which is one of the three constants above. parseRecommendGoldAppsData passes the literal
		 * 2, which equals UNKNOWN_EXCEPTION.
		 */
		public void onLoadRecommendAppFailed(int which);
		public void onCheckRecommendAppData(List<RecommendAppData> appDatas);
		/**
		 * This class always passes false for isLocalLoad, because the data it delivers has just
		 * been fetched from the network.
		 */
		public void onCheckRecommendFolderData(List<FolderRecommendData> folderDatas, boolean isLocalLoad);
		/**
		 * clickRecordUrl is null when the ad response holds no ads or fails to parse.
		 */
		public void onCheckAdsRecommendData(String packageName, String clickRecordUrl);
	}
 	
 	Boolean isAuto = true;
    /**
     * Collects every item parsed during this task's single run. The gold-app path reads back its
     * size to fill the two slots and to decide whether to save anything.
     */
    ResponseJsonData mResponseData;
    CheckRecommendAppCallBack mRecommendCallBack;
    /**
     * Set by the build*Url methods before doInBackground builds its HttpGet, and used as the POST
     * target in mode 1.
     */
    String checkUrl;
    Context mContext;
    private Context mLauncher = null;
	private SharedPreferences mSharedPref = null;
	/**
	 * Mode selector: 1 is folder recommendations, 3 is click recording, 4 is gold apps, and any
	 * other value does nothing. requestByHttpGet compares it only with 0 to pick its statistics
	 * event names, so mode 3 is counted under the folder names.
	 */
	int mIsFolderRecommend = 0;
    
    private FolderRecommendData mFolderData;
    /**
     * Sent as the pkg query parameter when building the ad URL, and echoed back in every
     * onCheckAdsRecommendData call.
     */
    private String mPackageName;
    
    /**
     * Call this before execute for modes 1 and 4. Both paths, including the no-network branch,
     * call the callback without a null check.
     */
    public void setmRecommendCallBack(CheckRecommendAppCallBack callBack){
    	mRecommendCallBack = callBack;
    }
    
    /**
     * Only folderTypeName is read by the request and parse code. Call this before execute in mode
     * 1, or no entry will match the filter.
     */
    public void setFolderRecommendParams(String folderTypeName, int pageSize, int oldNumber){
    	this.mFolderTypeName = folderTypeName;
    	this.mPageSize = pageSize;
    	this.mOldNumber = oldNumber;
    }
    /**
     * The same context serves both as mContext, used for preferences, resources, system services
     * and databases, and as mLauncher.
     */
    public FolderRecommendAppTask(Context owner, boolean isAuto, int isFolderRecommend) {
        this.isAuto= isAuto;
        this.mContext = owner;
        this.mLauncher = owner;
        this.mIsFolderRecommend = isFolderRecommend;  
        mResponseData = new ResponseJsonData();
    }
    
    /**
     * Storing the value in checkUrl lets doInBackground build its HttpGet. In mode 4 the real
     * request is a POST to a fixed endpoint instead.
     */
    private  String buildGoldAppRecommendUrl(){
    	 checkUrl = Constant.getGoldRecommendUrl();
         return checkUrl;
    }
     /**
     * 构造CheckUrl
     */
    private String buildAppRecommendUrl(){
    	StringBuilder bulider = new StringBuilder();
    	
        bulider.append("http://api.appstore.example");
        return bulider.toString();
    }
    
    /**
     * Fixed endpoint that mode 1 posts its form to through requestByHttpHost.
     */
    private String buildFolderRecommendUrl(){
    	 checkUrl = "https://id.api.appstore.example/ad/fdtlist.do";
         return checkUrl;
    }
   
    /**
     * 构造广告拉取url
     */
    private void buildAdsRecommendUrl(){
    	try {
			checkUrl = Constant.ADS_RECOMMEND_URL + "?adnum=1&sid=YOUR_SID&aid=YOUR_AID&os=1&dt=0";
			
			// The country code comes from the statistics Utilities helper, not from the launcher
			// Utilities class used further down.
			checkUrl = checkUrl + "&icc=" + Utilities.getDefaultIsonCode(mContext);
			
			if(mPackageName != null) {
				checkUrl = checkUrl + "&pkg=" + mPackageName;
			}
			
	        // device id
			String deviceId = BasePreference.getInstance().getDeviceId();
			// The device id is URL-encoded before the emptiness test, and udid is appended only
			// when the result is non-empty.
			deviceId = URLEncoder.encode(deviceId, "UTF-8");
			if (!TextUtils.isEmpty(deviceId)) {
				checkUrl += "&udid=" + deviceId;
			}
	        // device information
			checkUrl += "&sv=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
			checkUrl += "&osv=" + Build.VERSION.SDK_INT;
			
			// ip address
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			// With Wi-Fi on, the address comes from WifiInfo as a packed int that intToIp unpacks.
			// Otherwise Utilities.getLocalIpAddress supplies a dotted string.
			if(wifiManager.isWifiEnabled()){
				WifiInfo info = wifiManager.getConnectionInfo();
				int addr = info.getIpAddress();
				String ipAddress = intToIp(addr);
				checkUrl += "&ip=" + URLEncoder.encode(ipAddress, "UTF-8");
			}
			else {
				String localIp = Utilities.getLocalIpAddress();
				// The one-argument URLEncoder.encode uses the platform's default character
				// encoding rather than the explicit UTF-8 used above.
				checkUrl += "&ip=" + URLEncoder.encode(localIp);
			}
			
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, checkUrl keeps the parameters appended up to that point.
			e.printStackTrace();
		}
    }
    
    /**
     * Reads the low byte as the first octet. For example, 0x0100A8C0 gives C0=192, A8=168, 00=0,
     * 01=1, which yields 192.168.0.1.
     */
    private String intToIp(int ipAddr) {  
        return (ipAddr & 0xFF ) + "." + ((ipAddr >> 8 ) & 0xFF) + "." + ((ipAddr >> 16 ) & 0xFF) + "."   
                + (ipAddr >> 24 & 0xFF) ;  
    } 
  
    
    /**
     * 解析金币应用返回数据
     */
    private void parseRecommendGoldAppsData(JSONObject obj){
    	LogUtil.info("返回的jsonObject::" + obj);
    	try {
    		// A null object reports failure 2 (UNKNOWN_EXCEPTION). A missing "data" array, by
    		// contrast, reports nothing at all.
    		if(obj != null){
    			
    			JSONArray jsonArray = obj.optJSONArray("data");
    			if (jsonArray != null) {
    				
    				RecommendAppData appData = null;
    				int i = 0;
    				// The total counts every raw entry, including those later rejected for
    				// utStatus 1 or parse errors.
    				mResponseData.setTotalApps(jsonArray.length());
    				// Stops once two items are accepted or the array runs out, and leaves i just
    				// past the last entry examined. For example, with 5 entries where entry 0 has
    				// utStatus 1 and entries 1 and 2 parse, the loop exits with i=3.
    				for (; mResponseData.getAllAppItems().size() < SHOW_RECO_APPS_NUMS && i < jsonArray.length(); i ++) {
    					JSONObject mjsonObject = jsonArray.getJSONObject(i);
    					appData = parseGoldRecommendAppItem(mjsonObject, i);
    					if(appData != null){
    						// Rejected entries leave no gap, so these posX values replace the i+2
    						// set while parsing. The first accepted item always sits at column 2
    						// and the second at column 3, whatever their array index.
    						if(mResponseData.getAllAppItems().size() == 0){
    							appData.setPosX(2);
    						}else if(mResponseData.getAllAppItems().size() == 1){
    							appData.setPosX(3);
    						}
    						mResponseData.getAllAppItems().add(appData);
    					}
    				}
    				
    				if(mResponseData.getAllAppItems().size() > 0){
    					// Clears the stored screen adverts before inserting the new batch, so the
    					// table holds only this response. The size read in between is only
    					// printed.
    					LauncherSqlListener l = new LauncherSqlListener(mContext);
        				l.cleanScreenAdvert();
        				int size = l.getScreenAdvertList(false).size();
        				System.out.println(size);
        				l.insertScreenAdvert(mResponseData.getAllAppItems());
        				l.close();
        				
        				Launcher.getLauncher();
        				SharedPreferences mSharedPref = mContext.getSharedPreferences("GoldAppsPackageName", 0);
        				SharedPreferences.Editor sed = mSharedPref.edit();
    					
        				// Resets lastUpdatePosition in the GoldAppsPackageName preferences to -1
        				// whenever a new batch is stored.
        				sed.putInt("lastUpdatePosition", -1).commit();
        				// The callback receives only the first batch of at most two items.
        				mRecommendCallBack.onCheckRecommendAppData(mResponseData.getAllAppItems());
        				
        				// Entries after the first batch are parsed with their own index, so each
        				// gets posX j+2. Parsing also downloads each logo and registers the task
        				// with GoldenTaskManager. Each item is then inserted into the
        				// screen-advert table with its own listener, which is opened and closed
        				// per item.
        				if (jsonArray.length() > i) {
        					ArrayList<RecommendAppData> dataList = new ArrayList<RecommendAppData>();
        					for(int j = i; j < jsonArray.length(); j ++  ){
        						JSONObject mjsonObject = jsonArray.getJSONObject(j);
        						appData = parseGoldRecommendAppItem(mjsonObject, j);
        						if (appData == null) {
        							continue;
        						}
        						dataList.add(appData);
        						LauncherSqlListener launcherSqlListener= new LauncherSqlListener(mContext);
    							launcherSqlListener.insertScreenAdvert(appData);
    							launcherSqlListener.close();
        					}
    					}
    					
    				}
    				// The first-fetch flag in launcher.preferences is cleared only once at least
    				// one item has been accepted.
    				if(mResponseData.getAllAppItems().size() > 0){
        				SharedPreferences mSharedPref = mContext.getSharedPreferences("launcher.preferences", Context.MODE_PRIVATE);
        		        boolean getRecommend = mSharedPref.getBoolean("get_recommend_apps_first", true);
        		        if(getRecommend){
        		        	SharedPreferences.Editor editor = mSharedPref.edit();
         		       	 	editor.putBoolean("get_recommend_apps_first", false);
         		       	 	editor.commit();
        		        }
    				}
				}
			}else{
				//返回数据为空时
				mRecommendCallBack.onLoadRecommendAppFailed(2);
			}
		} catch (JSONException e) {
			// JSONException here comes from getJSONObject on a non-object entry. It ends the whole
			// parse, including the remaining entries.
			mRecommendCallBack.onLoadRecommendAppFailed(2);
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
			UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
			e.printStackTrace();
		}
    }
    /**
     * 解析item 数据
     */
    private RecommendAppData parseGoldRecommendAppItem(JSONObject mjsonObject , int i) {
    	// Returns null, which callers skip, for an entry with utStatus 1 or any JSON read that
    	// fails. Otherwise it returns a filled record with a 128x128 composed icon saved to local
    	// storage and its task registered.
    	try {

    		SharedPreferences mSharedPref = mContext.getSharedPreferences("GoldAppsPackageName", 0);
			mSharedPref.edit();

    		RecommendAppData data = new RecommendAppData();
    		
			// A missing utStatus counts as 0, which means the entry is shown.
			int status = mjsonObject.isNull("utStatus") ? 0 : mjsonObject.getInt("utStatus");
			data.setStatus(status);
			
    		if(data.getStatus() == 1){
				data = null;
    		}else{
    		
	    		Bitmap logo = null;
	    		// The logo is downloaded only when it is present and not the literal string
	    		// "null". downloadBitmap stores the decoded image on data itself.
	    		if(!mjsonObject.isNull("logo") && mjsonObject.optString("logo") !=null && !"null".equals(mjsonObject.getString("logo"))){
	    			logo = downloadBitmap(data, mjsonObject.getString("logo")); 
	    		}
	    		// A failed or absent logo falls back to the launcher icon. When logo is absent or
	    		// the string "null", no download is attempted.
	    		if(logo == null){
	    			data.setBitmap(BitmapFactory.decodeResource(
	    					mContext.getResources(), R.drawable.ic_launcher_home));
	    		}
	    		
	    		data.setDownloadType(mjsonObject.isNull("downloadType") ? 0 : mjsonObject.optInt("downloadType"));
	    		data.setDownloadUrl(mjsonObject.isNull("downloadUrl") ? "" : mjsonObject.optString("downloadUrl"));
	    		
	        	// The id must be a JSON int. It is stored as a string, so 42 becomes "42".
	        	data.setId(mjsonObject.isNull("id") ? "" : mjsonObject.getInt("id") + "");
	    		data.setAppName(mjsonObject.isNull("title") ? "" : mjsonObject.getString("title"));
	    		data.setThumbnail(mjsonObject.isNull("logo") ? "" : mjsonObject.getString("logo"));
	    		
	    		data.setTaskDesc(mjsonObject.isNull("taskDesc") ? "" : mjsonObject.getString("taskDesc"));
	    		data.setAppPath(mjsonObject.isNull("content") ? "" : mjsonObject.getString("content"));
	    		data.setPackName(mjsonObject.isNull("packageName") ? "" : mjsonObject.getString("packageName"));
	    		data.setGpPath(mjsonObject.isNull("gpPath") ? "" : mjsonObject.getString("gpPath"));
	    		data.setPrize(mjsonObject.isNull("prize") ? 0 : mjsonObject.getDouble("prize"));
	    		data.setType(mjsonObject.isNull("type") ? 0 : mjsonObject.getInt("type"));
	    	    //constrain the size of advertisement's logo icon
	    		int w = data.getBitmap().getWidth();
	    		int h = data.getBitmap().getHeight();
	    		if(w != h){
	    			float density = mContext.getResources().getDisplayMetrics().density;
	    			int iconSize = (int)(64 * density + 0.5f);
	    			if(w > h){
	    				w = h;
	    			}
	    			//be scaled square image
	    			data.setBitmap(Bitmap.createScaledBitmap(data.getBitmap(), w, w, true));
	    		}
	    		// Every logo is then rescaled to 128x128 whatever its size, so composeIcon always
	    		// gets a square of fixed size.
	    		w = h = 128;
	    		data.setBitmap(Bitmap.createScaledBitmap(data.getBitmap(), w, w, true));
	    		// Unlike setPrize above, this read has no null guard. A missing prize throws, and
	    		// the entry is dropped. A prize of 5 is rendered as the text "5.0".
	    		Bitmap bitmap = BitmapUtil.composeIcon(w, h, data.getBitmap(), mjsonObject.getDouble("prize") + "");
	    		data.setBitmap(bitmap);
	    		//save logo image
	    		String localLogoPath = BitmapUtis.saveLogoImage(mContext, bitmap, data.getId());
	    		//add localpath for save sqlite db, don't need lod bitmap repeatly
	    		data.setLocalLogoPath(localLogoPath);
	    		// screenPos is read with getString, so an entry without it throws and is dropped.
	    		String screenPosArray = mjsonObject.getString("screenPos");
	    		String[] allScreenPosArray = screenPosArray.split(",");
	    		
	    		// Every gold item goes on screen 0, row 3. posX is i+2 unless
	    		// parseRecommendGoldAppsData overrides it.
	    		data.setScreen(0);
	    		data.setPosX(i + 2);
	    		data.setPosY(3);
	        	
	        	// Registers the task from the raw JSON. id, type, prize and packageName are all
	        	// required here, so missing any of them drops the entry.
	        	GoldenTaskManager.saveTaskInfo(mContext, mjsonObject.getInt("id"), mjsonObject.getInt("type"), 
	        			mjsonObject.getDouble("prize"), mjsonObject.getString("packageName"));
    			
			}
    		return data;
		} catch (JSONException e) {
			// Records a parse failure in statistics and returns null, so the caller skips this
			// entry and goes on.
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
			UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
			e.printStackTrace();
			return null;
		}
    }
    /****
     * save bitmap to sd card, or to the internal files dir when sd card is not writable
     * @param bitmap
     */
    private String saveLogoImage(Bitmap bitmap, String fileName){

		File file = null;
		
		if(DownloadApkUtils.isExternalStorageWrite()){
			File dirDir = new File(Environment.getExternalStorageDirectory() + File.separator + (Constants.PIC_IMAGE_CACHDIR) + File.separator);
			// mkdirs can fail, so existence is checked again. If the directory is still missing,
			// the internal files directory is used instead.
			if(!dirDir.exists()){
				dirDir.mkdirs();
			}
			
			if(dirDir.exists()){
				file = new File(dirDir, fileName + ".data");
			}
		}
		if(file == null){
			file = new File(mContext.getFilesDir(), fileName + ".data");
		}
		try {
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			os.close();
			
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
    	
    }
    
    
    /**
     * 返回数据解析
     * */
    private void parseRecommendAppsData(JSONObject obj){
    	// Handles the "updates" format. version is read with getString, so a response without it
    	// abandons the whole parse and records a parse-error event.
    	try {
    		if(obj != null){
    			String version = obj.getString("version");
    			if(version != null){
    				android.content.SharedPreferences.Editor editor = mSharedPref.edit();
       		        editor.putString("get_recommend_apps_version", version);
       		        editor.commit();
    			}
    			JSONArray jsonArray = obj.optJSONArray("updates");
    			if (jsonArray != null) {
    				RecommendAppData info = null;
    				
    				mResponseData.setTotalApps(jsonArray.length());
					
    				// Each entry adds one record. Its thumbnail is downloaded into the record when
    				// present. Missing size and screen default to 100, and missing posX and posY
    				// default to -1.
    				for (int i = 0; i < jsonArray.length(); i ++) {
    					
    					info = new RecommendAppData();
    					JSONObject jsonObject = jsonArray.getJSONObject(i);
    					if(!jsonObject.isNull("thumbnail") && jsonObject.optString("thumbnail") !=null && !"null".equals(jsonObject.getString("thumbnail"))){
    						downloadBitmap(info, jsonObject.getString("thumbnail")); 
    					}
    					info.setDownloadType(jsonObject.isNull("downloadType") ? 0 : jsonObject.optInt("downloadType"));
    					info.setDownloadUrl(jsonObject.isNull("downloadUrl") ? "" : jsonObject.optString("downloadUrl"));
    					info.setId(jsonObject.isNull("id") ? "" : jsonObject.getString("id"));
    					info.setAppName(jsonObject.isNull("appName") ? "" : jsonObject.getString("appName"));
    					info.setThumbnail(jsonObject.isNull("thumbnail") ? "" : jsonObject.getString("thumbnail"));
    					info.setPreviews(jsonObject.isNull("previews") ? "" : jsonObject.getString("previews"));
    					info.setDesc(jsonObject.isNull("desc") ? "" : jsonObject.getString("desc"));
    					info.setAppPath(jsonObject.isNull("appPath") ? "" : jsonObject.getString("appPath"));
    					info.setSize(jsonObject.isNull("size") ? 100 : jsonObject.getInt("size"));
    					info.setPackName(jsonObject.isNull("packName") ? "" : jsonObject.getString("packName"));
    					info.setCategory(jsonObject.isNull("category") ? "" : jsonObject.getString("category"));
    					info.setGpPath(jsonObject.isNull("gpPath") ? "" : jsonObject.getString("gpPath"));
    					
    					info.setFullPos(jsonObject.isNull("fullPos") ? "" : jsonObject.getString("fullPos"));
    					info.setScreen(jsonObject.isNull("screen") ? 100 : jsonObject.getInt("screen"));
    					info.setPosX(jsonObject.isNull("posX") ? -1 : jsonObject.getInt("posX"));
    					info.setPosY(jsonObject.isNull("posY") ? -1 : jsonObject.getInt("posY"));
    					info.setVersion(jsonObject.isNull("version") ? "" : jsonObject.optString("version"));
    					info.setVersionNumber(jsonObject.isNull("versionNum") ? "" : jsonObject.optString("versionNum"));
    					
    					mResponseData.getAllAppItems().add(info);
    				}
    				// The callback runs only for a non-empty list. The first-fetch flag is cleared
    				// even when the array is empty.
    				if(mResponseData.getAllAppItems().size() > 0){
    					mRecommendCallBack.onCheckRecommendAppData(mResponseData.getAllAppItems());
    				}
    		        boolean getRecommend = mSharedPref.getBoolean("get_recommend_apps_first", true);
    		        if(getRecommend){
    		        	SharedPreferences.Editor editor = mSharedPref.edit();
     		       	 	editor.putBoolean("get_recommend_apps_first", false);
     		       	 	editor.commit();
    		        }
       		   } else{
				   DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
				   UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
			   }
    		}
		} catch (JSONException e) {
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
			UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
			e.printStackTrace();
		}
    }
    
    
    
    /**
     * Returns true for a parsed response and also for server code 101. Returns false for a null
     * object, a missing "data" array, any other non-100 code, or a JSON failure outside the
     * per-entry try.
     */
    private boolean parseFolderRecommendData(JSONObject obj) {
    	// Cleared first so that the list handed to the callback holds only this response's
    	// matches.
    	folderRecommendDatas.clear();
    	boolean ret = true;
    	try {
	    	if (obj != null) {
	    		JSONObject jsonDataObj = obj;
				// A missing code reads as 0 and is treated like any other non-100 code.
				int code = jsonDataObj.optInt("code");
				if (code != 100) {
					DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", DownloadApkUtils.getFolderTypeName(mFolderTypeName));
					Message msg = mHandler.obtainMessage(MSG_GET_FOLDER_RECOMMEND_EXCEPTION);
					msg.arg1 = code;
					msg.sendToTarget();
					Map<String, String> params = new HashMap<String, String>();
					params.put("fail_reason", new StringBuilder("error_code:").append(code).toString());
					UmengUtils.UserEvent(mContext, "folder_recommend_get_data_fail", params);
					// Code 101 still returns true. doInBackground then delivers the empty filtered
					// list and passes the empty item list to refreshFolderAdverts.
					if (code == 101) {
						ret = true;
					} else {
						ret = false;
					}
				} else {
					JSONArray jsonArray = jsonDataObj.optJSONArray("data");
					if (jsonArray != null) {
		    			FolderRecommendData appInfoData = null;
		    			mResponseData.setTotalApps(jsonArray.length());
						// Each entry is read inside its own try, so one malformed entry does not
						// stop the loop.
						for (int i = 0; i < jsonArray.length(); i ++) {
							appInfoData = new FolderRecommendData();
							JSONObject mjsonObject = jsonArray.getJSONObject(i);
							try {
								SharedPreferences mSharedPref = mContext.getSharedPreferences("GoldAppsPackageName", 0);
								SharedPreferences.Editor edit = mSharedPref.edit();
								
								int status = mjsonObject.isNull("utStatus") ? 0 : mjsonObject.getInt("utStatus");
								appInfoData.setStatus(status);
					    		
								appInfoData.setId(mjsonObject.isNull("id") ? "" : mjsonObject.getInt("id") + "");
								appInfoData.setAppName(mjsonObject.isNull("title") ? "" : mjsonObject.getString("title"));
								appInfoData.setThumbnail(mjsonObject.isNull("logo") ? "" : mjsonObject.getString("logo"));
								appInfoData.setTaskDesc(mjsonObject.isNull("taskDesc") ? "" : mjsonObject.getString("taskDesc"));
								appInfoData.setPackName(mjsonObject.isNull("packageName") ? "" : mjsonObject.getString("packageName"));
								appInfoData.setPrize(mjsonObject.isNull("prize") ? 0 : mjsonObject.getDouble("prize"));
								appInfoData.setType(mjsonObject.isNull("type") ? 0 : mjsonObject.getInt("type"));
								appInfoData.setSize(mjsonObject.isNull("size") ? 0 : mjsonObject.getInt("size"));
								// downloadSource 1 puts url into appPath, and 2 puts it into
								// gpPath. Any other value sets neither field.
								if(!mjsonObject.isNull("downloadSource")){
									int type = mjsonObject.getInt("downloadSource");
									if(type == 1){
										appInfoData.setAppPath(mjsonObject.isNull("url") ? "" : mjsonObject.getString("url"));
									}else if(type == 2){
										appInfoData.setGpPath(mjsonObject.isNull("url") ? "" : mjsonObject.getString("url"));
									}
								}
								// only type 2 entries are folder recommendations
								if(appInfoData.getType() != 2) {
									continue;
								}
								appInfoData.setFolderType(mjsonObject.isNull("folderType") ? "" : mjsonObject.getString("folderType"));
								// Only entries matching mFolderTypeName reach the callback. Every
								// type-2 entry, whatever its folder, is still added to
								// allFolderItems and so reaches the database refresh.
								if(mFolderTypeName != null && mFolderTypeName.equals(appInfoData.getFolderType())) {
									folderRecommendDatas.add(appInfoData);
								}
								
								// Stores "id,prize,type" under the package name in
								// GoldAppsPackageName. For example, id 12, prize 1.5 and type 2
								// give "12,1.5,2".
								StringBuffer taskInfo = new StringBuffer();
								taskInfo.append(mjsonObject.getInt("id")).append(",");
								taskInfo.append(mjsonObject.getDouble("prize")).append(",");
								taskInfo.append(mjsonObject.getInt("type"));
								String pkName = mjsonObject.getString("packageName");
								if(pkName != null){
									edit.putString(pkName, taskInfo.toString()).commit();
								}
							} catch (JSONException e) {
								DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
								UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
								e.printStackTrace();
							}
							
							// The first-fetch flag is checked once per entry but written only the
							// first time.
							SharedPreferences mSharedPref = mContext.getSharedPreferences("get_folder_recommend_apps", Context.MODE_PRIVATE);
					        boolean getRecommend = mSharedPref.getBoolean("get_folder_recommend_apps_first", true);
					        if(getRecommend) {
					        	SharedPreferences.Editor editor = mSharedPref.edit();
					        	editor.putBoolean("get_folder_recommend_apps_first", false);
					        	editor.commit();
					        }
							
							mResponseData.getAllFolderItems().add(appInfoData);
						}
						// The refresh time is recorded only when at least one item was collected.
						if(mResponseData.getAllFolderItems().size() > 0) {
							SharedPreferences mSharedPref;
							mSharedPref = mContext.getSharedPreferences("recommendRefreshTime", Context.MODE_PRIVATE);
							mSharedPref.edit().putLong("folder_time", System.currentTimeMillis()).commit();
						}
					} else {
						ret = false;
						DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", DownloadApkUtils.getFolderTypeName(mFolderTypeName));
						UmengUtils.UserEvent(mContext, "folder_recommend_get_data_fail", "parse_error");
					}
				}
			} else { // if (obj != null)
				ret = false;
			}
		} catch (JSONException e) {
			ret = false;
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", DownloadApkUtils.getFolderTypeName(mFolderTypeName));
			UmengUtils.UserEvent(mContext, "folder_recommend_get_data_fail", "parse_error");
			e.printStackTrace();
		}
		
		return ret;
	}

    /**
     * Used only in mode 3. If it is empty or unset, doInBackground sends no request.
     */
    public void setAdsClickRecordUrl(String clickRecordUrl) {
    	mClickRecordUrl = clickRecordUrl;
    }
    
    public void setRequestPackageName(String pkgName) {
    	mPackageName = pkgName;
    }
    
    /**
     * Sends one callback for each ad with a non-empty click_record_url. A zero-length array, a
     * missing "ads" key or a JSON error each give a single callback with null. When ads exist but
     * none has a URL, no callback is made. The method always returns true.
     */
    private boolean parseAdsRecommendData(JSONObject obj) {
    	try {
    		JSONArray arr = obj.getJSONArray("ads");
    		if(arr != null) {
    			int length = arr.length();
    			for(int i=0; i<length; i++) {
    				JSONObject adsObj = arr.getJSONObject(i);
    				String clickRecordUrl = adsObj.optString("click_record_url");
    				Log.d("devlog","clickRecordUrl:" + clickRecordUrl);
    				if(!TextUtils.isEmpty(clickRecordUrl)) {
    					// 返回广告内容，及点击监控链接
        				mRecommendCallBack.onCheckAdsRecommendData(mPackageName, clickRecordUrl);
    				}
    			}
    			if(length == 0) {
    				// 无广告
    				mRecommendCallBack.onCheckAdsRecommendData(mPackageName, null);
    			}
    		} else {
    			mRecommendCallBack.onCheckAdsRecommendData(mPackageName, null);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		mRecommendCallBack.onCheckAdsRecommendData(mPackageName, null);
    	}
    	
    	return true;
    }
    private String mClickRecordUrl;
    private boolean mIsPostAdsClickRecord = false;
    /**
     * Static, so it is shared by every instance. A mode-4 task sets it, its onPostExecute clears
     * it, and while it is set a newly started task of any mode returns without any work or
     * callback.
     */
    private static boolean isRequestingFolderAdvs = false;
    /**
     * Filtered folder results for onCheckRecommendFolderData. allFolderItems in mResponseData
     * keeps every type-2 entry.
     */
    private List<FolderRecommendData> folderRecommendDatas = new ArrayList<FolderRecommendData>();
    /**
     * 网络请求
     */
    @Override
	protected Void doInBackground(Void... args) {
    	// Marks this task so that its own onPostExecute leaves the flag alone. Otherwise an
    	// early-exiting task would clear the flag while the mode-4 request it yielded to is still
    	// running.
    	if (isRequestingFolderAdvs) {
    		notChangeRequestStatusInPost = true;
    		return null;
    	}
    	Util.Log(TAG,"mIsFolderRecommend:" + mIsFolderRecommend);
		// Mode 3 only records the click: the response body is discarded and no callback is made.
		if (mIsFolderRecommend == 3) {
			if (!TextUtils.isEmpty(mClickRecordUrl)) {
				Util.Log(TAG,"request click:" + mClickRecordUrl);
				HttpGet get = new HttpGet(mClickRecordUrl);
				requestByHttpGet(get);
			}
		} else {
			if (mIsFolderRecommend == 1) {
				buildFolderRecommendUrl();
			} else if (mIsFolderRecommend == 4){
				buildGoldAppRecommendUrl();
				// The flag is set before the network check, so it stays set until onPostExecute
				// even when there is no network.
				isRequestingFolderAdvs = true;
			} else {
				return null;
			}
			
			HttpGet request = new HttpGet(checkUrl.toString());
			// With no network, the request is skipped, NO_NETWORK is reported, and a failure event
			// is recorded, with the folder type name in mode 1 or "1" otherwise.
			if (!DownloadApkUtils.isNetworkAvailable(mContext))  {
				mRecommendCallBack.onLoadRecommendAppFailed(CheckRecommendAppCallBack.NO_NETWORK);
				if (mIsFolderRecommend == 1) {
					UmengUtils.UserEvent(mContext, "folder_recommend_request_fail", "no_network");
				} else {
					UmengUtils.UserEvent(mContext, "recommend_request_fail", "no_network");
				}
				DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "3", mIsFolderRecommend == 1 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
			}else{
				String jsonStr = null;
				// Mode 4 asks for position 1 with up to 500 entries, sending the logged-in user id
				// and the token. A null token is sent as "".
				if (mIsFolderRecommend == 4) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("position", "1");
					params.put("pageSize", "500");
					String token = GoldLibrary.getInstance().getUserToken();
					if (token == null) {
						token = "";
					}
					jsonStr = requestByHttpHost("https://id.api.appstore.example/ad/position.do", params, String.valueOf(GoldLibrary.getInstance().getLoginUserId()), token);
				} else if (mIsFolderRecommend == 1) {
					Map<String, String> params = new HashMap<String, String>();
					String token = GoldLibrary.getInstance().getUserToken();
					jsonStr = requestByHttpHost(checkUrl, params, String.valueOf(GoldLibrary.getInstance().getLoginUserId()), token);
				} else {
					jsonStr = requestByHttpGet(request);
				}
				// A null body, from a non-200 status or any request exception, is reported as
				// UNKNOWN_EXCEPTION. Message 100 reaches mHandler's default branch.
				if (jsonStr == null) {
					mHandler.sendEmptyMessage(100);
					mRecommendCallBack.onLoadRecommendAppFailed(CheckRecommendAppCallBack.UNKNOWN_EXCEPTION);
					return null;
				}else {
					try {
						JSONObject mJsonObject = new JSONObject(jsonStr);
						Util.Log("folderRecommend",jsonStr);
						if (mIsFolderRecommend == 1) {
							// On success, the callback gets the filtered list first, and then the
							// database is refreshed with every type-2 item parsed.
							if (parseFolderRecommendData(mJsonObject)) {
								mRecommendCallBack.onCheckRecommendFolderData(folderRecommendDatas,false);
								
								// 刷新数据库
								RecommendDBHelper.refreshFolderAdverts(mContext, mResponseData.getAllFolderItems());
							} else {
								mRecommendCallBack.onLoadRecommendAppFailed(CheckRecommendAppCallBack.UNKNOWN_EXCEPTION);
							}
						} else if (mIsFolderRecommend == 4){
							parseRecommendGoldAppsData(mJsonObject);
						}
					} catch (JSONException e) {
						// Reached when the body is not valid JSON, or when
						// parseFolderRecommendData throws something it does not catch itself.
						mRecommendCallBack.onLoadRecommendAppFailed(CheckRecommendAppCallBack.UNKNOWN_EXCEPTION);
						e.printStackTrace();
					}
				}  
			}
		}
		
		return null;
	}
    
    /**
     * Set only by the early return in doInBackground, and reset here so that this instance's flag
     * is consumed once.
     */
    private boolean notChangeRequestStatusInPost = false;
    
    @Override
    public void onPostExecute(Void result) {
    	super.onPostExecute(result);
    	if (notChangeRequestStatusInPost) {
    		notChangeRequestStatusInPost = false;
    	} else {
    		isRequestingFolderAdvs = false;
    	}
    }
    
    /**
     * Posts a form with three fields: "params" holds the Gson JSON of the params map, plus uid and
     * token. For example, mode 4 sends params as an object with position "1" and pageSize "500".
     * Returns the body for status 200 and null for any other status or exception.
     */
    private String requestByHttpHost(String url, Map<String, String> params, String uid, String token) {
    	Map<String, String> finalParams = new HashMap<String, String>();
    	Gson gson = new Gson();
    	String jsonStr = gson.toJson(params);
    	finalParams.put("params", jsonStr);
    	finalParams.put("uid", uid);
    	finalParams.put("token", token);
    	Util.Log(TAG, jsonStr);
    	HttpClient httpclient = new DefaultHttpClient();
		try {
			// Registers HTTPS on port 443 with a socket factory that trusts the bundled BKS
			// keystore. If loading it fails, the error is only printed and the client keeps its
			// default scheme registry.
			KeyStore trustStore = KeyStore.getInstance("bks");
	         trustStore.load(mContext.getResources().openRawResource(com.calrenor.elegant.R.raw.client),
	                 "KEYSTORE_PASSWORD".toCharArray());
	         SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
	         Scheme sch = new Scheme("https", socketFactory, 443);
	         httpclient.getConnectionManager().getSchemeRegistry().register(sch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
        httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

        HttpPost httpPost = new HttpPost(url);
		String result = null;
		try {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : finalParams.entrySet()) {
				// Each value is URL-decoded before UrlEncodedFormEntity encodes it again, so a "+"
				// in a value becomes a space and "%xx" sequences are unescaped.
				formparams.add(new BasicNameValuePair(entry.getKey(), URLDecoder.decode(entry.getValue(), "utf-8")));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams);
			
			httpPost.setEntity(entity);

			HttpResponse execute = httpclient.execute(httpPost);
			int code = execute.getStatusLine().getStatusCode();

			if (code == HttpStatus.SC_OK) {
				HttpEntity responseEntity = execute.getEntity();
				StringBuilder stringBuilder = new StringBuilder();
				InputStream content = responseEntity.getContent();
				InputStreamReader reader = new InputStreamReader(content, "UTF-8");
				char[] buffer = new char[1024 * 2];
				int r = 0;
				// Reads the UTF-8 body in 2048-character chunks until end of stream.
				while ((r = reader.read(buffer)) != -1) { 
					stringBuilder.append(buffer, 0, r);
				}
				content.close();
				result = stringBuilder.toString();
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
	/**
	 * Sends a GET with 5-second connect and read timeouts and records start, success and failure
	 * events. Returns the UTF-8 body for status 200 and null for anything else.
	 */
	private String requestByHttpGet(final HttpGet request) {
		String result = null;
		
		HttpClient httpclient = null;
		HttpResponse response = null;
		try {
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);
			if (mIsFolderRecommend != 0) {
				UmengUtils.UserEvent(mContext, "folder_recommend_request_start");
			} else {
				UmengUtils.UserEvent(mContext, "recommend_request_start");
			}
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "1", mIsFolderRecommend != 0 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
			response = httpclient.execute(request);
			Log.d("devlog","statusCode:" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				if (mIsFolderRecommend != 0) {
					UmengUtils.UserEvent(mContext, "folder_recommend_request_success");
				} else {
					UmengUtils.UserEvent(mContext, "recommend_request_success");
				}
				DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "2", mIsFolderRecommend != 0 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
			} else {
				// Failure events for a non-200 status are recorded only when a context is present.
				if (mContext != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("fail_reason", new StringBuilder("network_error:")
							.append(response.getStatusLine().getStatusCode()).toString());
					if (mIsFolderRecommend != 0) {
						UmengUtils.UserEvent(mContext, "folder_recommend_request_fail", params);
					} else {
						UmengUtils.UserEvent(mContext, "recommend_request_fail", params);
					}
					
					DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "3", mIsFolderRecommend != 0 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (mIsFolderRecommend != 0) {
				UmengUtils.UserEvent(mContext, "folder_recommend_request_fail", "unknown");
			} else {
				UmengUtils.UserEvent(mContext, "recommend_request_fail", "unknown");
			}
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "3", mIsFolderRecommend != 0 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			if (mIsFolderRecommend != 0) {
				UmengUtils.UserEvent(mContext, "folder_recommend_request_fail", "unknown");
			} else {
				UmengUtils.UserEvent(mContext, "recommend_request_fail", "unknown");
			}
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "3", mIsFolderRecommend != 0 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
		} catch (Exception e) {
			e.printStackTrace();
			if (mIsFolderRecommend != 0) {
				UmengUtils.UserEvent(mContext, "folder_recommend_request_fail", "unknown");
			} else {
				UmengUtils.UserEvent(mContext, "recommend_request_fail", "unknown");
			}
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "3", mIsFolderRecommend != 0 ? DownloadApkUtils.getFolderTypeName(mFolderTypeName) : "1");
		} finally {
			if (request != null) {
				// Aborting in finally releases the connection whatever the outcome.
				request.abort();
			}
		}
		
		return result;
	}

	/**
	 * Downloads and decodes an image. On success it stores the image and a themed copy from
	 * createIconBitmap on info, and returns the decoded image. A null URL, a non-200 status, an
	 * empty body, an undecodable body or a caught error all give null.
	 */
	public Bitmap downloadFolderAppBitmap(FolderRecommendData info,String bitmapUrl){
        if (null == bitmapUrl){
            return null;
        }
        Bitmap bm = null;
        DefaultHttpClient hc = new DefaultHttpClient();
        HttpGet get = new HttpGet(bitmapUrl);
        try {
            HttpResponse response = hc.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                byte[] data = EntityUtils.toByteArray(response.getEntity());
                if (null == data || data.length <=0){
                    return null;
                }else{
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm != null) {
                        info.setBitmap(bm);
                        Bitmap themeBitmap = com.dalvono.launcherin.Utilities.createIconBitmap(bm, mContext, 1);
                        info.setThemeBitmap(themeBitmap);
                    }
                    return bm;
                }
            }
        } catch(IllegalStateException e){
            e.printStackTrace();
        } catch(IOException ioe){
            ioe.printStackTrace();
        } catch(OutOfMemoryError err){
            err.printStackTrace();
        }finally{
            // Shutting down the connection manager ends this per-call client, so no connection
            // outlives the download.
            hc.getConnectionManager().shutdown();
        }
        return null;
    }
    /**
     * Works like downloadFolderAppBitmap but with 30-second connect and read timeouts, and without
     * a themed copy. info gets a bitmap only on a successful decode, so callers check the return
     * value for null.
     */
    public Bitmap downloadBitmap(RecommendAppData info,String bitmapUrl){
        if (null == bitmapUrl){
            return null;
        }
        Bitmap bm = null;
        DefaultHttpClient hc = new DefaultHttpClient();
        hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
    	hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        HttpGet get = new HttpGet(bitmapUrl);
        try {
            HttpResponse response = hc.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                byte[] data = EntityUtils.toByteArray(response.getEntity());
                if (null == data || data.length <=0){
                    return null;
                }else{
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bm != null) {
                        info.setBitmap(bm);
                    }
                    return bm;
                }
            }
        } catch(IOException ioe){
            ioe.printStackTrace();
        } catch(OutOfMemoryError err){
            err.printStackTrace();
        } finally{
            hc.getConnectionManager().shutdown();
        }
        return null;
    }
    /**
     * 返回响应数据
     */
    private ResponseJsonData parseRecommendAppData(){
		return mResponseData;
    }
    /**
     * 构建与推荐应用数量相同的 ShortcutInfo 数组
     */
    private ShortcutInfo[] buildAllRecommendApps(List<RecommendAppData> list){
    	int count = list.size();
		ShortcutInfo[] javaApps = new ShortcutInfo[count];
		
		for (int i = 0; i < count; i++) {
		}
		
		return javaApps;
    }
    /**
     * Built by the field initializer with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that constructs the task, and that thread needs a Looper. Only
     * what-codes 101 to 103 are logged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 101:
            case 102:
            case 103:
            	Util.Log(TAG, "Get recommend data failed!");
                break;
            default:
                break;
            }
        };
    };
    /**
     * Lets other code check whether a mode-4 request is in flight before starting a task that
     * would otherwise return at once.
     */
    public static boolean isRequestingScreenAdvs() {
    	return isRequestingFolderAdvs;
    }
}
