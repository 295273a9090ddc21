package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of an SDK advert report reply. The code reads none of its fields.
 */
public class BaiduReportBean {
}
