/*
 * Builds and caches the entry and exit animations for the 20 drawer items from the parallel tables
 * below, where item idx always reads entry idx of each table the builders use. getAnimationSets
 * returns the view-animation list for entry or exit, getAnimatorInSets returns a property-animator
 * form of the entry, and cancleAnims stops those animators. Each list is built on its first call
 * and kept in a static field, so the Context passed first decides the offsets for every later
 * call. The builders loop to 20, so every table they read must keep at least 20 entries.
 */
package com.dalvono.cma.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.calrenor.elegant.util.SystemUtil;

import java.util.ArrayList;

public class DrawerAnimationUtil {
	
	/**
	 * Type codes for getAnimationSets; any other value makes it return null.
	 */
	public static int DRAWER_IN_ANIMATION = 0;
	public static int DRAWER_OUT_ANIMATION = 1;
	
	/**
	 * Lazy caches, null until the matching builder first runs; after that, every caller gets the
	 * same list and the same animation objects.
	 */
	private static ArrayList<AnimationSet> mAnimationInSets; 
	private static ArrayList<AnimationSet> mAnimationOutSets; 
	private static ArrayList<ObjectAnimator> mAnimatorInSets;
	
	// Per-item animation parameters, one entry for each of the 20 drawer items.
	private static final int[] mFromXDeltas_in =   { -600, -450, 450, 600,
													-1200, -450, 450, 1200,
													-600,  -450, 450, 600,
													-800, -300, 300, 800,
													-800, -300, 300, 800};
	
	/**
	 * Vertical start offsets, divided by 3 before SystemUtil.dip2px like the horizontal ones; the
	 * top rows start above their place (negative) and the lower rows start below it (positive).
	 */
	private static final int[] mFromYDeltas_in =   { -600, -1200, -1200, -600,
													100, 0, 0, 100,
													600, 1200, 1200, 600,
													1200, 1200, 1200, 1200,
													1200, 1200, 1200, 1200};
	/**
	 * Scale pivots are relative to the item's own size: items in the left two columns grow from
	 * their right edge (1.0), and items in the right two columns grow from their left edge (0.0).
	 */
	private static final float[] mPivotXValues_in  = {1.0f, 1.0f, 0.0f, 0.0f,
													  1.0f, 1.0f, 0.0f, 0.0f,
												  	  1.0f, 1.0f, 0.0f, 0.0f,
												  	  1.0f, 1.0f, 0.0f, 0.0f,  
												  	  1.0f, 1.0f, 0.0f, 0.0f};
	/**
	 * The top two rows scale about their bottom edge and the rest scale about their top edge.
	 */
	private static final float[] mPivotYValues_in  = {1.0f, 1.0f, 1.0f, 1.0f, 
													  1.0f, 1.0f, 1.0f, 1.0f,  
												  	  0.0f, 0.0f, 0.0f, 0.0f,
												  	  0.0f, 0.0f, 0.0f, 0.0f,  
												  	  0.0f, 0.0f, 0.0f, 0.0f};
	
	/**
	 * Entry durations in ms; both entry builders subtract 100, so item 0 runs for 900 ms.
	 */
	private static final int[] mDurations          = {1000, 600, 600, 1000,
													  600,  300, 300, 600,
													  1000,  600, 600, 1000,
													  1100, 1000, 1000, 1100,
													  1100, 1100, 1100, 1100};
	    
	/**
	 * Entry delays in ms: the ObjectAnimator path uses them unchanged and the AnimationSet path
	 * subtracts 150, so item 0 waits 320 or 170 ms.
	 */
	private static final int[] mStartOffsets_in       = {320, 220, 220, 320,
														 220, 200, 200, 220,
														 320, 220, 220, 320,
														 340, 320, 320, 340,
														 350, 340, 340, 350};
	
	private static final int[] mInterpolators      = {1, 1, 1, 1,
												      1, 0, 0, 1,
												      1, 1, 1, 1,
												      1, 1, 1, 1};
	
