/*
 * Shows and hides a bar of drop targets while the user drags an item: one delete target and two
 * home-shortcut targets. As a drag listener, it fades the bar in on drag start and out on drag
 * end, with a slide from above driven by the same alpha value. onFinishInflate must run before
 * setup, because setup uses the targets it finds. setup must run before any fade, because
 * setFullscreen reads the launcher it stores. The showStatusBar flag picks between toggling
 * fullscreen and pushing the bar below the status bar, and the end of the fade-out undoes
 * whichever change the fade-in made.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyAnimatorListenerAdapter;
import com.dalvono.cma.MyValueAnimator;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.nineoldandroids.view.ViewHelper;

/**
 * The top bar containing the drop targets: delete and home shortcut.
 */
public class DropTargetBar extends FrameLayout implements DragController.DragListener {

    /**
     * Slide distance in pixels: the bar sits this far above its place when fully transparent.
     */
    private int mBarHeight;
    /**
     * One-shot flag consumed by the next onDragEnd.
     */
    private boolean mDeferOnDragEnd = false;

    private DeleteDropTarget mDeleteDropTarget;
    private View mDropTargetBar;
    
    private MyValueAnimator mDropTargetBarFadeInAnim;
    private MyValueAnimator mDropTargetBarFadeOutAnim;
    /**
     * Fade durations in milliseconds; fading out takes half as long as fading in.
     */
    private static final int sTransitionInDuration = 400;
    private static final int sTransitionOutDuration = 200;
    
    private HomeShortcutDropTarget mHomeShortCutDropTaget;
    private HomeShortcutDropTarget mHomeShortCutDropTaget2;
    
    private Launcher mLauncher;


    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers the drag listeners and passes the launcher to the drop targets.
     */
    public void setup(Launcher launcher, DragController dragController) {
        // The bar itself and the delete target get drag callbacks directly, while the two home
        // targets register themselves in their own setup.
        dragController.addDragListener(this);
        
        dragController.addDragListener(mDeleteDropTarget);
        mHomeShortCutDropTaget.setup(launcher, dragController);
        mHomeShortCutDropTaget2.setup(launcher, dragController);
        
        mDeleteDropTarget.setLauncher(launcher);
        mLauncher = launcher;
    }

	public void onResume(){
    	if(mDeleteDropTarget!=null){
	        mDeleteDropTarget.showInvisibleView(true);
    	}
    }

