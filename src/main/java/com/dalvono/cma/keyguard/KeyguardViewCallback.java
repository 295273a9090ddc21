/*
 * Lifecycle hooks that a keyguard view receives: pause, resume, reset and clean-up.
 */
package com.dalvono.cma.keyguard;

public interface KeyguardViewCallback {

    void cleanUp();

    void onPause();

    void onReset();

    void onResume();

}
