/*
 * Empty class with no fields or methods, carrying no data.
 */
package com.calrenor.goldlib.bean;

public class TaskBean {
}
