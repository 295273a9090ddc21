/*
 * Drives one CyScene for a host view. It keeps the view's content size and padding and passes them
 * to resizeStage. It records touch state and paces frames. start fetches a scene from
 * CyParticleFactory, initialises and sizes it, and shows the view. drawSelf draws a frame and asks
 * requestRender for the next one. stop ends the scene, hides the view and drops the view
 * reference. On an ordinary view the next frame is a delayed invalidate posted to the view. On a
 * surface view requestRender only returns the delay, and the drawing thread sleeps for it.
 */
package com.dalvono.cma.cengine.base.particle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class CySceneHelper {
	private boolean debug = false;
	
	/**
	 * Half the frame period in ms; the default of 17 is about 30 frames per second.
	 */
	private int spaceTime = 17;
	private View vw = null;	
	
	/**
	 * Posted to the view so the redraw request runs on the view's thread.
	 */
	private final Runnable renderRn = new Runnable() {
		@Override
		public void run() {
			if (vw != null)
				vw.invalidate();
		}
	};
	
	/**是否延迟渲染**/
	private boolean delayRender = true;
	
	/**是否等待渲染**/
	private boolean waitRender = false;
	
	/**是否SurfaceView**/
	private boolean isSurfaceView = false;
	/**触摸点横坐标**/
	private int touchX = 0;
	/**触摸点纵坐标**/
	private int touchY = 0;
	/**触摸产生粒子范围**/
	private int range = 0;
	/**
	 * When set, drawSelf draws crosshair lines through this point while the outline paint exists.
	 */
	public Point p = null;
	
	private boolean add = true;
	private boolean needToFront = true;
	
	/**粒子场景**/
	private CyScene scene = null;

	public Paint ptLine = null;
	private int width = 0;
	public int layoutW = 0;
	private int height = 0;
	public int layoutH = 0;
	private int left = 0;
	private int top = 0;
	
	private boolean changeByPadding = false;

	private boolean canShowForSv = true;

	/**
	 * Stores half the period, so 30 fps gives 1000 / 30 / 2 = 16 ms; values of zero or less are
	 * ignored.
	 */
	public void setFps(int n) {
		if (n > 0) {
			spaceTime = 1000 / n / 2;
		}
	}
	
	public void setVw(View v) {
		vw = v;
	}
	
	public void isSurfaceView(boolean b) {
		isSurfaceView = b;
	}
	
	/**
	 * The delay is what is left of spaceTime measured from startTime, plus one more spaceTime for
	 * a surface view, and never below zero. For example, a spaceTime of 16 with 5 ms already spent
	 * gives 11, or 27 on a surface view. Removing the pending callback first keeps at most one
	 * redraw queued. waitRender marks that a frame is already scheduled.
	 */
	public long requestRender(long startTime) {
		long nextTime = 0;
		if (delayRender) {
			long now = System.currentTimeMillis();//获取系统当前时间
			nextTime = spaceTime + startTime - now;
			if (isSurfaceView)nextTime+=spaceTime;
			if(nextTime < 0)nextTime=0;
			if (vw != null) {
				if (!isSurfaceView) {
					vw.removeCallbacks(renderRn);
					vw.postDelayed(renderRn, nextTime);
				}
				waitRender = true;
			}
		}
		else {
			if (vw != null && !isSurfaceView) {
				vw.invalidate();
			}
		}
		return nextTime;
	}
	public int getTouchX() {
		return touchX;
	}
	
	public int getTouchY() {
		return touchY;
	}
	
	public int getRange() {
		return range;
	}
	
	public void setAdd(boolean b) {
		add = b;
	}
	public void setNeedToFront(boolean b) {
		needToFront = b;
	}
	
	public void setScene(CyScene scene) {
		this.scene = scene;
		resize();
	}
	public CyScene getScene() {
		return scene;
	}
	/**
	 * Does nothing until a layout has supplied a size.
	 */
	public void resize() {
		if (width == 0 || height == 0) return;
		scene.resizeStage(width, height, left, top);
	}
	
	public boolean isRun() {
		return scene != null;
	}
	
	/**
	 * Keeps the view hidden, but in front, until start shows it.
	 */
	public void init() {
		if (vw != null) {
			if (vw instanceof CySceneSurfaceView) {
				CySceneSurfaceView sv = (CySceneSurfaceView) vw;
				sv.setVisibility(View.INVISIBLE);
			}
			else vw.setVisibility(View.INVISIBLE);
			vw.bringToFront();
		}
	}
	
	public void setVisibility(int visibility) {
		if (vw != null) {
			// Only VISIBLE triggers a redraw.
			if (visibility != View.INVISIBLE && visibility == View.VISIBLE) {
				vw.invalidate();
			}
		}
	}
	
	/**
	 * Only proceeds when no scene is running and a view is set, and returns whether a scene was
	 * started. stop clears the view, so a later start needs setVw first. On a surface view,
	 * onResume is called after showing it so its drawing thread can begin.
	 */
	public boolean start(String id) {
		boolean isTrue = false;
		if (scene == null && vw != null) {
			CyParticleFactory sf = CyParticleFactory.getInstance();
			// get the scene by id
			scene = sf.getStageById(id, add);
			if (scene != null) {
				scene.id = id;
				// initialize
				scene.init(vw.getContext());
				if (width != 0 && height != 0) {
					// CyScene resize
					scene.resizeStage(width, height, left, top);
				}
				// bring the view to the front
				if (needToFront) vw.bringToFront();

				// show view
				if (vw instanceof CySceneSurfaceView) {
					CySceneSurfaceView sv = (CySceneSurfaceView) vw;
					sv.setVisibility(View.VISIBLE);
					sv.onResume();
				}
				else vw.setVisibility(View.VISIBLE);
				
				// start
				isTrue = true;
			}
			else {
				CyTool.log("CySceneView.start: sf.getStageById(" + id + ", add)==null");
			}
		}
		else {
			CyTool.log("CySceneView.start: Surprise is showing");
		}
		
		return isTrue;
	}
	
	/**
	 * The padding itself is read from the view on the next layout; this flag forces that layout to
	 * recompute even if the bounds did not change.
	 */
	public void setPadding(int l, int t, int r, int b) {
		changeByPadding = true;
	}
	
	/**
	 * The content area is the layout size minus padding, with the padding as its offset. For
	 * example, bounds 0..1080 with 20 px padding on each side give a width of 1040 and a left of
	 * 20.
	 */
	public void resize(boolean changed, int left, int top, int r, int b) {
		if (vw != null) {
			if (changed || changeByPadding) {
				changeByPadding = false;
				layoutW = r - left;
				layoutH = b - top;
				this.left = vw.getPaddingLeft();
				this.top = vw.getPaddingTop();
				width = layoutW - this.left - vw.getPaddingRight();
				height = layoutH - this.top - vw.getPaddingBottom();
				if (scene != null) {
					scene.resizeStage(width, height, this.left, this.top);
				}
			}
		}
	}
	
	/**
	 * Also drops the view reference, after ending the scene and hiding the view.
	 */
	public void stop() {
		if (scene != null) {
			CyTool.log("CySceneView.stop: " + scene.config);
			scene.end();
			scene = null;
			if (vw instanceof CySceneSurfaceView) {
				CySceneSurfaceView sv = (CySceneSurfaceView)vw;
				sv.setVisibility(View.INVISIBLE);
			}
			else vw.setVisibility(View.INVISIBLE);
			vw = null;
		}
	}
	
	/**
	 * Up and cancel clear the touch point and the touching flag. Any other action records the
	 * point in view coordinates. In touch mode it redraws at once only when no frame is already
	 * scheduled, which restarts a loop that has gone idle.
	 */
	public void judgeMotionEvent(MotionEvent me) {
		int action = me.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			touchX = 0;
			touchY = 0;
			if (scene != null) scene.isTouching = false;
		}
		else {
			if (scene != null) {
				scene.isTouching = true;
				if (scene.isTouchMode && !waitRender) {
					if (vw != null) {
						vw.invalidate();
					}
				}
			}
			touchX = (int) me.getX();
			touchY = (int) me.getY();
		}
	}
	
	/**
	 * Clearing waitRender lets the next touch trigger a redraw. A frame-rate change requested by
	 * the scene is applied before drawing.
	 */
	protected void drawSelf(Canvas can) {
		waitRender = false;

		long dt = System.currentTimeMillis();
		if (scene == null) {
			requestRender(dt);
		}
		else {
			if (scene.needSetFps) {
				scene.needSetFps = false;
				setFps(scene.fpsNum);
			}
			
			scene.draw(can, dt, this);
			// In touch mode the loop keeps going only while particles are active. Once they are
			// all gone, frames stop until a touch invalidates the view.
			if (!scene.isTouchMode) {
				requestRender(dt);
			}
			else {
				if (scene.lstActiveParticle.size() > 0) {
					requestRender(dt);
				}
			}
			if (debug && ptLine == null) {
				ptLine = new Paint();
				ptLine.setARGB(255, 0, 0, 255);
			}
			// The outline paint is created only in debug mode and then outlines the scene's placed
			// rectangle.
			if (ptLine != null) {
				can.drawLine(scene.l, scene.t, scene.l + scene.w - 1, scene.t, ptLine);
				can.drawLine(scene.l + scene.w - 1, scene.t, scene.l + scene.w - 1, scene.t + scene.h - 1, ptLine);
				can.drawLine(scene.l + scene.w - 1, scene.t + scene.h - 1, scene.l, scene.t + scene.h - 1, ptLine);
				can.drawLine(scene.l, scene.t + scene.h - 1, scene.l, scene.t, ptLine);
				
				if (p != null) {
					can.drawLine(p.x, 0, p.x, layoutH, ptLine);
					can.drawLine(0, p.y, layoutW, p.y, ptLine);
				}
			}
		}
	}

	public void canShowForSv(boolean v) {
		canShowForSv = v;
	}
	public boolean canShowForSv() {
		return canShowForSv;
	}
}
