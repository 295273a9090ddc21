/*
 * Shows an exchange-instructions text fetched from the server. init runs from onCreate: it shows
 * the dialog and queues a ProductIntroRequest. The response closes the dialog and puts the
 * returned description into exchangeTV when one is present.
 */
package com.calrenor.goldlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.request.ProductIntroRequest;
import com.calrenor.goldlib.http.response.ProductIntroResponse;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener{

	private TextView exchangeTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);
		Intent intent = getIntent();
		changeBackground(intent);
		init();
	}
	
	private void changeBackground(Intent intent){
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		changeBackground(intent);
	}
	
	private void init(){
		((TextView) findViewById(R.id.header_title)).setText(R.string.exchange_note);
		findViewById(R.id.header_left).setOnClickListener(this);
		
		exchangeTV = (TextView)this.findViewById(R.id.tv_exchange);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		ProductIntroRequest request = new ProductIntroRequest(new Response.Listener<ProductIntroResponse>() {
			@Override
			public void onResponse(ProductIntroResponse response) {
				// The dialog is cancelled before the null checks, so it closes on every response.
				// With no description, the view keeps its layout text.
				mDialog.cancel();
				if (response.getData() != null && response.getData().getDescription() != null) {
					exchangeTV.setText(response.getData().getDescription());
				}
			}
		} , mDialog);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.header_left) {
			finish();
		}
	}
}
