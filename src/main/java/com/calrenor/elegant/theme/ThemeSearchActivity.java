package com.calrenor.elegant.theme;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.theme.fragment.ThemeSearchFragment;

/**
 * The store's search, opened from the store's title bar: a word box over the search results.
 */
public class ThemeSearchActivity extends FragmentActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private EditText mEditText;
    private ThemeSearchFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElegantManager.getInstance().setEleganContext(getApplicationContext());
        ElegantManager.getInstance().setIsStarted(true);
        setContentView(R.layout.activity_theme_search);
        mFragment = (ThemeSearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_content_layout);
        if (mFragment == null) {
            mFragment = new ThemeSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_content_layout, mFragment).commit();
        }
        mEditText = (EditText) findViewById(R.id.search_edit_text);
        mEditText.setOnEditorActionListener(this);
        findViewById(R.id.search_launch_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ElegantManager.getInstance().setIsStarted(false);
    }

    @Override
    public void onClick(View v) {
        search();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        search();
        return true;
    }

    private void search() {
        String word = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            ElegantManager.getInstance().showToast(R.string.store_search_empty);
        } else {
            mFragment.searchTheme(word);
        }
    }
}
