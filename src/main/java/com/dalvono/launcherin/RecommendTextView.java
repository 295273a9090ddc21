/*
 * TextView subclass offering only the context-only constructor, with no added behavior.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.widget.TextView;

public class RecommendTextView extends TextView {

	public RecommendTextView(Context context) {
		super(context);
	}
}