	/**
	 * Exit end offsets are also divided by 3 before conversion; the exit pivot tables match the
	 * entry ones.
	 */
	private static final int[] mToXDeltas_out =   { -300, -100, 100, 300,
												    -600, -300, 300, 600,   
												    -300, -100, 100, 300,
												    -200, -100, 100, 200,
												    -200, -100, 100, 200};
	
	private static final int[] mToYDeltas_out =   { -300, -200, -200, -300, 
												     600, 0, 0, 600,
												     300, 150, 150, 300, 
												     300, 600, 600, 300,
												     300, 600, 600, 300};
	
	private static final float[] mPivotXValues_out  = { 1.0f, 1.0f, 0.0f, 0.0f,
														1.0f, 1.0f, 0.0f, 0.0f,  
														1.0f, 1.0f, 0.0f, 0.0f,
														1.0f, 1.0f, 0.0f, 0.0f,  
														1.0f, 1.0f, 0.0f, 0.0f  };
	private static final float[] mPivotYValues_out  = {1.0f, 1.0f, 1.0f, 1.0f, 
													  1.0f, 1.0f, 1.0f, 1.0f,  
												  	  0.0f, 0.0f, 0.0f, 0.0f,
												  	  0.0f, 0.0f, 0.0f, 0.0f,  
												  	  0.0f, 0.0f, 0.0f, 0.0f};
	
	/**
	 * Exit durations and delays are used unchanged, so item 0 waits 500 ms and then runs for 550
	 * ms.
	 */
	private static final int[] mDurations_out      = {550, 650, 650, 550,
												      650, 750, 750, 650, 
												      550, 650, 650, 550,
												      450, 550, 550, 450,
												      450, 450, 450, 450};
	private static final int[] mStartOffsets_out       = {500, 600, 600, 500,
														  600, 650, 650, 600,
														  500, 600, 600, 500,
														  380, 500, 500, 380,
														  200, 380, 380, 200};
	
	
	/**
	 * Returns the cached list for the given type code, building it on first use.
	 */
	public static ArrayList<AnimationSet> getAnimationSets(Context context, int type) {
		    if (DRAWER_IN_ANIMATION == type) {
		    	return getAnimationInSets(context);
		    } else if (DRAWER_OUT_ANIMATION == type) {
		    	return getAnimationOutSets(context);
		    } else {
		    	return null;
		    }
	}
	
	/**
	 * Each item moves from its table offset to 0, shrinks from 5x to 1x and fades from 0.3 to full
	 * alpha, all driven by one shared ExponentialEaseInterpolator. No target is set here, so the
	 * caller must attach each animator to its view before starting it; scale uses the view's own
	 * pivot, not the pivot tables.
	 */
	public static ArrayList<ObjectAnimator> getAnimatorInSets(Context context) {
	    if (mAnimatorInSets == null) {
    		mAnimatorInSets = new ArrayList<ObjectAnimator>();
    		ExponentialEaseInterpolator interpolator = new ExponentialEaseInterpolator();
    		new AccelerateInterpolator();
    		new DecelerateInterpolator(0.8f);
    		new AccelerateDecelerateInterpolator();
    		
		    for (int idx = 0; idx < 20; idx++) {
			    // Integer division runs before the conversion: -450/3 gives -150 and 100/3 gives
			    // 33.
			    PropertyValuesHolder pvhX_value = PropertyValuesHolder.ofFloat("translationX", 
			    		SystemUtil.dip2px(context, mFromXDeltas_in[idx]/3), 0.0f);
			    PropertyValuesHolder pvhY_value =  PropertyValuesHolder.ofFloat("translationY", 
			    		SystemUtil.dip2px(context,mFromYDeltas_in[idx] /3), 0.0f);
			   
			    PropertyValuesHolder pvhScaleX_value = PropertyValuesHolder.ofFloat("scaleX",
			    		5.0f, 1.0f);
			    PropertyValuesHolder pvhScaleY_value = PropertyValuesHolder.ofFloat("scaleY",
			    		5.0f, 1.0f);
			    
			    PropertyValuesHolder pvhAlpha_value = PropertyValuesHolder.ofFloat("alpha", 0.3f, 1.0f);
			    
			    ObjectAnimator animator = new ObjectAnimator();
			    animator.setValues(pvhX_value, pvhY_value, pvhScaleX_value, pvhScaleY_value, pvhAlpha_value);
			    animator.setDuration(mDurations[idx]-100);
			    animator.setStartDelay(mStartOffsets_in[idx]);
			    
		        animator.setInterpolator(interpolator);
		    
			    mAnimatorInSets.add(animator);
		    }
	    }
	    return mAnimatorInSets;
	}
	
