/*
 * Shows theme models three to a page in a horizontal pager, where each page holds one row of left,
 * center and right columns. The constructor works out the column sizes once from the screen width.
 * instantiateItem inflates a page, applies those sizes, fills the columns through setItemData and
 * hides columns past the end of the list. Each filled column's frame carries its model as a tag,
 * which onClick reads to open that theme's preview. addData replaces the whole list, and
 * getItemPosition makes the pager rebuild every page afterwards.
 */
package com.calrenor.elegant.theme.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.custom.RecyclingImageView;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.theme.ThemePreviewActivity;
import com.calrenor.elegant.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class ThemePreviewRecommendAdapter extends PagerAdapter implements OnClickListener {

	private static final int COLUMN_NUM = 3;

	private Activity mActivity;

	private List<ThemeInfoModel> mData = new ArrayList<ThemeInfoModel>();

	private LayoutParams mParams1;

	private LayoutParams mParams2;

	private LayoutParams mParams3;

	/**
	 * Each column is (screen width − 20dp) / 3 wide, with a 224:384 width-to-height ratio: at
	 * 1080px and density 3 that is (1080 − 60) / 3 = 340 wide and 384 × 340 / 224 ≈ 582 high. The
	 * outer columns get a 6dp (18px) margin only on their screen-edge side, and the center column
	 * gets 4dp (12px) on both sides.
	 */
	public ThemePreviewRecommendAdapter(Activity context) {
		mActivity = context;
		final float density = ElegantHelper.getDensity(context);
		final int sceenWidth = SystemUtil.getScreenWidth(context);
		float width = (sceenWidth - 20 * density) / 3;
		float height = 384 * width / 224;
		int left = Math.round(6 * density);
		mParams1 = new LayoutParams((int) width, (int) height);
		mParams1.setMargins(left, 0, 0, 0);

		mParams3 = new LayoutParams((int) width, (int) height);
		mParams3.setMargins(0, 0, left, 0);

		int margin = Math.round(4 * density);
		mParams2 = new LayoutParams((int) width, (int) height);
		mParams2.setMargins(margin, 0, margin, 0);
	}

	/**
	 * Replaces the list rather than appending to it. Null or empty input is ignored, so the
	 * current pages stay as they are.
	 */
	public void addData(List<ThemeInfoModel> data) {
		if (data != null && !data.isEmpty()) {
			mData = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (container != null) {
			container.removeView((View) object);
		}
	}

	/**
	 * Returning POSITION_NONE makes the pager drop and re-instantiate every page on
	 * notifyDataSetChanged, so pages never show models from a replaced list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Gives the page count as size divided by 3, rounded up: 7 items give 2 full pages plus 1 for
	 * the remainder, so 3 pages; 6 give 2; 1 to 3 give 1.
	 */
	@Override
	public int getCount() {
		int count = 0;
		final int size = mData.size();
		if (size == 0) {
			count = 0;
		} else if (size <= COLUMN_NUM) {
			count = 1;
		} else {
			int mod = size % COLUMN_NUM;
			if (mod > 0) {
				count = size / COLUMN_NUM + 1;
			} else {
				count = size / COLUMN_NUM;
			}
		}

		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Page p shows indices 3p to 3p+2. The left index is always below size, because getCount
	 * rounds up.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = View.inflate(mActivity, R.layout.adapter_top_list_three, null);
		container.addView(view);

		View left = view.findViewById(R.id.theme_list_column_left);
		RecyclingImageView leftCover = (RecyclingImageView) left.findViewById(R.id.theme_preview);
		TextView leftTitle = (TextView) left.findViewById(R.id.theme_name);
		leftCover.setLayoutParams(mParams1);
		View leftBG = left.findViewById(R.id.theme_frame);
		leftBG.setLayoutParams(mParams1);

		View center = view.findViewById(R.id.theme_list_column_center);
		RecyclingImageView centerCover = (RecyclingImageView) center.findViewById(R.id.theme_preview);
		TextView centerTitle = (TextView) center.findViewById(R.id.theme_name);
		centerCover.setLayoutParams(mParams2);
		View centerBG = center.findViewById(R.id.theme_frame);
		centerBG.setLayoutParams(mParams2);

		View right = view.findViewById(R.id.theme_list_column_right);
		RecyclingImageView rightCover = (RecyclingImageView) right.findViewById(R.id.theme_preview);
		TextView rightTitle = (TextView) right.findViewById(R.id.theme_name);
		rightCover.setLayoutParams(mParams3);
		View rightBG = right.findViewById(R.id.theme_frame);
		rightBG.setLayoutParams(mParams3);

		// For example, with 7 items page 2 starts at index 6, and index 7 is past the end, so
		// center and right are hidden. INVISIBLE keeps their space, so the left column keeps its
		// width.
		int firstIndex = position * COLUMN_NUM;
		setItemData(leftBG, leftTitle, leftCover, firstIndex);

		int secendIndex = firstIndex + 1;
		if (secendIndex >= mData.size()) {

			center.setVisibility(View.INVISIBLE);

			right.setVisibility(View.INVISIBLE);
		} else {
			center.setVisibility(View.VISIBLE);
			setItemData(centerBG, centerTitle, centerCover, secendIndex);

			int thirdIndex = secendIndex + 1;
			if (thirdIndex >= mData.size()) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
				setItemData(rightBG, rightTitle, rightCover, thirdIndex);
			}
		}

		return view;
	}

	/**
	 * setItemData stores the model on the frame so onClick can read it back. The image is
	 * requested at mParams1's size, which all three column params share; only their margins
	 * differ.
	 */
	private void setItemData(View bg, TextView title, RecyclingImageView cover, int index) {
		cover.setCancelEnabled();

		final ThemeInfoModel model = mData.get(index);
		bg.setTag(model);
		bg.setOnClickListener(this);
		title.setText(model.mTitle);
		ElegantManager.getInstance().get(model, cover, R.drawable.common_icon_pic_loading, 0, mParams1.width,
				mParams1.height);
	}

	/** A tap on a related theme's picture opens its own preview. */
	@Override
	public void onClick(View v) {
		ThemePreviewActivity.launch(mActivity, (ThemeInfoModel) v.getTag());
	}

}
