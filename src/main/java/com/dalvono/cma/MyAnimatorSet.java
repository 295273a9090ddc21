/*
 * Wraps one animator set from either the platform animation package or the NineOldAndroids
 * library, chosen by the inherited NEEDS_NEW_ANIM flag. The constructor fills only the matching
 * field, newAnimator or oldAnimator, and every method tests the same flag and forwards to that one
 * object. Child animators are unwrapped by reading that same field from each MyAnimator, so they
 * must have been built under the same flag. A caller composes children with playTogether,
 * playSequentially or play plus the MyBuilder chain, then sets timing and calls start.
 */
package com.dalvono.cma;

import android.view.animation.Interpolator;

public class MyAnimatorSet extends MyAnimator {
    /**
     * Copies each child's backend animator into an array in argument order and registers them all
     * to start at the same moment; an empty argument list yields an empty array.
     */
    public void playTogether(MyAnimator... items)
    {
        if(NEEDS_NEW_ANIM)
        {
            android.animation.Animator[] myItems=new android.animation.Animator[items.length];
            int i =0;
            for(MyAnimator item:items)
            {
                myItems[i++]=item.newAnimator;
            }
            ((android.animation.AnimatorSet) newAnimator).playTogether(myItems);
        }
        else
        {
            com.nineoldandroids.animation.Animator[] myItems=new com.nineoldandroids.animation.Animator[items.length];
            int i =0;
            for(MyAnimator item:items)
            {
                myItems[i++]=item.oldAnimator;
            }
            ((com.nineoldandroids.animation.AnimatorSet) oldAnimator).playTogether(myItems);
        }
    }

    /**
     * Same unwrapping as playTogether, but each child starts when the one before it ends, so the
     * order of the arguments is the play order.
     */
    public void playSequentially(MyAnimator... items)
    {
        if(NEEDS_NEW_ANIM)
        {
            android.animation.Animator[] myItems=new android.animation.Animator[items.length];
            int i =0;
            for(MyAnimator item:items)
            {
                myItems[i++]=item.newAnimator;
            }
            ((android.animation.AnimatorSet) newAnimator).playSequentially(myItems);
        }
        else
        {
            com.nineoldandroids.animation.Animator[] myItems=new com.nineoldandroids.animation.Animator[items.length];
            int i =0;
            for(MyAnimator item:items)
            {
                myItems[i++]=item.oldAnimator;
            }
            ((com.nineoldandroids.animation.AnimatorSet) oldAnimator).playSequentially(myItems);
        }
    }

    public void setTarget(Object target)
    {
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.setTarget(target);
        }
        else
        {
            oldAnimator.setTarget(target);
        }
    }

    @Override
    public void setInterpolator(Interpolator iop) {
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.setInterpolator(iop);
        }
        else
        {
            oldAnimator.setInterpolator(iop);
        }
    }

    /**
     * Creating the backend set here is what lets every other method dereference the field for the
     * current flag without a null check.
     */
    public MyAnimatorSet(){
        if(NEEDS_NEW_ANIM)
        {
            newAnimator=new android.animation.AnimatorSet();
        }
        else
        {
            oldAnimator=new com.nineoldandroids.animation.AnimatorSet();
        }
    }

    /**
     * An inner, not static, class: each builder reads the enclosing set's animator, so the
     * relations it records land in the set that created it. The animator passed to the constructor
     * is the anchor that with, before and after are measured against.
     */
    public class MyBuilder
    {
        android.animation.AnimatorSet.Builder newBuild;
        com.nineoldandroids.animation.AnimatorSet.Builder oldBuild;
        public MyBuilder(MyAnimator anim)
        {
            if(NEEDS_NEW_ANIM)
                newBuild = ((android.animation.AnimatorSet) newAnimator).play(anim.newAnimator);
            else
                oldBuild=((com.nineoldandroids.animation.AnimatorSet) oldAnimator).play(anim.oldAnimator);
        }
        public MyBuilder with(MyAnimator anim)
        {
            if(NEEDS_NEW_ANIM)
                newBuild.with(anim.newAnimator);
            else
                oldBuild.with(anim.oldAnimator);
            return this;
        }
        public MyBuilder before(MyAnimator anim)
        {
            if(NEEDS_NEW_ANIM)
                newBuild.before(anim.newAnimator);
            else
                oldBuild.before(anim.oldAnimator);
            return this;
        }
        public MyBuilder after(MyAnimator anim)
        {
            if(NEEDS_NEW_ANIM)
                newBuild.after(anim.newAnimator);
            else
                oldBuild.after(anim.oldAnimator);
            return this;
        }
        /**
         * Makes the anchor wait the given number of milliseconds after the set starts.
         */
        public MyBuilder after(long delay)
        {
            if(NEEDS_NEW_ANIM)
                newBuild.after(delay);
            else
                oldBuild.after(delay);
            return this;
        }
    }

    /**
     * A null animator returns null instead of a builder, so callers must check before chaining.
     */
    public MyBuilder play(MyValueAnimator anim)
    {
        if(anim!=null){
            return new MyBuilder(anim);
        }
        return null;
    }

    /**
     * cancel stops the children where they are, while end below jumps them to their final values.
     */
    @Override
    public void cancel() {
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
    public void end() {
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.end();
        }
        else
        {
            oldAnimator.end();
        }
    }

    @Override
    public void setStartDelay(long startDelay) {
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
     * The backend set passes the duration on to every child, overriding their own; returns this
     * for chaining.
     */
    @Override
    public MyAnimatorSet setDuration(long duration) {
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
    public void start() {
        if(NEEDS_NEW_ANIM)
        {
            newAnimator.start();
        }
        else
        {
            oldAnimator.start();
        }
    }

    public boolean isRunning() {
        if(NEEDS_NEW_ANIM)
            return newAnimator.isRunning();
        else
            return oldAnimator.isRunning();
    }

    public boolean isStarted() {
        if(NEEDS_NEW_ANIM)
            return newAnimator.isStarted();
        else
            return oldAnimator.isStarted();
    }
}
