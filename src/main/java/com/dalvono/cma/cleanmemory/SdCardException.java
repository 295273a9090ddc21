/*
 * Checked exception carrying a message, thrown by TaskUtils storage methods when external storage
 * is not mounted.
 */
package com.dalvono.cma.cleanmemory;

public class SdCardException extends Exception {

    public SdCardException(String message) {
        super(message);
    }
}
