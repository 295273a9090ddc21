/*
 * Shows the filtered apps as rows of up to four icons, where each sort letter starts a new row and
 * the first row of a letter carries the letter header. After the base class filters, filterData
 * builds two maps: one from row index to the index of the row's first app in mFilterData, and one
 * from sort letter to that letter's first row. getCount, getView and getFirstPositionForCode read
 * only those maps, so they reflect the last filterData call. Each row's ViewHolder hit-tests a
 * touch point against its visible cells and returns the touched cell's icon and app tag.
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

import java.util.ArrayList;
import java.util.HashMap;

public class IndexBigIconListAdapter extends ListAdapterBase {

    /**
     * Maps a sort letter to the row index where that letter's group begins; for codes A×5 then B×2
     * it holds A→0 and B→2.
     */
    private HashMap<String, Integer> mCharToFirstCharPosition;

    /**
     * Maps a row index to the mFilterData index of the first app on that row; keys run 0..rows-1
     * with no gaps, so its size is the row count.
     */
    private HashMap<Integer, Integer> mPositionToAppIndex;

    public IndexBigIconListAdapter(Context mContext,
                                   IconCache iconCache) {
        super(mContext, iconCache);
        // PinyinComparator keeps equal sort codes next to each other with "#" last, and the row
        // grouping in filterData depends on that.
        mComparator = new PinyinComparator();
        this.mCharToFirstCharPosition = new HashMap<String, Integer>();
        this.mPositionToAppIndex = new HashMap<Integer, Integer>();
    }

    @Override
    public int getCount() {
        return this.SimplifyCaculateItemCount();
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
        ViewHolder holder = null;
        int appIndex;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.applist_index_bigicon_listitem, null);
            holder = new ViewHolder();
            this.initViewHolder(holder, convertView);
            convertView.setTag(R.id.tag_view_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }
        appIndex = this.getPositionFirstAppIndex(position);
        IndexAppInfo app = mFilterData.get(appIndex);
        initFirstCharacter(app, convertView, position, holder);
        initFourApps(app, position, holder, convertView);
        return convertView;

    }

    /**
     * A row starts a group when its index is a value in mCharToFirstCharPosition. Such rows show
     * the letter, and every one except row 0 also shows the dash line; containsValue scans every
     * letter entry on each call.
     */
    private void initFirstCharacter(IndexAppInfo app, View convertView, int position, ViewHolder holder) {

        // position为0的时候不显示分割线
        if (position != 0 && this.mCharToFirstCharPosition.containsValue(position)) {
            holder.dashLine.setVisibility(View.VISIBLE);
        } else {
            holder.dashLine.setVisibility(View.INVISIBLE);
        }

        // 当前首字母是否显示
        if (this.mCharToFirstCharPosition.containsValue(position)) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(app.sortCode);
        } else {
            holder.letter.setVisibility(View.GONE);
        }
    }

    private void initFourApps(IndexAppInfo app, int position, ViewHolder holder,
                              View conView) {
        int appStartIndex = this.getPositionFirstAppIndex(position);
        // The visible cell count is the gap to the next row's first app, or for the last row the
        // number of apps left in mFilterData. With codes A×5,B×2 the rows start at 0, 4 and 5,
        // giving 4, 1 and 2 cells.
        int viewVisibleCount = 0;
        IndexAppInfo tempApp;

        // 如果当位置对应的应用不足4个，比如只有2个或者3个
        if (position < this.mPositionToAppIndex.keySet().size() - 1) {
            viewVisibleCount = this.mPositionToAppIndex.get(position + 1) - this.mPositionToAppIndex.get(position);
        } else {
            viewVisibleCount = this.mFilterData.size() - this.mPositionToAppIndex.get(position);
        }

        // All four cells are updated so a recycled row never keeps a previous row's apps visible;
        // INVISIBLE rather than GONE keeps the space of unused cells.
        for (int i = 0; i < 4; i++) {
            ViewHolder.BigIconItem item = holder.appList.get(i);
            // 不可见的处理为无内容，当需要全显示的时候再显示
            if (i >= viewVisibleCount) {
                item.app.setVisibility(View.INVISIBLE);
            } else {
                item.app.setVisibility(View.VISIBLE);
                tempApp = this.mFilterData.get(appStartIndex + i);
                item.title.setText(tempApp.appInfo.getTitle());
                item.icon.setImageBitmap(mIconCache.getIcon(tempApp.appInfo.intent));
                // The ApplicationInfo tag on the cell is what checkPositionForViewItem hands back
                // for a touched cell.
                item.icon.setTag(tempApp.appInfo);
                item.app.setTag(tempApp.appInfo);
            }

        }
    }

    /**
     * Binds cells app0..app3 to appList slots 0..3 in order; each cell has its own app_icon and
     * app_title, so those lookups must go through the cell container.
     */
    private void initViewHolder(ViewHolder holder, View view) {
        holder.appcontainer = view;
        holder.appListContainer = holder.appcontainer.findViewById(R.id.icon_list);
        holder.letter = (TextView) view.findViewById(R.id.character_index);
        holder.dashLine = view.findViewById(R.id.dashline);

        ViewGroup container;

        container = (ViewGroup) view.findViewById(R.id.app0);
        holder.appList.get(0).icon = (ImageView) container.findViewById(R.id.app_icon);
        holder.appList.get(0).title = (TextView) container.findViewById(R.id.app_title);
        holder.appList.get(0).app = container;

        container = (ViewGroup) view.findViewById(R.id.app1);
        holder.appList.get(1).icon = (ImageView) container.findViewById(R.id.app_icon);
        holder.appList.get(1).title = (TextView) container.findViewById(R.id.app_title);
        holder.appList.get(1).app = container;

        container = (ViewGroup) view.findViewById(R.id.app2);
        holder.appList.get(2).icon = (ImageView) container.findViewById(R.id.app_icon);
        holder.appList.get(2).title = (TextView) container.findViewById(R.id.app_title);
        holder.appList.get(2).app = container;

        container = (ViewGroup) view.findViewById(R.id.app3);
        holder.appList.get(3).icon = (ImageView) container.findViewById(R.id.app_icon);
        holder.appList.get(3).title = (TextView) container.findViewById(R.id.app_title);
        holder.appList.get(3).app = container;
    }

    @Override
    protected void filterData(String filterStr) {
        // The base class rebuilds mFilterData first, and both maps below are derived from it.
        super.filterData(filterStr);
        int totalItemCount = 0;
        String preCharacter = "";
        int preCharOccupiedTotalline = 0;
        int preCharacterFirstItemIndex = 0;
        int currentCharacterApps = 0;
        this.mCharToFirstCharPosition.clear();
        this.mPositionToAppIndex.clear();

        for (int i = 0; i < mFilterData.size(); i++) {
            IndexAppInfo app = mFilterData.get(i);
            // On each change of sort code, the rows of the group that just ended are recorded:
            // ceil(count / 4) rows, each mapped to the group's first index plus 4 per row. For the
            // very first app the previous count is 0, so no rows are added and only the letter
            // entry is made.
            if (!preCharacter.equals(app.sortCode)) {
                boolean integralLine = currentCharacterApps % 4 == 0 ? true
                        : false;
                int lineCountBase = 1;
                if (integralLine) {
                    lineCountBase = 0;
                }
                // Five apps give 5/4 + 1 = 2 rows; four apps give 4/4 + 0 = 1 row.
                int prechartotalLine = currentCharacterApps / 4 + lineCountBase;
                totalItemCount += prechartotalLine;
                for (int j = 0; j < prechartotalLine; j++) {
                    this.mPositionToAppIndex.put(preCharOccupiedTotalline + j, preCharacterFirstItemIndex + j * 4);
                }

                preCharacterFirstItemIndex = i;
                preCharOccupiedTotalline = totalItemCount;
                // The new letter's first row is the running row total, taken before its own rows
                // are counted.
                this.mCharToFirstCharPosition.put(app.sortCode, totalItemCount);
                currentCharacterApps = 0;
            }
            preCharacter = app.sortCode;
            currentCharacterApps++;

        }
        // The loop records a group only when the next one begins, so the last group's rows are
        // added here with the same ceiling count. totalItemCount is not updated for it, because
        // getCount reads the map size.
        if (this.mFilterData.size() != 0) {
            int lastCharacterTotalLine = (this.mFilterData.size() - preCharacterFirstItemIndex) / 4
                    + (((this.mFilterData.size() - preCharacterFirstItemIndex) % 4 == 0) ? 0
                    : 1);
            lastCharacterTotalLine = lastCharacterTotalLine == 0 ? 1 : lastCharacterTotalLine;
            for (int j = 0; j < lastCharacterTotalLine; j++) {
                this.mPositionToAppIndex.put(preCharOccupiedTotalline + j, preCharacterFirstItemIndex + j * 4);
            }
        }

        this.notifyDataSetChanged();

    }

    @Override
    protected int getFirstPositionForCode(String string) {
        // Gives the row index for a sort letter, or -1 when no filtered app has that letter.
        return this.mCharToFirstCharPosition.containsKey(string) ? this.mCharToFirstCharPosition
                .get(string) : -1;
    }

    /**
     * 4个App为一行的简单计算方式
     */
    private int SimplifyCaculateItemCount() {
        return this.mPositionToAppIndex.keySet().size();
    }

    /**
     * 对于当前位置，0~3的编号对应着该位置为0的应用的下标
     */
    private int getPositionFirstAppIndex(int position) {
        // A position with no entry, such as one past the last row, yields 0.
        int appindex = !this.mPositionToAppIndex.containsKey(position) ? 0
                : this.mPositionToAppIndex.get(position);
        return appindex;
    }

    /**
     * Holds the per-row view references, reused through the tag_view_holder tag when a row view is
     * recycled.
     */
    class ViewHolder implements AllAppListView.CheckItemPosition {

        View appListContainer;
        View appcontainer;
        TextView letter;
        View dashLine;
        /**
         * Created on the first hit test and reused afterwards by this holder.
         */
        Rect mTouchFrame;

        ArrayList<BigIconItem> appList = new ArrayList<IndexBigIconListAdapter.ViewHolder.BigIconItem>();

        public ViewHolder() {

            for (int i = 0; i < 4; i++) {
                appList.add(new BigIconItem());
            }

        }

        class BigIconItem {
            public ImageView icon;
            public TextView title;
            public ViewGroup app;

        }

        /**
         * Only y is shifted into the cell strip's coordinates, and x is used unchanged. Visible
         * cells are tested from last to first, and the first hit returns the cell's icon twice,
         * its ApplicationInfo tag and 0; no hit gives null.
         */
        @Override
        public Object[] checkPositionForViewItem(View mWorkspace,
                                                 int allAppListViewX, int allAppListViewY) {
            View target = null;
            Rect frame = this.mTouchFrame;

            if (frame == null) {
                this.mTouchFrame = new Rect();
                frame = this.mTouchFrame;
            }

            /**
             * 利用child相对于list view的距离减去实际点击坐标值可以求得在child里面的坐标值
             */
            int allAppListViewY2 = allAppListViewY
                    - this.appcontainer.getTop()
                    - this.appListContainer.getTop();

            int count = appList.size();
            for (int i = count - 1; i >= 0; i--) {
                target = appList.get(i).app;
                if (target.getVisibility() == View.VISIBLE) {
                    target.getHitRect(frame);
                    if (frame.contains(allAppListViewX,
                            allAppListViewY2)) {
                        return new Object[]{this.appList.get(i).icon,
                                this.appList.get(i).icon, target.getTag(), 0};
                    }
                }
            }
            return null;
        }
    }

}
