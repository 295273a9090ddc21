/*
 * Hosts a CyScene on a transparent SurfaceView drawn by its own thread, with a CySceneHelper doing
 * the scene work. A thread starts when the surface exists, a scene is set, the view is shown and
 * canShowForSv allows it. Each thread loops clearing the canvas, calling drawSelf and sleeping for
 * the delay from requestRender. Starting a thread bumps sequence, so any older thread sees a
 * mismatch and leaves its loop. stopThread only clears isRunning. The thread that is still current
 * then clears the surface once before ending.
 */
package com.dalvono.cma.cengine.base.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class CySceneSurfaceView extends SurfaceView 
								implements SurfaceHolder.Callback, 
										   CySceneInterface {
	private CySceneHelper helper = new CySceneHelper();
	
	/**图层是否显示**/
	private boolean isShow = false;
	/**
	 * Surface holder, also locked around every canvas lock and post.
	 */
	private SurfaceHolder hd = null;
	private CySurfaceThread td = null;
	/**
	 * Id of the newest thread; a thread keeps running only while its own id still matches.
	 */
	private int sequence = 0;
	private boolean isRunning = false;
	private boolean isCreated = false;

	public CySceneSurfaceView(Context context) {
		super(context);
		init();
	}
	public CySceneSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public CySceneSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	@Override
	public CySceneHelper getHp() {
		return helper;
	}
	
	@Override
	public void setFps(int n) {
		helper.setFps(n);
	}
	
	@Override
	public void setAdd(boolean b) {
		helper.setAdd(b);
	}
	
	@Override
	public void setNeedToFront(boolean b) {
		helper.setNeedToFront(b);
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
	 * Hides the view through the helper and registers for surface callbacks.
	 */
	private void init() {
		// initialize the helper
		helper.setVw(this);
		helper.init();
		
		initSurface();
	}
	
	@Override
	public void setVisibility(int v) {
		super.setVisibility(v);
		helper.setVisibility(v);
		if (v == View.VISIBLE) {
			isShow = true;
		}
		else {
			isShow = false;
		}
	}
	
	@Override
	public boolean start(String id) {
		helper.setVw(this);
		return helper.start(id);
	}
	
	@Override
	public void setPadding(int l, int t, int r, int b) {
		super.setPadding(l, t, r, b);
		helper.setPadding(l, t, r, b);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		helper.resize(changed, l, t, r, b);
	}
	
	@Override
	public void stop() {
		helper.stop();
	}
	
	/**
	 * Consumes no touches; callers pass events to judgeMotionEvent instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// touch events are passed in through judgeMotionEvent
		return false;
	}
	@Override
	public void judgeMotionEvent(MotionEvent me) {
		helper.judgeMotionEvent(me);
	}
	
	/**
	 * Puts the surface above the window and uses a transparent format, so cleared pixels show what
	 * lies beneath.
	 */
	private void setTransparency(SurfaceHolder hd) {
		setZOrderOnTop(true);
		hd.setFormat(PixelFormat.TRANSPARENT);
	}

	private void initSurface() {
		isShow = (getVisibility() == View.VISIBLE);
		hd = getHolder();
		helper.isSurfaceView(true);

		setTransparency(hd);
		hd.addCallback(this);
		CyTool.log("initSurface");
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CyTool.log("surfaceCreated");
		isCreated = true;
		startThread();
	}
	
	/**
	 * Does nothing unless a scene is set, the view is shown and showing is allowed.
	 */
	private void startThread() {
		if (getScene() != null && isShow && helper.canShowForSv()) {
			sequence++;
			td = new CySurfaceThread(hd, sequence);
			isRunning = true;
			td.start();
		}
	}
	
	/**
	 * Does not wait for the thread; it leaves its loop at its next check of isRunning.
	 */
	private void stopThread() {
		isRunning = false;
		td = null;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		CyTool.log("surfaceChanged");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CyTool.log("surfaceDestroyed");
		stopThread();
		isCreated = false;
	}
	
	/**
	 * A thread is started only if none is running and the surface exists.
	 */
	@Override
	public void onResume() {
		CyTool.log("onResume");
		if (!isRunning && isCreated) {
			startThread();
		}
	}
	
	@Override
	public void onPause() {
		CyTool.log("onPause");
		stopThread();
	}


	// drawing thread; stops when stopped or when a newer thread is started
	class CySurfaceThread extends Thread {
		private SurfaceHolder hd = null;
		private int sequenceTd = 0;
		
		public CySurfaceThread(SurfaceHolder hd, int sq) {
			this.hd = hd;
			this.sequenceTd = sq;
		}
		
		private void cleanCanvas(Canvas can) {
			if (can != null) can.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		
		@Override
		public void run() {
			// Each pass holds the holder lock and draws only while shown. The canvas is posted in
			// a finally block, so a failed draw still releases it. Exceptions are printed and the
			// loop continues. The sleep uses the delay measured from the frame start.
			while (isRunning && sequence == sequenceTd) {
				long st = System.currentTimeMillis();
				try {
					synchronized (hd) {
						if (isShow) {
							Canvas can = hd.lockCanvas();
							if (can != null) {
								try {
									cleanCanvas(can);
									helper.drawSelf(can);
								} finally {
									hd.unlockCanvasAndPost(can);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					long nextTime = helper.requestRender(st);
					try {
						Thread.sleep(nextTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Only a thread that was stopped, not one replaced by a newer thread, clears the
			// surface, so no particles are left on screen.
			if (sequence == sequenceTd) {
				if (!isRunning) {
					try {
						synchronized (hd) {
							if (isShow) {
								Canvas can = hd.lockCanvas();
								if (can != null) {
									cleanCanvas(can);
									hd.unlockCanvasAndPost(can);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Allowing display tries to resume the drawing thread; disallowing it stops the thread.
	 */
	@Override
	public void canShowForSv(boolean v) {
		if (helper != null) {
			helper.canShowForSv(v);
			if (v) onResume();
			else stopThread();
		}
	}

	@Override
	public boolean canShowForSv() {
		boolean isTrue = false;
		if (helper != null) {
			isTrue = helper.canShowForSv();
		}
		return isTrue;
	}
}
