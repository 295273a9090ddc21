/*
 * Builds the header above the theme list for one of two tab kinds and fills it from a separate
 * home request. For request type 2 the header is a pager of theme items fed through
 * ThemePicksHeaderAdapter. For type 5 it is a single DIY banner image whose link opens in a
 * browser, shown only while SharedPreferencesManager.isShowDiyRecommend() is true. loadData and
 * reloadData send the home request after the base class load, HeaderListener routes the reply to
 * initViewPagerData or initDIYData, and onDetach cancels a pending request. The header views are
 * built in addHeaderView, and the fill methods skip views that are still null.
 */
package com.calrenor.elegant.theme.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.BaseResponse;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.custom.RecyclingImageView;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.ThemeItemModel;
import com.calrenor.elegant.stat.UmengUtils;
import com.calrenor.elegant.theme.adapter.ThemePicksHeaderAdapter;
import com.calrenor.elegant.util.DiyThemeUtil;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.calrenor.elegant.util.SharedPreferencesManager;
import com.unicorn.tinyjson.core.TypeToken;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemePicksTabFragment extends ThemeTopTabFragment {
    public static final int TYPE_TAB_PICKS = 0x123; // 291
    public static final int TYPE_TAB_DIY = 0x234; //564

    /**
     * Set only by addPicksHeaderView, so it stays null on the DIY tab or when inflation runs out
     * of memory; initViewPagerData and reloadData both test it before use.
     */
    private ThemePicksHeaderAdapter mAdapter;
    private JsonObjectRequest mHomeRequest;
    // recommend widget area.
    private RelativeLayout mRecommendLayout;
    private RecyclingImageView mRecommendView;
    /**
     * Banner link from the last DIY reply; onClick opens it only when it is a network URL.
     */
    private String mUrl;
    /**
     * Kept so HeaderListener can evict the cached reply for exactly this URL.
     */
    private String mHomeUrl;


    /**
     * Picks gets request type 2 with loading on, and DIY gets type 5 with id "101" and loading
     * off; any other type leaves the bundle empty.
     */
    public static ThemePicksTabFragment newInstance(int type) {
        ThemePicksTabFragment picks = new ThemePicksTabFragment();
        final Bundle args = new Bundle();
        switch (type) {
            case TYPE_TAB_PICKS:
                args.putInt("requestType", 2);
                args.putBoolean("loading", true);
                break;
            case TYPE_TAB_DIY:
                args.putInt("requestType", 5);
                args.putString("id", "101");
                args.putBoolean("loading", false);
            default:
                break;
        }
        picks.setArguments(args);
        return picks;
    }

    @Override
    protected boolean addHeaderView(ListView listview) {
        // Returns false for type 5 whether or not the DIY banner was added, and true for every
        // other type.
        if (mRequestType == 2) {
            addPicksHeaderView(listview);
        } else if (mRequestType == 5) {
            if (SharedPreferencesManager.isShowDiyRecommend()) {
                addDIYHeaderView(listview);
            }
            return false;
        }
        return true;
    }

    private void addPicksHeaderView(ListView listview) {
        // the fragment may not be attached to an activity yet.
        if (getActivity() != null) {
            try {
                // If inflation runs out of memory the header is not added, and mAdapter may stay
                // null, so later replies leave the pager alone.
                View headerView = View.inflate(getActivity(), R.layout.fragment_picks_header, null);
                ViewPager viewpager = (ViewPager) headerView.findViewById(R.id.subject_viewpager);
                // Keeps up to 4 pages on each side of the current one alive in the pager.
                viewpager.setOffscreenPageLimit(4);
                mAdapter = new ThemePicksHeaderAdapter(getActivity());
                viewpager.setAdapter(mAdapter);
                // Gp version did`t display picture.
                if (ElegantManager.getInstance().getElegantConfig(getActivity()).mGpChannel) {
                    headerView.findViewById(R.id.picture_layout).setVisibility(View.GONE);
                } else {
                    headerView.findViewById(R.id.picture_layout).setOnClickListener(this);
                }
                listview.addHeaderView(headerView);
            } catch (OutOfMemoryError e) {
                // Catch OOM.
            }

        }
    }

    private void addDIYHeaderView(ListView listview) {
        if (getActivity() != null) {
            // The views are kept in fields because initDIYData loads the image into mRecommendView
            // and onClick removes mRecommendLayout.
            mRecommendLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.fragment_diy_recommend, null);
            mRecommendView = (RecyclingImageView) mRecommendLayout.findViewById(R.id.diy_recommed);
            mRecommendView.setOnClickListener(this);
            mRecommendLayout.findViewById(R.id.diy_delete).setOnClickListener(this);
            listview.addHeaderView(mRecommendLayout);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Header data is fetched for picks every time, and for DIY only while the banner is still
        // enabled, matching the check in addHeaderView.
        if ((mRequestType == 5 && SharedPreferencesManager.isShowDiyRecommend()) || (mRequestType == 2)) {
            loadHeaderData();
        }
    }

    private void loadHeaderData() {
        mHomeUrl = HttpRequestUtils
                .getHomeRequestUrl(getActivity(), mCountry.mCountryLanguage, mCountry.mCountryCode);
        mHomeRequest = new JsonObjectRequest(Request.Method.POST, mHomeUrl, null,
                new HeaderListener(), new HeaderErrorListener());
        // The last flag passed to addJsonObjectRequest is true only when the network is
        // unavailable.
        boolean shouldCache = !ElegantHelper.isNetworkAvailable();
        ElegantManager.getInstance().addJsonObjectRequest(mHomeRequest, 0, shouldCache);
    }

    private void initViewPagerData(JSONObject homeDatas) {
        // Nothing changes when themeItems is absent or empty, and a parse failure is only printed.
        JSONArray themeItems = homeDatas.optJSONArray("themeItems");
        if (themeItems != null && themeItems.length() != 0) {
            try {
                List<ThemeItemModel> list = ElegantManager.getInstance().getJsonFacade()
                        .fromJson(themeItems.toString(), new TypeToken<List<ThemeItemModel>>() {
                        }.getType());
                // The adapter is fed only when parsing gave a list, the pager exists and the
                // fragment is not detached.
                if (list != null && mAdapter != null && !isDetached()) {
                    mAdapter.addData(list);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void initDIYData(JSONObject homeDatas) {
        JSONObject themeItems = homeDatas.optJSONObject("diyBannerItem");
        if (themeItems != null && themeItems.length() != 0) {
            String image = themeItems.optString("image");
            // must judge whether the activity is null.
            // and judge the image view is null.
            if (getActivity() == null || mRecommendView == null) return;
            if (URLUtil.isNetworkUrl(image)) {
                ThemeItemModel model = new ThemeItemModel();
                model.mImage = image;
                // The requested size is the view's current width and height, which are 0 if it has
                // not been laid out yet.
                ElegantManager.getInstance().get(model, mRecommendView, 0, 0, mRecommendView.getWidth(), mRecommendView.getHeight());
            }
            // The link is stored even when the image URL was rejected.
            mUrl = themeItems.optString("url");
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // The header is requested again only while the pager adapter exists and is empty, so the
        // DIY tab never refetches it here.
        if (mAdapter != null && mAdapter.getData().size() <= 0) {
            loadHeaderData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling keeps Volley from delivering the home reply to a fragment that has detached.
        if (mHomeRequest != null) {
            mHomeRequest.cancel();
            mHomeRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.diy_recommed) {
            // click diy recommed.
            if (URLUtil.isNetworkUrl(mUrl)) {
                try {
                    // A failure to start the browser is only printed; the click event below is
                    // still logged.
                    startActivity(DiyThemeUtil.getPreferredBrowserIntent(ElegantManager.getInstance().getEleganContext(), mUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UmengUtils.userEvent("elegant_click_diy_entrance");
            }
        } else if (v.getId() == R.id.diy_delete) {
            // click close view.
            if (mListView != null && mRecommendLayout != null) {
                // The header disappears from the current list at once, and saveDiyRecommed is
                // called even if the layout was never added.
                mListView.removeHeaderView(mRecommendLayout);
                }
            SharedPreferencesManager.saveDiyRecommed();
        }
    }

    private class HeaderListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String code = data.optString("code");
                // A "103" code only evicts the cached reply for mHomeUrl and leaves the header
                // unchanged for this reply.
                if ("103".equalsIgnoreCase(code)) {
                    if (mHomeUrl != null) {
                        RequestQueue queue = ElegantManager.getInstance().getJsonRequestQueue();
                        if (queue != null ) {
                            Cache cahe = queue.getCache();
                            cahe.remove(mHomeUrl);
                        }
                    }
                } else {
                    JSONObject homeDatas = data.optJSONObject("homeDatas");
                    // isAdded drops replies that arrive after the fragment left its activity, and
                    // the type checks mirror those in loadData.
                    if (homeDatas != null && isAdded()) {
                        if (mRequestType == 2) {
                            initViewPagerData(homeDatas);
                        } else if (mRequestType == 5 && SharedPreferencesManager.isShowDiyRecommend()) {
                            initDIYData(homeDatas);
                        }
                    }
                }
            }
        }
    }

    private class HeaderErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors are only printed, so the header stays as it was built.
            System.out.println("Pick header Josn volley error: " + error);
        }

        @Override
        public void onErrorResponse(BaseResponse response) {}
    }

}
