package com.calrenor.goldlib.bean;

/**
 * The "data" of an invite reply. The code reads none of its fields.
 */
public class InviteResponseBean {
}
