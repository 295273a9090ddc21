/*
 * Backs a folder's recommended-app row. It holds FolderRecommendData items in mAllApps, shows at
 * most four of them, and builds each cell as a BubbleTextView with an icon, a name and optional
 * download progress. The icon is the item's theme bitmap if it has one. Otherwise it is a logo
 * file found by BitmapUtis, or a default launcher image composed with the prize. When there is no
 * theme bitmap, a DownloadIconTask is queued. Its result comes back through mCallback, which the
 * constructor registers with DownloadIconManager; mCallback stores the icon on matching items and
 * refreshes the views.
 */
package com.dalvono.cma.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calrenor.elegant.download.DownLoadUtil;
import com.dalvono.cma.utils.BitmapUtil;
import com.dalvono.launcherin.BubbleTextView;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;
import com.dalvono.launcherin.common.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderRecommendAppAdapter extends ArrayAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<FolderRecommendData> mAllApps;
    private boolean footerViewEnable = false;
    private Context context;

    public FolderRecommendAppAdapter(Context folder) {
        super(folder, 0);
        this.context = folder;

        mInflater = LayoutInflater.from(folder);
        // Once this is registered, downloads by any DownloadIconTask reach mCallback, not only the
        // ones this adapter starts.
        DownloadIconTask.DownloadIconManager.getInstance().addDownloadIconCallback(mCallback);
    }

    public void removeAppList(List<FolderRecommendData> appInfoList) {
        if (mAllApps != null) {
            mAllApps.removeAll(appInfoList);
        }
    }

    public void removeAll() {
        if (mAllApps != null) {
            mAllApps.clear();
        }
    }

    public ArrayList<FolderRecommendData> getAllAppList() {
        // Returns the live list, creating it if absent, so changes made by callers show up in the
        // adapter.
        if (mAllApps == null) {
            mAllApps = new ArrayList<FolderRecommendData>();
        }
        return mAllApps;
    }

    public void addItem(FolderRecommendData data) {
        if (mAllApps == null) {
            mAllApps = new ArrayList<FolderRecommendData>();
        }
        mAllApps.add(data);
    }

    /**
     * Linear search that compares ids with equals and returns the first match, or null.
     */
    public FolderRecommendData getItem(String id) {
        for (int i = 0; i < mAllApps.size(); i++) {
            if (mAllApps.get(i).getId().equals(id)) {
                return mAllApps.get(i);
            }
        }
        return null;
    }

    public void addItem(int position, FolderRecommendData folderRecommendData) {
        if (mAllApps == null) {
            mAllApps = new ArrayList<FolderRecommendData>();
        }
        mAllApps.add(position, folderRecommendData);
    }

    public void removeItem(FolderRecommendData change) {
        if (mAllApps != null) {
            mAllApps.remove(change);
        }
    }

    public void removeItems(List<FolderRecommendData> items) {
        mAllApps.removeAll(items);
    }

    @Override
    public int getCount() {
        if (mAllApps == null) {
            mAllApps = new ArrayList<FolderRecommendData>();
        }
        // At most four items are shown. With six items, getCount returns 4 while getRealSize
        // returns 6.
        int maxCount = 4;
        return mAllApps.size() > maxCount ? maxCount : mAllApps.size();
    }

    public int getRealSize() {
        if (mAllApps == null) {
            mAllApps = new ArrayList<FolderRecommendData>();
        }
        return mAllApps.size();
    }

    @Override
    public FolderRecommendData getItem(int position) {
        if (mAllApps == null) {
            mAllApps = new ArrayList<FolderRecommendData>();
        } else {
            // A position out of range, or a list just created empty, gives null.
            if (position >= 0 && position < mAllApps.size()) {
                return mAllApps.get(position);
            }
        }
        return null;
    }

    /**
     * The data argument is ignored, and every call triggers a full refresh.
     */
    public void updateAdapterData(FolderRecommendData data) {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup paramViewGroup) {
        FolderRecommendData recommendData = getItem(pos);
        View view = mInflater.inflate(R.layout.folder_recommend_item, paramViewGroup, false);
        BubbleTextView recommendTV = (BubbleTextView) view;
        if (recommendData.getThemeBitmap() != null) {
            // DENSITY_NONE stops the bitmap from being rescaled for screen density when it is
            // drawn.
            recommendData.getThemeBitmap().setDensity(Bitmap.DENSITY_NONE);
            FastBitmapDrawable bitmapDrawable = new FastBitmapDrawable(recommendData.getThemeBitmap());
            recommendTV.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
        } else {
            Bitmap bitap = null;
            // Looks for a logo file that an earlier download saved under this id.
            String bitmapUri = BitmapUtis.getLocalLogoPath(getContext(), recommendData.getId());
            if (bitmapUri != null) {
                File f = new File(bitmapUri);
                if (f.exists()) {
                    try {
                        // Decoding failures are swallowed, so the default icon below is used
                        // instead.
                        bitap = BitmapFactory.decodeFile(bitmapUri);
                    } catch (Exception e) {
                    }
                }
            }
            if (bitap == null) {
                bitap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher_home);
                bitap = Bitmap.createScaledBitmap(bitap, 128, 128, true);
                // getPrize() returns a Double, so this concatenation gives text such as "1.5", or
                // "null" when no prize is set.
                bitap = BitmapUtil.composeIcon(128, 128, bitap, recommendData.getPrize() + "");
            }
            // Both the saved logo and the default icon pass through Utilities.createIconBitmap,
            // the same step mCallback applies to downloaded icons.
            Bitmap newbitap = Utilities.createIconBitmap(bitap, context, 1);
            
            FastBitmapDrawable bitmapDrawable = new FastBitmapDrawable(newbitap);
            recommendTV.setCompoundDrawablesWithIntrinsicBounds(null, bitmapDrawable, null, null);
            // 没有缓存，下载图片
            DownloadIconTask task = new DownloadIconTask(context, recommendData.getThumbnail(), recommendData.getId(),
                    recommendData.getPrize() + "", null);
            // A task is queued on every bind that reaches this branch. Its callback is null, so
            // the result arrives only through DownloadIconManager and mCallback, which sets the
            // theme bitmap so later binds take the first branch.
            ThreadPool.getInstance().addTask(task);
        }

        recommendTV.setText(recommendData.getAppName());

        // While DownLoadUtil reports the app path as downloading, the top drawable is handed to
        // the progress display, which starts from the stored percentage.
        if (DownLoadUtil.isDownLoading(recommendData.getAppPath())) {
            recommendTV.prepareDownLoad(recommendTV.getCompoundDrawables()[1]);
            recommendTV.setPercentage(recommendData.getDownloadPercentage());
            recommendTV.start();
        }

        // The tag lets code that holds the view get back the item it shows.
        view.setTag(recommendData);
        return view;
    }

    private DownloadIconTask.DownloadIconCallback mCallback = new DownloadIconTask.DownloadIconCallback() {
        @Override
        public void onSuccess(String recommendId, Bitmap bitmap) {
            // Runs on the main thread. For every item with the downloaded id, it stores the raw
            // bitmap and a copy made by createIconBitmap, and refreshes the view. getView draws
            // only that copy.
            for (int k = 0; k < mAllApps.size(); k++) {
                FolderRecommendData data = mAllApps.get(k);
                if (data != null && data.getId().equals(recommendId)) {
                    data.setBitmap(bitmap);
                    Bitmap newmap = Utilities.createIconBitmap(bitmap, context, 1);
                    data.setThemeBitmap(newmap);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
