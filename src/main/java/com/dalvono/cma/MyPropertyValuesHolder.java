/*
 * Wraps one platform or NineOldAndroids property values holder, a named property with its values,
 * for building multi-property animators.
 */
package com.dalvono.cma;

import android.animation.PropertyValuesHolder;

import com.dalvono.launcherin.common.VersionManager;

public class MyPropertyValuesHolder {
    /**
     * Evaluated once at class initialization, so the chosen backend stays the same for the life of
     * the process.
     */
    static final boolean NEEDS_NEW_ANIM= VersionManager.isLaterThanHoneyComb();
    /**
     * Only the field matching NEEDS_NEW_ANIM is ever set by the factories; the other stays null.
     */
    PropertyValuesHolder newValueHolder;
    com.nineoldandroids.animation.PropertyValuesHolder oldValueHolder;

    public static MyPropertyValuesHolder ofInt(String name,int...values)
    {
        MyPropertyValuesHolder value = new MyPropertyValuesHolder();
        if(NEEDS_NEW_ANIM)
        {
            value.newValueHolder=PropertyValuesHolder.ofInt(name, values);
        }
        else
        {
            value.oldValueHolder=com.nineoldandroids.animation.PropertyValuesHolder.ofInt(name,values);
        }
        return value;
    }
    public static MyPropertyValuesHolder ofFloat(String name,float...values)
    {
        MyPropertyValuesHolder value=new MyPropertyValuesHolder();
        if(NEEDS_NEW_ANIM)
            value.newValueHolder=PropertyValuesHolder.ofFloat(name,values);
        else
            value.oldValueHolder=com.nineoldandroids.animation.PropertyValuesHolder.ofFloat(name,values);
        return value;
    }
}
