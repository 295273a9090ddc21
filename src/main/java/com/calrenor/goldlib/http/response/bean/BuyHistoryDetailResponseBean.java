package com.calrenor.goldlib.http.response.bean;

import java.util.List;

/**
 * The "data" of a buy history detail reply: the purchases asked for.
 */
public class BuyHistoryDetailResponseBean {

	private List<BuyHistoryResponseBean> list;
}
