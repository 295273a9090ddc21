/*
 * Lists subject models in rows, each showing an image, a name and a description. All images share
 * one size, worked out once in the constructor. addData appends new models and skips any already
 * in the list. getItem returns null outside the list bounds, and getView then leaves the row
 * unbound. Rows reuse recycled views through a ViewHolder stored as the view's tag.
 */
package com.calrenor.elegant.theme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.custom.RecyclingImageView;
import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.SubjectInfoModel;
import com.calrenor.elegant.util.SystemUtil;

import java.util.List;

public class ThemeSubjectListAdapter extends ThemeBaseAdapter<SubjectInfoModel> {

	private Context mContext;

	private LayoutParams mParams;

	/**
	 * The division applies to 24 × density only, so width is the screen width minus 12dp. At
	 * 1080px and density 3: width = 1044, h = 204 × 1044 / 696 = 306, and w = 306 × 344 / 204 =
	 * 516. Each image also gets a 1px margin on every side.
	 */
	public ThemeSubjectListAdapter(Context context) {
		mContext = context;
		final float density = ElegantHelper.getDensity(context);
		final int With = SystemUtil.getScreenWidth(context);
		float width = With - 24 * density / 2;
		final int h = (int) (204 * width / 696);

		final int w = h * 344 / 204;
		mParams = new LinearLayout.LayoutParams(w, h);
		mParams.setMargins(1, 1, 1, 1);
	}

	/**
	 * When the list is empty, every incoming model is added, including duplicates within the
	 * input. Otherwise each model is added only if contains, and so equals, finds no match already
	 * in the list.
	 */
	@Override
	public void addData(List<SubjectInfoModel> data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		final int size = mData.size();
		if (size > 0) {
			for (SubjectInfoModel model : data) {
				if (!mData.contains(model)) {
					mData.add(model);
				}
			}
			notifyDataSetChanged();
		} else {
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public SubjectInfoModel getItem(int position) {
		if (position >= 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The image size is applied only when a row is first inflated. Recycled rows keep it, along
	 * with the lookups cached in the ViewHolder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.adapter_subject_list, null);
			viewHolder.mImageView = (RecyclingImageView) convertView.findViewById(R.id.subject_report_icon);
			viewHolder.mSubjectName = (TextView) convertView.findViewById(R.id.subject_report_name);
			viewHolder.mSubjectInfo = (TextView) convertView.findViewById(R.id.subject_report_info);

			viewHolder.mImageView.setLayoutParams(mParams);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SubjectInfoModel model = getItem(position);
		if (model != null) {
			viewHolder.mSubjectName.setText(model.mName);
			viewHolder.mSubjectInfo.setText(model.mDescription);

			ElegantManager.getInstance().get(model, viewHolder.mImageView, R.drawable.common_icon_pic_loading, 0,
					mParams.width, mParams.height);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		public RecyclingImageView mImageView;
		public TextView mSubjectName;
		public TextView mSubjectInfo;
	}
}
