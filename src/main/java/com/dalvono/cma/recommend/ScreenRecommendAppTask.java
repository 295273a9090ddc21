/*
 * Fetches the launcher's on-screen recommended apps. An AsyncTask posts the user id, token and a
 * JSON parameter blob to the server over HTTPS, parses the returned "data" array into
 * RecommendAppData items and hands the first two usable ones to the registered callback.
 * parseRecommendGoldAppsData drives the work and calls parseGoldRecommendAppItem for each element;
 * that method also loads or queues each logo and records task info. Accepted items replace the
 * stored screen adverts through LauncherSqlListener, and shared preferences record the refresh. A
 * static flag shared by all instances stops a second task from requesting while one is in flight,
 * and onPostExecute releases it.
 */
package com.dalvono.cma.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.task.GoldenTaskManager;
import com.calrenor.goldlib.util.Util;
import com.dalvono.cma.Constant;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.LogUtil;
import com.dalvono.cma.recommend.database.LauncherSqlListener;
import com.dalvono.cma.utils.BitmapUtil;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;
import com.dalvono.launcherin.common.ThreadPool;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback must be set through setmRecommendCallBack before execute, because doInBackground
 * and the parser call it without a null check and do so on the background thread, not the UI
 * thread.
 */
public class ScreenRecommendAppTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "ScreenRecommendAppTask";
	Context mContext;
	ResponseJsonData mResponseData;
	ScreenRecommendAppCallBack mRecommendCallBack;
	/**
	 * Set only by an instance that found another request in flight, so that its onPostExecute
	 * leaves the shared flag alone.
	 */
	private boolean notChangeRequestStatusInPost = false;
	/**
	 * Shared by every instance: true from the moment a task starts its request until that same
	 * task's onPostExecute runs.
	 */
	private static boolean isRequestingScreenAdvs = false;
	/**
	 * Upper bound on how many accepted items go into the callback list; the rest of the array is
	 * only written to the database.
	 */
	private static final int SHOW_RECO_APPS_NUMS = 2;
	String checkUrl;

	
	public ScreenRecommendAppTask(Context context){
		mContext = context;
		mResponseData = new ResponseJsonData();
	}
	
	public void setmRecommendCallBack(ScreenRecommendAppCallBack callback){
		this.mRecommendCallBack = callback;
	}
	
	private String buildGoldAppRecommendUrl(){
		checkUrl = Constant.getGoldRecommendUrl();
		return checkUrl;
	}
	
	/**
	 * Accepts up to two items for the callback, stores every accepted item, and reports failure
	 * only for a null object or a malformed array element. If no element is accepted, the table
	 * keeps its old rows and the callback is not called at all.
	 */
	private void parseRecommendGoldAppsData(JSONObject jsonObject){
		LogUtil.info("返回的jsonObject::" + jsonObject);
		RecommendAppData recAppData;
		try{
			if(jsonObject != null){ 
				JSONArray recommendAppArray = jsonObject.optJSONArray("data");
				if(recommendAppArray != null){
					int responseTotalApps = recommendAppArray.length();
					// The total is the raw array length, counting items that
					// parseGoldRecommendAppItem later rejects.
					mResponseData.setTotalApps(responseTotalApps);
					int i = 0;
					// The loop stops once two items are accepted, leaving i at the index after the
					// last element examined, so the loop below continues from there.
					for(;mResponseData.getAllAppItems().size() < SHOW_RECO_APPS_NUMS && i < recommendAppArray.length();i++){
						JSONObject appJson = recommendAppArray.getJSONObject(i);
						recAppData = parseGoldRecommendAppItem(appJson, i);
						if(recAppData != null){
							// Overrides the posX of i+2 set by the item parser with slot order.
							// For example, if index 0 is rejected and indexes 1 and 3 are
							// accepted, they get posX 2 and 3 rather than 3 and 5.
							if(mResponseData.getAllAppItems().size() == 0) recAppData.setPosX(2);
							else if(mResponseData.getAllAppItems().size() == 1) recAppData.setPosX(3);
							mResponseData.getAllAppItems().add(recAppData);
						}
					}
					
					// The clean must come before the inserts, or old adverts would stay alongside
					// the new ones; the row counts are logged after each step.
					if(mResponseData.getAllAppItems().size() > 0){
						LauncherSqlListener sqlListener = new LauncherSqlListener(mContext);
						sqlListener.cleanScreenAdvert();
						int s = sqlListener.getScreenAdvertList(false).size();
						Util.Log(TAG, "clean after:" + s);
						sqlListener.insertScreenAdvert(mResponseData.getAllAppItems());
						sqlListener.close();
						
						LauncherSqlListener sqlListener1 = new LauncherSqlListener(mContext);
						s = sqlListener1.getScreenAdvertList(false).size();
						sqlListener1.close();
						Util.Log(TAG, "inser after:" + s);
						//重置更新位置
						SharedPreferences sharePre;
						SharedPreferences.Editor edit;
						sharePre = mContext.getSharedPreferences("GoldAppsPackageName", mContext.MODE_PRIVATE);
						edit = sharePre.edit();
						// Setting -1 restarts the stored update position for the freshly written
						// adverts.
						edit.putInt("lastUpdatePosition",-1).commit();

						mRecommendCallBack.onCheckRecommendAppData(mResponseData.getAllAppItems());
						
						// The remaining elements are parsed and inserted one by one with their
						// posX left at j+2. They are stored for later use but are not sent to the
						// callback.
						if(recommendAppArray.length() > i){
							ArrayList<RecommendAppData> recommendDataInDb = new ArrayList<RecommendAppData>();
							for(int j = i; j < recommendAppArray.length(); j++){
								JSONObject appJson = recommendAppArray.getJSONObject(j);
								recAppData = parseGoldRecommendAppItem(appJson, j);
								if(recAppData != null){
									recommendDataInDb.add(recAppData);
									LauncherSqlListener httpLauncherSql = new LauncherSqlListener(mContext);
									httpLauncherSql.insertScreenAdvert(recAppData);
									httpLauncherSql.close();
								}
							}
						}
					}
					
					// The first-fetch flag and the screen refresh time are written only when at
					// least one item was accepted.
					if(mResponseData.getAllAppItems().size() > 0){ 
						SharedPreferences preferences = mContext.getSharedPreferences("launcher.preferences", Context.MODE_PRIVATE);
						boolean isFirst = preferences.getBoolean("get_recommend_apps_first", true);
						if (isFirst) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("get_recommend_apps_first", false);
							editor.commit();
						}
						SharedPreferences preferences2 = mContext.getSharedPreferences("recommendRefreshTime", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit1 = preferences2.edit();
						edit1.putLong("screen_time", System.currentTimeMillis()).commit();
					}
				}
			}else{
				mRecommendCallBack.onLoadRecommendAppFailed(ScreenRecommendAppCallBack.UNKNOWN_EXCEPTION);
			}
		}catch(JSONException e){
			mRecommendCallBack.onLoadRecommendAppFailed(ScreenRecommendAppCallBack.UNKNOWN_EXCEPTION);
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
			UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for rejected items: those with utStatus 1, any type other than 2, or a JSON
	 * error. Nullable fields get empty or zero defaults.
	 */
	private RecommendAppData parseGoldRecommendAppItem(JSONObject appJson, int i){
		RecommendAppData recAppData = null;
		try{
			SharedPreferences sharePre;
			SharedPreferences.Editor edit;
			sharePre = mContext.getSharedPreferences("GoldAppsPackageName", mContext.MODE_PRIVATE);
			edit = sharePre.edit();
			recAppData = new RecommendAppData();
			recAppData.setStatus(appJson.isNull("utStatus") ? 0 : appJson.getInt("utStatus"));
			if(recAppData.getStatus() == 1) return null;
			recAppData.setDownloadType(appJson.isNull("downloadType") ? 0 : appJson.optInt("downloadType"));
			recAppData.setDownloadUrl(appJson.isNull("downloadUrl") ? "" : appJson.optString("downloadUrl"));
			recAppData.setId(appJson.isNull("id") ? "" : String.valueOf(appJson.getInt("id")));
			recAppData.setAppName(appJson.isNull("title") ? "" : appJson.getString("title"));
			recAppData.setThumbnail(appJson.isNull("logo") ? "" : appJson.getString("logo"));
			recAppData.setTaskDesc(appJson.isNull("taskDesc") ? "" : appJson.getString("taskDesc"));
			recAppData.setPackName(appJson.isNull("packageName") ? "" :appJson.getString("packageName"));
			recAppData.setPrize(appJson.isNull("prize") ? 0.0 : appJson.getDouble("prize"));
			recAppData.setType(appJson.isNull("type") ? 0 : appJson.getInt("type"));
			recAppData.setSize(appJson.isNull("size") ? 0 : appJson.getInt("size"));
			// The shared "url" field goes to the app path when downloadSource is 1 and to the GP
			// path when it is 2; any other value leaves both unset.
			if(!appJson.isNull("downloadSource")){
				int downloadsource = appJson.getInt("downloadSource");
				if(downloadsource == 1){
					recAppData.setAppPath(appJson.isNull("url") ? "" : appJson.getString("url"));
				}else if(downloadsource == 2){
					recAppData.setGpPath(appJson.isNull("url") ? "" : appJson.getString("url"));
				}
			}
			// only items of type 2 are shown on the screen
			if(recAppData.getType() != 2){
				return null;
			}
			recAppData.setFolderType(appJson.isNull("folderType") ? "" : appJson.getString("folderType"));
			
			// A logo equal to the literal text "null" counts as absent, and the item then keeps no
			// bitmap.
			if(!appJson.isNull("logo") && appJson.optString("logo") != null && !"null".equals(appJson.getString("logo"))){
				Bitmap bitmap = null;
				String path = BitmapUtis.getLocalLogoPath(mContext, recAppData.getId());
				if(path != null && new File(path).exists()){
					try { 
						bitmap = BitmapFactory.decodeFile(path);
					}catch (Exception e) {}
				}
				// When there is no cached file or it fails to decode, a 128x128 launcher icon with
				// the prize drawn on it is shown for now, and DownloadIconTask is queued on the
				// thread pool to fetch the real logo.
				if(bitmap == null){
					bitmap = Bitmap.createScaledBitmap(
				            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher_home),
				            128, 128, true);
					bitmap = BitmapUtil.composeIcon(128, 128, bitmap,appJson.getDouble("prize")+"");
					DownloadIconTask downloadTask = new DownloadIconTask(mContext,appJson.getString("logo"),recAppData.getId(),recAppData.getPrize()+"",null);
					ThreadPool.getInstance().addTask(downloadTask);
				}
				recAppData.setBitmap(bitmap);
			}
			recAppData.setLocalLogoPath(null);
			recAppData.setScreen(0);
			recAppData.setPosX(i+2);
			recAppData.setPosY(3);
			
			// These reads use getInt, getDouble and getString without defaults, so an item missing
			// id, type, prize or packageName throws here and is dropped, even though the setters
			// above defaulted those fields.
			GoldenTaskManager.saveTaskInfo(mContext, appJson.getInt("id"), appJson.getInt("type"),appJson.getDouble("prize"),appJson.getString("packageName"));
		}catch(JSONException e){
			DownloadApkUtils.executeRecommendUmengEvent(mContext, "null", "4", "1");
			UmengUtils.UserEvent(mContext, "recommend_get_data_fail", "parse_error");
			
			e.printStackTrace();
			return null;
		}
		return recAppData;
	}
	
	
	@Override
	protected Void doInBackground(Void... params){
		// A second task started while one is running returns at once, and its onPostExecute must
		// not clear the flag that the running task owns.
		if (isRequestingScreenAdvs) {
			notChangeRequestStatusInPost = true;
			return null;
		}else{
			buildGoldAppRecommendUrl();
			isRequestingScreenAdvs = true;

			if(!DownloadApkUtils.isNetworkAvailable(mContext)){
				mRecommendCallBack.onLoadRecommendAppFailed(ScreenRecommendAppCallBack.NO_NETWORK);
			}else{
				Map<String, String> multiMap = new HashMap<String, String>();
				multiMap.put("position", "1");
				// The request parameters ask for position "1" with a page size of 500; only the
				// first two accepted items are shown.
				multiMap.put("pageSize", "500");
				String uid = String.valueOf(GoldLibrary.getInstance().getLoginUserId());
				String token = GoldLibrary.getInstance().getUserToken(); 
				// A null token is sent as an empty form value instead.
				if(token == null) token="";
				String jsonStr = requestByHttpHost("https://id.api.service.example/ad/position.do",multiMap,uid,token);
				JSONObject jsonObject;
				try{
					// A null body covers a non-200 status, any I/O error and any exception in
					// building the request; all of these are reported as UNKNOWN_EXCEPTION.
					if(jsonStr == null){
						mHandler.sendEmptyMessage(100); 
						mRecommendCallBack.onLoadRecommendAppFailed(ScreenRecommendAppCallBack.UNKNOWN_EXCEPTION);
					}else{
						jsonObject = new JSONObject(jsonStr);
						Util.Log(TAG, "screenRecommend:" + jsonStr);
						parseRecommendGoldAppsData(jsonObject);
					}
				}catch(JSONException e){
					mRecommendCallBack.onLoadRecommendAppFailed(ScreenRecommendAppCallBack.UNKNOWN_EXCEPTION);
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Created while the task is being constructed, so it is bound to the looper of the
	 * constructing thread; only codes 101 to 103 are logged.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			case 101:
			case 102:
			case 103:
				Log.i(TAG, "Get recommend data failed!");
				break;
			}
				
		}
	};
	
	@Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Example: task A is running and task B starts. B's post step resets only its own field,
        // and A's post step later clears the shared flag.
        if (notChangeRequestStatusInPost) {
            notChangeRequestStatusInPost = false;
        } else {
            isRequestingScreenAdvs = false;
        }
    }
	
	/**
	 * Returns the UTF-8 body on HTTP 200, and null for any other status or any exception.
	 * httpParams is serialized by Gson into a single "params" field, such as
	 * {"position":"1","pageSize":"500"}, next to "uid" and "token".
	 */
	private String requestByHttpHost(String url,Map<String, String> httpParams,String uid,String token){
		Map<String,String> paramsMap = new HashMap<String, String>();
		Gson gson = new Gson();
		String params = gson.toJson(httpParams);
		paramsMap.put("params", params);
		paramsMap.put("uid", uid);
		paramsMap.put("token", token);
		 // 创建HttpClient
        HttpClient client = new DefaultHttpClient();
        
        // Trusts the certificates in the bundled BKS keystore for https on port 443. If loading
        // fails, the error is printed and the client keeps its default scheme registry.
        try {  
            // SSL
            KeyStore trustStore = KeyStore.getInstance("bks");  
            trustStore.load(mContext.getResources().openRawResource(com.calrenor.elegant.R.raw.client),
                    "KEYSTORE_PASSWORD".toCharArray());  
  
            SSLSocketFactory factory = new SSLSocketFactory(trustStore);
            Scheme sch = new Scheme("https", factory, 443);  
            client.getConnectionManager().getSchemeRegistry().register(sch);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        } 
        
      //设置http请求的一些参数，包括协议、编码等
        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
        client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

        // 创建请求
        HttpPost post = new HttpPost(url);
		try {
			// 设置请求参数
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Each value is URL-decoded before UrlEncodedFormEntity encodes it again, so a value
			// containing "+" or "%" escapes reaches the server decoded; for example, "a+b" is sent
			// as "a b".
			Iterator<Entry<String, String>> it = paramsMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				nvps.add(new BasicNameValuePair(entry.getKey(), URLDecoder.decode(
						entry.getValue(), "utf-8")));
			}
			UrlEncodedFormEntity urlf = new UrlEncodedFormEntity(nvps);
			// 设置请求参数
			post.setEntity(urlf);
			// 执行请求
			HttpResponse response = client.execute(post);
			// 读取响应
			int sta = response.getStatusLine().getStatusCode();
			System.out.println("screen Code:" + sta);

			if (sta == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				StringBuilder sb = new StringBuilder();
				InputStream ins = entity.getContent();
				InputStreamReader reader = new InputStreamReader(ins, "UTF-8");
				// The body is read in 2048-character chunks until read returns -1.
				char[] bt = new char[2048];
				int len = -1;
				while((len = reader.read(bt))!= -1){
					sb.append(bt,0,len);
				}
				ins.close();
				System.out.println("sb:" + sb.toString());
				return sb.toString();
			}else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public interface ScreenRecommendAppCallBack{
		public static final int NO_NETWORK = 0;
		public static final int NO_CACHE = 1;
		public static final int UNKNOWN_EXCEPTION = 2;
		
		public void onLoadRecommendAppFailed(int errorCode);
		
		public void onCheckAdsRecommendData(String view, String key);
		
		public void onCheckRecommendAppData(List<RecommendAppData> data);
		
		public void onCheckRecommendFolderData(List<FolderRecommendData> data, boolean isHot);
	}
	/**
	 * Downloads an image for a folder entry. It returns null for a null url, a non-200 status,
	 * undecodable bytes or a caught error, and on success stores both the raw bitmap and a themed
	 * icon on the entry. No timeouts are set, so the client library defaults apply.
	 */
	public Bitmap downloadFolderAppBitmap( FolderRecommendData data,String url){
		if(url == null)return null;
		Bitmap bitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse  response = httpClient.execute(httpGet);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				byte[] bitmapArray;
				bitmapArray= EntityUtils.toByteArray(response.getEntity());
				if(null==bitmapArray)return null;
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				if(bitmap != null){
					data.setBitmap(bitmap);
					data.setThemeBitmap(Utilities.createIconBitmap(bitmap, mContext, 1));
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			bitmap = null;
		}finally{
			// Each call uses its own client, so shutting down the connection manager here releases
			// that call's connections whether or not the download succeeded.
			httpClient.getConnectionManager().shutdown();  
		}
		return bitmap;
	}
	
	/**
	 * Same flow as downloadFolderAppBitmap but for a RecommendAppData, with no themed icon.
	 * Connect and read timeouts are each 30,000 ms.
	 */
	public Bitmap downloadBitmap(RecommendAppData data,String url){
		if(url == null)return null;
		Bitmap bitmap=null;
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30*1000); 
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30*1000);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse  response = httpClient.execute(httpGet);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				byte[] bitmapArray;
				bitmapArray=EntityUtils.toByteArray(response.getEntity());
				if(null==bitmapArray)return null;
				bitmap=BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				if(bitmap != null) data.setBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return bitmap;
	}
	
	/**
	 * Reports whether any instance currently has a request in flight, since the flag is static.
	 */
	public static boolean isRequestingScreenAdvs(){
		return isRequestingScreenAdvs;
	}
}
