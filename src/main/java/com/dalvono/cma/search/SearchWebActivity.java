/*
 * Shows web search results in a WebView for the "keywords" extra. The keyword defaults to a single
 * space and is replaced by the extra when one is present. init loads a query URL: empty or null
 * keywords give a fixed query, and anything else is URL-encoded into the query.
 * SearchWebViewClient keeps link navigation inside the WebView. The back key steps through WebView
 * history before it closes the screen.
 */
package com.dalvono.cma.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

import java.util.ArrayList;

public class SearchWebActivity extends CmaActivity implements View.OnClickListener {

	private ImageView backButton;
	private WebView mWebview;
	/**
	 * A single space is not empty for TextUtils.isEmpty. With no extra, the encoded query is
	 * therefore "%20" and the fixed query is not used.
	 */
	private String keyWords = " ";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.activity_searchweb);
		
		Intent intent = getIntent();
		if(intent.hasExtra("keywords")){
			// If the extra is present with a null value, keyWords becomes null and init falls back
			// to the fixed query.
			keyWords = intent.getStringExtra("keywords");
		}
		changeBackground(intent);
		init();
		setVersionName();
		if(Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()){
			View v=findViewById(com.calrenor.goldlib.R.id.bottom_text);
			v.setPadding(0, 0, 0, v.getPaddingBottom() + DownloadApkUtils.getNavigationBarHeight(this));
		}
	}
	
	/**
	 * 在开始和onNewIntent的时候进行重绘主题
	 * @param intent
	 */
	private void changeBackground(Intent intent){
		findViewById(R.id.search_base).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		changeBackground(intent);
	}
	
	private void init(){
		mWebview = (WebView)findViewById(R.id.search_webview);
		mWebview.getSettings().setJavaScriptEnabled(true);
		if(TextUtils.isEmpty(keyWords)){
			mWebview.loadUrl("http://www.mysearch.com/web?mgct=ds&o=PARTNER_ID&build=T013&q=goldenlauncher");
		}else{
			// Uri.encode percent-encodes reserved characters, so "hot news" becomes "hot%20news".
			mWebview.loadUrl("http://www.mysearch.com/web?mgct=ds&o=PARTNER_ID&build=T013&q="+Uri.encode(keyWords));
		}
		
		mWebview.setWebViewClient(new SearchWebViewClient());
		
		backButton = (ImageView) findViewById(R.id.btn_left);
		TextView titleTv = (TextView) findViewById(com.calrenor.elegant.R.id.title);
		titleTv.setText(R.string.accessibility_search_button);
		backButton.setOnClickListener(this);
	}
	
	private class SearchWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every clicked link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back with history goes back one page and consumes the key. Back without history stops
		// loading and finishes but still returns false. All other keys return false without
		// calling super.
		if (keyCode==KeyEvent.KEYCODE_BACK&&mWebview.canGoBack()) {
			mWebview.goBack();
			flag = true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			mWebview.stopLoading();
			finish();
		}
		return flag;
	}

	private void setVersionName(){
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	/**
	 * Binds strings to search_item rows. Unlike the adapter in SearchActivity, it attaches no
	 * click handling.
	 */
	class HotSearchAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<String> mList;

		public HotSearchAdapter(Context context, ArrayList<String> list) {
			mContext = context;
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			if(arg1 == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			}else{
				view = arg1;
			}
			TextView tv = (TextView)view.findViewById(R.id.hot_tv);
			tv.setText(mList.get(arg0));
			return view;
		}
		
	}

}
