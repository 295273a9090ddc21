/*
 * Holds one animated sprite of a particle scene. CyParticleModel.buildParticle fills its first
 * three animations. Each draw turns elapsed wall-clock time into progress, lets the first matching
 * CBoneAnimation fill rc, maps rc through the scene's scale and offset, then draws the bitmap crop
 * rotated about the mapped pivot. When progress passes 1, the particle adds itself to the scene's
 * dead list and resets.
 */
package com.dalvono.cma.cengine.base.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dalvono.cma.cengine.base.particle.anim.CBoneAnimation;
import com.dalvono.cma.cengine.base.particle.anim.CRect;

import java.util.ArrayList;
import java.util.List;

public class CyParticle {
	private CyScene sc = null;
	// 生死
	public long activeTimeDuration = 1000l;
	public long activeTimeStart = -1;
	// 绘画范围
	public Rect rcBmp = new Rect();
	protected CRect rc = new CRect();
	// 部分参数
	protected float rt = 0;
	protected int rx = 0;
	protected int ry = 0;
	protected int alpha = 255;
	// 动画
	public List<CBoneAnimation> lst = new ArrayList<>();

	public CyParticle(final CyScene sc) {
		this.setScene(sc);
		// 至少会有3个动画
		for (int i = 0; i < 3; i++) {
			lst.add(new CBoneAnimation());
		}
	}

	public void setRcBmp(final int left, final int top, final int right,
			final int bottom) {
		rcBmp.left = left;
		rcBmp.top = top;
		rcBmp.right = right;
		rcBmp.bottom = bottom;
	}

	protected void reset() {
		rt = 0.0f;
		rx = 0;
		ry = 0;
		alpha = 255;
	}

	public void addAnim(final CBoneAnimation bone) {
		lst.add(bone);
	}

	public CBoneAnimation getLastAnim() {
		return lst.size() == 0 ? null : lst.get(lst.size() - 1);
	}

	public void setScene(CyScene sc) {
		this.sc = sc;
	}

	/**
	 * Each edge and the pivot are multiplied by sc.scale and then shifted by sc.l or sc.t; e.g.
	 * left 10 with scale 2 and l 30 gives 50.
	 */
	private void resetRc(CRect rc) {
		if (sc != null) {
			rc.rcDst.left = (int) (rc.rcSrc.left * sc.scale) + sc.l;
			rc.rcDst.top = (int) (rc.rcSrc.top * sc.scale) + sc.t;
			rc.rcDst.right = (int) (rc.rcSrc.right * sc.scale) + sc.l;
			rc.rcDst.bottom = (int) (rc.rcSrc.bottom * sc.scale) + sc.t;
			rc.dstRx = (int) (rc.srcRx * sc.scale) + sc.l;
			rc.dstRy = (int) (rc.srcRy * sc.scale) + sc.t;
		}
	}

	protected void draw(final Canvas can, final Bitmap bmp) {
		if (rcBmp == null) {
			return;
		}
		// 生死
		long dt = System.currentTimeMillis();
		// The clock starts on the first draw after a build or an end, not at build time.
		if (activeTimeStart == -1) {
			activeTimeStart = dt;
		}
		// E.g. 250 ms into a 1000 ms life gives 0.25. The negated test also ends a zero-length
		// life, because 0/0 is NaN and any later time gives infinity.
		float rp = (dt - activeTimeStart) * 1.0f / activeTimeDuration;
		if (!(rp <= 1)) {
			end();
			return;
		}
		CBoneAnimation bac = null;
		for (int i = 0; i < lst.size(); i++) {
			CBoneAnimation anim = lst.get(i);
			if (anim.isInAnimation(rp)) {
				bac = anim;
				break;
			}
		}
		// Progress that no animation accepts skips this frame but does not end the particle.
		if (bac == null) {
			return;
		}
		bac.runAnimation(rp, rc);
		resetRc(rc);
		rt = rc.rt;
		// 画
		rx = rc.dstRx;
		ry = rc.dstRy;
		alpha = rc.alpha;
		// Save and restore keep the rotation to this one bitmap. The shared paint gets this
		// particle's alpha on every draw.
		final int cs = can.save();
		can.rotate(rt, rx, ry);
		CyScene.pt.setAlpha(alpha);
		can.drawBitmap(bmp, rcBmp, rc.rcDst, CyScene.pt);
		can.restoreToCount(cs);
	}

	protected void end() {
		activeTimeStart = -1;
		if (sc != null) {
			sc.lstDeadedParticle.add(this);
		}
		reset();
	}

}
