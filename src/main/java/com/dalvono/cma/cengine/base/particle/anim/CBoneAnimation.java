/*
 * Keyframe tween for one sprite over a time window. Setters store start and end values for the
 * source rectangle edges, rotation and alpha, and each setter recomputes that value's
 * end-minus-start delta. Once isInAnimation confirms a time lies in the window, runAnimation
 * interpolates linearly and writes the results into a CRect. An optional flash makes the alpha
 * swing toward and away from a set value.
 */
package com.dalvono.cma.cengine.base.particle.anim;

public class CBoneAnimation {
	
	/**
	 * Start and end times of the window; aryLen caches end minus start for runAnimation.
	 */
	private float[] range = new float[2];
	private float aryLen = 0;
	
	//左上右下移动
	private int fromLeft = 0;
	private int fromTop = 0;
	
	private int fromToLeft = 0;
	private int fromToRight = 0;
	private int fromToTop = 0;
	private int fromToBottom = 0;
	
	private int fromRight = 0;
	private int fromBottom = 0;
	private int toLeft = 0;
	private int toTop = 0;
	private int toRight = 0;
	private int toBottom = 0;
	
	//旋转
	private float fromToR = 0;
	private float fromR = 0;
	private float toR = 0;
	public int offsetX = 0;	//旋转中点
	public int offsetY = 0;

	//透明
	private int fromA = 0xff;
	private int toA = 0xff;
	private int fromToA = 0;
	
	//闪白
	public int flashNum = 0;
	public int flashAlpha = 0;
	
	public void setAry0(float ary){
		range[0] = ary;
		updateAry();
	}
	
	public void setAry1(float ary){
		range[1] = ary;
		updateAry();
	}
	private void updateAry(){
		aryLen = range[1] - range[0];
	}
	
	
	
	public void setFromLeft(int l){
		this.fromLeft = l;
		updateFromToLeft();
	}
	
	public int getFromLeft() {
		return fromLeft;
	}
		
	public int getFromTop() {
		return fromTop;
	}
	
	public void setFromTop(int t){
		this.fromTop = t;
		updateFromToTop();
	}
	
	public int getFromRight() {
		return fromRight;
	}
	
	public void setFromRight(int f){
		this.fromRight = f;
		updateFromToRight();
	}

	public int getFromBottom() {
		return fromBottom;
	}
	
	public void setFromBottom(int f){
		this.fromBottom = f;
		updateFromToBottom();
	}

	public int getToLeft() {
		return toLeft;
	}
	
	public void setToLeft(int toLeft) {
		this.toLeft = toLeft;
		updateFromToLeft();
	}
	
	public int getToTop() {
		return toTop;
	}
	
	public void setToTop(int toTop) {
		this.toTop = toTop;
		updateFromToTop();
	}

	public int getToRight() {
		return toRight;
	}
	
	public void setToRight(int toRight) {
		this.toRight = toRight;
		updateFromToRight();
	}

	public int getToBottom() {
		return toBottom;
	}
	
	public void setToBottom(int toBottom) {
		this.toBottom = toBottom;
		updateFromToBottom();
	}
	
	
	
	
	public void updateFromToLeft(){
		this.fromToLeft = this.toLeft - this.fromLeft;
	}
	public void updateFromToRight(){
		this.fromToRight = this.toRight - this.fromRight;
	}
	public void updateFromToTop(){
		this.fromToTop = this.toTop - this.fromTop;
	}
	public void updateFromToBottom(){
		this.fromToBottom = this.toBottom - this.fromBottom;
	}

	public float getToR() {
		return toR;
	}

	public void setToR(float toR) {
		this.toR = toR;
		updateFromToR();
	}
	
	public int getToA() {
		return toA;
	}

	public void setToA(int toA) {
		this.toA = toA;
		// The delta uses the current fromA, so calling setAlpha later overwrites this result.
		fromToA = toA - fromA;
	}
	
	private void updateFromToR(){
		this.fromToR = this.toR - this.fromR;
	}
	
	
	public void setRotate(float f,float t,int ox,int oy){
		fromR = f;
		toR = t;
		updateFromToR();
		offsetX = ox;
		offsetY = oy;
	}
	
	public void setAlpha(int f,int t){
		fromA = f;
		toA = t;
		fromToA = toA - fromA;
	}
	
	public void setAlphaFlash(int num,int alpha){
		flashNum = num;
		flashAlpha = alpha;
	}
	
	
	/**
	 * Both ends of the window count as inside.
	 */
	public boolean isInAnimation(float aniTime){
		if(range != null){
			if(aniTime >= range[0] && aniTime <= range[1]){
				return true;
			}
		}
		return false;
	}
	
	public void runAnimation(float aniTime,CRect rect){
		// percent is the fraction of the window elapsed. With range [2,6] and aniTime 4 it is 0.5,
		// so fromLeft 10 and toLeft 30 (delta 20) give left 20.
		float percent = (aniTime - range[0])/aryLen;
		rect.rcSrc.left = fromLeft + (int)((float)fromToLeft*percent);
		rect.rcSrc.top = fromTop+ (int)((float)fromToTop*percent);
		rect.rcSrc.right = fromRight+ (int)((float)fromToRight*percent);
		rect.rcSrc.bottom = fromBottom+ (int)((float)fromToBottom*percent);
		rect.rt = fromR + fromToR*percent;
		// The rotation pivot is the offset measured from the interpolated top-left corner.
		rect.srcRx = rect.rcSrc.left + offsetX;
		rect.srcRy = rect.rcSrc.top + offsetY;
		
		if(flashNum == 0){
			rect.alpha = fromA + (int)((float)fromToA * percent); 	
		}else{
			rect.alpha  = fromA + (int)((float)fromToA * percent);
			// per is the width of a half-cycle; flashNum 2 gives per 0.25, so the window splits
			// into four segments.
			float per = 1.f/(float)flashNum / 2;
			// n is the current segment. With percent 0.6 and per 0.25, percent/per is 2.4, so n is
			// 2.
			int n = (int)(percent/per);
			if(n%2 == 0){
				// Even segments move alpha from the tweened value toward flashAlpha. At 2.4 alpha
				// has covered 0.4 of that gap.
				rect.alpha += (int)((percent/per - n)*(flashAlpha - rect.alpha));
			}else{
				// Odd segments move alpha back from flashAlpha toward the tweened value.
				rect.alpha  = flashAlpha + (int)((percent/per - n)*(rect.alpha - flashAlpha));
			}
		}
	}
	
}
