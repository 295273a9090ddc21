package com.calrenor.goldlib.bean;

/**
 * A task of the inner task list (ad/itlist.do): advert id, title, prize and whether the user has
 * done it (0 undone, 1 done).
 */
public class InnerTaskBean {

	private long id;
	private String title;
	private float prize;
	private int utStatus;
}
