/*
 * Wraps a banner reply's advert list and inherits the rest from BaseResponse; callers must check
 * getData for null.
 */
package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.bean.AdvertBean;

import java.util.List;

public class BannerResponse extends BaseResponse {

	/**
	 * Gson fills this from the reply's "data" member by field name. It stays null when absent.
	 */
	private List<AdvertBean> data;

	public List<AdvertBean> getData() {
		return data;
	}
}
