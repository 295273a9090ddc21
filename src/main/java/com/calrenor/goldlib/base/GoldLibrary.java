/*
 * The Application class that also serves as a process-wide singleton. In onCreate it stores itself
 * as the instance, starts the mediation SDK, sets up Universal Image Loader, builds the shared
 * Volley error listener and restores any saved login. The user fields cache values kept in
 * preferences through ConfigUtil: onLogin writes both the fields and the preferences, changeUser
 * clears both, and each getter first calls insureLogin to reload them while the user id is still
 * negative. A single Volley RequestQueue is created lazily over an SSL client stack, and helpers
 * add requests to it or cancel them by tag.
 */
package com.calrenor.goldlib.base;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.http.request.FirstInitRequest;
import com.calrenor.goldlib.http.request.toolbox.ExtHttpClientStack;
import com.calrenor.goldlib.http.request.toolbox.SslHttpClient;
import com.calrenor.goldlib.http.response.LoginResponse;
import com.calrenor.goldlib.http.response.bean.LoginResponseBean;
import com.calrenor.goldlib.listener.StrErrListener;
import com.calrenor.goldlib.util.PhoneUtil;
import com.calrenor.goldlib.util.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ucweb.union.ads.mediation.MediationSdk;

import java.io.InputStream;

public class GoldLibrary extends Application {

    /**
     * Log or request TAG
     */
    private final String TAG = "ApplicationController";
    /**
     * Global context
     */
    private Context mContext;
    /*
     * singleton
     */
    private static GoldLibrary instance;

