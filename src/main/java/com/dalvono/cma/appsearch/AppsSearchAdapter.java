/*
 * Backs the app search drop-down. mObjects holds every app passed in; mShown holds the current
 * matches, starts as a copy of all apps and is replaced by AppFilter on each filtering. getView
 * and onItemClick read mShown, so positions always refer to the last published result. Launching
 * or locating an app records it through ActivityAppsSearch.saveHistory and broadcasts within the
 * app's own package.
 */
package com.dalvono.cma.appsearch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.IconCache;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.ShortcutInfo;
import com.dalvono.launcherin.allapplist.CharacterParser;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The drop-down of the app search: the apps whose title holds the typed text (or whose index
 * letter is the one typed letter). Each filtering tells the search screen how many matched
 * (ActivityAppsSearch.FILTER, extra "count"); a tap on a row starts the app (CLICKED), a tap on
 * its locate mark hands the app back to the caller to be shown in the drawer (LOCATED). Both
 * put the app at the newest end of the search history.
 */
public class AppsSearchAdapter<T extends ShortcutInfo> extends BaseAdapter implements Filterable,
        AdapterView.OnItemClickListener {

    private final ActivityAppsSearch mActivity;
    private final int mResource;
    private final ArrayList<T> mObjects;
    private ArrayList<T> mShown;
    private final IconCache mIconCache;
    private final LayoutInflater mInflater;
    private AppFilter mFilter;

    public AppsSearchAdapter(ActivityAppsSearch activity, int resource, ArrayList<T> objects,
            LauncherApplication app) {
        mActivity = activity;
        mResource = resource;
        mObjects = objects;
        // A separate list, so replacing the shown list never touches the full list the filter
        // searches.
        mShown = new ArrayList<T>(objects);
        mIconCache = app.getIconCache();
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public T getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; the icon, title and locate listener are all set again
        // below, so no row keeps the previous app.
        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
        }
        final T info = mShown.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.appsearch_icon);
        TextView title = (TextView) view.findViewById(R.id.appsearch_title);
        ImageView locate = (ImageView) view.findViewById(R.id.appsearch_locate);
        icon.setImageDrawable(new FastBitmapDrawable(info.getIcon(mIconCache)));
        title.setText(info.title);
        // The new listener captures this row's app, so a recycled row locates the app it now
        // shows.
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(info);
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        T info = mShown.get(position);
        // A copy of the stored intent, so the launch does not change the app's own intent object.
        Intent intent = new Intent(info.intent);
        // History and the CLICKED broadcast happen only when startActivitySafely reports success.
        if (mActivity.startActivitySafely(intent)) {
            saveHistory(info);
            mActivity.sendBroadcast(new Intent(ActivityAppsSearch.CLICKED)
                    .setPackage(mActivity.getPackageName()));
        }
    }

    /**
     * Hands the app's component back to the caller, which shows it in the drawer.
     */
    private void locate(T info) {
        // A null component still goes into the result, while saveHistory skips it.
        ComponentName component = info.intent.getComponent();
        saveHistory(info);
        mActivity.sendBroadcast(new Intent(ActivityAppsSearch.LOCATED)
                .setPackage(mActivity.getPackageName()));
        Intent result = new Intent();
        result.setComponent(component);
        // RESULT_OK with finish hands the component back to the activity that started the search.
        mActivity.setResult(Activity.RESULT_OK, result);
        mActivity.finish();
    }

    /**
     * The app goes to the newest end of the search screen's history ("class#package").
     */
    private void saveHistory(T info) {
        ComponentName component = info.intent.getComponent();
        if (component == null) {
            return;
        }
        mActivity.saveHistory(component.getClassName() + "#" + component.getPackageName());
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new AppFilter();
        }
        return mFilter;
    }

    private class AppFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<T> matched = new ArrayList<T>();
            // Null, empty or all-space input yields no matches, not every app.
            String typed = constraint == null ? "" : constraint.toString().trim()
                    .toLowerCase(Locale.getDefault());
            if (typed.length() > 0) {
                for (T info : mObjects) {
                    String title = info.title == null ? "" : info.title.toString();
                    if (title.toLowerCase(Locale.getDefault()).contains(typed)
                            || (typed.length() == 1 && CharacterParser.getAppCode(title)
                                    .equalsIgnoreCase(typed))) {
                        matched.add(info);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs this on the UI thread after performFiltering finishes on its worker, so
            // swapping the list here keeps getCount and getView consistent.
            mShown = (ArrayList<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // Zero matches invalidate the data set instead of only reporting a change.
                notifyDataSetInvalidated();
            }
            Intent intent = new Intent(ActivityAppsSearch.FILTER);
            intent.setPackage(mActivity.getPackageName());
            // Sent on every filtering, including a count of 0.
            intent.putExtra("count", Integer.valueOf(results.count));
            mActivity.sendBroadcast(intent);
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Turns a chosen result into its title text; a null title gives an empty string.
            ShortcutInfo info = (ShortcutInfo) resultValue;
            return info.title == null ? "" : info.title;
        }
    }
}
