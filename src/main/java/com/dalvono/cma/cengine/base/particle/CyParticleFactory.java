/*
 * Registers particle stages by id in one shared map, each a CyScene built from a config path, and
 * hands them out by id. Both static add methods go through the singleton's synchronized putStage,
 * so registration and lookup can come from different threads. Adding an id again replaces its
 * earlier scene.
 */
package com.dalvono.cma.cengine.base.particle;

import java.util.HashMap;
import java.util.Map;

/**
 * The stages (particle scenes) that can be started, each by its id and the path of its config
 * file: in the assets or on the storage card.
 */
public class CyParticleFactory {
	private static final CyParticleFactory sInstance = new CyParticleFactory();

	/**
	 * Guarded by this instance's monitor; only putStage and getStageById touch it.
	 */
	private final Map<String, CyScene> mStages = new HashMap<String, CyScene>();

	private CyParticleFactory() {
	}

	public static CyParticleFactory getInstance() {
		return sInstance;
	}

	/** A stage whose config is an asset, e.g. "particle/snow/config.xml". */
	public static void addAssetStage(String id, String assetPath) {
		sInstance.putStage(id, assetPath);
	}

	/** A stage whose config is a file (an absolute path), e.g. one unzipped from a theme. */
	public static void addSdcardStage(String id, String filePath) {
		sInstance.putStage(id, filePath);
	}

	private synchronized void putStage(String id, String config) {
		mStages.put(id, new CyScene(config));
	}

	/**
	 * The stage of the id, null when none was added. With add, a new scene of the stage's config
	 * is handed out (each start builds its own particles and picture); without, the stage itself.
	 */
	public synchronized CyScene getStageById(String id, boolean add) {
		CyScene stage = mStages.get(id);
		if (stage == null || !add) {
			return stage;
		}
		// clone receives the registered stage's own config path, and the map keeps the registered
		// entry either way.
		return stage.clone(stage.config);
	}
}
