/*
 * Runs an in-app browser for one advert. It needs a nonzero advertId extra, which it uses to load
 * the advert record from the local database through SqlListener. The WebView runs with JavaScript,
 * zoom and DOM storage enabled. After each page finishes loading, GoldService is started with that
 * advert's id and prize. Back navigation uses a URL stack kept here: onCreate pushes the start URL
 * and shouldOverrideUrlLoading pushes each followed link. The back arrow and hardware back call
 * goBack to return through that stack, the close and header buttons finish the screen, and the
 * refresh icon spins while a page loads.
 */
package com.calrenor.goldlib.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.database.SqlListener;
import com.calrenor.goldlib.service.GoldService;
import com.calrenor.goldlib.util.ToastMaster;
import com.calrenor.goldlib.util.Util;

import java.util.Stack;

/**
 * 浏览器
 *
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "WebviewActivity";

    String url = null;
    String title = "";
    private String goBackUrl = "";

    private WebView mWebView;

    private ImageView mRefreshImageView;
    private Animation mLoadingAnimation;
    private AdvertBean mAdvertBean;
    /**
     * Holds the start URL at the bottom and the current page on top, because every followed link
     * is loaded here and pushed.
     */
    private Stack<String> loadHistoryUrls = new Stack<String>();
    /**
     * 0 means the extra was absent, and onCreate then finishes at once.
     */
    private long mAdvertId = 0;// 全局广告id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        mAdvertId = getIntent().getLongExtra("advertId", 0);

        // WebviewActivity无广告id，不打开Activity。。。需要广告信息
        if (mAdvertId == 0){
            finish();
            return;
        }else{
            // The database helper is opened for this single lookup and closed right after it.
            SqlListener sql = new SqlListener(mContext);
            mAdvertBean = sql.getAdvert(mAdvertId);
            sql.close();
        }

        Log.e(TAG, "webUrl-->" + url + " title-->" + title);
        initViews();
        // Pushed after initViews has already begun loading the URL, so the stack starts with
        // exactly one entry, which goBack treats as the first page.
        loadHistoryUrls.push(url.toString());

        // Loaded after the first load has started, so an early onPageStarted sees null here and
        // skips the spin.
        mLoadingAnimation = AnimationUtils.loadAnimation(WebviewActivity.this,
                R.anim.webview_loading);

        // A linear interpolator keeps the loading spin at a constant speed instead of easing in
        // and out.
        mLoadingAnimation.setInterpolator(new LinearInterpolator());

    }

    /**
     * 初始化ui
     */
    private void initViews() {

        ((TextView) findViewById(R.id.header_title)).setText(title);

        findViewById(R.id.header_left).setOnClickListener(this);
        findViewById(R.id.webview_goback).setOnClickListener(this);
        findViewById(R.id.webview_close).setOnClickListener(this);
        findViewById(R.id.webview_otherapp).setOnClickListener(this);
        mRefreshImageView = (ImageView) findViewById(R.id.webview_refresh);
        mRefreshImageView.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.wv_tb);

        WebSettings webSettings = mWebView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);

        // 支持js调用的localStorage存储
        webSettings.setDomStorageEnabled(true);

        // 载入URL
        mWebView.loadUrl(url);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads every link in this same WebView and records it. Returning true tells the
                // WebView the load has already been handled here.
                view.loadUrl(url);
                loadHistoryUrls.push(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mLoadingAnimation != null) {
                    mRefreshImageView.startAnimation(mLoadingAnimation);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成后再通知服务
                if (!isFinishing()) {
                    mRefreshImageView.clearAnimation();
                    Intent intent = new Intent(mContext, GoldService.class);
                    intent.putExtra("action", 1);
                    // Id and prize come from the advert record looked up in onCreate.
                    intent.putExtra("adId", mAdvertBean.getId());
                    intent.putExtra("prize", mAdvertBean.getPrize());
                    intent.putExtra("adType", 1);
                    mContext.startService(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.header_left) {// 返回
            finish();
        } else if (v.getId() == R.id.webview_close) { // 关闭
            finish();
        } else if (v.getId() == R.id.webview_refresh) {
            mWebView.reload();
        } else if (v.getId() == R.id.webview_otherapp) {

            // Hands the start URL, not the page currently shown, to whatever external app handles
            // ACTION_VIEW. If no app can handle it, an ActivityNotFoundException is caught and a
            // toast is shown.
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Util.printException(e);
                ToastMaster.showShort(mContext, R.string.lock_app_not_exists);
            } catch (Exception e) {
                e.printStackTrace();
                ToastMaster.showShort(mContext, R.string.lock_open_app_faild);
            }

        } else if (v.getId() == R.id.webview_goback) {
            goBack();
        }
    }

    /**
     * Pops the current entry from the history stack and loads the previous one.
     */
    private void goBack() {
        // Worked example: with stack [A, B, C] and C showing, C is popped, B is peeked and loaded,
        // leaving [A, B]. Because B is loaded through loadUrl, shouldOverrideUrlLoading does not
        // push it a second time.
        goBackUrl = "";
        if (loadHistoryUrls.size() <= 1) {
            finish();
        }
        // Whether to go back is decided by the WebView's own history; when that history is empty,
        // the screen closes.
        if (mWebView.canGoBack()) {

            if (!loadHistoryUrls.isEmpty()) {
                goBackUrl = loadHistoryUrls.pop();
            }
            if (!loadHistoryUrls.isEmpty()) {
                goBackUrl = loadHistoryUrls.peek();
            }
            mWebView.loadUrl(goBackUrl);
        } else {
            finish();
        }

    }

    // 设置回退 覆盖默认的后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack only while the WebView has history. Otherwise the
        // default handling runs and closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {

            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
