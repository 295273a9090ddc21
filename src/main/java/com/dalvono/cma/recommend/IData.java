/*
 * Serializable item that fills ContentValues for database insertion, with -1 meaning no id or
 * index.
 */
package com.dalvono.cma.recommend;

import android.content.ContentValues;

import java.io.Serializable;

public interface IData extends Serializable{
	void onAddItemToDatabase(ContentValues cv);

	public static final int NO_ID = -1;

	public static final int NO_INDEX = -1;
}
