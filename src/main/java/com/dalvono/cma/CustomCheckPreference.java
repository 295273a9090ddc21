/*
 * A CheckBoxPreference that adds no behaviour. The three constructors pass straight to the
 * superclass, so settings XML can name this class and give it its own row layout.
 */
package com.dalvono.cma;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Check box row of the settings lists (R.xml.advanced_content); its look comes from the row
 * layout the XML gives it.
 */
public class CustomCheckPreference extends CheckBoxPreference {

	public CustomCheckPreference(Context context) {
		super(context);
	}

	public CustomCheckPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