    /**
     * Finds the drop targets in the inflated layout and creates the fade animations.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDropTargetBar = findViewById(R.id.drag_target_bar);
        mDeleteDropTarget = (DeleteDropTarget)mDropTargetBar.findViewById(R.id.delete_target_text);
        mHomeShortCutDropTaget = (HomeShortcutDropTarget)mDropTargetBar.findViewById(R.id.to_home_drop_target);
        mHomeShortCutDropTaget2 = (HomeShortcutDropTarget)mDropTargetBar.findViewById(R.id.to_home_drop_target2);
        // Only the second home target gets this flag set.
        mHomeShortCutDropTaget2.secondDropTarget = true;
        mBarHeight = getResources().getDimensionPixelSize(R.dimen.qsb_bar_height);
        mDeleteDropTarget.setSearchDropTargetBar(this);
        mHomeShortCutDropTaget.setSearchDropTargetBar(this);
        mHomeShortCutDropTaget2.setSearchDropTargetBar(this);
        final int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        DecelerateInterpolator deInterploator = new DecelerateInterpolator();

        // Create the various fade animations
        mDropTargetBar.setVisibility(View.GONE);
        mDropTargetBarFadeInAnim = MyValueAnimator.ofFloat(0f, 1f);
        mDropTargetBarFadeInAnim.setInterpolator(deInterploator);
        mDropTargetBarFadeInAnim.setDuration(sTransitionInDuration);
        mDropTargetBarFadeInAnim.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(MyValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(mDropTargetBar,alpha);
                    // The offset is -mBarHeight*(1-alpha). With a 48 px bar, alpha 0 gives -48,
                    // alpha 0.5 gives -24 and alpha 1 gives 0, so the bar slides down into place
                    // as it fades in.
                    ViewHelper.setTranslationY(mDropTargetBar,-mBarHeight * (1f - alpha));
                }
            });
        mDropTargetBarFadeInAnim.addListener(new MyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(MyAnimator animation) {
                    mDropTargetBar.setVisibility(View.VISIBLE);
                    // With showStatusBar false the window is switched to fullscreen; otherwise the
                    // bar's top margin is set to the status bar height so it sits below the status
                    // bar.
                    if(!showStatusBar){
    	                setFullscreen(true);
                    }else{
    	                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) DropTargetBar.this.getLayoutParams();
            			 lp.topMargin = statusBarHeight;
                    }
                }

                @Override
                public void onAnimationEnd(MyAnimator animation) {
        	        // Starts the delete target's icon animation 100 ms after the bar is fully
        	        // shown.
        	        DropTargetBar.this.postDelayed(new Runnable(){
						@Override
						public void run() {
							mDeleteDropTarget.startDiableIconAnim();
						}
	        	        
	        	        }, 100);
                }
            });

        AccelerateInterpolator acInterpolator = new AccelerateInterpolator();
        mDropTargetBarFadeOutAnim = MyValueAnimator.ofFloat(1f, 0f);
        mDropTargetBarFadeOutAnim.setInterpolator(acInterpolator);
        mDropTargetBarFadeOutAnim.setDuration(sTransitionOutDuration);
        mDropTargetBarFadeOutAnim.addUpdateListener(new MyValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(MyValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    ViewHelper.setAlpha(mDropTargetBar,alpha);
                    // Uses the same offset formula as the fade-in, so alpha going from 1 to 0
                    // slides the bar back up by mBarHeight.
                    ViewHelper.setTranslationY(mDropTargetBar,-mBarHeight  * (1f - alpha));
                }
            });
        mDropTargetBarFadeOutAnim.addListener(new MyAnimatorListenerAdapter() {
                @Override
				public void onAnimationEnd(MyAnimator animation) {
                    // Cleanup runs only when the fade-out finishes. It hides the bar, ends the
                    // drag on all three targets and undoes the fullscreen or margin change made at
                    // fade-in.
                    mDeleteDropTarget.cancelDiableIconAnim();
                    mDropTargetBar.setVisibility(View.GONE);
                    mDeleteDropTarget.onDragEnd(true);
            		mHomeShortCutDropTaget.onDragEnd(true);
            		mHomeShortCutDropTaget2.onDragEnd(true);
                	if(!showStatusBar){
	                	setFullscreen(false);
                	}else{
		                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) DropTargetBar.this.getLayoutParams();
            			 lp.topMargin = 0;
            			 // Clears the flag, so the next drag uses the fullscreen path unless the
            			 // flag is set again.
            			 showStatusBar = false;
                	}
            		setBackgroundDrawable(null);
                }
            });
    }

    public int getTransitionInDuration() {
        return sTransitionInDuration;
    }

    public int getTransitionOutDuration() {
        return sTransitionOutDuration;
    }
    public DeleteDropTarget getDeleteDropTarget() {
        return mDeleteDropTarget;
    }

    public HomeShortcutDropTarget getHomeShortcutDropTarget() {
        return mHomeShortCutDropTaget;
    }

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
    	// The fade-in reads this flag in its start callback. Because it is cleared here, the
    	// status-bar layout applies only if showStatusBar has been set true by the time that
    	// callback runs.
    	showStatusBar = false;
		// All-apps shortcuts and ScreenManagerInfo items do not bring up the bar.
		if(AdaptConfigs.isAllAppShortCut(info)||info instanceof ScreenManagerInfo){
			return;
		}
        // Cancelling the fade-out first stops both animators from writing alpha at once when a new
        // drag starts mid-fade.
        mDropTargetBarFadeOutAnim.cancel();
        mDropTargetBarFadeInAnim.start();
		
    }

    /**
     * Makes the next call to {@link #onDragEnd} skip hiding the bar.
     */
    public void deferOnDragEnd() {
        mDeferOnDragEnd = true;
    }

	@Override
    public void onDragEnd() {
        // The bar fades out only if it is showing and no deferral is pending. Otherwise the call
        // just clears the deferral, so one deferOnDragEnd call skips exactly one drag end, even
        // when the bar was not shown.
        if (!mDeferOnDragEnd && mDropTargetBar.isShown()) {
            mDropTargetBarFadeInAnim.cancel();
            mDropTargetBarFadeOutAnim.start();
        } else {
            mDeferOnDragEnd = false;
        }
    }
    public void closeFolder(DropTarget.DragObject dragObject) {
    	// Null drag objects are ignored, and only the first home target is asked to close its
    	// folder.
    	if(dragObject== null){
    		return;
    	}
    	mHomeShortCutDropTaget.closeFolder(dragObject);
	}
    
	public void setFullscreen(boolean fullscreen) {
    	
        // Needs setup to have stored the launcher. The flag change takes effect only once
        // setAttributes writes the parameters back.
        Window win = mLauncher.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if(fullscreen){
        	winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }else{
        	winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        win.setAttributes(winParams);
    }
	/**
	 * Set false at each drag start and after a status-bar-mode fade-out; it chooses the layout
	 * used by both fades.
	 */
	boolean showStatusBar;
	
}
