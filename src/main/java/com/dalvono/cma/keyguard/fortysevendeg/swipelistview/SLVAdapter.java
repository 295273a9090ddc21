/*
 * Feeds the keyguard notification list, keeping rows in mData ordered as tip rows first, then
 * system-level rows, then normal-level rows, and mirroring each group in its own list so an insert
 * position is the group's offset plus its index there. An incoming notification either merges into
 * an existing row of the same package, bumping its count and moving it by time, or becomes a new
 * row sorted newest first within its level. onNotificationAdd, onNotificationRemove and
 * onTimeChanged change data without notifying the list, while remove(int) does notify; getView
 * binds an SLVItem to a recycled or new row.
 */
package com.dalvono.cma.keyguard.fortysevendeg.swipelistview;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.cma.keyguard.activity.KeyguardSettingActivity;
import com.dalvono.cma.keyguard.notification.KNConst;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.ULog;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show notification
 */
public class SLVAdapter extends BaseAdapter {

    private static final boolean DEBUG = false;
    /**
     * Insert positions assume mData holds mTipItems, then mSystemItems, then mNormalItems in that
     * order, so a group starts at the sum of the earlier group sizes.
     */
    private List<SLVItem> mTipItems = new ArrayList<SLVItem>();// tips notification
    // (level+2)
    private List<SLVItem> mSystemItems = new ArrayList<SLVItem>();// system notification
    // (level+1)
    private List<SLVItem> mNormalItems = new ArrayList<SLVItem>();// normal notification
    // (level)
    private List<SLVItem> mData;// All data

    private LayoutInflater mLi;
    /**
     * When false, getView shows the hint text on the first row; when true the two tip rows are
     * added at the top instead.
     */
    private boolean mNeedTips = false;

    /**
     * Looked up once when the adapter is created.
     */
    private String PACKAGE_CALL=KeyguardSetting.getPackageNameOfCall();
    private String PACKAGE_SMS=KeyguardSetting.getPackageNameOfSms();

