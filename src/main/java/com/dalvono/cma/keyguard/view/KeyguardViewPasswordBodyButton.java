/*
 * TextView subclass for PIN-pad keys that only passes its context and attributes to TextView and
 * adds no behaviour of its own.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class KeyguardViewPasswordBodyButton extends TextView {

	public KeyguardViewPasswordBodyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
