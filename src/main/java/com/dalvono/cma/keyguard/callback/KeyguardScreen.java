/*
 * Lifecycle contract for a keyguard screen: input need, pause and resume when leaving or entering
 * the front, and final cleanup.
 */
package com.dalvono.cma.keyguard.callback;

public interface KeyguardScreen {

    /**
     * Return true if this screen needs input.
     */
    boolean needsInput();

    /**
     * This screen is no longer in front.
     */
    void onPause();

    /**
     * This screen is going to be in front.
     */
    void onResume();

    /**
     * This view is going away; a hook to do cleanup.
     */
    void cleanUp();
}
