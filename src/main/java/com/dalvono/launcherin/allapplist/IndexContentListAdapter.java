/*
 * Lists each filtered app on its own row with icon and title, showing the letter header and dash
 * line only on the first row of each sort letter. Rows come straight from mFilterData, so
 * getCount, getItem and getView index it directly, and filterData refreshes the view after the
 * base class refilters. Each row's ViewHolder hit-tests a touch against the row's app area and
 * returns its icon and app tag.
 */
package com.dalvono.launcherin.allapplist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.launcherin.IconCache;
import com.dalvono.launcherin.R;

public class IndexContentListAdapter extends ListAdapterBase {


    /**
     * This one rectangle is shared by every row holder; it is created on the first hit test and
     * then reused across rows.
     */
    Rect mTouchFrame;

    public IndexContentListAdapter(Context mContext,
                                   IconCache iconCache) {
        super(mContext, iconCache);
        mComparator = new PinyinComparator();
    }

    public int getCount() {
        return this.mFilterData.size();
    }

    public Object getItem(int position) {
        return this.mFilterData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IndexAppInfo myAppInfo = this.mFilterData.get(position);
        ViewHolder holder;
        // A new view caches its child views in a holder under tag_view_holder, and a recycled view
        // reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.applist_index_content_listitem, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.app = (ViewGroup) convertView.findViewById(R.id.app);
            holder.dashLine = convertView
                    .findViewById(R.id.dashline);
            holder.appContainer = (ViewGroup) convertView;
            convertView.setTag(R.id.tag_view_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }

        // 当前位置所对应的首字母
        String currentCharacter = this
                .getCharacterInPosition(position);
        int preCharNum = 0;
        // 当前首字母首次出现的位置
        preCharNum = this.getFirstPositionForCode(currentCharacter);
        // A row shows the header only when it is the first filtered app with its code; codes A,A,B
        // give headers on rows 0 and 2. Finding that index scans mFilterData for each bound row.
        if (position == preCharNum) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.dashLine.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(myAppInfo.sortCode);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
            holder.dashLine.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(this.mFilterData.get(position).appInfo.getTitle());
        holder.icon.setImageBitmap(mIconCache
                .getIcon(this.mFilterData.get(position).appInfo.intent));
        // The same ApplicationInfo tag goes on the app area, the icon and the whole row, and the
        // hit test returns the icon's tag.
        holder.app.setTag(myAppInfo.appInfo);
        holder.icon.setTag(myAppInfo.appInfo);
        holder.appContainer.setTag(myAppInfo.appInfo);
        return convertView;
    }

    /**
     * Returns the first filtered index whose sort code equals str, or -1 if none matches; the scan
     * stops at the first match.
     */
    public int getFirstPositionForCode(String str) {
        IndexAppInfo app;
        String code;
        int preCharNum = -1;
        for (int i = 0; i < this.getCount(); i++) {
            app = this.mFilterData.get(i);
            code = app.sortCode;
            if (code.equals(str)) {
                preCharNum = i;
                break;
            }
        }
        return preCharNum;
    }

    protected String getCharacterInPosition(int position) {
        return this.mFilterData.get(position).sortCode;
    }

    @Override
    protected void filterData(String filterStr) {
        super.filterData(filterStr);
        // Without this the list would keep the old row count and contents.
        notifyDataSetChanged();
    }

    final class ViewHolder implements AllAppListView.CheckItemPosition {
        TextView tvTitle;
        TextView tvLetter;
        ImageView icon;
        View dashLine;
        ViewGroup app;
        ViewGroup appContainer;

        /**
         * A hit anywhere in the app area's rectangle returns the icon twice, its ApplicationInfo
         * tag and 0; otherwise the result is null.
         */
        @Override
        public Object[] checkPositionForViewItem(View mWorkspace,
                                                 int allAppListViewX, int allAppListViewY) {


            View target = null;
            Rect frame = IndexContentListAdapter.this.mTouchFrame;

            if (frame == null) {
                IndexContentListAdapter.this.mTouchFrame = new Rect();
                frame = IndexContentListAdapter.this.mTouchFrame;
            }

            /**
             * 利用child相对于list view的距离减去实际点击坐标值可以求得在child里面的坐标值
             */
            int allAppListViewY2 = allAppListViewY
                    - this.appContainer.getTop();
            target = this.app;
            target.getHitRect(frame);
            if (frame.contains(allAppListViewX,
                    allAppListViewY2)) {
                return new Object[]{this.icon, this.icon,
                        this.icon.getTag(), 0};
            }
            return null;
        }
    }

}
