/*
 * Fills a CyScene on a background thread started by build: it parses the config, sets the
 * interval, then decodes the picture and starts the looping sound. Results reach the scene only
 * inside locks on aryMp and aryBmp. A failed or rejected config ends the run with nothing loaded,
 * while a missing picture or sound is only logged.
 */
package com.dalvono.cma.cengine.base.particle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.dalvono.cma.cengine.base.particle.xml.CStageXmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a scene away from the UI thread: reads its config file (particle models, count, sizes),
 * then loads its picture and sound. The scene draws nothing until its picture is set, which is
 * done last.
 */
public class CyParticleBuildRunnable implements Runnable {
	private final Context mContext;
	private final CyScene mScene;

	private CyParticleBuildRunnable(Context context, CyScene scene) {
		mContext = context;
		mScene = scene;
	}

	public static void build(Context context, CyScene scene) {
		new Thread(new CyParticleBuildRunnable(context, scene), "CyParticleBuild").start();
	}

	@Override
	public void run() {
		InputStream config = null;
		try {
			config = open(mScene.config);
			// A false result means the config was rejected, and the scene is left without
			// interval, picture or sound.
			if (!CStageXmlHelper.getInstance().parse(config, mScene, mContext)) {
				return;
			}
		} catch (IOException e) {
			CyTool.log("no stage config " + mScene.config + ": " + e);
			return;
		} finally {
			close(config);
		}
		mScene.setInterval();

		Bitmap picture = null;
		if (mScene.picUrl != null) {
			InputStream in = null;
			try {
				in = open(resolve(mScene.picUrl));
				// decodeStream returns null for unreadable data, which leaves the picture null,
				// the same as a missing file.
				picture = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				CyTool.log("no stage picture " + mScene.picUrl + ": " + e);
			} finally {
				close(in);
			}
		}
		if (mScene.mediaUrl != null && mScene.mediaUrl.length() > 0) {
			MediaPlayer player = new MediaPlayer();
			try {
				String media = resolve(mScene.mediaUrl);
				if (CyParticleConfig.isInAsset(media)) {
					AssetFileDescriptor fd = mContext.getAssets().openFd(media);
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					// The descriptor is closed once the player holds its data source.
					fd.close();
				} else {
					player.setDataSource(media);
				}
				player.setLooping(true);
				player.prepare();
				player.start();
				// The player is stored only after it has started; on any failure it is released
				// and never stored.
				synchronized (mScene.aryMp) {
					mScene.aryMp[0] = player;
				}
			} catch (Exception e) {
				CyTool.log("no stage media " + mScene.mediaUrl + ": " + e);
				player.release();
			}
		}
		synchronized (mScene.aryBmp) {
			// Written even when null, so a failed decode still overwrites slot 0.
			mScene.aryBmp[0] = picture;
		}
	}

	/**
	 * A name is taken from the folder of the config (so it lies where the config lies); an
	 * absolute path as it is.
	 */
	private String resolve(String name) {
		if (name.startsWith("/")) {
			return name;
		}
		int slash = mScene.config.lastIndexOf('/');
		// Example: config "stage/a.xml" and name "b.png" give "stage/b.png"; a config without a
		// slash leaves the name unchanged.
		return slash < 0 ? name : mScene.config.substring(0, slash + 1) + name;
	}

	private InputStream open(String path) throws IOException {
		// Whether to read an asset or a file is decided by CyParticleConfig.isInAsset, the same
		// test used for the sound.
		if (CyParticleConfig.isInAsset(path)) {
			return mContext.getAssets().open(path);
		}
		return new FileInputStream(new File(path));
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
