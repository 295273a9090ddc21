/*
 * Simulates and draws a pool of particles scaled to fit a view area. setMaxParticle fills an idle
 * pool. Each draw call first moves idle particles into the active list through initActiveParticle,
 * building each one from a CyParticleModel. Then renderActiveParticle draws every active particle
 * with the bitmap in aryBmp and returns the particles listed in lstDeadedParticle to the idle
 * pool. Nothing is drawn until resizeStage has produced a non-zero scale and aryBmp[0] is set. The
 * bitmap and media player are reached only while holding a lock on their arrays, so end() can
 * release them without racing a draw.
 */
package com.dalvono.cma.cengine.base.particle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class CyScene {
	
	/**
	 * Milliseconds per second, used to turn a frame time into frames per second.
	 */
	private static final int SECOND = 1000;
	/**
	 * Idle-pool size above which a newly built particle gets a random head start in its lifetime.
	 */
	private static final int N_LIFE = 4;
	/**
	 * Shortfall of active particles above which a particle is born without waiting for the
	 * interval.
	 */
	private static final int N_BORN = 2;
	/**
	 * Size of the bitmap and media player arrays, and also the most particles born in one frame.
	 */
	private static final int MAX = 1;
	/**
	 * Number of frame-rate samples averaged before each log line.
	 */
	private static final int MAX_LST_FPS = 20;
	
	/**
	 * Shared by every scene instance because it is static; init turns on anti-aliasing.
	 */
	protected static final Paint pt = new Paint();
	/**
	 * Enables anti-aliasing and bitmap filtering on the canvas while particles are drawn.
	 */
	private static final PaintFlagsDrawFilter pd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**触摸事件需要视图更改对应的帧率**/
	public boolean needSetFps = false;
	/**帧率**/
	public int fpsNum = 30;
	/**是否触摸生成粒子**/
	public boolean isTouchMode = false;	
	/**是否触摸中**/
	public boolean isTouching = false;
	/**触摸产生粒子时间间隔**/
	public long addInterval = 0;
	/**触摸产生粒子时间**/
	public long addTime = 0;
	/**触摸产生粒子数量**/
	public int addNum = 0;
	/**水平方向上的缩放值**/
	public float scaleX = 1;
	/**垂直方向上的缩放值**/
	public float scaleY = 1;

	/**最大粒子数**/
	private int maxParticle = 0;
	/**闲置粒子的List**/
	public List<CyParticle> lstIdleParticle = new ArrayList<CyParticle>();
	/**活动粒子的List**/
	public List<CyParticle> lstActiveParticle = new ArrayList<CyParticle>();
	/**死亡的粒子的List**/
	public List<CyParticle> lstDeadedParticle = new ArrayList<CyParticle>();


	/**
	 * Fraction of maxParticle kept active when not in touch mode, for example 0.5 with 200
	 * particles targets 100.
	 */
	private float intensity = 1f;

	/**
	 * Time of the previous draw call in ms, or -1 before the first frame, so no frame time is
	 * measured on the first call.
	 */
	private long ldt = -1;
	/**显示帧率**/
	private boolean showFps = false;
	/**
	 * Per-frame frames-per-second samples, cleared after each logged average.
	 */
	private final List<Integer> lstFps = new ArrayList<Integer>();
	
	/**Scene下的每个模型,支持多个ParticleModel**/
	public List<CyParticleModel> lstCyParticleModel = new ArrayList<CyParticleModel>();	
	/**Scene配置**/
	public String config = null;
	/**Scene下的图片数组**/
	public Bitmap [] aryBmp = new Bitmap[MAX];
	/**scene的缩放值**/
	public float scale = 0;
	/**initialWidth **/
	public int sW = 720;
	/**initialHeight **/
	public int sH = 1280;
	/**
	 * View content size and padding offsets from the last resizeStage call.
	 */
	protected int vW = 0;
	protected int vH = 0;
	protected int vL = 0;
	protected int vT = 0;	
	/**Scene的左坐标**/
	public int l = 0;
	/**Scene的上坐标**/
	public int t = 0;
	/**Scene的宽**/
	public int w = 0;
	/**Scene的高**/
	public int h = 0;
	
	/**
	 * Set by CySceneHelper.start to the id the scene was fetched with, and used as the prefix of
	 * frame-rate log lines.
	 */
	public String id = null;
	/**Scene名称**/
	public String name = null;
	/**图片Url**/
	public String picUrl = null;
	/**媒体Url**/
	public String mediaUrl = null;
	/**音频**/
	public MediaPlayer [] aryMp = new MediaPlayer[MAX];
	/**粒子场景对齐模式**/
	public byte p = 0;
	/**粒子场景缩放比例**/
	public float scaleType = 0;

	// the interval of born a particle
	private long interval = -1;
	/**
	 * Wall-clock time of the last particle birth, or -1 before any; judgeBorn compares it with
	 * interval.
	 */
	private long lastBornTime = -1;
	
	
	/**
	 * Only the config is kept; the particle pool, models and bitmap are filled in later by
	 * setMaxParticle, addParticleModel and init.
	 */
	public CyScene(String config) {
		this.config = config;
	}
	/////////////////////////////////////////
	////////
	//////// Public methods
	////////
	/////////////////////////////////////////
	public void setIntensity(float v) {
		this.intensity = v;
	}
	
	/**
	 * Clearing the samples makes each run of measurements start from an empty set.
	 */
	public void showFps(boolean v) {
		showFps = v;
		lstFps.clear();
	}
	/**
	 * Frame time d in ms becomes an instant rate of 1000 / d with integer division, so 16 ms gives
	 * 62. On the twentieth call after a clear, the average of the collected samples is logged and
	 * that call's own sample is dropped. A d of zero or less adds nothing.
	 */
	private void showFps(long d) {
		if (lstFps.size() >= MAX_LST_FPS) {
			float sum = 0;
			for (int i=0; i<lstFps.size(); i++) {
				sum += lstFps.get(i);
			}
			CyTool.log(id + "Fps: " + sum/lstFps.size());
			lstFps.clear();
		}
		else {
			int s = (int)d;
			if (s > 0) {
				lstFps.add(SECOND / s);
			}
		}
	}
	
	public void addParticleModel(CyParticleModel pm) {
		lstCyParticleModel.add(pm);
	}
	
	/**
	 * Returns null when no model has been added.
	 */
	public CyParticleModel getLastParticleModel() {
		CyParticleModel pm = null;
		if (lstCyParticleModel.size() > 0) {
			pm = lstCyParticleModel.get(lstCyParticleModel.size() - 1);
		}
		return pm;
	}
	
	/**
	 * Clear and re-create CyParticle
	 * @param max The number of the particle
	 */
	public void setMaxParticle(int max) {
		// Detaches every idle and active particle from this scene and discards them, then creates
		// max fresh idle particles; lstDeadedParticle is left as it is.
		maxParticle = max;
		// Clear the Idle Particle
		for(int i=0; i<lstIdleParticle.size(); i++) {
			CyParticle p = lstIdleParticle.get(i);
			if (p != null) {
				p.setScene(null);
			}
		}
		lstIdleParticle.clear();
		
		// Clear the Active Particle
		for(int i=0; i<lstActiveParticle.size(); i++) {
			CyParticle p = lstActiveParticle.get(i);
			if (p != null) {
				p.setScene(null);
			}
		}
		lstActiveParticle.clear();
		
		for(int i=0; i<maxParticle; i++) {
			lstIdleParticle.add(new CyParticle(this));
		}
	}


	
	/////////////////////////////////////////
	////////
	//////// Protected methods
	////////
	/////////////////////////////////////////
	protected void init(Context ct) {
		pt.setAntiAlias(true);
		// The particle pool, models and bitmap are filled in by CyParticleBuildRunnable.build.
		CyParticleBuildRunnable.build(ct, this);
	}

	/**
	 * Fits the sW by sH design size inside the vW by vH content area while keeping its aspect
	 * ratio, then places it. For example, 720x1280 in 1080x1000 gives a width scale of 1.5, whose
	 * height of 1920 overflows, so the scale becomes 1000/1280 = 0.78125. With the same design in
	 * 1080x1920, both scales are 1.5 and 1.5 is kept.
	 */
	protected void resizeStage(int vW, int vH, int vL, int vT) {
		this.vW = vW;
		this.vH = vH;
		this.vL = vL;
		this.vT = vT;

		// 任一尺寸为0时不计算缩放
		if ((sW == 0)||(sH == 0)||(vW == 0)||(vH == 0))return;

		float sc = vW * 1.0f / sW;
		if (sH * sc > vH) {
			sc = vH * 1.0f / sH;
		}
		else {
			float tmp = sc;
			sc = vH * 1.0f / sH;
			if (sW * sc > vW) {
				sc = tmp;
			}
			else {
				sc = Math.max(sc, tmp);
			}
		}
		// scaleType 1 never enlarges beyond the design size; a value between 0 and 1 shrinks the
		// fitted scale by that factor, capped at 2.
		if (scaleType == 1) {
			sc = Math.min(sc, 1);
		}
		else if (scaleType < 1 && scaleType > 0){
			sc = Math.min(sc * scaleType, 2);
		}
		
		scale = sc;
		w = (int) (scale * sW);
		h = (int) (scale * sH);
		// Centred horizontally. Vertical placement follows p: 1 is top, 2 is bottom, 3 leaves one
		// third of the spare height above, and anything else centres.
		l = (vW - w) / 2 + vL;
		if (p == 1) {
			t = 0 + vT;
		}
		else if (p == 2) {
			t = vH - h + vT;
		}
		else if (p == 3) {
			t = (vH - h) / 3 + vT;
		}
		else {
			t = (vH - h) / 2 + vT;
		}
	}
	
	protected boolean isDrawing() {
		synchronized (aryBmp) {
			return !(CyTool.equalsZero(scale) || aryBmp[0] == null);
		}
	}
	
	/**
	 * Returns without drawing until resizeStage has set a scale and a bitmap is present. Births
	 * run before rendering so new particles show in the same frame.
	 */
	protected void draw(Canvas can, long dt, CySceneHelper hp) {
		synchronized (aryBmp) {
			if (CyTool.equalsZero(scale) || aryBmp[0] == null) return;
		}
		if (hp == null) return;
		
		initActiveParticle(dt, hp.getTouchX(), hp.getTouchY(), hp.getRange());
		renderActiveParticle(can);
		if (ldt != -1 && showFps) {
			showFps(dt - ldt);
		}
		ldt = dt;
	}
	
	/**
	 * Turns a view x coordinate into design coordinates by removing the offsets and dividing by
	 * scale.
	 */
	public int getSceneX(int touchX) {
		return (int) ((touchX - l - vL) / scale);
	}
	
	public int getSceneY(int touchY) {
		return (int) ((touchY - t - vT) / scale);
	}
	
	/**
	 * Works out a target active count. In touch mode it is the current count plus addNum, and only
	 * while touching once addInterval ms have passed since addTime. Otherwise it is intensity *
	 * maxParticle. When the target is above the active count and judgeBorn allows it, at most MAX
	 * particles are taken from the head of the idle list per call.
	 */
	private void initActiveParticle(long dt, int touchX, int touchY, int r) {
		int numActive = lstActiveParticle.size();
		if (isTouchMode) {
			if (isTouching && dt - addTime > addInterval) {
				addTime = dt;
				numActive += addNum;
			}
		}
		else {
			numActive = (int) (intensity * maxParticle);
		}
		if (numActive > lstActiveParticle.size()) {
			int num = (numActive - lstActiveParticle.size());
			if (judgeBorn(num)) {
				for (int i=0;i<MAX;i++) {
					// get the idle particle from list
					int dValue = lstIdleParticle.size();
					CyParticle p = null;
					if(dValue > 0){
						p = lstIdleParticle.get(0);
					}
					else break;
					
					lastBornTime = System.currentTimeMillis();
					// choose a particleModel
					CyParticleModel pm = null;
					// With several models, a random value in [0, 1) picks the first model whose
					// isInChangeRange accepts it. If none accepts, the last model examined is
					// used. An empty model list leaves pm null, so nothing is built.
					if (lstCyParticleModel.size() != 1) {
						float random = (float)Math.random();
						for (int j = 0; j < lstCyParticleModel.size(); j++) {
							pm = lstCyParticleModel.get(j);
							if (pm != null) {
								if (pm.isInChangeRange(random)) {
									break;
								}
							}
						}
					}
					else {
						pm = lstCyParticleModel.get(0);
					}
					
					// build the particle
					if (pm != null) {
						int x = 0, y = 0;
						if (isTouchMode) {
							x = getSceneX(touchX);
							y = getSceneY(touchY);
						}
						pm.buildParticle(this, p, x, y, r);
						// With more than N_LIFE idle particles the start time is set back by a
						// random part of the particle's duration. This spreads the ages of
						// particles that are built close together.
						if (dValue > N_LIFE) {
							p.activeTimeStart = dt - (long)(p.activeTimeDuration * Math.random());
						}
						lstIdleParticle.remove(p);
						lstActiveParticle.add(p);
					}
				}
			}
		}
	}
	
	/**
	 * The canvas is shifted by -vL, -vT for the particle pass and restored afterwards. The bitmap
	 * lock is taken for each particle, and the loop stops if the bitmap has been cleared.
	 */
	private void renderActiveParticle(Canvas can) {
		int cs = can.save();
		can.translate(-vL, -vT);
		can.setDrawFilter(pd);
		for (int i=0; i<lstActiveParticle.size(); i++) {
			synchronized(aryBmp) {
				if (aryBmp[0] != null) {
					lstActiveParticle.get(i).draw(can, aryBmp[0]);
				}
				else {
					break;
				}
			}
		}

		// Moves every particle listed in lstDeadedParticle from the active list back to the idle
		// pool, emptying the dead list.
		while (lstDeadedParticle.size() > 0) {
			CyParticle p = lstDeadedParticle.get(0);
			lstActiveParticle.remove(p);
			lstIdleParticle.add(p);
			lstDeadedParticle.remove(p);
		}
		
		can.restoreToCount(cs);
	}

	/**
	 * Resets the active particles and releases the media player and bitmap. Afterwards isDrawing
	 * is false and draw returns early.
	 */
	public void end() {
		CyTool.log("CStage.end()");
		for (int i=0; i<lstActiveParticle.size(); i++) {
			lstActiveParticle.get(i).reset();
		}
		synchronized (aryMp) {
			if (aryMp[0] != null) {
				aryMp[0].stop();
				aryMp[0].release();
				aryMp[0] = null;
			}
		}
		synchronized(aryBmp) {
			if (aryBmp[0] != null) {
				aryBmp[0].recycle();
				aryBmp[0] = null;
			}
		}
	}

	/**
	 * Returns a fresh scene that shares only the config string.
	 */
	protected CyScene clone(String config) {
		return new CyScene(config);
	}


	/**
	 * A shortfall of more than N_BORN births at once. Otherwise at least interval ms must have
	 * passed since lastBornTime; before setInterval runs, interval is -1, so this check always
	 * passes.
	 */
	private boolean judgeBorn(int n) {
		boolean b = false;
		if (n > N_BORN)
			b = true;
		else {
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastBornTime) >= interval) b = true;
		}
		return b;
	}

	/**
	 * Estimates the spacing between births as the sum over models of mean active time times mean
	 * chance, divided by maxParticle. For example, one model with a chance range of 0 to 1 and
	 * active times of 1000 and 3000 gives 2000 * 0.5 = 1000, which becomes 10 ms with 100
	 * particles. The result is truncated to int and then to whole milliseconds. Models must be
	 * added and maxParticle set to a positive value first.
	 */
	public void setInterval() {
		int sum = 0;
		for (int i = 0; i < lstCyParticleModel.size(); i++) {
			CyParticleModel pm = lstCyParticleModel.get(i);
			float p = (pm.aryChanceRange[0] + pm.aryChanceRange[1]) / 2f;
			long d = (pm.minActiveTime + pm.maxActiveTime) / 2;
			sum += (d * p);
		}
		interval = sum / maxParticle;
		CyTool.log("interval: " + interval);
	}
}
