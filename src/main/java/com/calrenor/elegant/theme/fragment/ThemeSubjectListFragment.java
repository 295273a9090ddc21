/*
 * Shows the list of theme subjects page by page and opens a detail fragment for the tapped one.
 * buildRequestUrl uses the last loaded subject's area id and weight as the paging cursor. After a
 * country change it starts from "0" instead, and onResponse then clears the list before adding.
 * The list is built and the first load started in onCreateView, and updateView switches between
 * the list and the network error layout.
 */
package com.calrenor.elegant.theme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.BaseResponse;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.SubjectInfoModel;
import com.calrenor.elegant.theme.ThemeStoreActivity;
import com.calrenor.elegant.theme.adapter.ThemeSubjectListAdapter;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.unicorn.tinyjson.core.TypeToken;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeSubjectListFragment extends ThemeBaseFragment<SubjectInfoModel> implements AdapterView.OnItemClickListener {
    @Override
    protected String buildRequestUrl() {
        SubjectInfoModel id = null;
        // After a country change the cursor is ignored, so the first page for the new country is
        // requested.
        if (!mCountryChanged.get()) {
            id = getLastThemeModel();
        }
        String themeAreaId = "0";
        String weight = "0";
        if (id != null) {
            themeAreaId = id.mThemeAreaId;
            weight = id.mWeight;
        }
        return HttpRequestUtils.getSubjectRequestUrl(getActivity(), themeAreaId, weight, mCountry.mCountryLanguage, mCountry.mCountryCode);
    }

    @Override
    public void onErrorResponse(BaseResponse response) {}

    @Override
    protected void updateView(boolean isSuccess) {
        if (isSuccess) {
            mNetErrorLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            // A failure after some data has loaded keeps the list on screen instead of the error
            // layout.
            if (mThemeBaseAdapter.isEmpty()) {
                mNetErrorLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The spacer rows are added before setAdapter, which ListView requires on older platform
        // versions.
        initListView();
        mListView.setOnItemClickListener(this);
        mThemeBaseAdapter = new ThemeSubjectListAdapter(this.getActivity());
        mListView.setAdapter(mThemeBaseAdapter);
        loadData();
        return view;
    }

    private void initListView() {
        final View emptyView = new View(getActivity());
        final int height = getResources().getDimensionPixelSize(R.dimen.list_margin_top);
        final ViewGroup.LayoutParams viewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        emptyView.setLayoutParams(viewParams);
        // The same spacer view, list_margin_top pixels tall, serves as both header and footer.
        mListView.addHeaderView(emptyView);
        mListView.addFooterView(emptyView);
    }

    /** A tap on a subject lists its themes, under its description, over the store's tabs. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows yield null here, so the instanceof test ignores taps on them.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof SubjectInfoModel) {
            SubjectInfoModel model = (SubjectInfoModel) item;
            Bundle arg = new Bundle();
            arg.putString(ThemeTopTabFragment.DESCRIPTION, model.mDescription);
            arg.putString("id", model.mThemeAreaId);
            ThemeSubjectDetailFragment fragment = new ThemeSubjectDetailFragment();
            fragment.setArguments(arg);
            ((ThemeStoreActivity) getActivity()).showDetail(model.mName, fragment);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        final JSONObject data = response.optJSONObject("data");
        // A reply without data ends paging.
        if (data == null) {
            mNoMoreData = true;
        } else {
            final String code = data.optString("code");
            // For code "103" the cache key is rebuilt with buildRequestUrl, which matches the sent
            // request only while the adapter's last item and the country flag are unchanged.
            if ("103".equalsIgnoreCase(code)) {
                RequestQueue queue = ElegantManager.getInstance().getJsonRequestQueue();
                if (queue != null ) {
                    Cache cahe = queue.getCache();
                    String url = buildRequestUrl();
                    if (url != null && cahe.get(url) != null) {
                        cahe.remove(url);
                    }
                }
            } else {
                final JSONArray themes = data.optJSONArray("themeAreaList");
                // An empty or missing list shows the no-more-items toast and ends paging.
                if (themes == null || themes.length() == 0) {
                    ElegantManager.getInstance().showToast(R.string.no_more_items_hint);
                    mNoMoreData = true;
                } else {
                    try {
                        final List<SubjectInfoModel> list = ElegantManager.getInstance().getJsonFacade()
                                .fromJson(themes.toString(), new TypeToken<List<SubjectInfoModel>>() {
                                }.getType());
                        if (list == null || list.isEmpty()) {
                            mNoMoreData = true;
                        } else {
                            // After a country change the old subjects are cleared before the new
                            // ones are added; mCountryChanged is not reset here.
                            if (mCountryChanged.get() && mThemeBaseAdapter != null) {
                                mThemeBaseAdapter.getData().clear();
                            }
                            mThemeBaseAdapter.addData(list);
                        }
                    } catch (final IOException e) {
                        // A parse failure is only printed and leaves the list and paging state as
                        // they were.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
