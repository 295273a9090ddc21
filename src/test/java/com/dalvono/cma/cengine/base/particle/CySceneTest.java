/*
 * Loads two particle stages from the factory, starts each one's config and picture loading, then
 * draws frames into an off-screen bitmap. From these it checks the scene's size, scale and
 * particle output. built waits for the asynchronous load before any frame is drawn. frames erases
 * the bitmap and draws with the wall clock, so particles advance by the real time that passes
 * between frames.
 */
package com.dalvono.cma.cengine.base.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalvono.cma.CyParticleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stages of the assets (particle/snow, particle/snowManager) as the engine reads and draws
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CySceneTest {

    @Test
    public void snowFallsOverTheWholeScreen() throws Exception {
        // Only the helper's creation matters here, since its result is dropped; both tests make it
        // before asking the factory for stages.
        CyParticleHelper.getInstance();
        CyParticleFactory factory = CyParticleFactory.getInstance();
        // An id the factory does not know yields null rather than a scene.
        assertNull(factory.getStageById("rain", true));
        CyScene snow = built(factory.getStageById(CyParticleHelper.ID_SNOW, true));
        // each start has a scene of its own
        assertNotSame(snow, factory.getStageById(CyParticleHelper.ID_SNOW, true));
        // The stage's own size is 720 x 1280, so resizing to 360 x 640 below gives scale 360 / 720
        // = 0.5.
        assertEquals(720, snow.sW);
        assertEquals(1280, snow.sH);
        assertEquals(1, snow.lstCyParticleModel.size());

        Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        snow.resizeStage(360, 640, 0, 0);
        assertEquals(0.5f, snow.scale, 0.001f);
        frames(snow, new CySceneHelper(), screen, 10);

        assertTrue(snow.lstActiveParticle.size() > 0);
        assertTrue(whitePixels(screen) > 0);
    }

    @Test
    public void touchSnowIsBornOnlyUnderTheFinger() throws Exception {
        CyParticleHelper.getInstance();
        CyScene snow = built(CyParticleFactory.getInstance()
                .getStageById(CyParticleHelper.ID_SNOW_MANAGER, true));
        // The touch stage emits nothing by itself: five frames with no touch leave the active list
        // empty, and a press at the screen centre (360, 640) then makes particles appear.
        assertTrue(snow.isTouchMode);
        CySceneHelper helper = new CySceneHelper();
        helper.setScene(snow);
        snow.resizeStage(720, 1280, 0, 0);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

        frames(snow, helper, screen, 5);
        assertEquals(0, snow.lstActiveParticle.size());

        long t = SystemClock.uptimeMillis();
        helper.judgeMotionEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 640, 0));
        frames(snow, helper, screen, 5);
        assertTrue(snow.lstActiveParticle.size() > 0);
    }

    /** The scene with its config read and its picture loaded (done on a thread of its own). */
    private static CyScene built(CyScene scene) throws InterruptedException {
        assertNotNull(scene);
        Context context = RuntimeEnvironment.getApplication();
        scene.init(context);
        // Polls every 10 ms for up to 10 s; once isDrawing turns true the first picture must be
        // loaded, or the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (!scene.isDrawing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull(scene.aryBmp[0]);
        return scene;
    }

    private static void frames(CyScene scene, CySceneHelper helper, Bitmap screen, int count)
            throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Clearing each frame keeps the pixel count to what the last frame drew; the 120 ms
            // pause lets the passing clock move the particles.
            screen.eraseColor(Color.TRANSPARENT);
            scene.draw(new Canvas(screen), System.currentTimeMillis(), helper);
            Thread.sleep(120);
        }
    }

    private static int whitePixels(Bitmap b) {
        int n = 0;
        // Samples every second pixel in each direction and counts any pixel that is not fully
        // transparent, so a 360 x 640 bitmap checks 180 x 320 points.
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
