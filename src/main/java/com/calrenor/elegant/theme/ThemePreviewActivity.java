/*
 * Shows one theme, passed as a Serializable extra, and keeps its download button current. onCreate
 * marks the manager as started, reads the theme's state from the downloaded themes, binds the
 * button through a ThemeTopTabAdapter whose every change rebinds it, and asks the store for
 * related themes. A receiver that lives from onCreate to onDestroy marks the theme downloaded when
 * its download ends. The share button opens a dialog that sends the theme to Facebook or Google+.
 */
package com.calrenor.elegant.theme;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.data.BaseTable;
import com.calrenor.elegant.model.CountryModel;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.theme.adapter.ThemePreviewGalleryAdapter;
import com.calrenor.elegant.theme.adapter.ThemePreviewRecommendAdapter;
import com.calrenor.elegant.theme.adapter.ThemeShareAdapter;
import com.calrenor.elegant.theme.adapter.ThemeTopTabAdapter;
import com.calrenor.elegant.theme.fragment.ThemeTopTabFragment;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.calrenor.elegant.util.SystemUtil;
import com.unicorn.downex.utils.FileUtil;
import com.unicorn.tinyjson.core.TypeToken;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A theme's preview, opened from a tap on its picture: its preview pictures, its author and
 * description, the store's related themes, and a button that downloads the theme, then applies it
 * (the rows' button of the lists), and one that shares it to Facebook or Google+ when installed.
 */
public class ThemePreviewActivity extends FragmentActivity implements View.OnClickListener,
        Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String EXTRA_THEME = "theme";
    private static final String FACEBOOK = "com.facebook.katana";
    private static final String GOOGLE_PLUS = "com.google.android.apps.plus";

    private ThemeInfoModel mTheme;
    private ThemeTopTabAdapter mDownloads;
    private RelativeLayout mDownloadButton;
    private ThemePreviewRecommendAdapter mRecommendAdapter;
    private String mRecommendUrl;

    /** Theme downloads end while the preview is shown: its button then offers to apply. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only state 4 for the key of this theme's URL changes anything; broadcasts about
            // other downloads or other states are ignored.
            if (intent.getIntExtra("state", -1) == 4
                    && TextUtils.equals(intent.getStringExtra("key"), FileUtil.getFileKey(mTheme.mUrl))) {
                mTheme.mSatuts = BaseTable.STATUS_SUCCESS;
                // The change notification reaches the observer registered in onCreate, which
                // rebinds the button for the new status.
                mDownloads.notifyDataSetChanged();
            }
        }
    };

    public static void launch(Context context, ThemeInfoModel theme) {
        context.startActivity(new Intent(context, ThemePreviewActivity.class).putExtra(EXTRA_THEME, theme));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager's context must be set before isNetworkAvailable is called below, which would
        // otherwise return false; the started flag is cleared again in onDestroy.
        ElegantManager.getInstance().setEleganContext(getApplicationContext());
        ElegantManager.getInstance().setIsStarted(true);
        setContentView(R.layout.activity_preview_theme);
        mTheme = (ThemeInfoModel) getIntent().getSerializableExtra(EXTRA_THEME);

        ((Gallery) findViewById(R.id.theme_gallery)).setAdapter(new ThemePreviewGalleryAdapter(this, mTheme, false));
        ((TextView) findViewById(R.id.theme_name)).setText(mTheme.mTitle);
        ((TextView) findViewById(R.id.theme_author)).setText(TextUtils.isEmpty(mTheme.mAuthor)
                ? getString(R.string.default_author) : mTheme.mAuthor);
        ((TextView) findViewById(R.id.theme_description)).setText(mTheme.mDescription);

        // The theme's state comes from the themes downloaded, as in the lists.
        ElegantManager.getInstance().queryAllDownloadedTheme(true);
        // Called after the query so that the check sees the downloaded themes. The list wraps
        // mTheme itself, so any status the check sets applies to this screen's theme.
        ThemeTopTabFragment.checkThemeStatus(Collections.singletonList(mTheme));
        mDownloadButton = (RelativeLayout) findViewById(R.id.download_layout);
        mDownloads = new ThemeTopTabAdapter(this);
        // The adapter is never attached to a view. It serves only so that each
        // notifyDataSetChanged, whether from the adapter or from the receiver, rebinds the single
        // button for mTheme.
        mDownloads.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mDownloads.bindDownloadButton(mDownloadButton, mTheme);
            }
        });
        mDownloads.addData(Collections.singletonList(mTheme));
        // Registered here and unregistered in onDestroy, so download ends are caught for the whole
        // life of the screen, including while it is in the background.
        registerReceiver(mReceiver, new IntentFilter("com.calrenor.elegant.download"));

        View share = findViewById(R.id.iv_btn_item_bottom_share);
        share.setOnClickListener(this);
        share.setVisibility(isInstalled(FACEBOOK) || isInstalled(GOOGLE_PLUS) ? View.VISIBLE : View.GONE);

        ViewPager recommend = (ViewPager) findViewById(R.id.recommend_viewpager);
        // A page is a row of three covers (224x384 in a third of the width) over their titles.
        float density = ElegantHelper.getDensity(this);
        // Each cover is a third of the width less 20dp, scaled by 384/224, plus 32dp for the
        // title. At 1080px and density 3: 1080 - 60 = 1020, then 384 * 1020 / 3 / 224 = 582.86,
        // plus 96 gives 678.86, cut to 678px.
        recommend.getLayoutParams().height = (int) (384 * (SystemUtil.getScreenWidth(this) - 20 * density) / 3 / 224
                + 32 * density);
        mRecommendAdapter = new ThemePreviewRecommendAdapter(this);
        recommend.setAdapter(mRecommendAdapter);
        CountryModel country = ElegantManager.getInstance().getCurrentCountry(this);
        // Built from the theme's store id and the current country's language and code. It is kept
        // because checkReponseResult needs the same URL to drop the cache of a failed reply.
        mRecommendUrl = HttpRequestUtils.getRecommendRequestUrl(this, mTheme.mId, country.mCountryLanguage,
                country.mCountryCode);
        // The last argument is true when no network is connected.
        ElegantManager.getInstance().addJsonObjectRequest(new JsonObjectRequest(Request.Method.POST, mRecommendUrl, null, this, this),
                0, !ElegantHelper.isNetworkAvailable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        ElegantManager.getInstance().setIsStarted(false);
    }

    /** The related themes: shown under the theme's description when there are any. */
    @Override
    public void onResponse(JSONObject response) {
        // The error code is discarded; a failure, a 103 reply or an empty array leaves the related
        // section hidden.
        JSONArray themes = ElegantHelper.checkReponseResult(response, mRecommendUrl, "themes", new StringBuffer());
        if (themes != null && themes.length() > 0) {
            try {
                List<ThemeInfoModel> models = ElegantManager.getInstance().getJsonFacade()
                        .fromJson(themes.toString(), new TypeToken<List<ThemeInfoModel>>() {
                        }.getType());
                // The section becomes visible only after its adapter has data, so an empty row is
                // never shown.
                mRecommendAdapter.addData(models);
                findViewById(R.id.recommend_layout).setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onClick(View v) {
        // Only the share view has this listener, so every click opens a new share dialog without
        // checking which view was clicked.
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.theme_share);
        dialog.setContentView(R.layout.theme_share_dialog_layout);
        ListView list = (ListView) dialog.findViewById(R.id.share_dialog_listview);
        // Tells the adapter which of the two apps are installed, Google+ first and then Facebook.
        list.setAdapter(new ThemeShareAdapter(this, isInstalled(GOOGLE_PLUS), isInstalled(FACEBOOK)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The row's tag is read as the string id of its title: the Facebook title selects
                // Facebook, and any other row selects Google+.
                share((Integer) view.getTag() == R.string.theme_share_title_facebook ? FACEBOOK : GOOGLE_PLUS);
            }
        });
        dialog.show();
    }

    /** Sends the theme's name and where to get it to the app of the package. */
    private void share(String packageName) {
        // setPackage sends the text to that one app instead of offering a chooser.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_SUBJECT, mTheme.mTitle)
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.theme_share_text, mTheme.mTitle, mTheme.mUrl));
        startActivity(send);
    }

    private boolean isInstalled(String packageName) {
        return ElegantHelper.isAppInstalled(this, packageName);
    }
}
