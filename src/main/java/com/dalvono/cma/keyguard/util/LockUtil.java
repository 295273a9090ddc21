/*
 * Opens a camera from the lock screen by trying two camera intents in turn, and does nothing if
 * neither has an activity to handle it.
 */
package com.dalvono.cma.keyguard.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Lock-screen shortcuts.
 */
public class LockUtil {

    /**
     * Opens the camera app in still-image mode, or its capture screen where no app offers that
     * mode. Does nothing when there is no camera app.
     */
    public static void openCamera(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, for
        // example a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The second attempt uses the image-capture intent, and it is made only when nothing
            // handles the still-image camera intent.
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(capture);
            } catch (ActivityNotFoundException e2) {
                // no camera app
            }
        }
    }
}
