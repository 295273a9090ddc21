package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of an SDK advert report reply: the id the server gave the reported advert.
 */
public class BaiduReportBean {

	private long adId;
}
