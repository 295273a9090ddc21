/*
 * Base class for theme list tabs that fetch their content from a server with Volley POST requests.
 * Subclasses supply the request URL, the success and error view switching, and the parsing in
 * their own onResponse after calling this one. loadData queues a request with a page index derived
 * from the adapter's size. Scrolling to the end of the list while idle asks for the next page. A
 * change of the current country, detected on resume, forces a reload from page 0. Both response
 * callbacks hide the load-more indicator, and failures with a live network are reported as a stats
 * event.
 */
package com.calrenor.elegant.theme.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.CountryModel;
import com.calrenor.elegant.stat.StatUtils;
import com.calrenor.elegant.stat.UmengUtils;
import com.calrenor.elegant.theme.adapter.ThemeBaseAdapter;
import com.calrenor.elegant.util.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class ThemeBaseFragment<T> extends Fragment
        implements AbsListView.OnScrollListener, View.OnClickListener, Response.Listener<JSONObject>,
        Response.ErrorListener {
    protected RelativeLayout mContentLayout;
    protected ListView mListView;
    protected LinearLayout mLoadmoreLayout;
    protected RelativeLayout mNetErrorLayout;
    /**
     * Set by subclasses in onCreateView; paging, reload and getLastThemeModel read it.
     */
    protected ThemeBaseAdapter<T> mThemeBaseAdapter;
    /**
     * When true, scrolling to the end no longer requests more pages; reloadData resets it.
     */
    protected boolean mNoMoreData = false;
    protected CountryModel mCountry;
    /**
     * Set when the current country differs from the one last seen; loadData then requests page 0,
     * and the subclass is expected to clear the old data and reset the flag when the response
     * arrives.
     */
    protected final AtomicBoolean mCountryChanged = new AtomicBoolean();
    protected boolean isLoadNextPage = false;

    /**
     * Last values from onScroll, kept for the end-of-list check in onScrollStateChanged.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    /**
     * Reused for each failure report and cleared first, so old keys don't leak into a new event.
     */
    private HashMap<String, String> statMap = new HashMap<String, String>();

    protected abstract String buildRequestUrl();

    protected abstract void updateView(boolean success);

    /**
     * Does nothing before the adapter exists.
     */
    public void notifyDataBaseChange(ArrayList<T> dbList) {
        if (mThemeBaseAdapter != null) {
            mThemeBaseAdapter.updateData(dbList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCountry = ElegantManager.getInstance().getCurrentCountry(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, null);
        view.setBackgroundColor(getResources().getColor(R.color.theme_background_color));
        mListView = (ListView) view.findViewById(R.id.tab_content);
        mListView.setOnScrollListener(this);
        mContentLayout = (RelativeLayout) view.findViewById(R.id.fragment_content);
        mLoadmoreLayout = (LinearLayout) view.findViewById(R.id.top_loadMore);
        mNetErrorLayout = (RelativeLayout) view.findViewById(R.id.network_error_layout);
        view.findViewById(R.id.refresh).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reInitCountryInfo();
        if (mCountryChanged.get()) {
            loadData();
        }
    }

    /**
     * A null country from the manager is ignored, which keeps the old one and leaves the flag
     * untouched.
     */
    private void reInitCountryInfo() {
        CountryModel model = ElegantManager.getInstance().getCurrentCountry(getActivity());
        if (model != null && !model.equals(mCountry)) {
            mCountry = model;
            mCountryChanged.set(true);
        }
    }

    public void scrollToTop() {
        if (isAdded() && mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * The page is the number of items already loaded divided by the page size. With 40 items and a
     * page size of 20 it asks for page 2, while a country change forces page 0. No network only
     * adds a toast: the request is still queued, with the offline state passed as the last
     * argument.
     */
    public void loadData() {
        if (!ElegantHelper.isExternalStorageEnable()) {
            ElegantManager.getInstance().showToast(R.string.SdCard_Notexisting);
            setLoadMoreVisible(View.GONE);
            return;
        }
        int page = 0;
        if (mThemeBaseAdapter != null && !mCountryChanged.get()) {
            page = mThemeBaseAdapter.getData().size() / HttpRequestUtils.THEME_REQUEST_PAGESIZE;
        }
        setLoadMoreVisible(View.VISIBLE);
        String url = buildRequestUrl();
        if (!ElegantHelper.isNetworkAvailable()) {
            ElegantManager.getInstance().showToast(R.string.theme_no_network);
        }
        // 1 is the POST request method
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, this, this);
        ElegantManager.getInstance().addJsonObjectRequest(request, page,
                (!ElegantHelper.isNetworkAvailable()));
    }

    /**
     * Shows the content view first, then fetches only when the adapter is empty; otherwise the
     * present data stays and the indicator is hidden.
     */
    public void reloadData() {
        mNoMoreData = false;
        updateView(true);
        if (mThemeBaseAdapter != null && mThemeBaseAdapter.isEmpty()) {
            loadData();
        } else {
            setLoadMoreVisible(View.GONE);
        }
    }

    /**
     * Needs onCreateView to have run, since the layout is only bound there.
     */
    public void setLoadMoreVisible(int visible) {
        mLoadmoreLayout.setVisibility(visible);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh) {
            reloadData();
        }
    }

    /**
     * Returns null for an empty adapter.
     */
    protected T getLastThemeModel() {
        List<T> data = mThemeBaseAdapter.getData();
        if (data != null && data.size() >= 1) {
            return data.get(data.size() - 1);
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Background work is paused only during a fling and resumed on any other state.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            ElegantManager.getInstance().setPauseWork(true);
        } else {
            ElegantManager.getInstance().setPauseWork(false);
        }

        // The next page is requested only when all of the following hold: the last item is on
        // screen; at least one full page is already loaded; scrolling has stopped; more data may
        // exist; and no load is shown as running. The visibility check keeps repeated idle events
        // from queuing duplicate requests.
        if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount && mThemeBaseAdapter.getData().size() >= HttpRequestUtils.THEME_REQUEST_PAGESIZE
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mNoMoreData
                && mLoadmoreLayout != null && mLoadmoreLayout.getVisibility() != View.VISIBLE) {
            isLoadNextPage = true;
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        setLoadMoreVisible(View.GONE);
        updateView(false);
        if (ElegantHelper.isNetworkAvailable()) {
            statMap.clear();
            statMap.put("android_version", Build.VERSION.RELEASE);
            statMap.put("network_mode",
                    StatUtils.getActiveNetworkType(ElegantManager.getInstance().getEleganContext()));
            statMap.put("error_info", error.getMessage());
            UmengUtils.userEvent("elegant_theme_load_failed_info", statMap);
        }
    }

    @Override
    public void onResponse(JSONObject jsBody) {
        setLoadMoreVisible(View.GONE);
        updateView(true);
    }
}
