/*
 * An application subclass that only runs GoldLibrary's startup and adds no behaviour of its own.
 */
package com.calrenor.goldlib.base;

public class GoldenBoxApplication extends GoldLibrary
{

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