    /**
     * 获取单例对象
     *
     * @return
     */
    public static GoldLibrary getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "GoldLibrary " + " onCreate");
        super.onCreate();

        // These must be set before initImageLoader and insureLogin below, because both read
        // mContext.
        mContext = this;
        instance = this;

        //SDK initialize
        MediationSdk.start(getApplicationContext());
        // 初始化图片加载器
        initImageLoader(mContext);

        // getmVolleyErrorListener returns null until this line has run.
        mVolleyErrorListener = new StrErrListener(mContext);

        // Loads any login saved by an earlier session, so the getters are ready from the start.
        insureLogin();
    }

    /**
     * init Image loader 图片加载工具
     *
     * @param context
     */
    public void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        if (Constants.ISDEBUG) {
            config.writeDebugLogs(); // Remove for release app
        }

        // Initialize ImageLoader with configuration.
        ImageLoaderConfiguration imageLoaderConfig = config.build();
        // The image loader is set up once per process here, before any code can ask it to load
        // images.
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    /**
     * Sends the device model, IMEI, Android ID, OS release and screen size to the server. The
     * response callback only logs the uid it receives.
     */
    private void httpInit() {
        FirstInitRequest request = new FirstInitRequest(
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        Log.e("", "id-->" + response.getData().getUid());
                    }
                });

        request.setDevice(android.os.Build.MODEL);
        request.setImei(PhoneUtil.getImei(mContext));
        request.setPid(PhoneUtil.getAndroidId(mContext));
        request.setOs(PhoneUtil.getDeviceRelease());
        // Screen size is sent as "width*height", for example "720*1280".
        request.setWh(String.valueOf(String.valueOf(Util
                .getScreenWidth(mContext))
                + "*"
                + String.valueOf(Util.getScreenHeight(mContext))));

        // Goes through getRequestQueue, so the queue is created if it does not exist yet.
        getInstance().getRequestQueue().add(request);
    }

    /**
     * Unless the user is in USER_STATUS_INIT (2), this wipes the cached and saved login and sets
     * the stored id to -1. insureLogin then reloads nothing, and isLogin stays false.
     */
    public void changeUser() {
        // Example: with status 2 the login data is kept, but the notification below is still
        // cancelled.
        if (mUserStatus != Constants.USER_STATUS_INIT) {
            ConfigUtil.putPreferenceLong(mContext, "login_userid", -1);
            ConfigUtil.putPreferenceString(mContext, "login_usertoken", "");
            ConfigUtil.putPreferenceString(mContext, "login_username", "");
            ConfigUtil.putPreferenceInt(mContext, "login_userstatus", 0);
            ConfigUtil.putPreferenceString(mContext, "login_userinvitecode", "");
            ConfigUtil.putPreferenceString(mContext, "login_phonenumber", "");
            mUserId = -1;
            mUserToken = "";
            mUserStatus = 0;
            mUserName = "";
            mInviteCode = "";
            mPhoneNumber = "";
            isLogin = false;
        }

        NotificationManager mNotifyMgr = (NotificationManager) mContext
                .getSystemService(mContext.NOTIFICATION_SERVICE);
        // Notification id 1000 is cancelled on both paths.
        mNotifyMgr.cancel(1000);
    }

    /**
     * A null bean is ignored. Otherwise every field is cached and saved before isLogin is set.
     */
    public void onLogin(LoginResponseBean loginBean, String phoneNumber) {
        if (loginBean == null) {
            return;
        }

        mUserId = loginBean.getUid();
        mUserToken = loginBean.getToken();
        mUserStatus = loginBean.getStatus();
        mUserName = loginBean.getUname();
        mInviteCode = loginBean.getInvite();
        mPhoneNumber = phoneNumber;

        ConfigUtil.putPreferenceLong(mContext, "login_userid", mUserId);
        ConfigUtil.putPreferenceString(mContext, "login_usertoken", mUserToken);
        ConfigUtil.putPreferenceString(mContext, "login_username", mUserName);
        ConfigUtil.putPreferenceInt(mContext, "login_userstatus", mUserStatus);
        ConfigUtil.putPreferenceString(mContext, "login_userinvitecode",
                mInviteCode);
        ConfigUtil.putPreferenceString(mContext, "login_phonenumber",
                mPhoneNumber);

        isLogin = true;

        // Runs last, after the login state has been cached and written to preferences.
        GoldApi.doneLogin(mContext);
    }

    @SuppressWarnings("unused")
    private void insureLogin() {
        // Reloads from preferences only while the cached id is negative, so after one successful
        // load the getters just read the fields. A stored id of -1 leaves every field unchanged,
        // while any stored id of 0 or above counts as logged in.
        if (mUserId < 0) {
            mUserId = ConfigUtil.getPreferenceLong(mContext, "login_userid", -1);
            if (mUserId >= 0) {
                mUserToken = ConfigUtil.getPreferenceString(mContext,
                        "login_usertoken");
                mUserName = ConfigUtil.getPreferenceString(mContext,
                        "login_username");
                mUserStatus = ConfigUtil.getPreferenceInt(mContext,
                        "login_userstatus", 0);
                mInviteCode = ConfigUtil.getPreferenceString(mContext,
                        "login_userinvitecode");
                mPhoneNumber = ConfigUtil.getPreferenceString(mContext,
                        "login_phonenumber");

                // Besides onLogin, this is the only place that sets isLogin to true.
                isLogin = true;
            }
        }
    }

    public String getInviteCode() {
        insureLogin();
        return mInviteCode;
    }

    public String getPhoneNumber() {
        insureLogin();
        return mPhoneNumber;
    }

    public int getUserStatus() {
        insureLogin();
        return mUserStatus;
    }

    public String getUserName() {
        insureLogin();
        // A missing name is returned as an empty string, never null.
        return mUserName == null ? "" : mUserName;
    }

    /**
     * Updates the cache and the preferences together, without calling insureLogin first.
     */
    public void setUserName(String username) {
        mUserName = username;
        ConfigUtil.putPreferenceString(mContext, "login_username", username);
    }

    public long getLoginUserId() {
        insureLogin();
        return mUserId;
    }

    public boolean isLogin() {
        insureLogin();
        return isLogin;
    }

    public String getUserToken() {
        insureLogin();
        // A null or empty token is replaced with "tmp" in the field only, not in preferences.
        // Later calls keep returning "tmp" until onLogin sets a real token.
        if (TextUtils.isEmpty(mUserToken)) {
            mUserToken = "tmp";
        }
        return mUserToken;
    }

    /**
     * User ID
     */
    private long mUserId = -1;
    /**
     * 用户登录Token <br/>
     * Note: 于此存储主要为省去读取pref次数<br/>
     * (post方式将会使用到)
     */
    private String mUserToken;
    /**
     * 登录状态 <br/>
     * Note: 于此存储主要为省去读取pref次数<br/>
     */
    @SuppressWarnings("unused")
    private int mUserStatus;
    /**
     * 登录用户名 <br/>
     * Note: 于此存储主要为省去读取pref次数<br/>
     */
    private String mUserName;
    /**
     * 邀请码 <br/>
     * Note: 于此存储主要为省去读取pref次数<br/>
     */
    private String mInviteCode;
    /**
     * 手机号码 <br/>
     * Note: 于此存储主要为省去读取pref次数<br/>
     */
    private String mPhoneNumber;

    /**
     * Set true by insureLogin or onLogin, and set false by changeUser.
     */
    private boolean isLogin = false;

    /**
     * 通用错误加载监听
     */
    private StrErrListener mVolleyErrorListener;

    public StrErrListener getmVolleyErrorListener() {
        return mVolleyErrorListener;
    }

    /**
     * The request queue for network requests.
     */
    private RequestQueue mRequestQueue;

    public RequestQueue getRequestQueue() {

        // Turns on Volley's global debug logging on every call, not just the first.
        VolleyLog.DEBUG = true;

        // Locking on the class keeps concurrent first calls from building two queues.
        synchronized (GoldLibrary.class) {
            if (mRequestQueue == null) {
                // The queue is built once: a stream over the raw resource "client" goes to
                // SslHttpClient on port 443, and that client is wrapped in ExtHttpClientStack.
                InputStream certificate = getResources().openRawResource(R.raw.client);
                mRequestQueue = Volley.newRequestQueue(mContext,
                        new com.calrenor.goldlib.http.request.toolbox.ExtHttpClientStack(
                                new SslHttpClient(certificate, "KEYSTORE_PASSWORD", 443)));
            }
        }

        return mRequestQueue;
    }

    /**
     * Adds the specified request to the global queue _
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        // Unlike the one-argument overload, this overload logs the URL and turns off the request's
        // response caching.
        VolleyLog.d("Adding request to queue: %s", req.getUrl());

        req.setShouldCache(false);

        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the global queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // always use the default tag
        req.setTag(TAG);

        // Always uses the default tag, so cancelPendingRequests with that same tag object cancels
        // these requests together.
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if the queue was never created. Volley's cancelAll(Object) matches tags by
     * identity.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
