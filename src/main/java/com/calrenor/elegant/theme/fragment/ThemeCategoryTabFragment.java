/*
 * Category tab built on the base list fragment. Its request URL uses the current country's
 * language and code. mNoMoreData is set in onCreate and again after each load, so scroll paging
 * never fires and categories arrive in a single response. onResponse reads the data object; the
 * code "103" drops the cached response for this URL. Otherwise the typeList array is parsed into
 * category models and appended, after the old list is cleared if the country changed.
 */
package com.calrenor.elegant.theme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.BaseResponse;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.CategoryItemModel;
import com.calrenor.elegant.theme.adapter.ThemeCategoryTabAdapter;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.unicorn.tinyjson.core.TypeToken;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeCategoryTabFragment extends ThemeBaseFragment<CategoryItemModel> {

    public static ThemeCategoryTabFragment newInstance() {
        return new ThemeCategoryTabFragment();
    }

    @Override
    protected String buildRequestUrl() {
        return HttpRequestUtils.getCategoryRequestUrl(getActivity(), mCountry.mCountryLanguage,
                mCountry.mCountryCode);
    }

    @Override
    protected void updateView(boolean success) {
        if (success) {
            mNetErrorLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoMoreData = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout animation plays the push-in when the list first lays out its rows.
        mListView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.left_push_in_layout));
        initListViewHeader(mListView);
        mThemeBaseAdapter = new ThemeCategoryTabAdapter(getActivity());
        mListView.setAdapter(mThemeBaseAdapter);
        return view;
    }

    /**
     * Adds blank spacer views, one list_margin_top high, as header and footer. This happens before
     * setAdapter in onCreateView, which older ListView versions require for headers. The header
     * shifts adapter positions in click callbacks by one.
     */
    private void initListViewHeader(ListView listview) {
        View footView = new View(getActivity());
        int height = getResources().getDimensionPixelSize(R.dimen.list_margin_top);
        AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        footView.setLayoutParams(mParams);
        listview.addHeaderView(footView);
        
        footView = new View(getActivity());
        footView.setLayoutParams(mParams);
        listview.addFooterView(footView);
    }

    @Override
    public void onResponse(JSONObject jsBody) {
        super.onResponse(jsBody);
        JSONObject data = jsBody.optJSONObject("data");
        if (data != null) {
            String code = data.optString("code");
            // "103": the server has no category data, so the cached response is dropped
            if ("103".equalsIgnoreCase(code)) {
                RequestQueue queue = ElegantManager.getInstance().getJsonRequestQueue();
                if (queue != null) {
                    Cache cache = queue.getCache();
                    String url = buildRequestUrl();
                    if (url != null && cache.get(url) != null) {
                        cache.remove(url);
                    }
                }
            } else {
                JSONArray category = data.optJSONArray("typeList");
                if (category != null && category.length() != 0) {
                    try {
                        List<CategoryItemModel> list = ElegantManager.getInstance().getJsonFacade()
                                .fromJson(category.toString(), new TypeToken<List<CategoryItemModel>>() {
                                }.getType());
                        if (list != null && !list.isEmpty()) {
                            // Old categories belong to the previous country, so they are cleared
                            // before the new list is added and the flag is reset to mark the
                            // reload as handled.
                            if (mCountryChanged.get()) {
                                mThemeBaseAdapter.getData().clear();
                                mCountryChanged.set(false);
                            }
                            mThemeBaseAdapter.addData(list);
                            // Keeps scroll paging off, because the whole category list comes in
                            // one response.
                            mNoMoreData = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An absent or empty typeList adds nothing and only shows a hint.
                    ElegantManager.getInstance().showToast(R.string.no_more_items_hint);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(BaseResponse response) {

    }

}