    public SLVAdapter(Context context, List<SLVItem> data, boolean needTips) {
        mLi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<SLVItem>();
        }
        mNeedTips = needTips;
        init(needTips);
    }

    private void init(boolean needTips) {
        boolean isLauncherRunning = false;
        // Any exception from this icon-cache call marks the launcher as not running.
        try {
            Launcher.getLauncher().getIconCache().getIcon(null);
            isLauncherRunning = true;
        } catch (Exception e) {

        }

        // if need show description item
        if (needTips) {
            Drawable logo = getDrawable(R.drawable.title_logo);
            Intent in = null;
            // if the launcher isn't running, open it instead of the settings
            if (!isLauncherRunning) {
                in = new Intent(mLi.getContext(), Launcher.class);
            } else {
                in = new Intent(mLi.getContext(), KeyguardSettingActivity.class);
            }

            // One PendingIntent with request code 0 and no flags is shared by both tip rows.
            PendingIntent sec_intent = PendingIntent.getActivity(mLi.getContext(), 0, in, 0);
            // right swipe tip
            SLVItem item = new SLVItem();
            item.title = getString(R.string.application_name);
            item.content = getString(R.string.keyguard_notify_text_msg_tips_right) + " >>";
            item.count = 1;
            item.icon = getDrawable(R.drawable.title_logo);
            item.timeLong = System.currentTimeMillis();
            item.timeString = getProperFormatTime(item.timeLong);
            item.level = KNConst.NOTIFY_LEVEL_TIPS;// tips level is max
            item.pname = mLi.getContext().getPackageName();
            item.intent = sec_intent;
            // add to tip item
            mTipItems.add(item);
            // Each tip goes in at index 0, so the left-swipe tip added next ends up above this
            // one.
            mData.add(0, item);

            // left swipe tip
            item = new SLVItem();
            item.title = getString(R.string.application_name);
            item.content = "<< " + getString(R.string.keyguard_notify_text_msg_tips_left);
            item.count = 1;
            item.icon = logo;
            item.timeLong = System.currentTimeMillis();
            item.timeString = getProperFormatTime(item.timeLong);
            item.level = KNConst.NOTIFY_LEVEL_TIPS;// tips level is max
            item.pname = mLi.getContext().getPackageName();
            item.intent = sec_intent;
            // add to tip items
            mTipItems.add(item);
            // mData now starts with the left tip, then the right tip, followed by any rows the
            // caller passed in.
            mData.add(0, item);
        }

    }

    /**
     * Out-of-range indexes are ignored. The row also leaves its level group so later offsets stay
     * right; a row of an unknown level leaves only mData.
     */
    public void remove(int index) {
        int lastIndex = mData.size() - 1;

        if (index >= 0 && index <= lastIndex) {
            SLVItem item = mData.get(index);
            if (item.level == KNConst.NOTIFY_LEVEL_TIPS) {
                mTipItems.remove(item);
                mData.remove(item);
            } else if (item.level == KNConst.NOTIFY_LEVEL_SYSTEM) {
                mSystemItems.remove(item);
                mData.remove(item);
            } else if (item.level == KNConst.NOTIFY_LEVEL_NORMAL) {
                mNormalItems.remove(item);
                mData.remove(item);
            } else {
                mData.remove(item);
            }
            // The only data-changing method here that notifies the list itself.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SLVItem getItem(int position) {
        // Returns null outside 0 to count-1 rather than throwing.
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a row across inserts.
        return position;
    }

    /**
     * Reuses a row only when it was created for the same position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SLVItem item = getItem(position);

        View view;
        ViewHolder holder;

        // reuse the view
        if (convertView == null) {
            view = createView(parent);// create View by layout
            holder = createAndApplyHolder(view, position);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

            // A holder tagged with another position forces a fresh inflate, and the recycled view
            // is dropped.
            if (holder != null && holder.position != position) {
                view = createView(parent);// create View by layout
                holder = createAndApplyHolder(view, position);
                view.setTag(holder);
            } else {
                view = convertView;
            }
        }

        // show tips on first item
        if (!mNeedTips) {
            // With tip rows present this visibility is left as inflated.
            if (position == 0) {
                holder.tips.setVisibility(View.VISIBLE);
            } else {
                holder.tips.setVisibility(View.GONE);
            }
        }

        // icon
        holder.icon.setImageDrawable(item.icon);
        // date
        holder.time.setText(item.timeString);
        // title
        holder.title.setText(item.title);
        // content
        holder.content.setText(item.content);

        view.requestLayout();

        return view;
    }

    private View createView(ViewGroup parent) {
        return mLi.inflate(R.layout.keyguard_notify_item, parent, false);
    }

    /**
     * Save icon, time, title, content and tips views into holder
     */
    private ViewHolder createAndApplyHolder(View view, int position) {
        ViewHolder holder = new ViewHolder();

        holder.icon = (ImageView) view.findViewById(R.id.keyguard_notify_icon);
        holder.time = (TextView) view.findViewById(R.id.keyguard_notify_time);
        holder.title = (TextView) view.findViewById(R.id.keyguard_notify_title);
        holder.content = (TextView) view.findViewById(R.id.keyguard_notify_content);
        holder.tips = (TextView) view.findViewById(R.id.keyguard_notify_tips);
        holder.position = position;

        return holder;
    }

    private Drawable getDrawable(int id) {
        return mLi.getContext().getResources().getDrawable(id);
    }

    private String getString(int id) {
        return mLi.getContext().getResources().getString(id);
    }

    /**
     * Elapsed time is cut into whole minutes and shown in the largest fitting unit with singular
     * or plural suffix, using 30-day months and 360-day years.
     */
    private String getProperFormatTime(long time) {

        long min = (System.currentTimeMillis() - time) / 1000 / 60;
        long hour, day, month, year;

        StringBuffer fmt = new StringBuffer();
        // A time under one minute old, or in the future, gives 0 or less and reads as now.
        if (min <= 0) {
            String str = getString(R.string.keyguard_notify_text_time_now);
            fmt.append(str);
        } else if (min < 60) {
            fmt.append(min);
            if (min == 1)
                fmt.append(getString(R.string.keyguard_notify_text_time_minute_ago));
            else
                fmt.append(getString(R.string.keyguard_notify_text_time_minutes_ago));
        } else if (min >= 60 && min < 60 * 24) {
            // Integer division truncates: 119 minutes still reads as 1 hour.
            hour = min / 60;
            fmt.append(hour);
            if (hour == 1)
                fmt.append(getString(R.string.keyguard_notify_text_time_hour_ago));
            else
                fmt.append(getString(R.string.keyguard_notify_text_time_hours_ago));
        } else if (min >= 60 * 24 && min < 60 * 24 * 30) {
            day = min / 60 / 24;
            fmt.append(day);
            if (day == 1)
                fmt.append(getString(R.string.keyguard_notify_text_time_day_ago));
            else
                fmt.append(getString(R.string.keyguard_notify_text_time_days_ago));
        } else if (min >= 60 * 24 * 30 && min < 60 * 24 * 30 * 12) {
            // A month is fixed at 30 days, so 50,000 minutes, past the 43,200 threshold, reads as
            // 1 month.
            month = min / 60 / 24 / 30;
            fmt.append(month);
            if (month == 1)
                fmt.append(getString(R.string.keyguard_notify_text_time_mon_ago));
            else
                fmt.append(getString(R.string.keyguard_notify_text_time_mons_ago));
        } else if (min >= 60 * 24 * 30 * 12) {
            // A year is 12 such months, 360 days.
            year = min / 60 / 24 / 30 / 12;
            fmt.append(year);
            if (year == 1)
                fmt.append(getString(R.string.keyguard_notify_text_time_year_ago));
            else
                fmt.append(getString(R.string.keyguard_notify_text_time_years_ago));
        }

        return fmt.toString();
    }

    /**
     * Refresh the relative time text of every item
     */
    public void onTimeChanged() {
        // Only rewrites timeString from each stored timeLong; nothing is redrawn here.
        int count = mData.size();
        for (int i = 0; i < count; i++) {
            SLVItem item = mData.get(i);
            item.timeString = getProperFormatTime(item.timeLong);
        }
    }

    /** insert notification item */
    public void onNotificationAdd(NotificationData item) {
        // call and sms notifications without content are ignored
        if (PACKAGE_CALL.equals(item.pname) && TextUtils.isEmpty(item.content)) {
            return;
        }
        if (PACKAGE_SMS.equals(item.pname) && TextUtils.isEmpty(item.content)) {
            return;
        }

        // A match clears isNeedFresh, so the new-row branch runs only for packages not yet listed.
        boolean isInLevels = false;
        boolean isNeedFresh = true;
        int itemIndex = -1;
        // Default suffix for merged counts, replaced below by the calls or SMS suffix for those
        // packages.
        String msgs = getString(R.string.keyguard_notify_text_msg_messages);

        // search
        SLVItem normalItem = null;
        int count = mData.size();
        // Linear search by package name over all rows, tip rows included; only the first match is
        // merged.
        for (int i = 0; i < count; i++) {
            normalItem = mData.get(i);

            if (item.pname.equals(normalItem.pname)) {
                isInLevels = true;
                // Counts add up for ordinary packages: a row at 2 plus an incoming 1 becomes 3 and
                // reads as 3 followed by the messages suffix. For the call and SMS packages the
                // incoming count replaces the total instead.
                normalItem.count += item.count;
                // replace default msgs with calls
                if (PACKAGE_CALL.equals(item.pname)) {
                    normalItem.count = item.count;
                    msgs = getString(R.string.keyguard_notify_text_msg_calls);
                } else if (PACKAGE_SMS.equals(item.pname)) {
                    normalItem.count = item.count;
                    msgs = getString(R.string.keyguard_notify_text_msg_smss);
                }
                // update normalItem content
                if (normalItem.count > 1) {
                    // The incoming content is never copied onto a merged row; at count 1 the old
                    // text stays.
                    normalItem.content = "" + normalItem.count + msgs;
                }
                // update the normalItem's time String
                normalItem.timeLong = item.timeLong;
                normalItem.timeString = getProperFormatTime(normalItem.timeLong);
                // item is included,so the new one need not add
                isNeedFresh = false;
                // when found application is in some item, and record it
                itemIndex = i;
                break;
            }
        }

        // included: move the updated item to its place by time
        if (isInLevels) {
            // found application is in some level in mData
            if (itemIndex != -1) {
                ULog.debugIf(DEBUG, "insert item found item = " + itemIndex);
                SLVItem itemFound = mData.get(itemIndex);
                // just is systemLevel
                if (itemFound.level == KNConst.NOTIFY_LEVEL_SYSTEM) {
                    int idx = 0;
                    mSystemItems.remove(itemFound);
                    mData.remove(itemFound);
                    idx = getInsertIndex(mSystemItems, itemFound.timeLong);
                    mSystemItems.add(idx, itemFound);
                    mData.add(mTipItems.size() + idx, itemFound);
                    // This and the normal path both end without notifying the list.
                    return;
                }
                // here, just is normalLevel
                else if (itemFound.level == KNConst.NOTIFY_LEVEL_NORMAL) {
                    // Normal rows start after all tip and system rows, hence both sizes are added
                    // below. A matched row of any other level, such as a tip, keeps its place.
                    int idx = 0;
                    mNormalItems.remove(itemFound);
                    mData.remove(itemFound);
                    idx = getInsertIndex(mNormalItems, itemFound.timeLong);
                    mNormalItems.add(idx, itemFound);
                    mData.add(mTipItems.size() + mSystemItems.size() + idx, itemFound);
                }
            } else {
                ULog.debugIf(DEBUG, "insert item found not item = " + itemIndex);
            }
        } else if (isNeedFresh) {
            ULog.debugIf(DEBUG, "insert item");
            // new item
            SLVItem si = new SLVItem();
            si.icon = item.icon;
            si.pname = item.pname;
            si.count = item.count;
            si.title = item.title;
            si.timeLong = item.timeLong;
            si.timeString = getProperFormatTime(si.timeLong);
            si.content = item.content;
            // A new row for several notifications shows a count summary instead of its text; count
            // 3 from the SMS package reads 3 plus the SMS suffix.
            if (item.count > 1) {
                if (PACKAGE_CALL.equals(item.pname)) {
                    msgs = getString(R.string.keyguard_notify_text_msg_calls);
                } else if (PACKAGE_SMS.equals(item.pname)) {
                    msgs = getString(R.string.keyguard_notify_text_msg_smss);
                }
                si.content = "" + si.count + msgs;
            }
            si.intent = item.intent;
            si.level = item.level;
            // Only system and normal levels are placed; a new item of any other level is dropped.
            if (si.level == KNConst.NOTIFY_LEVEL_SYSTEM) {
                int idx = getInsertIndex(mSystemItems, si.timeLong);
                ULog.debugIf(DEBUG, "insert system item = " + idx + " " + si.pname);
                mSystemItems.add(idx, si);
                mData.add(mTipItems.size() + idx, si);
            } else if (si.level == KNConst.NOTIFY_LEVEL_NORMAL) {
                int idx = getInsertIndex(mNormalItems, si.timeLong);
                ULog.debugIf(DEBUG, "insert normal item = " + idx);
                mNormalItems.add(idx, si);
                // normal begin idx = tip size + system size
                idx = idx + mTipItems.size() + mSystemItems.size();
                mData.add(idx, si);
            }
        }
    }

    // desc order
    /**
     * According to the time inside in the list,from latest to earliest to find
     * a appropriate place,return this index
     */
    private int getInsertIndex(List<SLVItem> list, long timeLong) {
        // Returns the index of the first entry not newer than timeLong, or the list size if all
        // are newer; an empty list gives 0. With times 50, 40, 30, timeLong 40 gives 1, so an
        // equal time goes before the existing entry, and timeLong 10 gives 3.
        int index = 0;
        SLVItem item;
        int size = list.size(), i = 0;

        for (i = 0; i < size; i++) {
            item = list.get(i);
            if (item.timeLong <= timeLong) {
                index = i;
                break;
            } else {
                index++;
            }
        }

        return index;
    }

    /** remove notification item */
    public void onNotificationRemove(NotificationData item) {
        // Removes the package's first row from mData and both level groups; mTipItems is not
        // touched and the list is not notified.
        removeItem(item, mData);
        removeItem(item, mSystemItems);
        removeItem(item, mNormalItems);
    }

    private void removeItem(NotificationData item, List<SLVItem> list) {
        SLVItem normalItem;
        String pn = item.pname;
        // A null or empty package name removes nothing.
        if (!TextUtils.isEmpty(pn)) {
            int index = -1;

            int count = list.size();
            for (int i = 0; i < count; i++) {
                normalItem = list.get(i);
                if (pn.equals(normalItem.pname)) {
                    index = i;
                    break;
                }
            }

            // At most one row per list goes, matching the one-row-per-package merge in
            // onNotificationAdd.
            if (index != -1) {
                list.remove(index);
            }
        }
    }

    /**
     * Holds the views of one row
     */
    static class ViewHolder {
        ImageView icon;
        TextView content;
        TextView title;
        TextView time;
        TextView tips;
        /**
         * The row position these views were built for; getView compares it before reusing the row.
         */
        int position;
        int count;

    }

}
