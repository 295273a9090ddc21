/*
 * Describes how particles of one kind are spawned: random ranges for lifetime, start and end
 * position, rotation, opacity, flashing and scale, plus the image size, anchor and bitmap crop.
 * buildParticle draws one sample from each range and picks the start and end points through the
 * rect or circle helpers. It then splits the path at alphaAppearPercent and alphaDisappearPercent
 * and writes appear, alive and disappear phases into a CyParticle's first three animations.
 */
package com.dalvono.cma.cengine.base.particle;

import com.dalvono.cma.cengine.base.particle.anim.CBoneAnimation;

public class CyParticleModel {
	// 中心点
	public int width = 0;
	public int height = 0;
	public int centerX = 0;
	public int centerY = 0;
	// 范围
	public int rcBmpLeft = 0;
	public int rcBmpTop = 0;
	public int rcBmpRight = 0;
	public int rcBmpBottom = 0;
	public float[] aryChanceRange = new float[2];
	// 持续
	public long minActiveTime = 0;
	public long maxActiveTime = 100l;
	// 移动
	public MoveArea fromMoveArea = MoveArea.Rect;
	public MoveArea toMoveArea = MoveArea.Rect;
	public enum MoveArea {
		Rect, Circle
	}
	public CyRect fromRc = new CyRect();
	public CyRect toRc = new CyRect();
	public CyCircle fromCc = new CyCircle();
	public CyCircle toCc = new CyCircle();

	// 旋转
	public int rtX = 0;
	public int rtY = 0;
	public int minRotateFrom = 0;
	public int maxRotateFrom = 100;
	public int minRotateTo = 200;
	public int maxRotateTo = 300;
	public boolean isOffsetRotate = true;
	// 透明度
	public float alphaAppearPercent = 0.2f;
	public float alphaDisappearPercent = 0.8f;
	public int minAlpha = 150;
	public int maxAlpha = 255;
	// 闪烁
	public int flashNum = 0;
	public int flashAlpha = 0;
	// 缩放
	public float minScaleFrom = 1.0f;
	public float maxScaleFrom = 2.0f;
	public float minScaleTo = 0.0f;
	public float maxScaleTo = 0.2f;

	/**
	 * The default range gives 0 to 99 ms. A result of 0 makes CyParticle.draw end the particle on
	 * its first draw.
	 */
	public long getActiveTime() {
		return getRandom(minActiveTime, maxActiveTime);
	}

	/**
	 * fromCc gets NONE, so it picks a random angle. The rect path leaves angle at 0, and getMoveTo
	 * receives that value.
	 */
	public CyPoint getMoveFrom(CyScene sc, int x, int y, int r) {
		CyPoint pt = null;
		if (fromMoveArea.equals(MoveArea.Rect)) {
			pt = fromRc.getPoint(sc, x, y, r);
		} else {
			pt = fromCc.getPoint(sc, x, y, r, CyCircle.NONE);
		}
		return pt;
	}

	public CyPoint getMoveTo(CyScene sc, int x, int y, int fromX, int fromY, int r, float angle) {
		CyPoint pt = null;
		if (toMoveArea.equals(MoveArea.Rect)) {
			pt = toRc.getPoint(sc, x, y, fromX, fromY, r);
		} else {
			pt = toCc.getPoint(sc, x, y, fromX, fromY, r, angle);
		}
		return pt;
	}

	public int getRotateFrom() {
		return getRandom(minRotateFrom, maxRotateFrom);
	}

	/**
	 * With isOffsetRotate, the drawn value is added to the start, e.g. start 50 and drawn 250 give
	 * 300; without it the result is 250.
	 */
	public int getRotateTo(int rotateFrom) {
		final int to = getRandom(minRotateTo, maxRotateTo);
		return isOffsetRotate ? rotateFrom + to : to;
	}

	public int getAlpha() {
		return getRandom(minAlpha, maxAlpha);
	}

	public void setAlphaFlash(int n, int a) {
		flashNum = n;
		flashAlpha = a;
	}

	public float getScaleFrom() {
		return getRandom(minScaleFrom, maxScaleFrom);
	}

	public float getScaleTo() {
		return getRandom(minScaleTo, maxScaleTo);
	}

	// ============================================================================
	// 随机函数
	// ============================================================================
	private int getRandom(int min, int max) {
		return (int) ((max - min) * Math.random()) + min;
	}

	private long getRandom(long min, long max) {
		return (long) ((max - min) * Math.random()) + min;
	}

	private float getRandom(float min, float max) {
		return (float) ((max - min) * Math.random()) + min;
	}

	// 获取出现插值
	private float getAppearNum(float from, float to) {
		return (to - from) * alphaAppearPercent + from;
	}

