/*
 * Wraps a platform or NineOldAndroids ValueAnimator behind one API: the factories build the
 * backend animator picked by NEEDS_NEW_ANIM and store it in the matching inherited field, and
 * every instance method casts that field back to the backend ValueAnimator type and forwards the
 * call. Update listeners are handed this wrapper rather than the backend object, so they read
 * values through getAnimatedValue here. The usual order is a factory, then duration, interpolator,
 * repeat settings and listeners, then start.
 */
package com.dalvono.cma;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class MyValueAnimator extends MyAnimator{
    /**
     * These are compile-time constants, so their values are copied into this class when it is
     * compiled and the platform class is not needed to read them.
     */
    public static final int RESTART = ValueAnimator.RESTART;
    public static final int REVERSE = ValueAnimator.REVERSE;
    public static final int INFINITE = ValueAnimator.INFINITE;

    /**
     * Protected so instances come from the static factories or from subclasses.
     */
    protected MyValueAnimator(){
    }

    public static MyValueAnimator ofInt(int ... values){
        MyValueAnimator anim = new MyValueAnimator();
        if(NEEDS_NEW_ANIM)
        {
            anim.newAnimator= ValueAnimator.ofInt(values);
        }
        else
        {
            anim.oldAnimator=com.nineoldandroids.animation.ValueAnimator.ofInt(values);
        }
        return anim;
    }
    /**
     * The values are keyframes evenly spaced in animation fraction; ofFloat(0f, 1f) yields Float
     * values from 0 to 1, the form MyLauncherAnimatorUpdateListener expects.
     */
    public static MyValueAnimator ofFloat(float ... values)
    {
        MyValueAnimator anim = new MyValueAnimator();
        if(NEEDS_NEW_ANIM)
        {
            anim.newAnimator= ValueAnimator.ofFloat(values);
        }
        else
        {
            anim.oldAnimator=com.nineoldandroids.animation.ValueAnimator.ofFloat(values);
        }
        return anim;
    }
    public static MyValueAnimator ofPropertyValuesHolder(MyPropertyValuesHolder ... holders){
        MyValueAnimator anim = new MyValueAnimator();
        if(NEEDS_NEW_ANIM)
        {
            PropertyValuesHolder[] newNewHolders=new PropertyValuesHolder[holders.length];
            int i=0;
            for(MyPropertyValuesHolder holder:holders)
            {
                newNewHolders[i++]=holder.newValueHolder;
            }
            anim.newAnimator= ValueAnimator.ofPropertyValuesHolder(newNewHolders);
        }
        else
        {
            com.nineoldandroids.animation.PropertyValuesHolder[] newNewHolders=new com.nineoldandroids.animation.PropertyValuesHolder[holders.length];
            int i=0;
            for(MyPropertyValuesHolder holder:holders)
            {
                newNewHolders[i++]=holder.oldValueHolder;
            }
            anim.oldAnimator=com.nineoldandroids.animation.ValueAnimator.ofPropertyValuesHolder(newNewHolders);
        }
        return anim;
    }
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(MyValueAnimator animation);
    }
    /**
     * Each call wraps the listener in a new backend adapter that forwards this wrapper, so adding
     * the same listener twice gives two callbacks per frame, and since the adapters are not kept,
     * the only way to detach them is removeAllUpdateListeners.
     */
    public void addUpdateListener(final AnimatorUpdateListener listener){
        if(NEEDS_NEW_ANIM)
        {
            ((android.animation.ValueAnimator)newAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    listener.onAnimationUpdate(MyValueAnimator.this);
                }
            });
        }
        else
        {
            ((com.nineoldandroids.animation.ValueAnimator)oldAnimator).addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator valueAnimator) {
                    listener.onAnimationUpdate(MyValueAnimator.this);
                }
            });
        }
    }
    /**
     * Returns the backend's current boxed value, a Float or Integer depending on the factory used;
     * with several holders it is the first holder's value.
     */
    public Object getAnimatedValue(){
        Object obj=null;
        if(NEEDS_NEW_ANIM)
            obj=((ValueAnimator)newAnimator).getAnimatedValue();
        else
            obj=((com.nineoldandroids.animation.ValueAnimator)oldAnimator).getAnimatedValue();
        return obj;
    }
    /**
     * The method is static, hence invoke with a null receiver; any failure, including the method
     * being absent, is swallowed so the call does nothing.
     */
    public static void clearAllAnimations(){
        if(NEEDS_NEW_ANIM)
        {
            // Hidden in the platform and gone from newer releases, so it is looked up at run time.
            try {
                ValueAnimator.class.getMethod("clearAllAnimations").invoke(null);
            } catch (Exception e) {
            }
        }
        else
        {
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        }
    }
    public void setFloatValues(float ... values){
        if(NEEDS_NEW_ANIM)
        {
            ((ValueAnimator)newAnimator).setFloatValues(values);
        }
        else
        {
            ((com.nineoldandroids.animation.ValueAnimator)oldAnimator).setFloatValues(values);
        }
    }
    public long getCurrentPlayTime(){
        if(NEEDS_NEW_ANIM)
            return ((ValueAnimator)newAnimator).getCurrentPlayTime();
        else
            return ((com.nineoldandroids.animation.ValueAnimator)oldAnimator).getCurrentPlayTime();
    }
    public void removeAllUpdateListeners(){
        if(NEEDS_NEW_ANIM)
        {
            ((ValueAnimator)newAnimator).removeAllUpdateListeners();
        }
        else
        {
            ((com.nineoldandroids.animation.ValueAnimator)oldAnimator).removeAllUpdateListeners();
        }
    }
    /**
     * The covariant return lets calls chain, as in MyValueAnimator.ofFloat(0f,
     * 1f).setDuration(300).start().
     */
    @Override
    public MyValueAnimator setDuration(long duration){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.setDuration(duration);
        }
        else
        {
            oldAnimator.setDuration(duration);
        }
        return this;
    }
    @Override
    public void setInterpolator(Interpolator value){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.setInterpolator(value);
        }
        else
        {
            oldAnimator.setInterpolator(value);
        }
    }
    @Override
    public void start(){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.start();
        }
        else
        {
            oldAnimator.start();
        }
    }
    @Override
    public void setStartDelay(long startDelay){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.setStartDelay(startDelay);
        }
        else
        {
            oldAnimator.setStartDelay(startDelay);
        }
    }
    /**
     * cancel leaves the value where it stopped; end, below, sets the final value before stopping.
     */
    @Override
    public void cancel(){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.cancel();
        }
        else
        {
            oldAnimator.cancel();
        }
    }
    @Override
    public void end(){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.end();
        }
        else
        {
            oldAnimator.end();
        }
    }
    /**
     * A count of n plays the animation n + 1 times in all; INFINITE repeats until cancelled or
     * ended.
     */
    public void setRepeatCount(int value){
        if(NEEDS_NEW_ANIM)
        {
            ((android.animation.ValueAnimator)newAnimator).setRepeatCount(value);
        }
        else
        {
            ((com.nineoldandroids.animation.ValueAnimator)oldAnimator).setRepeatCount(value);
        }
    }
    /**
     * Takes RESTART or REVERSE, and only has an effect when the repeat count is above zero or
     * INFINITE.
     */
    public void setRepeatMode(int value){
        if(NEEDS_NEW_ANIM)
        {
            ((ValueAnimator)newAnimator).setRepeatMode(value);
        }
        else
        {
            ((com.nineoldandroids.animation.ValueAnimator)oldAnimator).setRepeatMode(value);
        }
    }
}
