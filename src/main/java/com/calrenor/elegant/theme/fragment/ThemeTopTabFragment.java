/*
 * A theme list fragment that loads pages of themes from the server, shows their download state,
 * and keeps that state current from broadcasts. Arguments read in onCreate set the request type,
 * the category id and whether loading starts in onViewCreated. buildRequestUrl and getDwonloadUrl
 * build each page's URL, normally from the last loaded model. onResponse parses the "themes"
 * array, copies stored download data onto the new models through checkThemeStatus, and appends
 * them to the adapter. A receiver registered in onAttach and removed in onDetach updates the
 * matching row when download, running or delete broadcasts arrive.
 */
package com.calrenor.elegant.theme.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.BaseResponse;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.data.BaseTable;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.stat.UmengUtils;
import com.calrenor.elegant.theme.adapter.ThemeTopTabAdapter;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.unicorn.downex.utils.FileUtil;
import com.unicorn.tinyjson.core.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeTopTabFragment extends ThemeBaseFragment<ThemeInfoModel> {
    public static final String DESCRIPTION = "description";
    public static final String SHOULD_LOADING = "loading";

    /**
     * Picks the stat event and is passed to the URL builder; newInstance always sets 1.
     */
    protected int mRequestType = 0;
    protected String mCategoryType = null;
    protected boolean mShouldLoading = false;
    protected ThemeBroadcastReceiver mReceiver;

    /**
     * When arguments are missing or empty the defaults stay: type 0, no category and no automatic
     * load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null && !arg.isEmpty()) {
            mRequestType = arg.getInt("requestType");
            mCategoryType = arg.getString("id");
            mShouldLoading = arg.getBoolean(SHOULD_LOADING);
        }
    }

    /**
     * Logs the load-more event for the current type before returning the same URL that
     * getDwonloadUrl builds.
     */
    @Override
    protected String buildRequestUrl() {
        excuteStat(mRequestType);
        return getDwonloadUrl();
    }

    /**
     * Pages by the last loaded model's order number and uses "0" while the list is still empty.
     */
    private String getDwonloadUrlForTL() {
        ThemeInfoModel model = getLastThemeModel();
        String orderNum = "0";
        if (model != null) {
            orderNum = model.mOrderNum;
        }
        return HttpRequestUtils.getSubjectDetailRequestUrl(getActivity(), orderNum, mCategoryType,
                mCountry.mCountryLanguage,mCountry.mCountryCode);
    }

    /**
     * After a country change no model is passed, so the request is not built from an item that
     * onResponse will clear when the new results arrive.
     */
    protected String getDwonloadUrl() {
        ThemeInfoModel model = null;
        if (!mCountryChanged.get()) {
            model = getLastThemeModel();
        }
        return HttpRequestUtils.getHttpRequestUrl(getActivity(), model,
                mRequestType, mCategoryType, mCountry.mCountryLanguage,mCountry.mCountryCode);
    }

    /**
     * Only types 1, 2 and 4 log an event; any other type logs nothing.
     */
    private void excuteStat(int requestType) {
        switch (requestType) {
            case 1:
                UmengUtils.userEvent("elegant_theme_load_more_picks");
                break;

            case 2:
                UmengUtils.userEvent("elegant_theme_load_more_hot");
                break;

            case 4:
                UmengUtils.userEvent("elegant_theme_load_more_category_item");
                break;
            default:

                break;
        }
    }

    /**
     * A failure shows the error layout only while the adapter is empty, so items already on screen
     * stay visible.
     */
    @Override
    protected void updateView(boolean successed) {
        if (successed) {
            mNetErrorLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            if (mThemeBaseAdapter.isEmpty()) {
                mNetErrorLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The request type is fixed at 1, so pages loaded from this instance log the picks event.
     */
    public static ThemeTopTabFragment newInstance(boolean isLoading, String id) {
        ThemeTopTabFragment fragment = new ThemeTopTabFragment();

        Bundle arg = new Bundle();
        arg.putInt("requestType", 1);
        arg.putBoolean(SHOULD_LOADING, isLoading);
        arg.putString("id", id);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * The header is added before setAdapter, which older ListView versions require.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        initListViewHeader(mListView);
        initListViewFooter(view, mListView);
        mListView.setOnScrollListener(this);
        mThemeBaseAdapter = new ThemeTopTabAdapter(getActivity());
        mListView.setAdapter(mThemeBaseAdapter);

        return view;
    }

    /**
     * Loads at once only when the SHOULD_LOADING argument was true.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mShouldLoading) {
            loadData();
        }
    }

    /**
     * Themes downloaded or applied on a preview meanwhile show their state here too.
     */
    @Override
    public void onResume() {
        super.onResume();
        ElegantManager.getInstance().queryAllDownloadedTheme(true);
        checkThemeStatus(mThemeBaseAdapter.getData());
        mThemeBaseAdapter.notifyDataSetChanged();
    }

    /**
     * The default addHeaderView returns false, so a blank header of list_margin_top height is
     * added as top spacing.
     */
    protected void initListViewHeader(ListView listview) {
        if (!addHeaderView(listview)) {
            View header = new View(getActivity());
            int topMargin = getResources().getDimensionPixelSize(R.dimen.list_margin_top);
            AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, topMargin);
            header.setLayoutParams(mParams);

            listview.addHeaderView(header);
        }
    }

    /**
     * A subclass returns true once it has added its own header, which skips the blank spacer.
     */
    protected boolean addHeaderView(ListView listview) {
        return false;
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void initListViewFooter(View view, ListView listview) {

    }

    /**
     * There are three outcomes: error code "103" counts as a failure, a null array means the end
     * of the data, and otherwise the parsed models are appended.
     */
    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);

        StringBuffer errorCode = new StringBuffer();
        JSONArray jsonArray = ElegantHelper.checkReponseResult(response, getDwonloadUrl(), "themes",
                errorCode);
        // If the list already has items, updateView(false) leaves them shown.
        if (TextUtils.equals(errorCode, "103")) {
            updateView(false);
        } else if (jsonArray == null) {
            // 没有更多数据
            mNoMoreData = true;
            ElegantManager.getInstance().showToast(R.string.no_more_items_hint);
        } else {
            try {
                List<ThemeInfoModel> models = ElegantManager.getInstance()
                        .getJsonFacade()
                        .fromJson(jsonArray.toString(),
                                new TypeToken<List<ThemeInfoModel>>() {
                                }.getType());
                if (models != null && !models.isEmpty()) {
                    // The first page after a country change replaces the old list, and the flag is
                    // reset so later pages append. The scroll is posted to the handler, so it runs
                    // after addData below.
                    if (mCountryChanged.get()) {
                        mThemeBaseAdapter.getData().clear();
                        mCountryChanged.set(false);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                scrollToTop();
                            }
                        }, 100);
                    }
                    // Stored state is merged before the models reach the adapter, so new rows draw
                    // with their download status.
                    checkThemeStatus(models);
                    mThemeBaseAdapter.addData(models);
                } else {
                    // 没有更多数据
                    mNoMoreData = true;
                    ElegantManager.getInstance().showToast(R.string.no_more_items_hint);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches each model with indexOf, which relies on ThemeInfoModel's equals. For a match it
     * copies the stored status, URL and source, and for DIY themes it also copies the stored URL
     * into mAmrDir. If the query returns null, nothing changes.
     */
    public static void checkThemeStatus(List<ThemeInfoModel> models) {
        ArrayList<ThemeInfoModel> downloadedTheme = ElegantManager.getInstance()
                .queryAllDownloadedTheme(false);
        if (downloadedTheme != null) {
            for (ThemeInfoModel model : models) {
                int index = downloadedTheme.indexOf(model);
                if (index != -1) {
                    ThemeInfoModel dbModel = downloadedTheme.get(index);
                    model.mSatuts = dbModel.mSatuts;
                    model.mUrl = dbModel.mUrl;
                    model.mResourceFrom = dbModel.mResourceFrom;
                    if (TextUtils.equals(model.mResourceFrom, "DIY")) {
                        model.mAmrDir = dbModel.mUrl;
                    }
                }
            }
        }
    }

    /**
     * Network errors change nothing in the view here.
     */
    @Override
    public void onErrorResponse(BaseResponse error) {
    }

    /**
     * A new receiver is registered on each attach, with the highest priority, for the three theme
     * actions.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mReceiver = new ThemeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calrenor.elegant.running");
        filter.addAction("com.calrenor.elegant.download");
        filter.addAction("com.calrenor.elegant.delete");
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * mReceiver stays null only when onAttach never ran.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private class ThemeBroadcastReceiver extends BroadcastReceiver {

        /**
         * 600 lies outside the states 2 and 4 that notifyView handles, so deletes can share its
         * switch.
         */
        private static final int STATUS_DELETE = 600;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The key is compared with FileUtil.getFileKey of each model's URL.
            String key = intent.getStringExtra("key");
            if (TextUtils.equals(intent.getAction(), "com.calrenor.elegant.download")) {
                // A missing state gives -1, which notifyView ignores.
                int state = intent.getIntExtra("state", -1);
                notifyView(state, key);
            } else if (TextUtils.equals(intent.getAction(), "com.calrenor.elegant.running")) {
                int state = intent.getIntExtra("state", -1);
                notifyView(state, key);
            } else if (TextUtils.equals(intent.getAction(), "com.calrenor.elegant.delete")) {
                notifyView(STATUS_DELETE, key);
            }
        }

        /**
         * Finds the first model whose URL key matches, sets its status, saves it through
         * updateThemeInfo, redraws and stops. If the list has items but none matches, the stored
         * info for the key is cleared. An empty list clears nothing.
         */
        private void updateModel(String key, int status, int opType) {
            // 更新theme model
            boolean exist = false;
            if (mThemeBaseAdapter != null) {
                List<ThemeInfoModel> models = mThemeBaseAdapter.getData();
                if (models != null) {
                    for (ThemeInfoModel model : models) {
                        String theme_key = FileUtil.getFileKey(model.mUrl);
                        if (TextUtils.equals(theme_key, key)) {
                            model.mSatuts = status;
                            exist = true;
                            ElegantManager.getInstance().updateThemeInfo(status, opType, model);
                            mThemeBaseAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    // 清除保存的theme info
                    if (models != null && !models.isEmpty() && !exist) {
                        ElegantManager.getInstance().clearThemeInfo(key);
                    }
                }
            }
        }

        /**
         * For example, a download broadcast with state 4 and key K marks K's row as successful
         * with an update operation. State 2 marks it as downloading with an add, a delete marks it
         * as default with a remove, and any other state is ignored.
         */
        private void notifyView(int state, String key) {
            switch (state) {
                case 2:
                    updateModel(key, BaseTable.STATUS_DOWNLOADING, ElegantManager.DOWNLOAD_THEME_ADD);
                    break;

                case 4:
                    updateModel(key, BaseTable.STATUS_SUCCESS, ElegantManager.DOWNLOAD_THEME_UPDATE);
                    break;

                case STATUS_DELETE:
                    updateModel(key, BaseTable.STATUS_DEFAULT, ElegantManager.DOWNLOAD_THEME_REMOVEW);
                    break;

                default:
                    break;
            }
        }

    }
}
