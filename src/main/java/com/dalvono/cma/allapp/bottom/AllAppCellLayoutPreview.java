/*
 * A RelativeLayout that records the Launcher hosting it; both shorter constructors chain into the
 * three-argument one, which casts the construction context in init.
 */
package com.dalvono.cma.allapp.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvono.launcherin.Launcher;

public class AllAppCellLayoutPreview extends RelativeLayout {
	private static final String TAG = AllAppCellLayoutPreview.class.getSimpleName();
	public static final float PREVIEW_SCALE = 0.7f; 
	private int mCellLayoutIndex = -1;
	private Launcher mLauncher;
	
	public AllAppCellLayoutPreview(Context context) {
		this(context, null);
	}
	
	public AllAppCellLayoutPreview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AllAppCellLayoutPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The context must be a Launcher instance, or the cast throws ClassCastException during
	 * construction.
	 */
	private void init(Context context) {
		mLauncher = (Launcher) context;
	}

}
