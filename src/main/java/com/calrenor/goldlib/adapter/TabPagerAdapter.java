/*
 * Supplies the main tab pager. Page fragments, titles and icons are all looked up by position, and
 * the page count comes from ICONS.
 */
package com.calrenor.goldlib.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.fragment.MainFragment;
import com.calrenor.goldlib.fragment.ProductFragment;
import com.calrenor.goldlib.fragment.TaskFragment;

/**
 * The pages of MainTabActivity: 0 balance and income (MainFragment), 1 task wall
 * (TaskFragment), 2 mall (ProductFragment), titled from R.array.title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Its length, 3, is the page count, so R.array.title must hold at least three entries and
	 * getItem must cover positions 0 to 2.
	 */
	private static final int[] ICONS = { R.drawable.icon_tab_home, R.drawable.icon_tab_earn,
			R.drawable.icon_tab_duihuan };

	private String[] mTitles;

	public TabPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		// The titles are read once, at construction.
		mTitles = context.getResources().getStringArray(R.array.title);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 1:
			return TaskFragment.newInstance();
		case 2:
			return ProductFragment.newInstance();
		// Position 0 takes this branch, as would any position past 2.
		default:
			return MainFragment.newInstance();
		}
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	/** The icon shown above the page's title in the TabIndicator. */
	public int getPageIcon(int position) {
		return ICONS[position];
	}
}
