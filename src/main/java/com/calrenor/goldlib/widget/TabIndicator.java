/*
 * setViewPager must run after the pager has its TabPagerAdapter: it registers as the page
 * listener, builds one equal-width tab per page and selects the pager's current page. Selection
 * flows one way, from a tab tap to the pager, to onPageSelected, to select, which recolours the
 * titles and redraws; dispatchDraw then paints the underline beneath the selected child.
 */
package com.calrenor.goldlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.goldlib.R;
import com.calrenor.goldlib.adapter.TabPagerAdapter;

/**
 * The tab bar of MainTabActivity's ViewPager: one tab (icon and title, layout_tab_indicator) per
 * page of its TabPagerAdapter, side by side. A tap shows that page; the tab of the page shown is
 * marked by its colour and a line under it.
 */
public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = Color.parseColor("#ffb303");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");

	private ViewPager mViewPager;
	private int mSelected;
	private final Paint mLinePaint = new Paint();

	public TabIndicator(Context context) {
		this(context, null);
	}

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mLinePaint.setColor(COLOR_SELECTED);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		// Clearing first lets setViewPager be called again without duplicating tabs.
		removeAllViews();
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		// The cast requires a TabPagerAdapter, whose getPageIcon supplies each tab's icon.
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = View.inflate(getContext(), R.layout.layout_tab_indicator, null);
			((TextView) tab.findViewById(R.id.tabindicator_title)).setText(adapter.getPageTitle(i));
			((ImageView) tab.findViewById(R.id.tabindicator_icon)).setImageResource(adapter.getPageIcon(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 splits the bar evenly: three tabs on a 1080 px bar get
			// 360 px each.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Marks the page that is already current, which onPageSelected would not report.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			// setSelected lets any selector drawables in the tab layout follow the selection as
			// well.
			tab.setSelected(i == position);
			((TextView) tab.findViewById(R.id.tabindicator_title)).setTextColor(i == position ? COLOR_SELECTED
					: COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt returns null for an index out of range, such as before any tab exists.
		View tab = getChildAt(mSelected);
		if (tab != null) {
			// A 3 dp line: at density 2.0 it covers the bottom 6 px, between the tab's left and
			// right edges.
			float lineHeight = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), mLinePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	/**
	 * Scrolling is ignored, so the underline jumps to a tab when its page is selected instead of
	 * sliding.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
