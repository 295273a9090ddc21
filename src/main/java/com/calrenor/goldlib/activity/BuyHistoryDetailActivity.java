/*
 * Shows one purchase record passed from BuyHistoryActivity as the "commodity" extra: image, title,
 * price, description, time and the first sub-item's code. The first sub-item's trade status picks
 * the code display. Status 1 shows a see-code link that reveals the code and sends a
 * ProductOpenRequest, status 2 shows the code at once, and any other status hides both. A record
 * without sub-items gets a toast and the screen closes. bean is read in onCreate before findViews
 * and refresh, and httpData later reuses it.
 */
package com.calrenor.goldlib.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.ProductOpenRequest;
import com.calrenor.goldlib.http.response.ProductOpenResponse;
import com.calrenor.goldlib.http.response.bean.BuyHistoryResponseBean;
import com.calrenor.goldlib.util.DateUtil;
import com.calrenor.goldlib.util.StringUtil;
import com.calrenor.goldlib.util.ToastMaster;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BuyHistoryDetailActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "BuyHistoryDetailActivity";

	private ImageView mIconImageView;
	private TextView mTitleTextView;
	private TextView mPrizeTextView;
	private TextView mTimeTextView;
	private TextView mInfoTextView;
	private TextView mExchangeCodeTextView;
	private TextView mSeeCodeTV;
	private BuyHistoryResponseBean bean;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout so refresh and httpData can use it. refresh dereferences it, so
		// this screen expects the extra to be present.
		bean = (BuyHistoryResponseBean) getIntent().getSerializableExtra("commodity");
		setContentView(R.layout.activity_buyhistory_detail);
		findViews();
		refresh(bean);
	}


	private void findViews() {

		((TextView) findViewById(R.id.header_title)).setText(R.string.productdetail_header_title);
		findViewById(R.id.header_left).setOnClickListener(this);
		mIconImageView = (ImageView) findViewById(R.id.productdetail_icon);
		mTitleTextView = (TextView) findViewById(R.id.productdetail_title);
		mPrizeTextView = (TextView) findViewById(R.id.productdetail_price);
		mTimeTextView = (TextView) findViewById(R.id.productdetail_time);
		mInfoTextView = (TextView) findViewById(R.id.productdetail_description);
		mExchangeCodeTextView = (TextView) findViewById(R.id.productdetail_exchangecodes);
		mSeeCodeTV = (TextView) findViewById(R.id.seeCode_tv);
		// Revealing is one-way: the link hides itself and the code view becomes visible, while
		// httpData reports the opening to the server.
		mSeeCodeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				httpData();
				mSeeCodeTV.setVisibility(View.GONE);
				mExchangeCodeTextView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left) {
			finish();
		}
	}

	private void httpData() {
		// the response is not used; the request only marks the code as opened
		ProductOpenRequest request = new ProductOpenRequest(new Response.Listener<ProductOpenResponse>() {
			@Override
			public void onResponse(ProductOpenResponse response) {
			}
		}, mDialog);
		request.setTid(bean.getTradeId());
		// stid is the first sub-item's trade id, or 0 when there are no sub-items. For example,
		// sub-items whose first tradeId is 42 give stid 42.
		request.setStid(bean.getSubItems() != null && bean.getSubItems().size() > 0 ? bean.getSubItems().get(0).getTradeId() : 0);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}

	/**
	 * The code text is set even while hidden, so the see-code click only has to toggle visibility.
	 */
	private void refresh(BuyHistoryResponseBean bean) {
		ImageLoader.getInstance().displayImage(bean.getPictureSmall(), mIconImageView);
		mTitleTextView.setText(StringUtil.getStringIgnoreNull(bean.getTitle()));
		mPrizeTextView.setText(StringUtil.getTwoFloatPrice(bean.getPrice(), true));
		// HTML is parsed only for a non-empty description; otherwise the layout's own text stays.
		if (!TextUtils.isEmpty(bean.getDescription())) {
			mInfoTextView.setText(Html.fromHtml(StringUtil.getStringIgnoreNull(bean.getDescription())));
		}
		if (bean.getSubItems() != null && bean.getSubItems().size() > 0) {
			mExchangeCodeTextView.setText(bean.getSubItems().get(0).getItemInfo());
			 int status = bean.getSubItems().get(0).getTradeStatus();
			 if (status == 1) {
				 mSeeCodeTV.setVisibility(View.VISIBLE);
				 mExchangeCodeTextView.setVisibility(View.GONE);
			 }else if (status == 2) {
				 mSeeCodeTV.setVisibility(View.GONE);
				 mExchangeCodeTextView.setVisibility(View.VISIBLE);
			 } else {
				 mSeeCodeTV.setVisibility(View.GONE);
				 mExchangeCodeTextView.setVisibility(View.GONE);
			 }
			// The time is only filled in on the branch that keeps the screen open.
			mTimeTextView.setText(DateUtil.getTimeStringForBuyHistory(bean.getTimestamp()));
		} else {
			// With no sub-item there is no code to show, so the screen closes right after the
			// toast.
			ToastMaster.showShort(mContext, R.string.productdetail_toast_timeout);
			finish();
		}
	}
}
