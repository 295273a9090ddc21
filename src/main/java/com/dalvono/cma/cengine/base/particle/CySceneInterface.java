package com.dalvono.cma.cengine.base.particle;

import android.view.MotionEvent;

/**
 * Contract for particle scene views; touches reach the scene through judgeMotionEvent.
 */
public interface CySceneInterface {
	/**获得粒子生成器**/
	public CySceneHelper getHp();
	/**设置帧率**/
	public void setFps(int n);
	
	/**
	 * Set the add flag passed to the particle factory when getting a scene
	 * @param b the add flag
	 */
	public void setAdd(boolean b);
	/**放到前端**/
	public void setNeedToFront(boolean b);	
	/**设置粒子场景**/
	public void setScene(CyScene scene);
	/**获得粒子场景**/
	public CyScene getScene();
	
	/**开始场景**/
	public boolean start(String id);
	/**停止场景**/
	public void stop();
	/**设置可见状态**/
	public void setVisibility(int v);
	/**恢复surface**/
	public void onResume();
	/**暂停surface**/
	public void onPause();
	/**touch事件**/
	public boolean onTouchEvent(MotionEvent event);
	/**处理触摸事件**/
	public void judgeMotionEvent(MotionEvent event);
	/**设置填充**/
	public void setPadding(int l, int t, int r, int b);
	/**能否显示**/
	public void canShowForSv(boolean v);
	/**获得是否显示**/
	public boolean canShowForSv();
}
