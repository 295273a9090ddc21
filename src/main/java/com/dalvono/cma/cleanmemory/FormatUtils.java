/*
 * Formats byte counts for display by dividing by 1024 until the value drops below 1024 or the
 * largest unit is reached.
 */
package com.dalvono.cma.cleanmemory;

import java.util.Locale;

/**
 * Sizes as people read them.
 */
public final class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatUtils() {
    }

    /**
     * A size in bytes in the largest unit that keeps it at 1 or more, with one decimal from KB
     * on: 512 gives "512B", 1536 gives "1.5KB", 157286400 gives "150.0MB".
     */
    public static String getReadableSize(long bytes) {
        // Negative counts also take this branch: -5 gives "-5B".
        if (bytes < 1024) {
            return bytes + UNITS[0];
        }
        double size = bytes;
        int unit = 0;
        // The unit cap keeps the index inside UNITS: 2048 TB stays "2048.0TB" instead of running
        // past the array.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.1f%s", size, UNITS[unit]);
    }
}
