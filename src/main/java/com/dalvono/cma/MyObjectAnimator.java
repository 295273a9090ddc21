/*
 * Builds property-driving animators through static factories that create the platform or
 * NineOldAndroids ObjectAnimator for a target object and named property, storing it in the
 * inherited field that matches NEEDS_NEW_ANIM. setTarget and setPropertyName then retarget
 * whichever backend animator exists. Because playback methods come from MyValueAnimator, the
 * result is started, timed and listened to like any value animator.
 */
package com.dalvono.cma;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

public class MyObjectAnimator extends MyValueAnimator{
    /**
     * Leaves both backend fields unset; only the factories below give an instance an animator to
     * forward to.
     */
    public MyObjectAnimator(){}

    /**
     * With a single value, the backend treats it as the end value and starts from the property's
     * current value read through its getter.
     */
    public static MyObjectAnimator ofInt(Object transform, String targetProp, int... fs)
    {
        MyObjectAnimator anim=new MyObjectAnimator();
        if(NEEDS_NEW_ANIM)
        {
            anim.newAnimator=ObjectAnimator.ofInt(transform,targetProp,fs);
        }
        else
        {
            anim.oldAnimator=com.nineoldandroids.animation.ObjectAnimator.ofInt(transform,targetProp,fs);
        }
        return anim;
    }

    public static MyObjectAnimator ofFloat(Object transform, String targetProp, float... fs)
    {
        MyObjectAnimator anim=new MyObjectAnimator();
        if(NEEDS_NEW_ANIM)
        {
            anim.newAnimator=ObjectAnimator.ofFloat(transform,targetProp,fs);
        }
        else
        {
            anim.oldAnimator=com.nineoldandroids.animation.ObjectAnimator.ofFloat(transform,targetProp,fs);
        }
        return anim;
    }

    /**
     * Only the holder field matching the current flag is copied, so the holders must come from
     * MyPropertyValuesHolder factories; all their properties are driven by one animator in step.
     */
    public static MyObjectAnimator ofPropertyValuesHolder(Object transform, MyPropertyValuesHolder... holders)
    {
        MyObjectAnimator anim=new MyObjectAnimator();
        if(NEEDS_NEW_ANIM)
        {
            PropertyValuesHolder[] myHolders=new PropertyValuesHolder[holders.length];
            int i=0;
            for(MyPropertyValuesHolder holder:holders){
                myHolders[i++]=holder.newValueHolder;
            }
            anim.newAnimator=ObjectAnimator.ofPropertyValuesHolder(transform,myHolders);
        }
        else
        {

            com.nineoldandroids.animation.PropertyValuesHolder[] myHolders=new com.nineoldandroids.animation.PropertyValuesHolder[holders.length];
            int i=0;
            for(MyPropertyValuesHolder holder:holders){
                myHolders[i++]=holder.oldValueHolder;
            }
            anim.oldAnimator=com.nineoldandroids.animation.ObjectAnimator.ofPropertyValuesHolder(transform,myHolders);
        }
        return anim;
    }

    public void setTarget(Object target){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.setTarget(target);
        }
        else
        {
            oldAnimator.setTarget(target);
        }
    }

    public void setPropertyName(String propertyName)
    {
        if(NEEDS_NEW_ANIM)
        {
            ((ObjectAnimator)newAnimator).setPropertyName(propertyName);
        }
        else
        {
            ((com.nineoldandroids.animation.ObjectAnimator)oldAnimator).setPropertyName(propertyName);
        }
    }
}
