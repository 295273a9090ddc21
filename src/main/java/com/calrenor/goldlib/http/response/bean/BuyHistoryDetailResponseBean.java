package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a buy history detail reply. The code reads none of its fields.
 */
public class BuyHistoryDetailResponseBean {
}
