/*
 * Shared fallback values, such as the default returned for a missing stored integer.
 */
package com.dalvono.launcherin.configs;

public final class ConfigConstants {
    public static final boolean DEFAULT_VALUE_BOOLEAN = false;
    public static final int DEFAULT_VALUE_INTEGER = 0;
}
