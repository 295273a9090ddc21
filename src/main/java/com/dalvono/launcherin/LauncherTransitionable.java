package com.dalvono.launcherin;

import com.dalvono.cma.MyAnimator;

/**
 * Callbacks for views that take part in Launcher transitions.
 */
interface LauncherTransitionable {
    /**
     * Called when a Launcher transition starts. toWorkspace gives its direction.
     */
    boolean onLauncherTransitionStart(Launcher l, MyAnimator animator,
            boolean toWorkspace);

    void onLauncherTransitionEnd(Launcher l, MyAnimator animator,
            boolean toWorkspace);
}
