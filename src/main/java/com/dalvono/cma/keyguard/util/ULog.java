package com.dalvono.cma.keyguard.util;

/**
 * Log in development will be opened, while release version will be closed
 */
public final class ULog {

    /**
     * filter for log
     */
    private static final String FILTER = "ulog --> ";
    /**
     * default log tag
     */
    private static final String TAG_DEFAULT = "ulog";
    /**
     * whether the log is debug
     */
    public static final boolean DEGBUG = false;

    /**
     * <p>
     * Debug message with the default tag; prints nothing in this build
     * </p>
     * 
     * @param msg the contain of message
     */
    public final static void d(final Object msg) {
    }

    /**
     * <p>
     * Debug message with a custom tag; prints nothing in this build
     * </p>
     */
    public final static void d(final String tag, final Object msg) {
    }

    /**
     * <p>
     * Decide whether need to debug
     * </p>
     * 
     * @param neededToDebug condition for using print message function
     * @param msg the message need to be printed
     * @see #d(Object)
     */
    public final static void k(final boolean neededToDebug, final Object msg) {
        // d has an empty body, so nothing is printed even when this is true. The flag only decides
        // whether d is called.
        if (neededToDebug) {
            d(msg);
        }
    }

    /**
     * <p>
     * Decide whether need to debug
     * </p>
     * 
     * @param neededToDebug condition for using print message function
     * @param tag the value of log tag
     * @param msg the message need to be printed
     * @see #d(String, Object)
     */
    public final static void k(final boolean neededToDebug, final String tag, final Object msg) {
        // Same as the one-argument form: d(tag, msg) prints nothing.
        if (neededToDebug) {
            d(tag, msg);
        }
    }

    /**
     * The name the keyguard views and receivers call {@link #k(boolean, Object)} by.
     */
    public final static void debugIf(final boolean neededToDebug, final Object msg) {
        k(neededToDebug, msg);
    }
}
