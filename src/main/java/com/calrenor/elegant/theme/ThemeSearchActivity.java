/*
 * Runs the theme search screen: a typed word, a tapped history entry or a tapped hot word all end
 * in search(), which records the word with the current time, refreshes the history list and hands
 * the word to the results fragment. The history lives in mHistory, which is loaded from
 * preferences at creation and passed to FileUtil after each change. Hot words come from a recorded
 * file. onCreate shows what is already recorded, then asks the server for the newest CSV, and
 * DownloadService's local broadcast redraws the pick.
 */
package com.calrenor.elegant.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.model.CountryModel;
import com.calrenor.elegant.theme.fragment.ThemeSearchFragment;
import com.calrenor.elegant.theme.search.DownloadService;
import com.calrenor.elegant.theme.search.toolkit.FileUtil;
import com.calrenor.elegant.util.HttpRequestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The store's search, opened from the store's title bar: a word box over the search results.
 * Before a search it shows the words searched (newest first) and a pick of the store's hot words;
 * a tap on a word searches it.
 */
public class ThemeSearchActivity extends FragmentActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener, Response.Listener<JSONObject>,
        Response.ErrorListener {

    /** The hot words shown at a time, one colour each. */
    private static final int[] HOT_WORD_COLORS = {R.color.search_word_item_bg_1, R.color.search_word_item_bg_2,
            R.color.search_word_item_bg_3, R.color.search_word_item_bg_4, R.color.search_word_item_bg_5};

    private EditText mEditText;
    /**
     * Results fragment in search_content_layout; search() hands every word to it.
     */
    private ThemeSearchFragment mFragment;
    /**
     * Holds the history and the hot words; search() hides it, and nothing in this class shows it
     * again.
     */
    private View mHomeLayout;
    private ViewGroup mHotWordLayout;
    private View mDeleteButton;
    /**
     * Lists mHistory's keys in showHistory's order, and onItemClick reads a word back by its
     * position in that order.
     */
    private ArrayAdapter<String> mHistoryAdapter;
    /**
     * Maps a word to the time of its last search in milliseconds. A repeated word keeps one entry
     * and only its time changes, which moves it to the top of the list.
     */
    private final HashMap<String, Long> mHistory = new HashMap<String, Long>();

    /** DownloadService has recorded the words of a new hot-word CSV: a pick of them is shown. */
    private final BroadcastReceiver mCsvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; showHotWords rereads the recorded file name from
            // hwd_record itself.
            showHotWords();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the manager the application context, which outlives this activity; the started
        // flag set next is cleared again in onDestroy.
        ElegantManager.getInstance().setEleganContext(getApplicationContext());
        ElegantManager.getInstance().setIsStarted(true);
        setContentView(R.layout.activity_theme_search);
        // After a configuration change the fragment manager restores the results fragment itself,
        // so one is created and added only when none is found; adding it every time would stack
        // two.
        mFragment = (ThemeSearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_content_layout);
        if (mFragment == null) {
            mFragment = new ThemeSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_content_layout, mFragment).commit();
        }
        mEditText = (EditText) findViewById(R.id.search_edit_text);
        // Both the keyboard action and the launch button end in search().
        mEditText.setOnEditorActionListener(this);
        findViewById(R.id.search_launch_btn).setOnClickListener(this);

        mHomeLayout = findViewById(R.id.search_home_layout);
        mHotWordLayout = (ViewGroup) findViewById(R.id.search_flow_layout);
        findViewById(R.id.search_hotword_refresh_btn).setOnClickListener(this);
        mDeleteButton = findViewById(R.id.search_history_delete_btn);
        mDeleteButton.setOnClickListener(this);
        ListView history = (ListView) findViewById(R.id.search_history_lv);
        mHistoryAdapter = new ArrayAdapter<String>(this, R.layout.item_search_history_word);
        history.setAdapter(mHistoryAdapter);
        history.setOnItemClickListener(this);
        // Each stored value must be a Long search time, because any other type fails the cast
        // below.
        for (Map.Entry<String, ?> entry : getSharedPreferences("search_history", MODE_PRIVATE).getAll().entrySet()) {
            mHistory.put(entry.getKey(), (Long) entry.getValue());
        }
        // These need the views found above, so they run after them.
        showHistory();
        showHotWords();
        // Registered before the hot-word request goes out, so a download started by its reply is
        // heard; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCsvReceiver,
                new IntentFilter("cyou.elegant.search.download.callback"));
        CountryModel country = ElegantManager.getInstance().getCurrentCountry(this);
        // The request carries the current country's language and code, and its reply arrives in
        // onResponse.
        ElegantManager.getInstance().addJsonObjectRequest(new JsonObjectRequest(Request.Method.POST, HttpRequestUtils
                .getHotWordsRequestUrl(country.mCountryLanguage, country.mCountryCode), null, this, this),
                ElegantManager.NO_SHOULD_CACHE, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so the broadcast no longer reaches this
        // finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCsvReceiver);
        ElegantManager.getInstance().setIsStarted(false);
    }

    /** The store's hot-word CSV: DownloadService fetches it when it is newer than the one recorded. */
    @Override
    public void onResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Example: with 1000 recorded, a reply create_time of 2000 starts a download and 1000
        // starts none. A reply without a data object gives time 0, which starts nothing while the
        // recorded time is 0 or more.
        long time = data == null ? 0 : data.optLong("create_time");
        if (time > getSharedPreferences("csv_record", MODE_PRIVATE).getLong("csv_file_time", 0)) {
            // Everything DownloadService gets travels in the intent: the CSV's URL, its MD5 and
            // its create_time.
            startService(new Intent(this, DownloadService.class)
                    .putExtra("action", DownloadService.ACTION_DOWNLOAD_TASK)
                    .putExtra("csv_url", data.optString("csv_url"))
                    .putExtra("csv_md5", data.optString("csv_md5"))
                    .putExtra("create_time", time));
        }
    }

    /**
     * Failures are dropped, and the hot words already recorded stay on screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onClick(View v) {
        // Hot-word views carry no id, so any click that is none of the three buttons is taken as a
        // hot word and its text is searched.
        if (v.getId() == R.id.search_hotword_refresh_btn) {
            showHotWords();
        } else if (v.getId() == R.id.search_history_delete_btn) {
            mHistory.clear();
            // The emptied map is passed on as well, the same way as after every other change to
            // the history.
            FileUtil.recordSearchHistory(this, mHistory);
            showHistory();
        } else if (v.getId() == R.id.search_launch_btn) {
            search();
        } else {
            search(((TextView) v).getText().toString());
        }
    }

    /** A tap on a word of the history. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position follows mHistoryAdapter's order, newest first.
        search(mHistoryAdapter.getItem(position));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action searches, whatever its actionId; returning true consumes it.
        search();
        return true;
    }

    private void search(String word) {
        // Putting the word into the box first lets search() read, trim and check it exactly as if
        // it had been typed.
        mEditText.setText(word);
        search();
    }

    private void search() {
        // Trimmed, so a word of spaces counts as empty and " cat " is stored as "cat".
        String word = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            ElegantManager.getInstance().showToast(R.string.store_search_empty);
        } else {
            // Example: searching "cat" twice keeps one entry, whose time becomes that of the
            // second search, which puts it first.
            mHistory.put(word, System.currentTimeMillis());
            FileUtil.recordSearchHistory(this, mHistory);
            showHistory();
            // Swaps the home layout for the results area before the fragment starts its search.
            mHomeLayout.setVisibility(View.GONE);
            findViewById(R.id.search_content_layout).setVisibility(View.VISIBLE);
            mFragment.searchTheme(word);
        }
    }

    /** The words searched, newest first, with the delete button while there are any. */
    private void showHistory() {
        // A HashMap keeps no order, so a copy of its entries is sorted by time, descending: times
        // 300, 100 and 200 list as 300, 200, 100.
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(mHistory.entrySet());
        entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        // Cleared and refilled in full on each call, so the list always matches mHistory.
        mHistoryAdapter.clear();
        for (Map.Entry<String, Long> entry : entries) {
            mHistoryAdapter.add(entry.getKey());
        }
        mDeleteButton.setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A random pick of the recorded hot words (FileUtil.recordHotWord), each a tap to search it. */
    private void showHotWords() {
        // Having no file name recorded, or a null from readHotWord, leaves words null; that, or an
        // empty list, shows no hot words.
        String name = getSharedPreferences("hwd_record", MODE_PRIVATE).getString("hwd_file_name", null);
        ArrayList<String> words = name == null ? null : FileUtil.readHotWord(new File(name));
        // Old words are removed before the early return, so a refresh with nothing recorded
        // empties the area.
        mHotWordLayout.removeAllViews();
        if (words == null || words.isEmpty()) {
            return;
        }
        // randomFetch is asked for HOT_WORD_COLORS.length words, and the loop gives word i colour
        // i, so the pick must be no longer than that array.
        ArrayList<String> pick = FileUtil.fetchList(words, FileUtil.randomFetch(HOT_WORD_COLORS.length, words.size()));
        for (int i = 0; i < pick.size(); i++) {
            TextView word = new TextView(this);
            word.setText(pick.get(i));
            word.setBackgroundResource(HOT_WORD_COLORS[i]);
            // The click reaches onClick's last branch, which searches this view's text.
            word.setOnClickListener(this);
            mHotWordLayout.addView(word);
        }
    }
}
