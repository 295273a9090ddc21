package com.calrenor.goldlib.http.response;

import com.android.volley.BaseResponse;
import com.calrenor.goldlib.http.response.bean.EarnMoneyResponseBean;

/**
 * 马上赚钱的响应
 */
public class EarnMoneyResponse extends BaseResponse {

	/**
	 * Gson fills this from the "data" member by field name. Renaming it breaks parsing.
	 */
	private EarnMoneyResponseBean data;

	/**
	 * @return the data
	 */
	public EarnMoneyResponseBean getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(EarnMoneyResponseBean data) {
		this.data = data;
	}
	
}
