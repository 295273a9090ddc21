/*
 * Home screen showing the current balance, today's income and total income, plus a banner pager.
 * The three amounts are cached in the "income" preferences, so the screen opens with the last
 * known values. Each refresh fetches the balance, animates any changed amount from its old value
 * to its new one, and saves the new value when the animation ends. Refreshes start from onResume,
 * onHiddenChanged and setUserVisibleHint, so one visit can send more than one request. Banners are
 * fetched once per activity creation.
 */
package com.calrenor.goldlib.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.activity.BillActivity;
import com.calrenor.goldlib.activity.MainTabActivity;
import com.calrenor.goldlib.adapter.BannerPagerAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.http.request.BalanceRequest;
import com.calrenor.goldlib.http.request.BannerRequest;
import com.calrenor.goldlib.http.response.BalanceResponse;
import com.calrenor.goldlib.http.response.BannerResponse;
import com.calrenor.goldlib.util.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private TextView mBalanceTextView;
	private TextView mTotalTextView;
	private TextView mTodayTextView;
	private BannerPagerAdapter mPagerAdapter;
	private SharedPreferences mSharedPrefs;
	private View mBannerLayout;
	/**
	 * Tracks onHiddenChanged, so that onResume does not refresh while the fragment is hidden.
	 */
	private boolean isHidden = false;
	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPrefs = getActivity().getSharedPreferences("income",
				Context.MODE_PRIVATE);
		// Cached amounts are read before onCreateView so that initViews can show them at once.
		// When nothing is stored yet, 0 is used.
		mTodayIncome = mSharedPrefs.getFloat("todayIncome", 0);
		mAllIncome = mSharedPrefs.getFloat("allIncome", 0);
		mCurrentIncome = mSharedPrefs.getFloat("currentIncome", 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		httpBanner();
	}

	private List<AdvertBean> mBannerList = new ArrayList<AdvertBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_main, null);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		v.findViewById(R.id.main_today_incoming_layout).setOnClickListener(this);
		v.findViewById(R.id.main_total_incoming_layout).setOnClickListener(this);
		v.findViewById(R.id.main_earn_layout).setOnClickListener(this);
		v.findViewById(R.id.main_mall_layout).setOnClickListener(this);
		mBalanceTextView = (TextView) v.findViewById(R.id.main_balance);
		mTodayTextView = (TextView) v.findViewById(R.id.main_today_incoming);
		mTotalTextView = (TextView) v.findViewById(R.id.main_total_incoming);
		mBalanceTextView.setText(StringUtil.getTwoFloatPrice(mCurrentIncome, true));
		mTodayTextView.setText(StringUtil.getTwoFloatPrice(mTodayIncome, true));
		mTotalTextView.setText(StringUtil.getTwoFloatPrice(mAllIncome, true));
		
		mBannerLayout=v.findViewById(R.id.main_bannerlayout);
		mIndicator = (CirclePageIndicator) v
				.findViewById(R.id.viewpager_indicator);
		mViewPager = (ViewPager) v.findViewById(R.id.view_pager);
		// mPagerAdapter is still null here. The pager only gets an adapter once httpBanner returns
		// at least one banner.
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_today_incoming_layout) {
			Intent intent = new Intent(getActivity(), BillActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.main_total_incoming_layout) {
			Intent intent = new Intent(getActivity(), BillActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.main_earn_layout) {
			((MainTabActivity) getActivity()).gotoTab(1);
		} else if (v.getId() == R.id.main_mall_layout) {
			((MainTabActivity) getActivity()).gotoTab(2);
		}
	}

	private float mTodayIncome = 0;
	private float mAllIncome = 0;
	private float mCurrentIncome = 0;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the loading dialog so it is not left showing after the view is gone.
		mDialog.dismiss();
	}
	/**
	 * Cleared by the first balance response. After that, refreshes no longer show the loading
	 * dialog.
	 */
	private boolean showDialog=true;
	private void httpData() {
		// The spinner appears only before the first response, and only while the cached total is
		// effectively zero (under 0.001), when there is nothing meaningful to show yet.
		if(mAllIncome<0.001 && showDialog && !mDialog.isShowing()){
			mDialog.show();
		}
		BalanceRequest request = new BalanceRequest(
				new Response.Listener<BalanceResponse>() {
					@Override
					public void onResponse(BalanceResponse response) {
						showDialog=false;
						// The dialog is closed 2 seconds after the response rather than at once.
						// The isShowing check covers the case where it was already dismissed in
						// the meantime.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							public void run() {
								if(mDialog.isShowing()){
									mDialog.cancel();
								}
							}
						}, 2000);
						if (response.getData() != null) {
							// Each amount is compared with a 0.0001 tolerance so that float noise
							// does not start an animation. For example, cached 10.00 and server
							// 12.50 sets the field to 12.50 at once and animates the text.
							if (Math.abs(mCurrentIncome
									- response.getData().getCurrent()) >= 0.0001) {
								float oldCurrentIncome = mCurrentIncome;
							
								mCurrentIncome = response.getData().getCurrent();
								startChangeAnimation(oldCurrentIncome,
										mCurrentIncome, mBalanceTextView,
										"currentIncome");
							}
							if (Math.abs(mTodayIncome
									- response.getData().getToday()) >= 0.0001) {
								float oldToday = mTodayIncome;
								mTodayIncome = response.getData().getToday();
								startChangeAnimation(oldToday, mTodayIncome,
										mTodayTextView, "todayIncome");
							}
							if (Math.abs(mAllIncome
									- response.getData().getTotal()) >= 0.0001) {
								float oldAllIncome = mAllIncome;
								mAllIncome = response.getData().getTotal();
								startChangeAnimation(oldAllIncome, mAllIncome,
										mTotalTextView, "allIncome");
							}
						}
					}
				});
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}

	private void startChangeAnimation(float oldValue, final float newValue,
			final TextView textView, final String incomeType) {
		ValueAnimator animator = ValueAnimator
				.ofFloat(oldValue, newValue);
			
		// Runs for 1000 ms. The field already holds the new value, but the preference under
		// incomeType is written only in onAnimationEnd, so the cache keeps the old value for as
		// long as the animation runs.
		animator.setDuration(1000);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mSharedPrefs.edit().putFloat(incomeType, newValue).commit();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame reformats the interpolated value, so the text counts from the old
				// amount to the new one.
				float curValue = (Float) animation.getAnimatedValue();
				textView.setText(StringUtil.getTwoFloatPrice(curValue, true));
			}
		});
		animator.start();
	}

	/**
	 * Requests banners once. The response replaces mBannerList and hides the whole banner area
	 * when the list is empty. It builds a new adapter only when there is at least one banner, and
	 * attaches the dot indicator only when there are two or more.
	 */
	private void httpBanner() {
		BannerRequest request = new BannerRequest(
				new Response.Listener<BannerResponse>() {
					@Override
					public void onResponse(BannerResponse response) {
						mBannerList.clear();
						if (response.getData() != null
								&& response.getData().size() > 0) {
							mBannerList.addAll(response.getData());
						}
						mBannerLayout.setVisibility(mBannerList.size()==0?View.GONE:View.VISIBLE);
						if (mBannerList.size() > 0) {
							mPagerAdapter = new BannerPagerAdapter(
									getActivity(), getChildFragmentManager(),
									mBannerList);
							mViewPager.setAdapter(mPagerAdapter);
						}
						if (mBannerList.size() > 1) {
							mIndicator.setViewPager(mViewPager);
						}
					}
				});
		request.setDensity(320);
		request.setNet(3);
		request.setNum(4);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		// Becoming visible again after being hidden refreshes the balance.
		if (!isHidden) {
			httpData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes when a pager makes this page visible. A pager may say so before the fragment is
		// created; onResume then refreshes.
		if (getUserVisibleHint() && isAdded()) {
			httpData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh while hidden, since onHiddenChanged refreshes when the fragment is
		// shown.
		if (!isHidden) {
			httpData();
		}
	}
}