	// 获取消失插值
	private float getDisappearNum(float from, float to) {
		return (to - from) * alphaDisappearPercent + from;
	}

	// 获取出现插值
	private int getAppearNum(int from, int to) {
		return (int) ((to - from) * alphaAppearPercent) + from;
	}

	// 获取消失插值
	private int getDisappearNum(int from, int to) {
		return (int) ((to - from) * alphaDisappearPercent) + from;
	}

	/**
	 * Accepts f in (aryChanceRange[0], aryChanceRange[1]]. It also accepts an f that
	 * CyTool.equalsZero counts as zero when the lower bound is exactly 0.
	 */
	public boolean isInChangeRange(final float f) {
		return (CyTool.equalsZero(f)) && aryChanceRange[0] == 0
				|| (f > aryChanceRange[0] && f <= aryChanceRange[1]);
	}

	/**
	 * Does nothing if p or sc is null. Each box places the image around a moving point: left = x -
	 * scaleX*scale*centerX and right = x + scaleX*scale*(width-centerX). E.g. x 100, width 40,
	 * centerX 10, scaleX 1 and scale 2 give 80 to 160. Each phase ends on the box and rotation
	 * where the next phase starts.
	 */
	public void buildParticle(final CyScene sc, final CyParticle p, final int x,
			final int y, final int r) {
		if (p == null || sc == null) {
			return;
		}
		// 基本参数
		p.activeTimeDuration = getActiveTime();
		p.activeTimeStart = -1;
		p.setRcBmp(rcBmpLeft, rcBmpTop, rcBmpRight, rcBmpBottom);
		// 通用
		final int alpha = getAlpha();
		CyPoint ptFrom = getMoveFrom(sc, x, y, r);
		// Passing the start point's angle lets a circular end area reuse the same direction.
		CyPoint ptTo = getMoveTo(sc, x, y, ptFrom.x, ptFrom.y, r, ptFrom.angle);
		int moveFromX = ptFrom.x;
		int moveFromY = ptFrom.y;
		int moveToX = ptTo.x;
		int moveToY = ptTo.y;
		int moveAppearX = getAppearNum(moveFromX, moveToX);
		int moveAppearY = getAppearNum(moveFromY, moveToY);
		int moveDisappearX = getDisappearNum(moveFromX, moveToX);
		int moveDisappearY = getDisappearNum(moveFromY, moveToY);
		final float scaleFrom = getScaleFrom();
		final float scaleTo = getScaleTo();
		final float scaleAppear = getAppearNum(scaleFrom, scaleTo);
		final float scaleDisappear = getDisappearNum(scaleFrom, scaleTo);
		final int rotateFrom = getRotateFrom();
		final int rotateTo = getRotateTo(rotateFrom);
		final int rotateAppear = getAppearNum(rotateFrom, rotateTo);
		final int rotateDisappear = getDisappearNum(rotateFrom, rotateTo);
		CBoneAnimation bac = null;
		// APPEAR
		bac = p.lst.get(0);
		bac.setAry0(0);
		bac.setAry1(alphaAppearPercent);
		bac.setAlpha(0, alpha);
		bac.setFromLeft(moveFromX - (int) (sc.scaleX * scaleFrom * centerX));
		bac.setFromTop(moveFromY - (int) (sc.scaleY * scaleFrom * centerY));
		bac.setFromRight(moveFromX
				+ (int) (sc.scaleX * scaleFrom * (width - centerX)));
		bac.setFromBottom(moveFromY
				+ (int) (sc.scaleY * scaleFrom * (height - centerY)));
		bac.setToLeft(moveAppearX
				- (int) (sc.scaleX * scaleAppear * centerX));
		bac.setToTop(moveAppearY
				- (int) (sc.scaleY * scaleAppear * centerY));
		bac.setToRight(moveAppearX
				+ (int) (sc.scaleX * scaleAppear * (width - centerX)));
		bac.setToBottom(moveAppearY
				+ (int) (sc.scaleY * scaleAppear * (height - centerY)));
		bac.setRotate(rotateFrom, rotateAppear, (int) (rtX * sc.scaleX),
				(int) (rtY * sc.scaleY));
		// ALIVE
		bac = p.lst.get(1);
		bac.setAry0(alphaAppearPercent);
		bac.setAry1(alphaDisappearPercent);
		bac.setAlpha(alpha, alpha);
		// flashNum计算
		int flashNum = this.flashNum
				+ (int) (this.flashNum * Math.random() * 1.1f);
		bac.setAlphaFlash(flashNum, flashAlpha);
		bac.setFromLeft(moveAppearX - (int) (sc.scaleX * scaleAppear * centerX));
		bac.setFromTop(moveAppearY - (int) (sc.scaleY * scaleAppear * centerY));
		bac.setFromRight(moveAppearX
				+ (int) (sc.scaleX * scaleAppear * (width - centerX)));
		bac.setFromBottom(moveAppearY
				+ (int) (sc.scaleY * scaleAppear * (height - centerY)));
		bac.setToLeft(moveDisappearX
				- (int) (sc.scaleX * scaleDisappear * centerX));
		bac.setToTop(moveDisappearY
				- (int) (sc.scaleY * scaleDisappear * centerY));
		bac.setToRight(moveDisappearX
				+ (int) (sc.scaleX * scaleDisappear * (width - centerX)));
		bac.setToBottom(moveDisappearY
				+ (int) (sc.scaleY * scaleDisappear * (height - centerY)));
		bac.setRotate(rotateAppear, rotateDisappear,
				(int) (rtX * sc.scaleX), (int) (rtY * sc.scaleY));
		// DISAPPEAR
		bac = p.lst.get(2);
		bac.setAry0(alphaDisappearPercent);
		bac.setAry1(1);
		bac.setAlpha(alpha, 0);
		bac.setFromLeft(moveDisappearX
				- (int) (sc.scaleX * scaleDisappear * centerX));
		bac.setFromTop(moveDisappearY
				- (int) (sc.scaleY * scaleDisappear * centerY));
		bac.setFromRight(moveDisappearX
				+ (int) (sc.scaleX * scaleDisappear * (width - centerX)));
		bac.setFromBottom(moveDisappearY
				+ (int) (sc.scaleY * scaleDisappear * (height - centerY)));
		bac.setToLeft(moveToX - (int) (sc.scaleX * scaleTo * centerX));
		bac.setToTop(moveToY - (int) (sc.scaleY * scaleTo * centerY));
		bac.setToRight(moveToX
				+ (int) (sc.scaleX * scaleTo * (width - centerX)));
		bac.setToBottom(moveToY
				+ (int) (sc.scaleY * scaleTo * (height - centerY)));
		bac.setRotate(rotateDisappear, rotateTo, (int) (rtX * sc.scaleX),
				(int) (rtY * sc.scaleY));
	}

