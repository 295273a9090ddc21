/*
 * Supplies one BannerFragment page per AdvertBean in the given list, passing each advert to the
 * fragment as a Gson JSON string rather than as an object. The page count is the list size, so the
 * data list must be non-null.
 */
package com.calrenor.goldlib.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.fragment.BannerFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends FragmentPagerAdapter {

    private List<AdvertBean> mBannerList = new ArrayList<AdvertBean>();
    private Context mContext;
    private Gson mGson = new Gson();

    public static final int TYPE_TODAY = 0, TYPE_BALANCE = 1, TYPE_TOTAL = 2;
    
    public BannerPagerAdapter(Context context, FragmentManager fm, List<AdvertBean> data) {
        super(fm);
        mContext = context;
        mBannerList = data;
    }

    @Override
    public Fragment getItem(int index) {
        // Each call builds a new fragment from the advert serialized at that moment, so the
        // fragment sees a snapshot of the bean.
        return BannerFragment.newInstance(mGson.toJson(mBannerList.get(index)));
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

}
