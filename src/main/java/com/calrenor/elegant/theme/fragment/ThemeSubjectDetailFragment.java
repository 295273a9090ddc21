/*
 * Lists the themes of one subject, with the subject's description as the header and a "more"
 * button either below the list or as its footer. The first page loads as soon as the view exists,
 * and each later page uses the order number of the last loaded theme as its cursor. After each
 * reply, onResponse picks which button to reveal from the item count.
 */
package com.calrenor.elegant.theme.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.elegant.R;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.util.HttpRequestUtils;

import org.json.JSONObject;

public class ThemeSubjectDetailFragment extends ThemeTopTabFragment {
    private LinearLayout mBottomLayout;
    private View mBottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.mShouldLoading = true;
    }

    @Override
    protected boolean addHeaderView(ListView listview) {
        final View header = View.inflate(getActivity(), R.layout.fragment_subject_head, null);
        final TextView textView = (TextView) header.findViewById(R.id.subject_head_name);
        // Falls back to the no_recommend string when the arguments carry no description.
        final String description = getArguments().getString("description");
        if (description != null) {
            textView.setText(description);
        } else {
            textView.setText(R.string.no_recommend);
        }
        listview.addHeaderView(header);
        return true;
    }

    @Override
    protected void initListViewFooter(View view, ListView listview) {
        mBottomLayout = (LinearLayout) view.findViewById(R.id.more_themes_layout);
        // Both buttons use the same id and route clicks to this fragment's onClick.
        final Button moreBtn2 = (Button) mBottomLayout.findViewById(R.id.subject_bottom_name);
        moreBtn2.setOnClickListener(this);
        mBottomView = View.inflate(getActivity(), R.layout.fragment_subject_footer, null);
        // mBottomLayout is shown when there are at most 3 themes,
        // mBottomView is added as the listview`s footer otherwise.
        final Button moreBtn1 = (Button) mBottomView.findViewById(R.id.subject_bottom_name);
        moreBtn1.setOnClickListener(this);
        listview.addFooterView(mBottomView);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        loadData();
	}

    @Override
    protected String buildRequestUrl() {
        // Paging starts from order number "0" when nothing is loaded yet.
        final ThemeInfoModel lastThemeInfo = getLastThemeModel();
        String orderNum = "0";
        if (lastThemeInfo != null) {
            orderNum = lastThemeInfo.mOrderNum;
        }
        return HttpRequestUtils.getSubjectDetailRequestUrl(getActivity(), orderNum, mCategoryType, mCountry.mCountryLanguage, mCountry.mCountryCode);
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);
        // If the page size were 20, 3 items would show mBottomLayout, 25 items would leave a
        // remainder of 5 and show the footer, and 40 items would show neither.
        if (mThemeBaseAdapter.getData() != null && mThemeBaseAdapter.getData().size() <= 3){
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if (mThemeBaseAdapter.getData().size() % HttpRequestUtils.THEME_REQUEST_PAGESIZE > 0){
            mBottomView.setVisibility(View.VISIBLE);
        }
    }
}
