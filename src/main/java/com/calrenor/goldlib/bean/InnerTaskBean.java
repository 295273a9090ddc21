package com.calrenor.goldlib.bean;

/**
 * A task of the inner task list (ad/itlist.do). The code reads none of its fields.
 */
public class InnerTaskBean {
}
