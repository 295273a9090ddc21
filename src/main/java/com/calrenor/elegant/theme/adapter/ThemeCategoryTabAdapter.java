/*
 * Shows theme categories two per list row: row n holds the items at 2n and 2n+1. The constructor
 * sizes both cells and their icons once from the screen width. Cell backgrounds cycle through ten
 * selector drawables by item index. Tapping a cell opens that category's theme list in the store
 * activity. addData appends only models not already present, so rows follow mData's insertion
 * order, and mActivity must be a ThemeStoreActivity for clicks to work.
 */
package com.calrenor.elegant.theme.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.custom.RecyclingImageView;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.CategoryItemModel;
import com.calrenor.elegant.theme.ThemeStoreActivity;
import com.calrenor.elegant.theme.fragment.ThemeTopTabFragment;
import com.calrenor.elegant.util.HttpRequestUtils;
import com.calrenor.elegant.util.SystemUtil;

import java.util.List;

public class ThemeCategoryTabAdapter extends ThemeBaseAdapter<CategoryItemModel>
implements View.OnClickListener {

    /**
     * Cells per row; getCount, getView and the constructor's size math all depend on this value.
     */
    private static final int COLUMN_NUM = 2;

    /**
     * Caches a row's two cells so that recycled rows skip findViewById.
     */
    private static class ViewHolder{
        public TextView mName1;
        public TextView mName2;
        public TextView mDescription1;
        public TextView mDescription2;
        public RecyclingImageView mIcon1;
        public RecyclingImageView mIcon2;
        public RelativeLayout mLayoutLeft;
        public RelativeLayout mLayoutRight;
    }

    /**
     * Built once and shared by every row. The left cell keeps a 2dp right margin and the right
     * cell a 2dp left margin, which makes a 4dp gap between them, and both keep 4dp below.
     */
    private LinearLayout.LayoutParams mLayoutParams1 = null;
    private LinearLayout.LayoutParams mLayoutParams2 = null;
    private RelativeLayout.LayoutParams mIconLayoutParams = null;
    private Activity mActivity;
    /**
     * Indexed by item number through getShape, so item 10 reuses the first selector.
     */
    private int [] mShapes = {
            R.drawable.bg_category_0_selector,
            R.drawable.bg_category_1_selector,
            R.drawable.bg_category_2_selector,
            R.drawable.bg_category_3_selector,
            R.drawable.bg_category_4_selector,
            R.drawable.bg_category_5_selector,
            R.drawable.bg_category_6_selector,
            R.drawable.bg_category_7_selector,
            R.drawable.bg_category_8_selector,
            R.drawable.bg_category_9_selector
    };

    public ThemeCategoryTabAdapter(Activity activity) {
        mActivity = activity;
        // Each cell gets half of the screen width minus 32·density/2 pixels. For example, a 720px
        // screen at density 2 gives (720 − 32) / 2 = 344.
        float with = (SystemUtil.getScreenWidth(activity) - 32 * ElegantHelper.getDensity(activity) / COLUMN_NUM) / COLUMN_NUM;
        // Cell height and icon width scale 180 and 152 against a 344 reference width; in the 344px
        // example they come out as 180 and 152 pixels.
        int height = (int)(180f * with / 344f);
        int width = (int)(152f * with / 344f);
        float density = ElegantHelper.getDensity(activity);
        mLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mLayoutParams1.weight = 1f;
        mLayoutParams1.setMargins(0, 0, (int)(2 * density), (int)(4 * density));
        mLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mLayoutParams2.weight = 1f;
        mLayoutParams2.setMargins((int)(2 * density), 0, 0, (int)(4 * density));
        // The icon is as tall as the cell. setItemData also hands this width and height to the
        // image loader.
        mIconLayoutParams = new RelativeLayout.LayoutParams(width, height);
    }

    /** 得到背景类型 **/
    private int getShape(int index) {
        // Recursion subtracts the array length each step, which amounts to index modulo 10: 23 →
        // 13 → 3. The index must be non-negative.
        int shape = 0;
        int length = mShapes.length;
        if(index < length) {
            shape = mShapes[index];
        } else {
            shape = getShape(index - length);
        }
        return shape;
    }

    @Override
    public void addData(List<CategoryItemModel> models) {
        // Null or empty input leaves the data untouched and triggers no refresh.
        if(models == null || models.isEmpty()) {
            return;
        }
        for(CategoryItemModel model : models) {
            // Duplicates are skipped through contains, which relies on CategoryItemModel's equals.
            if(!mData.contains(model)) {
                mData.add(model);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows needed to hold mData in pairs, rounding up: 0 items give 0 rows, 1 or 2 give 1, 5
        // give 3, and 6 give 3.
        int count = 0;
        if(mData == null || mData.isEmpty()) {
            count = 0;
        } else if(mData.size() <= COLUMN_NUM) {
            count = 1;
        } else if(mData.size() % COLUMN_NUM > 0) {
            count = mData.size() / COLUMN_NUM + 1;
        } else {
            count = mData.size() / COLUMN_NUM;
        }
        return count;
    }

    @Override
    public CategoryItemModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vieHolder = null;

        // New rows inflate the two-cell layout, get the push-in animation and the shared size
        // params, and store their holder as the tag. Recycled rows reuse that holder.
        if (null == convertView) {
            vieHolder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.adapter_category, null);
            convertView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.left_push_in));
            vieHolder.mLayoutLeft = (RelativeLayout) convertView.findViewById(R.id.category_layout_1);
            vieHolder.mIcon1 = (RecyclingImageView) convertView.findViewById(R.id.category_icon_1);
            vieHolder.mName1 = (TextView) convertView.findViewById(R.id.category_name_1);
            vieHolder.mDescription1 = (TextView) convertView.findViewById(R.id.category_descrption_1);
            vieHolder.mLayoutRight = (RelativeLayout) convertView.findViewById(R.id.category_layout_2);
            vieHolder.mIcon2 = (RecyclingImageView) convertView.findViewById(R.id.category_icon_2);
            vieHolder.mName2 = (TextView) convertView.findViewById(R.id.category_name_2);
            vieHolder.mDescription2 = (TextView) convertView.findViewById(R.id.category_descrption_2);
            vieHolder.mLayoutLeft.setLayoutParams(mLayoutParams1);
            vieHolder.mIcon1.setLayoutParams(mIconLayoutParams);
            vieHolder.mLayoutRight.setLayoutParams(mLayoutParams2);
            vieHolder.mIcon2.setLayoutParams(mIconLayoutParams);
            convertView.setTag(vieHolder);
        } else {
            vieHolder = (ViewHolder) convertView.getTag();
        }
        // The left cell shows item 2·position; row 2, for example, shows items 4 and 5.
        int index = position * COLUMN_NUM;
        vieHolder.mLayoutLeft.setBackgroundResource(getShape(index));
        setItemData(vieHolder.mLayoutLeft, vieHolder.mName1, vieHolder.mDescription1, vieHolder.mIcon1, index);

        index += 1;
        // With an odd count, the last row's right cell is hidden but keeps its space, since
        // INVISIBLE differs from GONE, so the left cell stays half width.
        if (index >= mData.size()) {
            vieHolder.mLayoutRight.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is reset because a recycled row may come from a last row whose right cell
            // was hidden.
            vieHolder.mLayoutRight.setVisibility(View.VISIBLE);
            vieHolder.mLayoutRight.setBackgroundResource(getShape(index));
            setItemData(vieHolder.mLayoutRight, vieHolder.mName2, vieHolder.mDescription2, vieHolder.mIcon2, index);
        }
        return convertView;
    }

    private void setItemData(RelativeLayout layout, TextView nameView,
            TextView descriptionView, RecyclingImageView cover, int index) {
        CategoryItemModel model = mData.get(index);
        // The adapter is the listener for every cell, and the model goes in the tag for onClick to
        // read back.
        layout.setOnClickListener(this);
        layout.setTag(model);
        nameView.setText(model.mName);
        String description = model.mDescription;
        // GONE takes the description out of the layout. A recycled row shows it again when the
        // next model has text.
        if(TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
        // Loads the icon at the shared icon size, showing the default drawable while it loads and
        // the error drawable on failure.
        ElegantManager.getInstance().get(model, cover, R.drawable.category_default_icon,
                R.drawable.category_error_icon, mIconLayoutParams.width, mIconLayoutParams.height);
    }

    /** A tap on a category lists its themes over the store's tabs. */
    @Override
    public void onClick(View v) {
        CategoryItemModel model = (CategoryItemModel) v.getTag();
        Bundle arg = new Bundle();
        // The arguments ask the fragment to request the items of category mType, with the
        // SHOULD_LOADING flag set.
        arg.putInt("requestType", HttpRequestUtils.REQUEST_TYPE_CATEGORY_ITEM);
        arg.putString("id", model.mType);
        arg.putBoolean(ThemeTopTabFragment.SHOULD_LOADING, true);
        // The detail is shown under the category name; this cast fails unless mActivity is a
        // ThemeStoreActivity.
        ThemeTopTabFragment fragment = new ThemeTopTabFragment();
        fragment.setArguments(arg);
        ((ThemeStoreActivity) mActivity).showDetail(model.mName, fragment);
    }
}
