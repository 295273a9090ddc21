/*
 * Holds the master app list, each entry tagged with a one-letter sort code and kept sorted by the
 * subclass's comparator. It also holds the filtered subset that subclasses display. addApps and
 * removeApps change the master list and re-sort it, and filterData rebuilds mFilterData from it in
 * the same order. The filtered list changes only when filterData runs.
 */
package com.dalvono.launcherin.allapplist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.IconCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public abstract class ListAdapterBase extends BaseAdapter {


    /**
     * 过滤后的列表
     */
    ArrayList<IndexAppInfo> mFilterData = new ArrayList<IndexAppInfo>();

    /**
     * 原始列表列表
     */
    ArrayList<IndexAppInfo> mAppList = new ArrayList<IndexAppInfo>();

    LayoutInflater mInflater;

    Comparator<IndexAppInfo> mComparator;

    IconCache mIconCache;

    /**
     * Empties both lists without notifying observers.
     */
    public void clear() {
        this.mAppList.clear();
        this.mFilterData.clear();
    }

    public ListAdapterBase(Context mContext, IconCache iconCache) {
        mInflater = LayoutInflater.from(mContext);
        this.mIconCache = iconCache;
    }

    /**
     * Appends to any existing entries, as addApps does, rather than replacing them.
     */
    public void setListData(ArrayList<ApplicationInfo> appInfos) {
        this.addApps(appInfos);
    }

    /**
     * Each given app removes at most one matching entry, matched by ApplicationInfo.equals; apps
     * with no match are ignored.
     */
    public void removeApps(ArrayList<ApplicationInfo> appInfos) {
        for (int i = 0; i < appInfos.size(); i++) {
            for (int j = 0; j < this.mAppList.size(); j++) {
                if (this.mAppList.get(j).appInfo
                        .equals(appInfos.get(i))) {
                    this.mAppList.remove(j);
                    break;
                }
            }
        }

        Collections.sort(this.mAppList, this.mComparator);

    }

    public void addApps(ArrayList<ApplicationInfo> appInfos) {
        IndexAppInfo appInfo;
        for (int i = 0; i < appInfos.size(); i++) {
            String sortStr = appInfos.get(i).getTitle().toString();

            appInfo = new IndexAppInfo();
            appInfo.appInfo = appInfos.get(i);

            // 汉字转换成拼音
            String pinyin = CharacterParser.getAppCode(sortStr);
            // Only a single letter A-Z after uppercasing becomes the code; anything else,
            // including an empty or multi-character result, becomes "#".
            if (pinyin.toUpperCase(Locale.getDefault()).matches(
                    "[A-Z]")) {
                appInfo.sortCode = pinyin.toUpperCase(Locale.getDefault());
            } else {
                appInfo.sortCode = "#";
            }

            this.mAppList.add(appInfo);
        }

        // Sorting relies on mComparator; IndexBigIconListAdapter and IndexContentListAdapter set
        // it to PinyinComparator in their constructors.
        Collections.sort(this.mAppList, this.mComparator);

    }

    /**
     * A null or empty filter keeps every app. Otherwise an app is kept when its title contains the
     * filter, ignoring case, or when its CharacterParser.getAppCode result starts with the
     * uppercased filter.
     */
    protected void filterData(String filterStr) {
        this.mFilterData.clear();
        for (int i = 0; i < this.mAppList.size(); i++) {
            IndexAppInfo app = this.mAppList.get(i);
            String title = app.appInfo.getTitle().toString();
            if (TextUtils.isEmpty(filterStr)
                    || title.toLowerCase().indexOf(filterStr.toLowerCase()) != -1
                    || CharacterParser.getAppCode(title).toUpperCase()
                    .startsWith(filterStr.toString().toUpperCase())) {
                this.mFilterData.add(app);
            }
        }

    }

    /**
     * Subclasses return the display position where a sort code's group starts, or -1 when it is
     * absent.
     */
    protected abstract int getFirstPositionForCode(String string);

}
