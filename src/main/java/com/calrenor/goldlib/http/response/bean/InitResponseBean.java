package com.calrenor.goldlib.http.response.bean;

/**
 * The "data" of the device registration reply. The code reads none of its fields.
 */
public class InitResponseBean {
}
