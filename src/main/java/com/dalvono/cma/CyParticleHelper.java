/*
 * Holds one shared particle scene and forwards lifecycle, touch and start/stop calls to it. The
 * scene comes either from addToContainer, which builds a plain View on the listed device models
 * and a surface view otherwise, or from setScene. Until then, each forwarding method returns
 * without effect. getInstance registers the two built-in snow stages the first time it runs.
 */
package com.dalvono.cma;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvono.cma.cengine.base.particle.CyParticleFactory;
import com.dalvono.cma.cengine.base.particle.CySceneInterface;
import com.dalvono.cma.cengine.base.particle.CySceneSurfaceView;
import com.dalvono.cma.cengine.base.particle.CySceneView;
import com.dalvono.cma.cengine.base.particle.CyTool;

public class CyParticleHelper {

	public static final String ID_SNOW = "snow";
	public static final String ID_SNOW_MANAGER = "snowManager";
	public static final String CONFIG_SNOW = "particle/snow/config.xml";
	public static final String CONFIG_SNOW_MANAGER = "particle/snowManager/config.xml";
	private static CyParticleHelper instance = null;
	private static final String[] aryDevice = { "SCH-I619", "XT535" };
	private CySceneInterface scene = null;

	public static synchronized CyParticleHelper getInstance() {
		if (instance == null) {
			instance = new CyParticleHelper();
			CyParticleFactory.addAssetStage(ID_SNOW, CONFIG_SNOW);
			CyParticleFactory.addAssetStage(ID_SNOW_MANAGER, CONFIG_SNOW_MANAGER);
		}
		return instance;
	}

	public void addAssetStage(String id, String res) {
		CyParticleFactory.addSdcardStage(id, res);
	}

	public void setScene(CySceneInterface scene) {
		this.scene = scene;
	}

	public void start() {
		start(ID_SNOW);
	}

	public void start(String name) {
		if (null == scene) {
			return;
		}
		// Stops any current effect before starting the named stage.
		scene.stop();
		scene.start(name);
	}

	public void stop() {
		if (null == scene) {
			return;
		}
		scene.stop();
	}

	public void onResume() {
		if (null == scene) {
			return;
		}
		CyTool.log("r");
		scene.onResume();
	}

	public void onPause() {
		if (null == scene) {
			return;
		}
		CyTool.log("p");
		scene.onPause();
	}

	public void onDestroy() {
		stop();
		// With the scene dropped, a later addToContainer builds a new one.
		scene = null;
	}

	public void judgeMotionEvent(MotionEvent me) {
		if (null == scene) {
			return;
		}
		scene.judgeMotionEvent(me);
	}

	public void canShowForSv(boolean value) {
		if (null == scene) {
			return;
		}
		scene.canShowForSv(value);
	}

	private static boolean useView() {
		CyTool.log(Build.MODEL);
		String device = Build.MODEL;
		// A null model, or one that does not exactly match a listed model, selects the surface
		// view.
		if (null == device) {
			return false;
		} else {
			for (int i = 0; i < aryDevice.length; i++) {
				if (aryDevice[i].equals(device)) {
					return true;
				}
			}
		}
		return false;
	}

	public void addToContainer(Context mContext, ViewGroup container) {
		if (null == scene) {
			boolean useView = useView();
			if (useView) {
				scene = new CySceneView(mContext);
			} else {
				scene = new CySceneSurfaceView(mContext);
			}
			scene.setFps(60);
		}
		if(scene instanceof View){
			View sceneView = (View) scene;
			// addView fails for a view that already has a parent, so a scene already attached,
			// here or elsewhere, is left where it is; a scene that is not a View is never added.
			if(null==sceneView.getParent()){
				container.addView(sceneView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}			
		}
	}
}