	public class CyPoint{
		public int x = 0;
		public int y =0;
		public float angle = 0;
	}
	public class CyRect {
		public static final int MATCH_PARENT = -1;
		public int l = 0;
		public boolean isOffsetLeft = false;
		public int t = 0;
		public boolean isOffsetTop = false;
		public int w = 100;
		public int h = 100;

		/**
		 * MATCH_PARENT stretches the x range to the view: left = l - sc.l/sc.scale and width =
		 * sc.vW/sc.scale - left. E.g. l 0, sc.l 20, scale 2 and vW 500 give left -10 and width
		 * 260. The margin r widens each side before x and y are added.
		 */
		public CyPoint getPoint(CyScene sc, int x, int y, int r) {
			CyPoint pt = new CyPoint();
			int width = w;
			int left = l;
			if(w == MATCH_PARENT){
				left = (int) (l - sc.l / sc.scale);
				width = (int) (sc.vW / sc.scale)-left;
			}
			pt.x = getRandom(left - r, left + width + r) + x;
			pt.y = getRandom(t - r, t + h + r) + y;
			return pt;
		}
		
		public CyPoint getPoint(CyScene sc, int x, int y, int fromX, int fromY, int r) {
			CyPoint pt = getPoint(sc, x, y, r);
			// The offset flags make the end point relative to the start point, on top of the spawn
			// point.
			pt.x += isOffsetLeft ? fromX : 0;
			pt.y += isOffsetTop ? fromY : 0;
			return pt;
		}

	}

	public class CyCircle {
		public static final int NONE = -1;
		public int l = 0;
		public int t = 0;
		public int radius = 100;
		public boolean isOffset = false;

		/**
		 * An angle of exactly NONE (-1) is replaced with a random one in [0, 2π). The x distance
		 * is drawn from [l+radius, l+radius+r) and the y distance separately from [t+radius,
		 * t+radius+r), so unequal l and t stretch the ring. With r 0, each distance is exactly its
		 * lower bound.
		 */
		public CyPoint getPoint(CyScene sc, int x, int y, int r, float angle) {
			CyPoint pt = new CyPoint();
			if (angle == NONE) {
				angle = (float) ((Math.random() * Math.PI * 2));
			}
			pt.angle = angle;
			pt.x = (int) (Math.cos(angle) * getRandom(l + radius,
					l + radius + r))
					+ x;
			pt.y = (int) (Math.sin(angle) * getRandom(t + radius,
					t + radius + r))
					+ y;
			return pt;
		}
		
		public CyPoint getPoint(CyScene sc, int x, int y, int fromX, int fromY, int r, float angle) {
			CyPoint pt = getPoint(sc, x, y, r, angle);
			return pt;
		}

	}

}