    /**
     * Entry as view animations: each item translates from its offset to rest while scaling from 5x
     * to 1x about its table pivot, with a strong deceleration.
     */
    private static ArrayList<AnimationSet> getAnimationInSets(Context context) {
	    if (mAnimationInSets == null) {
	    	mAnimationInSets = new ArrayList<AnimationSet>();
	    	new ExponentialEaseInterpolator();
	    	DecelerateInterpolator interpolator3 = new DecelerateInterpolator(3);
	    	for (int idx = 0; idx < 20; idx++) {
		        // Passing true makes the set's interpolator apply to both children, so the
		        // setInterpolator call below drives translate and scale alike.
		        AnimationSet set = new AnimationSet(true);
		        TranslateAnimation translateAnim = new TranslateAnimation(
		        		SystemUtil.dip2px(context, mFromXDeltas_in[idx]/3), 0.0f,
		        		SystemUtil.dip2px(context, mFromYDeltas_in[idx]/3), 0.0f);
		        set.addAnimation(translateAnim);

		        ScaleAnimation scaleAnimation = new ScaleAnimation(
		        		5f, 1f, 5f, 1f, Animation.RELATIVE_TO_SELF, 
		        		mPivotXValues_in[idx], Animation.RELATIVE_TO_SELF, mPivotYValues_in[idx]);
		        set.addAnimation(scaleAnimation);
		       
		        set.setDuration(mDurations[idx]-100);
		        // Fill-after keeps the final frame, so entering items stay at rest and exiting
		        // items stay moved and scaled to 5x once finished.
		        set.setFillAfter(true);
		        set.setStartOffset(mStartOffsets_in[idx]-150);
		        set.setInterpolator(interpolator3);
		        mAnimationInSets.add(set);
	    	}
	    }
	    return mAnimationInSets;
	}
    
    /**
     * Exit mirror of the entry sets: each item translates from rest to its out offset while
     * growing from 1x to 5x, accelerating, with no fade.
     */
    private static ArrayList<AnimationSet> getAnimationOutSets(Context context) {
	    if (mAnimationOutSets == null) {
	    	mAnimationOutSets = new ArrayList<AnimationSet>();
	    	new DecelerateInterpolator(3);
	    	AccelerateInterpolator interpolator2 = new AccelerateInterpolator();
	    	for (int idx = 0; idx < 20; idx++) {
		        AnimationSet set = new AnimationSet(true);
		        TranslateAnimation translateAnim = new TranslateAnimation(
		        		0.0f, SystemUtil.dip2px(context, mToXDeltas_out[idx]/3),
		        		0.0f, SystemUtil.dip2px(context, mToYDeltas_out[idx]/3));
		        set.addAnimation(translateAnim);

		        ScaleAnimation scaleAnimation = new ScaleAnimation(
		        		1f, 5f, 1f, 5f, Animation.RELATIVE_TO_SELF, 
		        		mPivotXValues_out[idx], Animation.RELATIVE_TO_SELF, mPivotYValues_out[idx]);
		        set.addAnimation(scaleAnimation);
		       
		        set.setDuration(mDurations_out[idx]);
		        set.setFillAfter(true);
		        set.setStartOffset(mStartOffsets_out[idx]);
		        set.setInterpolator(interpolator2); 
		        mAnimationOutSets.add(set);
	    	}
	    }
	    return mAnimationOutSets;
	}
    
    /**
     * Cancels only the property animators from getAnimatorInSets and does nothing if they were
     * never built; the AnimationSet lists are not touched, and the list stays cached for reuse.
     */
    public static void cancleAnims() {
    	if (mAnimatorInSets == null || mAnimatorInSets.size() <= 0) return;
    	for (Animator anim : mAnimatorInSets ) {
    		anim.cancel();
    	}
    }
}
