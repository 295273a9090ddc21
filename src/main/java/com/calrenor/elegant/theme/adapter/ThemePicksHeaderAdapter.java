/*
 * Pages featured themes two per page in a ViewPager header, filling each page's two image slots
 * from the end of the list backwards. addData keeps the caller's list object itself.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged rebuilds every page. Tapping
 * an image opens the preview of the theme stored in its tag.
 */
package com.calrenor.elegant.theme.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.custom.RecyclingImageView;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.ThemeItemModel;
import com.calrenor.elegant.theme.ThemePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemePicksHeaderAdapter extends PagerAdapter implements View.OnClickListener{

    private static final int COLUMN_NUM = 2;

    private Activity mActivity;
    private List<ThemeItemModel> mData = new ArrayList<ThemeItemModel>();

    public ThemePicksHeaderAdapter(Activity activity) {
        mActivity = activity;
    }

    public void addData(List<ThemeItemModel> list) {
        // Keeps the given list object, so later changes the caller makes to it show through here.
        mData = list;
        notifyDataSetChanged();
    }

    public List<ThemeItemModel> getData() {
        return mData;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mActivity, R.layout.adapter_picks_header, null);
        container.addView(view);
        RecyclingImageView image;
        // With fewer than two items the page stays empty. Otherwise page p loads positions 2p and
        // 2p+1, which getThemeItemModel counts from the end.
        if(mData.size() >= 2) {
            image = (RecyclingImageView) view.findViewById(R.id.subject1);
            int index = position * COLUMN_NUM;
            loadImageView(image, index);
            image = (RecyclingImageView) view.findViewById(R.id.subject2);
            index = index + 1;
            loadImageView(image, index);

        }
        return view;
    }

    private void loadImageView(RecyclingImageView image, int position) {
        image.setOnClickListener(this);
        // The tag carries the model to onClick.
        ThemeItemModel model = getThemeItemModel(position);
        image.setTag(model);
        if(model != null) {
            // Shows the loading drawable until the picture arrives.
            ElegantManager.getInstance().get(model, image,
                    R.drawable.common_icon_pic_loading, 0, image.getWidth(), image.getHeight());
        }
    }

    @Override
    public int getCount() {
        // Counts whole pages only: up to 2 items give 1 page, and 5 items give 2 pages covering
        // reversed positions 0 to 3.
        int count = 1;
        if(mData == null || mData.size() <= COLUMN_NUM) {
            count = 1;
        } else {
            count = mData.size() / COLUMN_NUM;
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, so data passed to addData shows at once.
        return POSITION_NONE;
    }

    private ThemeItemModel getThemeItemModel(int position) {
        int size = mData.size();
        if(size == 0) {
            return null;
        }
        // Reads the list in reverse: with 4 items, position 0 is the last item and position 3 the
        // first.
        return mData.get(size - 1 - position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** A tap on a picture opens the preview of the theme it shows. */
    @Override
    public void onClick(View v) {
        ThemeItemModel model = (ThemeItemModel) v.getTag();
        if (model.mTheme != null) {
            ThemePreviewActivity.launch(mActivity, model.mTheme);
        }
    }
}
