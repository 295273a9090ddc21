/*
 * Holds the particle engine's process-wide switches: a static debug flag that CyTool.log reads,
 * and a test that tells asset config paths from absolute ones.
 */
package com.dalvono.cma.cengine.base.particle;

/**
 * Settings of the particle engine.
 */
public final class CyParticleConfig {
	/**
	 * Debug mode: the scene's log is written, and a config's pic and media (full paths) are used in
	 * place of its pic_name and media_name.
	 */
	public static boolean isDebug = false;

	private CyParticleConfig() {
	}

	/**
	 * A stage config lies in the app's assets when its path is relative ("particle/snow/config.xml");
	 * a config on the storage card (CyParticleFactory.addSdcardStage) has an absolute path.
	 */
	public static boolean isInAsset(String config) {
		// A null path never counts as an asset, so callers get false rather than an exception.
		return config != null && !config.startsWith("/");
	}
}
