/*
 * Drives several views from one shared float animator so they move in the same frame. The
 * constructor builds a MyValueAnimator running from 1 to 0 over the given duration. Each update
 * passes the current value to every registered AnimatioInfo, which maps it onto its view's scale
 * and translation. Callers add infos, optionally set an interpolator and a listener, then call
 * start. The class listens to its own animator: on end or cancel it may empty the info list, so
 * infos must be added again before another start, and each event is then forwarded to the one
 * custom listener.
 */
package com.dalvono.cma.multiple.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyValueAnimator;

import java.util.ArrayList;

/** 
 * animation multiple views in one frame
 * 
 */
public class MultipleViewAnimation implements MyAnimator.AnimatorListener {
    /**
     * Implemented per view: setValue receives the animator value, which runs from 1 down to 0, and
     * clear runs on each entry when the animation ends with default clearing on.
     */
    public static interface AnimatioInfo {
        void setValue(float s);
        void clear();
    }
    public static class ScaleAnimationInfo implements AnimatioInfo {
        private View view;
        private float scaleXTo;
        private float scaleYto;
        private float scaleXB;
        private float scaleYB;

        private int width;
        private int height;
        private int translationX;
        private int translationY;
        public ScaleAnimationInfo(View view, float scaleXFrom, float scaleXTo, float scaleYfrom, float scaleYto,
                int translationx, int translationy, int width, int height) {
            this.view = view;
            this.scaleXTo = scaleXTo;
            this.scaleYto = scaleYto;

            // Stores the start-minus-end gap so setValue computes end plus gap times s: with
            // scaleXFrom 2 and scaleXTo 1, s of 1 gives 2, s of 0.5 gives 1.5 and s of 0 gives 1.
            this.scaleXB = scaleXFrom - scaleXTo;
            this.scaleYB = scaleYfrom - scaleYto;

            this.translationX = translationx;
            this.translationY = translationy;

            this.width = width;
            this.height = height;
        }
        @Override
        public void setValue(float s) {
            float scaleX = this.scaleXTo + this.scaleXB*s;
            float scaleY = this.scaleYto + this.scaleYB*s;
            // Pivot at the top-left corner so scaling keeps the view's origin fixed instead of
            // shrinking toward its centre.
            this.view.setPivotX(0.f);
            this.view.setPivotY(0.f);
            this.view.setScaleX(scaleX);
            this.view.setScaleY(scaleY);
            // Translation is full at s of 1 and falls to zero at s of 0, so the view ends at its
            // layout position.
            this.view.setTranslationX(this.translationX * s);
            this.view.setTranslationY(this.translationY * s);
            this.view.invalidate();
        }
        @Override
        public void clear() {
            this.view.clearAnimation();
        }
    }
    public static class TranslationAnimationInfo implements AnimatioInfo {
        private View view;
        private int translationX;
        private int translationY;
        public TranslationAnimationInfo(View view, int translationx, int translationy) {
            this.view = view;
            translationX = translationx;
            translationY = translationy;
        }
        @Override
        public void setValue(float s) {
            this.view.setTranslationX(this.translationX * s);
            this.view.setTranslationY(this.translationY * s);
        }
        @Override
        public void clear() {
            this.view.clearAnimation();
        }
    }

    private ArrayList<AnimatioInfo> mList;
    private MyValueAnimator mValueAnimator;

    public boolean mClearDefault;
    private MyAnimator.AnimatorListener mCustomListener;

    private int mDuring = 0;
    public MultipleViewAnimation(int during, boolean clearDefault) {
        this.mClearDefault = clearDefault;
        this.mList = new ArrayList<AnimatioInfo>();
        this.mDuring = during;
        this.mValueAnimator = MyValueAnimator.ofFloat(1.f, 0.f);
        this.mValueAnimator.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(MyValueAnimator animation) {
                // Holds the list's lock while pushing the same value to every entry, so all views
                // receive one frame value per update.
                synchronized(mList) {
                    float value = (Float) animation.getAnimatedValue();
                    for(AnimatioInfo info : mList) {
                        info.setValue(value);
                    }
                }
            }
        });
        this.mValueAnimator.setDuration(this.mDuring);
        this.mValueAnimator.addListener(this);
    }

    public MultipleViewAnimation(int during) {
        this(during, true);
    }

    public void setInterpolator(Interpolator i) {
        this.mValueAnimator.setInterpolator(i);
    }

    /**
     * Replaces any earlier listener; only one custom listener is kept.
     */
    public void addListener(MyAnimator.AnimatorListener l) {
        this.mCustomListener = l;
    }

    public void start() {
        this.mValueAnimator.start();
    }
    public void cancel() {
        this.mValueAnimator.cancel();
    }

    public void addAnimationInfo(AnimatioInfo info) {
        if (info!=null) {
            mList.add(info);
        }
    }
    public void removeAnimationInfo(AnimatioInfo info) {
        if(mList.contains(info)) {
            mList.remove(info);
        }
    }

    @Override
    public void onAnimationStart(MyAnimator animation) {
        if(this.mCustomListener!=null) {
            this.mCustomListener.onAnimationStart(animation);
        }
    }
    @Override
    public void onAnimationEnd(MyAnimator animation) {
        // With default clearing, each info's clear runs before the list is emptied, then
        // MyValueAnimator.clearAllAnimations is called; the custom listener is told afterwards.
        if (mClearDefault) {
            for(AnimatioInfo item : this.mList) {
                item.clear();
            }
            this.mList.clear();
            MyValueAnimator.clearAllAnimations();
        }
        if(this.mCustomListener!=null) {
            this.mCustomListener.onAnimationEnd(animation);
        }
    }
    @Override
    public void onAnimationCancel(MyAnimator animation) {
        // Unlike the end path, entries are dropped without calling their clear.
        if (mClearDefault) {
            this.mList.clear();
            MyValueAnimator.clearAllAnimations();
        }
        if(this.mCustomListener!=null) {
            this.mCustomListener.onAnimationCancel(animation);
        }
    }
    @Override
    public void onAnimationRepeat(MyAnimator animation) {
        if(this.mCustomListener!=null) {
            this.mCustomListener.onAnimationRepeat(animation);
        }
    }

}
