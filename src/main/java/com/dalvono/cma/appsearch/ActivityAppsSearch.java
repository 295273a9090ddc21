/*
 * Presents an app search screen: an autocomplete field filters the non-hidden apps passed in
 * through a static list, and an empty query shows a list of recently launched apps read from
 * shared preferences. Broadcasts with filter counts, item clicks and locate requests reach the
 * inner receiver. The receiver turns them into visibility changes of the result count, history
 * list and empty-state message, or into finishing the activity. History entries are
 * "class#package" strings kept oldest first, but the list shows them reversed, so every lookup
 * maps row p to index size-1-p. Launching a history entry moves it to the end of the stored list,
 * and its locate icon returns the component to the caller as the activity result.
 */
package com.dalvono.cma.appsearch;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.ShortcutInfo;

import java.util.ArrayList;

public class ActivityAppsSearch extends CmaActivity implements
		View.OnClickListener {

	/**
	 * Action names this activity listens for; a FILTER broadcast carries a "count" extra with the
	 * number of matches.
	 */
	public static String FILTER = "com.dalvono.cma.appsearch."
			+ "newfilter";
	public static String CLICKED = "com.dalvono.cma.appsearch."
			+ "clicked";
	public static String LOCATED = "com.dalvono.cma.appsearch."
			+ "located";
	/**
	 * Should be filled before this activity is created; when it is null the autocomplete source
	 * stays empty. It is cleared in onDestroy, so every launch must set it again.
	 */
	public static ArrayList<ApplicationInfo> sApplicationInfos = null;

	AutoCompleteFilterReceiver mAutoCompleteFilterReceiver;
	AutoCompleteTextView mAutoCompleteTextView;
	TextView mTextView;
	ListView mListView;
	ImageView mDelete;
	AppsSearchAdapter<ShortcutInfo> mAppsSearchAdapter;
	ListViewAdapter mListViewAdapter;
	View mDashLine;
	ViewGroup mNoSearchHistory;
	/**
	 * Autocomplete source, filled once in initAfter from the non-hidden entries of
	 * sApplicationInfos.
	 */
	private ArrayList<ShortcutInfo> mShortcutInfos;
	// mHistory holds "class#package" entries, mHistoryIntent the intents built from them
	private ArrayList<String> mHistory;
	/**
	 * Kept parallel to mHistory: makeHistoryIntents adds one intent per entry in the same order,
	 * and neither list changes afterwards, so one reversed index works on both.
	 */
	private ArrayList<Intent> mHistoryIntent;
	private final String TAG = "ActivityAppsSearch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Keeps the keyboard up so the user can type into the search field at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		 
		setContentView(R.layout.appsearch);
		// The order matters: init uses the views looked up here, and initAfter fills the lists and
		// adapters that init created.
		findViewById();
		init();
		initAfter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home finish the screen, but the event still goes on to the superclass.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK: {
			finish();
		}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findViewById() {
		mAutoCompleteTextView = (AutoCompleteTextView) this
				.findViewById(R.id.autocompletetextview);
		mAutoCompleteTextView.setDropDownBackgroundDrawable(null);
		mTextView = (TextView) this.findViewById(R.id.appsearch_resultnum);
		mListView = (ListView) this.findViewById(R.id.appsearch_history_list);
		mNoSearchHistory = (ViewGroup) this
				.findViewById(R.id.appsearch_no_search_history);
		mDelete = (ImageView) this.findViewById(R.id.appsearch_searchbar_delete);
		mDashLine = this.findViewById(R.id.appsearch_text_result_bottom_line);
	}

	private void init() {

		mShortcutInfos = new ArrayList<ShortcutInfo>();
		mAutoCompleteFilterReceiver = new AutoCompleteFilterReceiver();
		// Registered here and unregistered in onDestroy, so the broadcasts are received for the
		// whole life of the activity.
		mAutoCompleteFilterReceiver.registSelf();
		mHistory = new ArrayList<String>();
		mHistoryIntent = new ArrayList<Intent>();

		// setup mListViewAdapter and its data source: mHistory
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);

		// setup onClick and onItemclick listener
		mDelete.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listview, View v,
					int position, long id) {
				// Row 0 is the newest entry, the last one stored; with 3 entries, row 0 reads
				// index 2 and row 2 reads index 0.
				Intent intent = mHistoryIntent.get(mHistoryIntent.size() - 1
						- position);
				if (startActivitySafely(intent)) {
					finish();
					// saveHistory reads mHistory with the same reversed index; only the stored
					// copy is reordered, and only after a launch that succeeded.
					saveHistory(position);
				}
			}

		});
	}

	/**
	 * Returns true only when startActivity returned without throwing; a null intent, a missing
	 * activity or a refused permission all show the same not-found toast and return false.
	 */
	public boolean startActivitySafely(Intent intent) {
		boolean success = false;
		if (intent == null) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} else {
			// A launch into the package compared here adds one to a statistics counter before
			// starting.
			if (intent.getComponent() != null
					&& "com.dalvono.cma.clockscreen".equalsIgnoreCase(intent
							.getComponent().getPackageName())) {
				StatisticsItems.STAT_6002.plus(1);
			}

			// NEW_TASK lets the target start in its own task rather than on top of this search
			// screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
				success = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Unable to launch. intent=" + intent, e);
			} catch (SecurityException e) {
				Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Launcher does not have the permission to launch "
						+ intent
						+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
						+ "or use the exported attribute for this activity. "
						+ "intent=" + intent, e);
			}
		}
		return success;
	}

	private void initAfter() {
		// Loading through getShareFile also drops entries whose package is gone, so the count
		// shown below covers only installed apps.
		mHistory = AppSearchConstants.getShareFile(this);
		makeHistoryIntents();

		// if there is no history, keep mListView invisibility
		if (mHistory.size() != 0) {
			mNoSearchHistory.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mDashLine.setVisibility(View.VISIBLE);
			// set TextView text;
			String sFinal = String.format(
					getString(R.string.appsearch_search_history),
					mHistory.size());
			mTextView.setText(sFinal);
		}

		// A null static list is treated as empty, and the search then has no apps to suggest.
		int len = sApplicationInfos == null ? 0 : sApplicationInfos.size();
		for (int i = 0; i < len; i++) {
			// if it is hide app, do not add it to dataSource
			if (sApplicationInfos.get(i).isHide) {
				continue;
			}
			ShortcutInfo shortcutInfo = new ShortcutInfo(
					sApplicationInfos.get(i));
			mShortcutInfos.add(shortcutInfo);
		}
		mAppsSearchAdapter = new AppsSearchAdapter<ShortcutInfo>(this,
				R.layout.appsearch_complete_item, mShortcutInfos,
				(LauncherApplication) getApplication());

		mAutoCompleteTextView.setAdapter(mAppsSearchAdapter);
		mAutoCompleteTextView.setOnItemClickListener(mAppsSearchAdapter);
		// The drop-down stays open while typing; the text watcher turns this off when the field is
		// emptied, and a FILTER result with matches turns it back on.
		mAutoCompleteTextView.setDropDownAlwaysVisible(true);

		// listen to text changed info, if it is empty, show history info
		// otherwise, show searching info
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				// Non-empty text changes nothing here; the view updates for matches come from the
				// FILTER broadcast.
				if (temp.equals("")) {
					mAutoCompleteTextView.setDropDownAlwaysVisible(false);
					if (mHistory.size() == 0) {
						mNoSearchHistory.setVisibility(View.VISIBLE);
						mTextView.setVisibility(View.INVISIBLE);
						mDashLine.setVisibility(View.INVISIBLE);
						// The empty-state view is shared by both messages, so its text is reset
						// here in case it last showed the no-match message.
						ViewGroup vGroup = (ViewGroup) findViewById(R.id.appsearch_no_search_history);
						TextView tTextView = (TextView) vGroup
								.findViewById(R.id.no_search_history_textview);
						tTextView.setText(R.string.appsearch_no_search_history);
					} else {
						mNoSearchHistory.setVisibility(View.INVISIBLE);
						mListView.setVisibility(View.VISIBLE);
						mTextView.setVisibility(View.VISIBLE);
						mDashLine.setVisibility(View.VISIBLE);
						String sFinal = String.format(getString(R.string.appsearch_search_history),mHistory.size());
						mTextView.setText(sFinal);
						// Redraws the history rows that were hidden while results were shown.
						mListViewAdapter.notifyDataSetChanged();
					}
				} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}



	private void makeHistoryIntents() {
		for (int i = 0, len = mHistory.size(); i < len; i++) {
			// For "com.x.Main#com.x", index 0 is the class com.x.Main and index 1 the package
			// com.x, which ComponentName takes first.
			String[] string = mHistory.get(i).split("#");
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(string[1], string[0]));
			mHistoryIntent.add(intent);
		}
	}

	@Override
	protected void onDestroy() {
		if (sApplicationInfos!= null ){
			sApplicationInfos = null;
		}
		// The null check and reset keep a second pass from unregistering the receiver twice.
		if (mAutoCompleteFilterReceiver != null) {
			mAutoCompleteFilterReceiver.unRegistSelf();
			mAutoCompleteFilterReceiver = null;
		}
		super.onDestroy();
	}

	// receives filter results, item clicks and locate requests from the search adapter
	class AutoCompleteFilterReceiver extends BroadcastReceiver {
		IntentFilter mIntentFilter;

		public AutoCompleteFilterReceiver() {
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(FILTER);
			mIntentFilter.addAction(CLICKED);
			mIntentFilter.addAction(LOCATED);
		}

		public void registSelf() {
			registerReceiver(this, mIntentFilter);
		}

		public void unRegistSelf() {
			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the three actions registered in the constructor; any other action is
			// ignored.
			if (intent.getAction().equals(FILTER)) {
				mListView.setVisibility(View.INVISIBLE);
				mNoSearchHistory.setVisibility(View.INVISIBLE);
				// The match count picks the branch: 0 shows the no-match message in the
				// empty-state view, and any other value shows the count.
				int count = (Integer) intent.getSerializableExtra("count");
				if (count == 0) {
					mTextView.setVisibility(View.INVISIBLE);
					mDashLine.setVisibility(View.INVISIBLE);
					mNoSearchHistory.setVisibility(View.VISIBLE);
					ViewGroup vGroup = (ViewGroup) findViewById(R.id.appsearch_no_search_history);
					TextView tTextView = (TextView) vGroup
							.findViewById(R.id.no_search_history_textview);
					tTextView.setText(R.string.appsearch_no_matching_result);

				} else {
					// If the field is already empty when the result is handled, the count title
					// and line are hidden instead of updated.
					if (!mAutoCompleteTextView.getText().toString().equals("")) {
						mTextView.setVisibility(View.VISIBLE);
						String sFinal = String.format(
								getString(R.string.appsearch_search_result),
								intent.getSerializableExtra("count"));
						mTextView.setText(sFinal);
						mAutoCompleteTextView.setDropDownAlwaysVisible(true);
					} else {
						mTextView.setVisibility(View.INVISIBLE);
						mDashLine.setVisibility(View.INVISIBLE);
					}
				}
			} else if (intent.getAction().equals(CLICKED)) {
				// A chosen suggestion ends the search screen.
				finish();
			} else if (intent.getAction().equals(LOCATED)) {
				// located broadcasts need no handling here
			}
		}
	}

	// adapter to show history info

	class ListViewAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the lookups.
		 */
		class ViewHolder {
			ImageView icon = null;
			ImageView locate = null;
			TextView title = null;
		}

		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = (LayoutInflater) ActivityAppsSearch.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				myView = mInflater.inflate(R.layout.appsearch_complete_item,
						null);
				holder.icon = (ImageView) myView
						.findViewById(R.id.appsearch_icon);
				holder.locate = (ImageView) myView
						.findViewById(R.id.appsearch_locate);
				holder.title = (TextView) myView
						.findViewById(R.id.appsearch_title);
				myView.setTag(holder);
			} else {
				holder = (ViewHolder) myView.getTag();
			}
			// The icon comes from the application's icon cache, looked up by the history intent at
			// the reversed index.
			holder.icon.setImageDrawable(new FastBitmapDrawable(
					((LauncherApplication) getApplication()).mIconCache
							.getIcon(mHistoryIntent.get(mHistory.size() - 1
									- position))));
			try {
				// The title is the app label of the target package; if the package is not found,
				// the exception is only printed.
				String sFinal = getPackageManager().getApplicationInfo(mHistoryIntent.get(mHistory.size()-1-position).getComponent().getPackageName(), 0).loadLabel(getPackageManager()).toString();
				holder.title.setText(sFinal);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			holder.icon.setTag(position);
			holder.title.setTag(position);
			// The row position stored on the locate icon is what onClick turns back into a history
			// index.
			holder.locate.setTag(position);
			holder.locate.setOnClickListener(ActivityAppsSearch.this);
			return myView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appsearch_searchbar_delete:
			// Clearing the text runs the text watcher's empty branch, which brings back the
			// history view.
			mAutoCompleteTextView.setText("");
			break;
		case R.id.appsearch_locate: {
			// Maps the row back to the stored entry, e.g. row 1 of 5 entries reads index 3, then
			// rebuilds its component as makeHistoryIntents does.
			String[] string = mHistory.get(
					mHistoryIntent.size() - 1 - (Integer) v.getTag()).split("#");
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(string[1], string[0]));
			// Hands the component back to the starting activity as the result instead of launching
			// it.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		}
	}

	private void saveHistory(int position) {
		// The reversed index, as in the list, gives the entry shown in that row.
		saveHistory(mHistory.get(mHistory.size() - 1 - position));
	}

	/**
	 * Re-reads the stored list rather than using mHistory, so the change applies to the stored
	 * state.
	 */
	void saveHistory(String toSaveString) {
		ArrayList<String> arrayList = AppSearchConstants
				.getShareFile(ActivityAppsSearch.this);
		// A repeat is removed and re-added, which moves it to the newest slot without growing the
		// list; a new entry into a full list of 10 first drops index 0, the oldest.
		if (arrayList.contains(toSaveString)) {
			arrayList.remove(toSaveString);
		} else if (arrayList.size() == AppSearchConstants.HISTORY_NUM) {
			arrayList.remove(0);
		}
		arrayList.add(toSaveString);
		AppSearchConstants.saveShareFile(arrayList, ActivityAppsSearch.this);		
	}
}
