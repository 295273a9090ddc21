package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a buy reply (a reply with data is a bought product). The code reads none of its fields.
 */
public class ProductBuyResponseBean {
}
