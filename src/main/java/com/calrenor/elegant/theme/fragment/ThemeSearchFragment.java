/*
 * Runs keyword searches for themes through the base tab fragment's paged loading, showing results
 * in an extra list with a search header placed inside mContentLayout. searchTheme sets two flags.
 * mTaskInvoked blocks further searches until onResponse or onErrorResponse clears it, and
 * mSearchInvoked forces page 1 until the first scroll state change clears it. buildRequestUrl
 * turns the key and the adapter size into a page number, and onResponse sets content visibility
 * and reports unexpected codes as a statistics event.
 */
package com.calrenor.elegant.theme.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.stat.StatUtils;
import com.calrenor.elegant.stat.UmengUtils;
import com.calrenor.elegant.util.HttpRequestUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ThemeSearchFragment extends ThemeTopTabFragment {

    private ListView mNoDataListView;
    private String mSearchKey;
    /**
     * Minimum time in milliseconds between two "try later" toasts.
     */
    private final long MIN_TOAST_DISPLAY_INTERVAL = 1000;
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final AtomicBoolean mSearchInvoked = new AtomicBoolean();
    private long mLastToastTime = 0;
    private HashMap<String, String> statMap = new HashMap<>();

    public ThemeSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // A second list that shares mThemeBaseAdapter and the scroll callbacks, with its own
        // search header, is placed in mContentLayout.
        mNoDataListView = (ListView) inflater.inflate(R.layout.fragment_top_tab, null);
        mNoDataListView.setOnScrollListener(this);
        final View header = View.inflate(getActivity(), R.layout.fragment_search_header, null);
        mNoDataListView.addHeaderView(header);
        mNoDataListView.setAdapter(mThemeBaseAdapter);
        mContentLayout.addView(mNoDataListView);
        return view;
    }

    /**
     * starts a new search for the given key.
     * if the current net task is not finished, the request is ignored and a toast is displayed,
     * at most once within {@link #MIN_TOAST_DISPLAY_INTERVAL}.
     * */
    public void searchTheme(String key){
        // hide the content and net error layouts until the result arrives
        mContentLayout.setVisibility(View.GONE);
        mNetErrorLayout.setVisibility(View.GONE);
        if (mTaskInvoked.get()){
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastToastTime > MIN_TOAST_DISPLAY_INTERVAL){
                ElegantManager.getInstance().showToast(R.string.try_later);
                mLastToastTime = currentTime;
            }
            return;
        }
        else{
            mTaskInvoked.set(true);
            mSearchInvoked.set(true);
            mSearchKey = key;
            // Old results are dropped and the paging flags reset, so the load below starts from
            // scratch.
            if (!mThemeBaseAdapter.isEmpty()){
                mThemeBaseAdapter.getData().clear();
            }
            super.isLoadNextPage = false;
            super.mNoMoreData = false;
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // when scrolling begins and indicates user`s attempt to load more data,
        // this flag is reset to false.
        mSearchInvoked.set(false);
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    protected String buildRequestUrl() {
        int page = 0;
        // if search invoked, then we request the first page. or we calculate page base on adapter size.
        if (mSearchInvoked.get()){
            page = 1;
        }else if (mThemeBaseAdapter != null){
            // If the page size were 20, 0 items would give page 1, 40 items 40/20+1 = 3, and 45
            // items 45/20+2 = 4.
            final int size = mThemeBaseAdapter.getData().size();
            if (size % HttpRequestUtils.THEME_REQUEST_PAGESIZE > 0){
                page = size / HttpRequestUtils.THEME_REQUEST_PAGESIZE + 2;
            }
            else{
                page = size / HttpRequestUtils.THEME_REQUEST_PAGESIZE + 1;
            }
        }
        // Before any search has set a key, the URL is null.
        return mSearchKey == null ? null : HttpRequestUtils.getSearchRequestUrl(getActivity(), mCountry.mCountryLanguage, mCountry.mCountryCode, mSearchKey, page);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        if (mTaskInvoked.get()){
            mTaskInvoked.set(false);
        }
    }
    @Override
	public void onResponse(JSONObject response) {
        super.onResponse(response);
		// Clearing the flag here and in onErrorResponse is what lets the next searchTheme call
		// through.
		if (mTaskInvoked.get()){
            mTaskInvoked.set(false);
        }
        final JSONObject data = response.optJSONObject("data");
        // A reply without data ends paging and shows the no-more-items toast.
        if (data == null){
            super.mNoMoreData = true;
            ElegantManager.getInstance().showToast(R.string.no_more_items_hint);
        }
        else{
            boolean needStat = true;
            final String code = data.optString("code");
            // Code "100" hides the results, and "200" shows them unless this is a next-page load;
            // every other case, including "200" on a next page, is reported with the Android
            // release, network type and code, but only while online.
            if ("100".equalsIgnoreCase(code)){
                mContentLayout.setVisibility(View.GONE);
                needStat = false;
            }
            else if(!isLoadNextPage && "200".equalsIgnoreCase(code)){
                mContentLayout.setVisibility(View.VISIBLE);
                needStat = false;
            }
            if (needStat && ElegantHelper.isNetworkAvailable()){
                // The map is reused across replies, so it is cleared first.
                statMap.clear();
                statMap.put("android_version", Build.VERSION.RELEASE);
                statMap.put("network_mode", StatUtils.getActiveNetworkType(ElegantManager.getInstance().getEleganContext()));
                statMap.put("error_info", code);
                UmengUtils.userEvent("elegant_theme_search_failed_info", statMap);
            }
        }
	}
}
