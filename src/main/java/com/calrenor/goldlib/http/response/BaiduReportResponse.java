package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.BaiduReportBean;

/**
 * 百度领取金币
 */
public class BaiduReportResponse extends BaseResponse {
	
	/**
	 * Gson fills this from the "data" member by field name. Renaming it breaks parsing.
	 */
	private BaiduReportBean data;

	/**
	 * @return the data
	 */
	public BaiduReportBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(BaiduReportBean data) {
		this.data = data;
	}

}
