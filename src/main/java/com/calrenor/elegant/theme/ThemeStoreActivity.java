/*
 * Hosts the theme store. A row of tab labels drives a ViewPager of four fragments and follows it
 * back, and detail lists are stacked over the tabs through the fragment back stack. mFragments
 * collects the tab fragments as the pager instantiates them, so onPageSelected can tell the shown
 * one to reload. The title bar belongs to what is on top: showDetail sets it, and
 * onBackStackChanged restores the store name once the stack is empty.
 */
package com.calrenor.elegant.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.theme.fragment.ThemeBaseFragment;
import com.calrenor.elegant.theme.fragment.ThemeCategoryTabFragment;
import com.calrenor.elegant.theme.fragment.ThemePicksTabFragment;
import com.calrenor.elegant.theme.fragment.ThemeSubjectListFragment;
import com.calrenor.elegant.theme.fragment.ThemeTopTabFragment;

/**
 * The theme store, opened from its own icon: the tabs picks, new themes, categories and subjects,
 * and a button that opens the search. A tab loads its list when it is first shown. A category's or
 * a subject's themes are shown over the tabs, with its name as the title, until back is pressed.
 */
public class ThemeStoreActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Its length sets the tab count, the pager's page count and the size of mFragments, and
     * getItem's cases follow its order.
     */
    private static final int[] TAB_TITLES = {R.string.view_tab_main_tab_1, R.string.view_tab_main_tab_2,
            R.string.view_tab_main_tab_3, R.string.view_tab_main_tab_4};

    /**
     * Filled by instantiateItem; an entry stays null until its page has been created.
     */
    private final ThemeBaseFragment<?>[] mFragments = new ThemeBaseFragment<?>[TAB_TITLES.length];
    private LinearLayout mIndicator;
    private ViewPager mPager;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElegantManager.getInstance().setEleganContext(getApplicationContext());
        ElegantManager.getInstance().setIsStarted(true);
        setContentView(R.layout.theme_activity_main);
        findViewById(R.id.iv_search).setOnClickListener(this);

        mIndicator = (LinearLayout) findViewById(R.id.theme_tab_indicator);
        // Labels are added in TAB_TITLES order, so a label's index in mIndicator equals its page
        // index, which onClick relies on.
        for (int title : TAB_TITLES) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab, mIndicator, false);
            tab.setText(title);
            tab.setOnClickListener(this);
            mIndicator.addView(tab);
        }
        mPager = (ViewPager) findViewById(R.id.tab_pager);
        // A limit of length minus 1, which is 3 for four tabs, keeps every page alive once
        // created, so switching tabs never destroys one.
        mPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        mPager.setAdapter(new TabAdapter());
        mPager.setOnPageChangeListener(this);
        // The pager does not call onPageSelected for its first page, so the first label is marked
        // here.
        mIndicator.getChildAt(0).setSelected(true);
        mTitle = (TextView) findViewById(R.id.tv_titlebar);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /** Shows a list of the store over the tabs, titled, until back is pressed. */
    public void showDetail(String title, Fragment fragment) {
        mTitle.setText(title);
        // The detail goes into theme_tab_content over the tabs and onto the back stack, so back
        // removes it and onBackStackChanged sees the change.
        getSupportFragmentManager().beginTransaction().add(R.id.theme_tab_content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackStackChanged() {
        // Only an empty stack restores the store name; while details are still stacked, the title
        // is left as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            mTitle.setText(R.string.store_app_name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ElegantManager.getInstance().setIsStarted(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search) {
            startActivity(new Intent(this, ThemeSearchActivity.class));
        } else {
            // indexOfChild gives the label's position, which is also its page.
            mPager.setCurrentItem(mIndicator.indexOfChild(v));
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the new position's label is selected.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            mIndicator.getChildAt(i).setSelected(i == position);
        }
        // Runs on every selection, not only the first; a page that is not yet instantiated is
        // skipped.
        if (mFragments[position] != null) {
            mFragments[position].reloadData();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for a position;
     * restored fragments come back through instantiateItem instead.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ThemePicksTabFragment.newInstance(ThemePicksTabFragment.TYPE_TAB_PICKS);
                case 1:
                    return ThemeTopTabFragment.newInstance(false, null);
                case 2:
                    return ThemeCategoryTabFragment.newInstance();
                default:
                    // Position 3, and any higher position, gets the subject list.
                    return new ThemeSubjectListFragment();
            }
        }

        /** Keeps the tab's fragment, new or restored, to load it when its tab is shown. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page fragment to extend ThemeBaseFragment.
            mFragments[position] = (ThemeBaseFragment<?>) super.instantiateItem(container, position);
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
