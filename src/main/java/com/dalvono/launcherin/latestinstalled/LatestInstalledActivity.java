/*
 * Shows installed apps in a grid, newest installs first and capped at 16, over a background from
 * WallPaperBlurManager. onCreate looks up the views and then loads the data. The adapter and the
 * item click listener both index the same mInfos list, so a tapped position always names the app
 * shown in that cell. Tapping a cell starts that app's component and closes the screen. Tapping
 * the background only closes it.
 */
package com.dalvono.launcherin.latestinstalled;

import android.content.ComponentName;
import android.content.Intent;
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
import android.widget.TextView;

import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;

import java.util.ArrayList;

public class LatestInstalledActivity extends CmaActivity implements
        View.OnClickListener {

    /**
     * Longer titles are cut to this many characters plus "..", so "Calculator" (10 characters)
     * becomes "Calc..".
     */
    private static final int MAX_APP_TITLE_CHARACTOR_NUMBER = 4;
    private GridView mGvLatestInstalled;
    private ArrayList<ApplicationInfo> mInfos;
    /**
     * Upper bound on grid cells: with 20 apps from the model, only the first 16 are shown, and
     * these are the most recently installed.
     */
    private static final int MAX_LATEST_INSTALL_NUMBER = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatisticsItems.STAT_4006.plus(1);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_latestinstalled);

        // initView has to run first, because initData sets the adapter and listener on the grid
        // that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        mGvLatestInstalled = (GridView) findViewById(R.id.gv_show_latest_installed);
        // ColorDrawable(0) is fully transparent, so pressed cells get no visible highlight.
        mGvLatestInstalled.setSelector(new ColorDrawable(0));

        FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
        // Taps that land on the root layout rather than on a grid cell go to onClick, which closes
        // the screen.
        layout.setOnClickListener(this);
        layout.setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
    }

    private void initData() {
        // The model builds a new list on each call and sorts it by first install time, newest
        // first. It also keeps its own reference to the list it returns.
        mInfos = LatestInstalledAppModel.getInstance().getLatestInstalledApps((LauncherApplication)getApplication());
        
        if(mInfos.size() > MAX_LATEST_INSTALL_NUMBER) {
        	ArrayList<ApplicationInfo> infosTemp = new ArrayList<ApplicationInfo>();
        	for(int i = 0; i < MAX_LATEST_INSTALL_NUMBER; i++) {
        		infosTemp.add(mInfos.get(i));
        	}
        	// clear() also empties the list the model still references; after that, mInfos
        	// switches to the 16-item copy.
        	mInfos.clear();
        	mInfos = infosTemp;
        }
        
        LatestInstalledAdapter mAdapter = new LatestInstalledAdapter();
        mGvLatestInstalled.setAdapter(mAdapter);
        mGvLatestInstalled.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The position lines up with the displayed cell because the adapter reads this
                // same mInfos list.
                ApplicationInfo applicationInfo = mInfos.get(position);
                ComponentName componentName = applicationInfo
                        .getComponentName();
                Intent intent = new Intent();
                intent.setComponent(componentName);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Exposes mInfos to the grid; the count and items come from that list, and each position
     * doubles as the item id.
     */
    class LatestInstalledAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
			// Only a recycled view that is a LinearLayout is reused with the holder in its tag;
			// any other view is replaced by a fresh inflation.
			if (convertView != null
					&& convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view = View.inflate(LatestInstalledActivity.this,
						R.layout.item_latest_installed, null);
				holder.tv = (TextView) view.findViewById(R.id.tv_title_name);
				holder.img = (ImageView) view.findViewById(R.id.ic_icon);
				view.setTag(holder);
			}
            final ApplicationInfo info = mInfos.get(position);
            String title = info.getTitle().toString();
            
            if(title.length() > MAX_APP_TITLE_CHARACTOR_NUMBER) {
            	title = title.substring(0, MAX_APP_TITLE_CHARACTOR_NUMBER) + "..";
            }
            
            holder.tv.setText(title);
            // Each bind wraps the app's icon bitmap in a new FastBitmapDrawable; the holder caches
            // only the views.
            holder.img.setImageDrawable(new FastBitmapDrawable(info.getIconBitmap()));
           
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the root layout's id closes the screen; clicks from any other view are ignored.
        switch (v.getId()) {
        case R.id.layout:
            finish();
            break;
        default:
            break;
        }
    }

	 /**
	  * Keeps a row's title and icon views so that a reused row skips findViewById.
	  */
	 static class ViewHolder {
	        TextView tv;
	        ImageView img;
	    }

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LatestInstalledAppModel.getInstance();
		super.onDestroy();
	}
    
}
