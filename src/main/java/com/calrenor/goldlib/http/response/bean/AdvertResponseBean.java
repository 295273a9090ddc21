/*
 * Holds the advert list inside the reply's data. RecommendService checks both the data and this
 * list for null before storing anything.
 */
package com.calrenor.goldlib.http.response.bean;

import com.calrenor.goldlib.bean.AdvertBean;
import java.util.List;

/**
 * The "data" of the advert list reply (ad/list.do): the adverts the device keeps in advert_list.
 */
public class AdvertResponseBean {

	private List<AdvertBean> list;

	public List<AdvertBean> getList() {
		return list;
	}
}
