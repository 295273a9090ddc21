/*
 * Renders a list of BillListResponseBean rows, each showing the bean's title and its amount
 * formatted by StringUtil.getTwoFloatPrice. Rows are recycled through a ViewHolder stored in the
 * view's tag, and a null list reads as zero rows. A private helper maps numeric bill type codes to
 * localized labels.
 */
package com.calrenor.goldlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.http.response.bean.BillListResponseBean;
import com.calrenor.goldlib.util.StringUtil;

import java.util.List;

public class BillAdapter extends BaseAdapter {

    private List<BillListResponseBean> list;
    private Context mContext;

    public BillAdapter(Context context, List<BillListResponseBean> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields 0, so the ListView shows nothing instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id here, so callers can identify a row only by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillListResponseBean bean = list.get(position);

        ViewHolder viewHolder;
        // A convertView is reused only if it already holds a ViewHolder tag; otherwise a new row
        // is inflated and its two TextViews are looked up once and cached in the tag, so later
        // binds skip findViewById.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_bill, null);
            viewHolder.mTitleTextView = (TextView) convertView
                    .findViewById(R.id.adapterbill_title);
            viewHolder.mTotalTextView = (TextView) convertView
                    .findViewById(R.id.adapterbill_total);
            convertView.setTag(viewHolder);
        }

        viewHolder.mTitleTextView.setText(bean.getTitle());
        // The true flag goes straight to StringUtil.getTwoFloatPrice; its effect on the text is
        // decided in that helper.
        viewHolder.mTotalTextView.setText(StringUtil.getTwoFloatPrice(bean.getAmount(), true));

        return convertView;
    }
    
    /**
     * Maps a bill type code to a string resource; a code with no case, such as 4, 5 or 13, falls
     * to the default, e.g. type 5 yields R.string.unknown.
     */
    private String getTitleByType(int type){
        String title;
        switch (type) {
        case 1:
            title = mContext.getString(R.string.bill_type_browser);
            break;
        case 2:
            title = mContext.getString(R.string.bill_type_install_open);
            break;
        case 3:
            title = mContext.getString(R.string.bill_type_regist);
            break;
        case 6:
            title = mContext.getString(R.string.bill_type_share);
            break;
        case 7:
            title = mContext.getString(R.string.bill_type_invite);
            break;
        case 8:
            title = mContext.getString(R.string.bill_type_open);
            break;
        case 9:
            title = mContext.getString(R.string.bill_type_install);
            break;
        case 10:
            title = mContext.getString(R.string.bill_type_improvement);
            break;
        case 11:
            title = mContext.getString(R.string.title_video);
            break;
        case 12:
            title = mContext.getString(R.string.title_admob);
            break;
        default:
            title = mContext.getString(R.string.unknown);
            break;
        }
        
        return title;
        
    }

    /**
     * Holds the row's two TextViews so each bind reuses them.
     */
    private class ViewHolder {
        TextView mTitleTextView;
        TextView mTotalTextView;
    }
}
