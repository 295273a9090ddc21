/*
 * Mutable holder for one frame's source and destination rectangles, rotation, pivot points and
 * alpha.
 */
package com.dalvono.cma.cengine.base.particle.anim;

import android.graphics.Rect;

public class CRect {
	
	
	public Rect rcSrc = new Rect();
	public Rect rcDst = new Rect();
	public float rt = 0;
	public int dstRx = 0;
	public int srcRx = 0;
	public int dstRy = 0;
	public int srcRy = 0;
	public int alpha = 0;
	
}
