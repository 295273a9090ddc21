/*
 * Shows recently used apps from LatestUsedAppModel in a grid over a background from
 * WallPaperBlurManager, or a tips layout when there are none. onCreate takes the icon cache, looks
 * up the views and then loads the data in that order, because the adapter and initData need both.
 * Each cell shows the label and the cached icon of the activity its task's base intent resolves
 * to. Tapping a cell starts that app and closes the screen; tapping the background only closes it.
 * A fallback icon bitmap is built lazily, shared across rows and recycled in onDestroy.
 */
package com.dalvono.launcherin.latestused;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.IconCache;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.Utilities;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.latestinstalled.LatestInstalledAppModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LatestUsedActivity extends CmaActivity implements View.OnClickListener {

	/**
	 * Longer labels are cut to four characters plus "..", so "Settings" becomes "Sett..".
	 */
	private static final int MAX_APP_TITLE_CHARACTOR_NUMBER = 4;
	private GridView mGvLatestUsed;
	private ArrayList<ActivityManager.RecentTaskInfo> mRecentAppList;
	/**
	 * Fallback icon for rows the cache has no icon for; it is created at most once per activity
	 * instance and recycled in onDestroy.
	 */
	private Bitmap mBmp;
	IconCache mIconCache;
	private HashMap<String, ApplicationInfo> mHashMap = null;

	private Intent mIntent;
	private static final float HEIGHT_RATE = 1.0F;

	private RelativeLayout mLayoutNullTips;
	private LinearLayout mLayoutMiddle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StatisticsItems.STAT_4007.plus(1);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_latestused);

		// This must be set before initData, because the adapter's getView reads it for every row.
		mIconCache = ((LauncherApplication) getApplication()).mIconCache;

		initView();
		initData();
	}

	private void initData() {
		mRecentAppList = LatestUsedAppModel.getInstance().getRecentUsedApp(
				this);

		// The model returns null when it could not read recent tasks at all. Both null and an
		// empty list hide the grid and show the tips layout.
		if (mRecentAppList == null || mRecentAppList.size() == 0) {
			mLayoutMiddle.setVisibility(View.GONE);
			mGvLatestUsed.setVisibility(View.GONE);
			// The tips layout is looked up only on this path; mLayoutMiddle was already found by
			// initView.
			mLayoutNullTips = (RelativeLayout) findViewById(R.id.layout_null_tips);
			mLayoutNullTips.setVisibility(View.VISIBLE);			
		} else {

			LatestUsedAdapter latestUsedAdapter = new LatestUsedAdapter();
			mGvLatestUsed.setAdapter(latestUsedAdapter);

			mGvLatestUsed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes mRecentAppList, which is the same list the adapter
					// displays.
					ActivityManager.RecentTaskInfo recentTaskInfo = mRecentAppList
							.get(position);

					Intent intent = new Intent(recentTaskInfo.baseIntent);
					PackageManager pm = getPackageManager();
					// Resolving the base intent gives the package to match. If it does not
					// resolve, the tap does nothing and the screen stays open.
					ResolveInfo resolveInfo = pm.resolveActivity(
							recentTaskInfo.baseIntent, 0);
					String packageName = null;
					if (resolveInfo != null) {
						packageName = resolveInfo.activityInfo.packageName;

						if (packageName != null) {

							ArrayList<ApplicationInfo> infoTemp = ((LauncherApplication) getApplication())
									.getModel().mAllAppsList.data;
							ApplicationInfo info = null;
							// The scan takes the first all-apps entry with the same package, so an
							// app with several launcher entries opens whichever comes first in
							// that list.
							for (int i = 0, size = infoTemp.size(); i < size; i++) {
								ApplicationInfo candidate = infoTemp.get(i);
								if (candidate != null
										&& packageName.equals(candidate
												.getPackageName())) {
									info = candidate;
									break;
								}
							}
							// Without a match the task's own intent is started as is
							if (info != null) {
								intent.setComponent(info.getComponentName());
							}
							// A failed start is caught and reported with a toast, and finish still
							// runs afterward.
							try {
								startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(LatestUsedActivity.this,
										R.string.activity_not_found,
										Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					}
				}

			});
		}
	}

	private void initView() {
		mGvLatestUsed = (GridView) findViewById(R.id.gv_show_latest_used);
		// ColorDrawable(0) is fully transparent, so pressed cells get no visible highlight.
		mGvLatestUsed.setSelector(new ColorDrawable(0));
		mLayoutMiddle = (LinearLayout) findViewById(R.id.layout_middle);
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
		// Taps outside the grid cells reach onClick, which closes the screen.
		layout.setOnClickListener(this);
		layout.setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout:
			finish();
			break;
		default:
			break;

		}

	}

	/**
	 * Exposes mRecentAppList to the grid. Each row resolves its task's base intent through the
	 * PackageManager again every time it is bound.
	 */
	class LatestUsedAdapter extends BaseAdapter {

		PackageManager pm;
		Intent mainIntent;

		public LatestUsedAdapter() {
			pm = getPackageManager();
			mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			ArrayList<ApplicationInfo> applicationInfos = LatestInstalledAppModel
					.getInstance().getLatestInstalledApps(
							(LauncherApplication) getApplication());
			Iterator<ApplicationInfo> iterator = applicationInfos.iterator();
			ApplicationInfo applicationInfo = null;
			mHashMap = new HashMap<String, ApplicationInfo>();
			while (iterator.hasNext()) {
				applicationInfo = iterator.next();

				mHashMap.put(applicationInfo.getPackageName(), applicationInfo);
			}
		}

		@Override
		public int getCount() {
			return mRecentAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecentAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PackageManager pm = getPackageManager();
			View view;
			ViewHolder holder;
			// Only a recycled LinearLayout is reused with its tagged holder; any other view is
			// inflated fresh.
			if (convertView != null && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				// Rows reuse the installed-apps item layout, so both grids share the same view
				// ids.
				view = View.inflate(LatestUsedActivity.this,
						R.layout.item_latest_installed, null);
				holder.tv = (TextView) view.findViewById(R.id.tv_title_name);
				holder.img = (ImageView) view.findViewById(R.id.ic_icon);
				view.setTag(holder);
			}

			ActivityManager.RecentTaskInfo recentTaskInfo = mRecentAppList.get(position);
			// The model kept only tasks whose base intent resolved when the list was built.
			ResolveInfo resolveInfo = pm.resolveActivity(
					recentTaskInfo.baseIntent, 0);
			String title = resolveInfo.loadLabel(pm).toString();
			if(title.length() > MAX_APP_TITLE_CHARACTOR_NUMBER) {
				title = title.substring(0, MAX_APP_TITLE_CHARACTOR_NUMBER) + "..";
			}

			holder.tv.setText(title);
			// The icon lookup takes an intent that names only the resolved activity's package and
			// class name.
			mIntent = new Intent();
			mIntent.setComponent(new ComponentName(
					resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name));
			if (mIconCache.getIcon(mIntent) != null) {
				holder.img
						.setImageDrawable(new FastBitmapDrawable(mIconCache
								.getIcon(mIntent)));
			} else {
				// The bitmap is built on the first cache miss only, so every row without a cached
				// icon shares this one bitmap.
				if (mBmp == null) {
					mBmp = Utilities.createIconBitmap(getResources()
							.getDrawable(R.drawable.ic_launcher),
							LatestUsedActivity.this, Utilities.ICON_TYPE_IN_3RDAPP);
				}

				holder.img.setImageDrawable(new FastBitmapDrawable(mBmp));
			}
			return view;

		}

	}

	static class ViewHolder {
		TextView tv;
		ImageView img;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// recycle frees the bitmap's pixel memory, and the isRecycled check avoids recycling it a
		// second time.
		if (mBmp != null && !mBmp.isRecycled()) {		
			mBmp.recycle();
		}
		
	}
}
