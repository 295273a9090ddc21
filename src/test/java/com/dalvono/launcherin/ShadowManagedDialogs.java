/*
 * Keeps one dialog per id for each shadowed activity. showDialog creates the dialog on first use
 * through the activity's own onCreateDialog, prepares it on every show and then shows it;
 * removeDialog drops it, so the next show creates it again. The activity's methods are called by
 * reflection through Activity, so the tested activity's overrides are the ones that run.
 */
package com.dalvono.launcherin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Managed dialogs as the platform makes them: Activity.showDialog(id, args) creates the dialog
 * once with onCreateDialog(id, args) and prepares it with onPrepareDialog(id, dialog, args) before
 * each show. Robolectric 4.18.1's ShadowActivity calls only onCreateDialog(id), so an activity that
 * overrides the two-argument form (RecommendDownloadActivity, AdvancedActivity) takes this shadow
 * in its test's {@code @Config(shadows = ...)}.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;
    /**
     * Created dialogs by id; only removeDialog takes an entry out.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        // When onCreateDialog answers null, nothing is cached and false is returned, so every
        // later show of that id asks again.
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            dialogs.put(id, dialog);
        }
        // onPrepareDialog runs on every show, the first one included, before the dialog is shown.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    /** Activity.removeDialog(id): the dialog is dismissed and made anew at its next show. */
    @Implementation
    @Override
    protected void removeDialog(int id) {
        // The entry is dropped even when its dialog is hidden; an unknown id does nothing.
        Dialog dialog = dialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
