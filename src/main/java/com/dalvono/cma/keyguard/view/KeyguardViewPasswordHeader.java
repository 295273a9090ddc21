/*
 * LinearLayout for the PIN screen header that only passes on its constructor arguments and adds no
 * behaviour of its own.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyguardViewPasswordHeader extends LinearLayout {

	public KeyguardViewPasswordHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
