/*
 * Renders product rows with title, formatted price, remaining stock, exchanged count, description
 * and a small picture loaded through Universal Image Loader. Rows are recycled through a
 * ViewHolder kept in the view tag, and a null list reads as empty. One set of display options,
 * built in the constructor, serves every image request.
 */
package com.calrenor.goldlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.http.response.bean.ProductResponseBean;
import com.calrenor.goldlib.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private List<ProductResponseBean> list;
    private Context mContext;
    private DisplayImageOptions options;
    
    public ProductAdapter(Context context, List<ProductResponseBean> list) {
        mContext = context;
        this.list = list;
        initImage();
    }
    
    /**
     * Uses ic_launcher_home as the loading and failure placeholder, caches in memory only, and
     * decodes with RGB_565 and power-of-two sampling to keep bitmaps small.
     */
    private void initImage(){
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_launcher_home)
        .showImageOnFail(R.drawable.ic_launcher_home)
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
        ProductResponseBean bean = list.get(position);

        ViewHolder viewHolder;
        // A convertView is reused only when it carries a ViewHolder tag; otherwise the row is
        // inflated and its six child views are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_product, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.adapterexchange_imageview);
            viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.adapterexchange_name);
            viewHolder.mStockTextView = (TextView) convertView.findViewById(R.id.adapterexchange_count);
            viewHolder.mSaldTextView = (TextView) convertView.findViewById(R.id.adapterexchange_sald);
            viewHolder.mPriceTextView = (TextView) convertView.findViewById(R.id.adapterexchange_price);
            viewHolder.mDescTextView = (TextView) convertView.findViewById(R.id.adapterexchange_desc);
            convertView.setTag(viewHolder);
        }

        viewHolder.mNameTextView.setText(bean.getTitle());
        viewHolder.mPriceTextView.setText(StringUtil.getTwoFloatPrice(bean.getPrice(), true));
        // Stock and exchanged counts are inserted into the product_label_stock and
        // product_label_sald format strings, so those resources must accept these values as format
        // arguments.
        viewHolder.mStockTextView.setText(mContext.getString(R.string.product_label_stock, bean.getRestStock()));
        viewHolder.mSaldTextView.setText(mContext.getString(R.string.product_label_sald, bean.getExchangedNum()));
        viewHolder.mDescTextView.setText(bean.getDesc());
        // The picture is requested on every bind, so a recycled row's ImageView is pointed at the
        // current product's URL rather than keeping the previous one.
        ImageLoader.getInstance().displayImage(bean.getPicSmall(), viewHolder.imageView, options);

        return convertView;
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView mNameTextView, mStockTextView, mSaldTextView, mPriceTextView, mBuyTextView, mDescTextView;
    }
}
