package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of a reward reply. The code reads none of its fields.
 */
public class EarnMoneyResponseBean {
}
