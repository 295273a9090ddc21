/*
 * Holds the name string of the package's custom C2D_MESSAGE permission.
 */
package com.calrenor.goldlib;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.calrenor.goldlib.permission.C2D_MESSAGE";
    }
}
