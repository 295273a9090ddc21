/*
 * Renders purchase history rows: title, a timestamp formatted by DateUtil, a price from
 * StringUtil, a status badge and an optional thumbnail loaded through Universal Image Loader. Rows
 * are recycled via a ViewHolder kept in the view tag. The status code picks both the badge text
 * and its background color. The image options are built once in the constructor and shared by
 * every row's image request.
 */
package com.calrenor.goldlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.http.response.bean.BuyHistoryResponseBean;
import com.calrenor.goldlib.util.DateUtil;
import com.calrenor.goldlib.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BuyHistoryAdapter extends BaseAdapter {

    private List<BuyHistoryResponseBean> list;
    private Context mContext;
    /**
     * Extra top padding given only to the row at position 0.
     */
    private int firstTopPadding;
    private DisplayImageOptions options;
    
    public BuyHistoryAdapter(Context context, List<BuyHistoryResponseBean> list) {
        mContext = context;
        this.list = list;
        initImage();
        
    }
    
    /**
     * Shows the ic_launcher drawable while loading and on failure, caches decoded bitmaps in
     * memory but not on disk, and decodes with RGB_565 and power-of-two downsampling to cut bitmap
     * memory.
     */
    private void initImage(){
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_launcher)
        .showImageOnFail(R.drawable.ic_launcher)
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .build();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuyHistoryResponseBean bean = list.get(position);

        ViewHolder viewHolder;
        // Reuse only a convertView that carries a ViewHolder tag; otherwise inflate the row and
        // cache its five child views in a new holder.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_buyhistory, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.adapterbuyhistory_imageview);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.adapterbuyhistory_title);
            viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.adapterbuyhistory_time);
            viewHolder.mPriceTextView = (TextView) convertView.findViewById(R.id.adapterbuyhistory_price);
            viewHolder.mStatusTextView = (TextView) convertView.findViewById(R.id.adapterbuyhistory_status);

            convertView.setTag(viewHolder);
        }

        // Padding is set in both branches because a recycled view may have been the first row;
        // without the reset, a reused view would keep the extra top padding at a later position.
        if (position == 0) {
            convertView.setPadding(0, firstTopPadding, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        viewHolder.mTitleTextView.setText(bean.getTitle());
        viewHolder.mTimeTextView.setText(DateUtil.getTimeStringForBuyHistory(bean.getTimestamp()));
        viewHolder.mPriceTextView.setText(StringUtil.getTwoFloatPrice(bean.getPrice(), true));

        int status = bean.getStatus();
        String statusBgColor;
        int statusRes;
        // Codes 0, 1 and 2 each have their own label and color; any other code shows the status 0
        // label on the status 1 color, e.g. status 5 gets buyhistory_status_0 text on the same
        // background as status 1.
        switch (status) {
        case 0:
            statusBgColor = "#3598db";
            statusRes = R.string.buyhistory_status_0;
            break;

        case 1:
            statusBgColor = "#58d68d";
            statusRes = R.string.buyhistory_status_1;
            break;

        case 2:
            statusBgColor = "#e84c3d";
            statusRes = R.string.buyhistory_status_2;
            break;

        default:
            statusBgColor = "#58d68d";
            statusRes = R.string.buyhistory_status_0;
            break;
        }

        viewHolder.mStatusTextView.setText(statusRes);
        viewHolder.mStatusTextView.setBackgroundColor(Color.parseColor(statusBgColor));
        
        // A null or empty small-picture URL skips the image request entirely.
        if (!TextUtils.isEmpty(bean.getPictureSmall())) {
			ImageLoader.getInstance().displayImage(
					bean.getPictureSmall(), viewHolder.imageView, options);
		}

        return convertView;
    }
    
    private class ViewHolder {
    	ImageView imageView;
        TextView mTitleTextView, mTimeTextView, mPriceTextView, mStatusTextView;
    }
}
