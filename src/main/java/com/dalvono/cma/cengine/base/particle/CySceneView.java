/*
 * A custom Android View that hands all scene work to one CySceneHelper, which it binds to itself
 * and initialises in every constructor. Visibility, padding, layout and draw callbacks are
 * forwarded to the helper, start and stop drive a scene chosen by name, and touch input reaches
 * the helper only through judgeMotionEvent.
 */
package com.dalvono.cma.cengine.base.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CySceneView extends View implements CySceneInterface {
	
	
	private CySceneHelper helper = new CySceneHelper();
	
	public CySceneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public CySceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CySceneView(Context context) {
		super(context);
		init();
	}
	@Override
	public CySceneHelper getHp() {
		return helper;
	}
	@Override
	public void setFps(int fps) {
		helper.setFps(fps);
	}
	@Override
	public void setAdd(boolean add) {
		helper.setAdd(add);
	}
	@Override
	public void setNeedToFront(boolean needToFront) {
		helper.setNeedToFront(needToFront);
	}
	@Override
	public void setScene(CyScene scene) {
		helper.setScene(scene);
	}
	@Override
	public CyScene getScene() {
		return helper.getScene();
	}
	/**
	 * 初始化
	 */
	private void init(){
		helper.setVw(this);
		helper.init();
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// super() can call this override before the field initializer has run, so helper may still
		// be null here; the same holds for setPadding.
		if(helper != null){
			helper.setVisibility(visibility);
		}
	}
	/**
	 * 启动场景
	 * @param name 启动的scene名称
	 * @return 是否执行成功
	 */
	@Override
	public boolean start(String name) {
		// The view is bound to the helper again before each start, not just in init.
		helper.setVw(this);
		return helper.start(name);
	}
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		if(helper != null){
			helper.setPadding(left, top, right, bottom);
		}
	}	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(helper != null){
			helper.resize(changed, left, top, right, bottom);
		}
	}
	
	@Override
	public void stop() {
		helper.stop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returning false means this view never consumes touches; callers must pass events through
		// judgeMotionEvent.
		return false;
	}
	@Override
	public void judgeMotionEvent(MotionEvent me){
		helper.judgeMotionEvent(me);
	}
	@Override
	protected void onDraw(Canvas can) {
		super.onDraw(can);
		if(helper != null){
			helper.drawSelf(can);
		}
	}
	@Override
	public boolean canShowForSv(){
		return true;
	}
	@Override
	public void canShowForSv(boolean can) {

	}	
	
	/**
	 * Resume and pause only toggle visibility, which the override above also passes to the helper.
	 */
	@Override
	public void onResume() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		setVisibility(View.INVISIBLE);
	}
}
