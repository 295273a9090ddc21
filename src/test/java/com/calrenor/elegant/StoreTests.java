/*
 * Static helpers for the theme store's Robolectric tests. freshDevice runs first in each test's
 * setup; waitFor polls a condition while advancing the paused main looper in step with real time;
 * themeStatus reads one theme's status through the app's content provider. The private constructor
 * keeps the class from being instantiated.
 */
package com.calrenor.elegant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** Setup shared by the theme store's tests. */
public final class StoreTests {

    private StoreTests() {
    }

    /**
     * A device with its storage card mounted, and a store manager of this test's application:
     * the manager is a process-wide singleton, which would otherwise keep the context (and
     * request queues) of an earlier test's application.
     */
    public static void freshDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The field is static, so the reflective get and set take null as the receiver.
        Field instance = ElegantManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        if (old != null) {
            // The earlier manager's private exitElegant runs before the field is cleared, so it is
            // shut down rather than just dropped.
            Method exit = ElegantManager.class.getDeclaredMethod("exitElegant");
            exit.setAccessible(true);
            exit.invoke(old);
        }
        instance.set(null, null);
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds (replies
     * arrive from other threads).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time, because the replies come from real
        // threads. fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round sleeps 20 ms of real time, then advances the looper's clock by the same
            // 20 ms, so delayed posts fall due at about the pace they would on a device.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last idle runs whatever the final round posted, so the caller sees the UI after the
        // condition's change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status column of the theme's row in ElegantProvider, -1 when it has no row. */
    public static int themeStatus(Context context, String onlyId) {
        // The authority is the package name plus ".elegant", and the path is "theme".
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".elegant/theme");
        try (Cursor cursor = context.getContentResolver().query(uri, null, "only_id=?", new String[] {onlyId}, null)) {
            // No matching row makes moveToFirst false, which gives -1. getColumnIndexOrThrow
            // throws if there is no status column. The try-with-resources block closes the cursor
            // on both paths.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("status")) : -1;
        }
    }
}
