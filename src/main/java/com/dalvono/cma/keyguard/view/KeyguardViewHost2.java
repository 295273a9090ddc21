/*
 * Runs the lock-screen gesture layer. On each touch-down, a frame decides whether the finger is on
 * the camera button, on the notification list or elsewhere. It then drags either itself upward
 * (camera) or its mLayerUp child rightward (slide right). On release it starts a Scroller that
 * either finishes the unlock or springs back. computeScroll advances that Scroller each frame and,
 * when it ends, asks mCallback or the parent KeyguardViewDefault2 to unlock, or moves to the
 * password page. A Handler nudges the view upward while the camera is held, notification changes
 * flow into an SLVAdapter, and onPause and onReset return all gesture state to rest.
 */
package com.dalvono.cma.keyguard.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.adapt.AdaptEntry;
import com.dalvono.cma.keyguard.IKeyguardUnlock;
import com.dalvono.cma.keyguard.KeyguardViewCallback;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SLVAdapter;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SLVItem;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SwipeListView;
import com.dalvono.cma.keyguard.notification.KNConst;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.LockUtil;
import com.dalvono.cma.keyguard.util.ULog;
import com.dalvono.launcherin.R;

public class KeyguardViewHost2 extends FrameLayout implements KeyguardViewCallback {
	
	private final static boolean DEBUG = false;
	
	/**
	 * Thresholds in pixels per second, because velocity is computed with units of 1000 ms;
	 * negative values mean an upward or leftward fling.
	 */
	private final static int VELOCITY_THRESHOLD = -1800;
	private final static int VELOCITX_THRESHOLD = 1800;
	
	/**
	 * setPressedMode assigns only NONE, CAMERA or SLIDE_RIGHT; the chosen mode selects the branch
	 * in every touch, animation and scroll method.
	 */
	private final static int PRESSED_NONE = -1;
	private final static int PRESSED_CAMERA = 2;
	private final static int PRESSED_SLIDE_RIGHT = 3;
	private final static int PRESSED_SLIDUP = 1;
	/**
	 * Durations in milliseconds; the DEFAULT one is used when the finger never moved, so the
	 * return is almost instant.
	 */
	private final static int SCROLL_DURATION = 350;
	private final static int SCROLL_DURATION_BACK = 850;
	private final static int SCROLL_DURATION_DEFAULT = 10;
	
	private float mNavigationHeight = 0; 
	private float mDensity = 1.0f;
	
	/**
	 * Extra touch margin around the camera button, set from density in the constructor.
	 */
	private int mCameraExX = 0;
	private int mCameraExY = 0;
	
	private RelativeLayout mLayerUp;
	private ImageView mCamera;
	private float mLastMotionX;
	private float mDeltaX;
	private float mLastMotionY;
	private float mDeltaY;
	/**
	 * Upward nudge accumulated by the Handler, added to the finger's travel so a drag continues
	 * from where the nudge left the view.
	 */
	private float mOffsetY;
	private boolean mNeedComplete = false;
	/**
	 * Field initializers run after super(), so resources are available here; at density 3 this
	 * gives 90 px, with a step of 9 px, reaching the maximum after 10 messages.
	 */
	private int mOffsetMax = (int) (30 * getResources().getDisplayMetrics().density);
	private int mOffsetStep = mOffsetMax / 10;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(mNeedComplete) {
				if(mOffsetY < mOffsetMax) {
					mOffsetY += mOffsetStep;
					mDeltaY += mOffsetStep;
					scrollTo(0, (int)mDeltaY);
					updateWallpaperView();
					invalidate();
					sendEmptyMessage(1);
				}else {
					if(!mTouching) {
						doCameraBackAnim();
						mNeedComplete = false;
					}
				}
			}
		}
	};
	
	private VelocityTracker mVelocityTracker;
	private RectF mViewRect = new RectF();
	
	private int mWhichPressed = PRESSED_NONE;
	private boolean mUnlock = false;
	private boolean mAnimating = false;
	private boolean mTouching = false;
	private boolean mUnlockAndEnterApp = false;
	private SwipeListView mSwipeListView;
	private SLVAdapter mListViewAdapter;
	private KeyguardViewRoot mCallback;
	
	/**
	 * Copy of the latest intercepted event, kept so onPause can replay it as a cancel to the list.
	 */
	private MotionEvent mLastMotionEvent;
	
	/**
	 * Read once at construction, so a later password change is not seen by this instance.
	 */
	private boolean mHasPassword = KeyguardPasswordSetting.hasPassword();
	
	private String PACKAGE_CALL = KeyguardSetting.getPackageNameOfCall();
	private String PACKAGE_SMS = KeyguardSetting.getPackageNameOfSms();

	/**
	 * mScroller drives every unlock run; mScrollBack returns the camera drag; mScrollBackNormal
	 * returns the slide-right layer.
	 */
	private Scroller mScroller = new Scroller(getContext(), new AccelerateInterpolator());
	private Scroller mScrollBack = new Scroller(getContext(), new DBInterpolator()) ;
	private Scroller mScrollBackNormal = new Scroller(getContext(), new DecelerateInterpolator());
	
	private boolean mNotificationEnabled;
	private boolean mTipsEnabled;
	
	public KeyguardViewHost2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNavigationHeight = getResources().getDimension(R.dimen.navigation_bar_height);
		mDensity = getResources().getDisplayMetrics().density;
		mCameraExX = (int)(8 * mDensity);
		mCameraExY = (int)(48 * mDensity);
		
		mNotificationEnabled =  KeyguardSetting.isKeyguardMessageEnable(getContext()); 
		mTipsEnabled = KeyguardSetting.isKeyguardOperationTipsNeeded(getContext());
		// The list is enabled when either messages or operation tips are on.
		mNotificationEnabled |= mTipsEnabled;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
		// When disabled, no adapter is ever created, so every later adapter use is guarded by
		// mNotificationEnabled or by a null check.
		if(mNotificationEnabled) {
			initListView();
		}else {
			mSwipeListView.setVisibility(GONE);
			changeNotificationCoverBackground(false);
		}
	}
	
	interface IKeyguardMessageCallback {
	    public void onKeyguardMessageChanged(boolean hasMessage);
	}
	private IKeyguardMessageCallback mKeyguardMessageCallback;
	/**
	 * Pushes the current state at once, so a callback registered after items arrived still learns
	 * about them.
	 */
	void setKeyguardMessageCallback(IKeyguardMessageCallback callback) {
	    mKeyguardMessageCallback = callback;
	    changeNotificationCoverBackground();
	}
	
	public void setKeyguardUnlock(KeyguardViewRoot callback) {
		mCallback = callback;
	}

	private void changeNotificationCoverBackground(boolean hasMessage) {
	    if(mKeyguardMessageCallback != null) {
	        mKeyguardMessageCallback.onKeyguardMessageChanged(hasMessage);
	    }
	}
	
	/**
	 * Does nothing when the list is disabled and the adapter was never created.
	 */
	private void changeNotificationCoverBackground() {
	    if(mListViewAdapter != null) {
	        changeNotificationCoverBackground(mListViewAdapter.getCount() > 0);
	    }
	}
	private void initViews() {
		mLayerUp = (RelativeLayout) findViewById(R.id.layer_slide_up);
		mCamera = (ImageView) findViewById(R.id.slide_bottom_bar_camera);
		mSwipeListView = (SwipeListView) findViewById(R.id.listview);
	}

	private void initListView() {
		mListViewAdapter = new SLVAdapter(getContext(), null, mTipsEnabled);
		mSwipeListView.setAdapter(mListViewAdapter);
		mSwipeListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mSwipeListView.setSwipeListViewListener(new NotificationListListener());
		changeNotificationCoverBackground();
	}
	
	/**
	 * Only add and remove types change the adapter; any other type just refreshes the list and
	 * cover, and null data is ignored.
	 */
	synchronized void onNotificationChanged(NotificationData data) {
		ULog.debugIf(DEBUG, "Host onNotificationChanged " + data);
		if(!mNotificationEnabled) {
			return;
		}
		if(null != data) {
			if(data.isPost == KNConst.NOTIFY_TYPE_ADD) {
				mListViewAdapter.onNotificationAdd(data);
			}else if(data.isPost == KNConst.NOTIFY_TYPE_REMOVE) {
				mListViewAdapter.onNotificationRemove(data);
			}
			mListViewAdapter.notifyDataSetChanged();
			changeNotificationCoverBackground();
		}
	}
	
	synchronized void onTimeChanged() {
		if(!mNotificationEnabled) {
			return;
		}
		mListViewAdapter.onTimeChanged();
		mListViewAdapter.notifyDataSetChanged();
		mSwipeListView.invalidate();
	}
	
	private KeyguardViewDefault2 getMyParent() {
	    if(getParent() != null && (getParent() instanceof KeyguardViewDefault2)) {
	        return (KeyguardViewDefault2) getParent();
	    }
	    return null;
	}
	
	/**
	 * Uses raw screen coordinates to match getLocationOnScreen in pointInView. The camera is
	 * tested first, so its enlarged area wins over the list. With a password set, touches outside
	 * both yield NONE, so slide-to-unlock is off.
	 */
	private void setPressedMode(MotionEvent ev) {
		float x = ev.getRawX();
		float y = ev.getRawY();
		if(pointInView(x, y, mCamera)) {
			ULog.debugIf(DEBUG, "point on camera");
			mWhichPressed = PRESSED_CAMERA;
			mCamera.setBackgroundResource(R.drawable.keyguard_button_pressed_bg);
		} else if(mNotificationEnabled && pointInView(x, y, mSwipeListView)) {
			ULog.debugIf(DEBUG, "point on listview");
			mWhichPressed = PRESSED_NONE;
		} else if (mHasPassword){
			mWhichPressed = PRESSED_NONE;
		} else {
			mWhichPressed = PRESSED_SLIDE_RIGHT;
		}
	}
	
	/**
	 * At density 3 the camera rectangle extends 24 px to the left and 144 px above the button.
	 */
	private boolean pointInView(final float x, final float y, final View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		RectF rect = mViewRect;
		if(view == mCamera) { // the camera's touch area is extended to the left and top
			rect.left = location[0] - mCameraExX;
			rect.top = location[1] - mCameraExY;
			rect.right = location[0] + view.getMeasuredWidth();
			rect.bottom = location[1] + view.getMeasuredHeight();
		}else {
			rect.left = location[0];
			rect.top = location[1];
			rect.right = location[0] + view.getMeasuredWidth();
			rect.bottom = location[1] + view.getMeasuredHeight();
		}
		return rect.contains(x, y);
	}
	
	boolean isAnimating() {
		return mAnimating;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(!mAnimating) {
			final int action = event.getAction();
			final int actionMasked = action & MotionEvent.ACTION_MASK;
			// The previous copy is returned to the pool before being replaced, so only one copy is
			// ever held.
			if (mLastMotionEvent != null) {
				mLastMotionEvent.recycle();
			}
			mLastMotionEvent = MotionEvent.obtain(event);
			switch (actionMasked) {
				case MotionEvent.ACTION_DOWN:
					ULog.debugIf(DEBUG, "onintercept down");
					mLastMotionY = event.getY();
					setPressedMode(event);
					mTouching = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ULog.debugIf(DEBUG, "onintercept move/up/cancel");
					break;
				default:
					break;
			}
			// Any pressed mode other than NONE steals the gesture from the children on the down
			// event; touches on the list stay with the list.
			return super.onInterceptTouchEvent(event) || mWhichPressed != PRESSED_NONE;
		}else {
			return true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mAnimating) {
			return false;
		}
		aquireVelocity();
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
				ULog.debugIf(DEBUG, "ontouchevent down");
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				mDeltaY = 0;
				mOffsetY = 0;
				if(mWhichPressed == PRESSED_CAMERA && mHandler != null) {
					mNeedComplete = true;
					mHandler.removeMessages(1);
					mHandler.sendEmptyMessageDelayed(1, 20);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				// dy is how far the finger has risen since down, clamped at 0. dx is clamped to 0
				// or less, so only rightward drags move the layer: down at x=100, move to x=300
				// gives dx=-200, and scrollTo(-200) shows the layer shifted 200 px right.
				int dy = (int)(mLastMotionY - y);
				if(dy < 0) {
					dy = 0;
				}
				float x = event.getX();
				int dx = (int)(mLastMotionX - x);
				if(dx > 0) {
					dx = 0;
				}
				mDeltaY = Math.abs(dy) + mOffsetY;
				mDeltaX = Math.abs(dx); 
				if(mWhichPressed == PRESSED_SLIDUP) {
					scrollTo(0, dy);
				}else if(mWhichPressed == PRESSED_CAMERA) {
					// Once the finger rises more than 1 px, the nudge stops and the finger alone
					// drives the offset.
					if(dy > 1 && mHandler != null) {
						mHandler.removeMessages(1);
						mNeedComplete = false;
	    			}
					scrollTo(0, (int)mDeltaY);
				}else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
					mLayerUp.scrollTo(dx, 0);
				}
				updateWallpaperView();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clears the pressed background set on touch-down.
				mCamera.setBackgroundDrawable(null);
				mTouching = false;
				float ty = event.getY();
				int tdy = (int)(mLastMotionY - ty);
				if(tdy < 0) {
					tdy = 0;
				}
				float tx = event.getX();
				int tdx = (int)(mLastMotionX - tx);
				if(tdx > 0){
					tdx = 0;
				}
				mDeltaY = Math.abs(tdy) + mOffsetY;
				updateWallpaperView();
				mDeltaX = Math.abs(tdx);
				if(mWhichPressed == PRESSED_SLIDUP) {
					scrollTo(0, tdy);
				}else if(mWhichPressed == PRESSED_CAMERA) {
					scrollTo(0, (int)mDeltaY);
				}else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
					mLayerUp.scrollTo(tdx, 0);
				}
				// Camera decision, for a height of 1920: a downward fling faster than 1800 px/s
				// always springs back. Otherwise the view unlocks when it has risen beyond 1152 px
				// or the upward fling exceeds 1800 px/s.
				if(mWhichPressed == PRESSED_CAMERA) {
					mVelocityTracker.computeCurrentVelocity(1000);
					final float velocityY = mVelocityTracker.getYVelocity();
					if(velocityY > VELOCITX_THRESHOLD) {
						doAnimation(false);
					}else if(mDeltaY > getHeight() * 0.6f || velocityY < VELOCITY_THRESHOLD) {
						doAnimation(true);
					}else {
						doAnimation(false);
					}
				}else if(mWhichPressed == PRESSED_SLIDE_RIGHT){
					mVelocityTracker.computeCurrentVelocity(1000);
					final float velocityX = mVelocityTracker.getXVelocity();
					if(velocityX < VELOCITY_THRESHOLD) {
						doAnimation(false);
					}else if(mDeltaX > getWidth() * 0.6f || velocityX > VELOCITX_THRESHOLD) {
						doAnimation(true);
					}else {
						doAnimation(false);
					}
				}
				// The tracker is recycled at the end of each gesture; aquireVelocity obtains a new
				// one on the next event.
				releaseVelocity();
				break;
		}
		if(mWhichPressed != PRESSED_NONE) {
			invalidate();
		}
		// Returning true keeps the remaining events of a gesture coming to this view.
		return mWhichPressed != PRESSED_NONE;  
	}
	
	private void aquireVelocity() {
		if(null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}
	
	private void releaseVelocity() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
	}
	
	/**
	 * Stores mUnlock, which computeScroll reads to choose the unlock or back path, and sets
	 * mAnimating so input stays blocked until that path finishes.
	 */
	private void doAnimation(boolean isUnlock) {
		mUnlock = isUnlock;
		if(mWhichPressed == PRESSED_SLIDUP) {
			ULog.debugIf(DEBUG, "do animation slide up");
			if(isUnlock) {
				int t = getScrollY();
				mScroller.startScroll(0, t, 0, getHeight() - t , SCROLL_DURATION);
			}else {
				int t = getScrollY();
				mScrollBack.startScroll(0, t, 0, -t, mDeltaY == 0 ? SCROLL_DURATION_DEFAULT : SCROLL_DURATION_BACK);
			}
		}else if(mWhichPressed == PRESSED_CAMERA) {
			if(isUnlock) {
				int t = getScrollY();
				// Scrolls by the remaining height, so the content ends fully above the top edge.
				int dt = getHeight() - t;
				mScroller.startScroll(0, t, 0, dt, SCROLL_DURATION);
			}else {
				// While the nudge is still climbing, the spring-back is left to the Handler. It
				// starts the spring-back once mOffsetY reaches the maximum, because mTouching is
				// already false by then.
				if(!(mNeedComplete && mOffsetY < mOffsetMax)) {
					doCameraBackAnim();
					mNeedComplete = false;
				}
			}
		}else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			if(isUnlock) {
				int t = mLayerUp.getScrollX();
				// Moves by twice the width from the current offset: with a width of 1080 and
				// t=-700, the layer ends at -2860, well past the right edge.
				mScroller.startScroll(t, 0, getWidth() * -2, 0, SCROLL_DURATION);
			}else {
				int t = mLayerUp.getScrollX();
				mScrollBackNormal.startScroll(t, 0, -t, 0, mDeltaX == 0 ? SCROLL_DURATION_DEFAULT : SCROLL_DURATION);
			}
		}
		mAnimating = true;
	}
	
	private void doCameraBackAnim(){
		// Animates scrollY from its current value back to 0.
		int t = getScrollY();
		mScrollBack.startScroll(0, t, 0, -t, mDeltaY == 0 ? SCROLL_DURATION_DEFAULT : SCROLL_DURATION_BACK);
		mAnimating = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if(!mTouching && mWhichPressed != PRESSED_NONE) {
			if(mUnlock) {
				computeScrollUnlock();
			}else {
				computeScrollBack();
			}
		}
	}
	
	private void computeScrollBack() {
		boolean done = true;
		if(mWhichPressed == PRESSED_SLIDUP) {
			done = !mScrollBack.computeScrollOffset();
			if(!done) {
				int curY = mScrollBack.getCurrY();
				scrollTo(0, curY);
				mDeltaY = Math.abs(curY);
				updateWallpaperView();
				invalidate();
			}else {
				mDeltaY = 0;
				updateWallpaperView();
				mAnimating = false;
				mScrollBack.abortAnimation();
				mScrollBack.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				if(mUnlock && mCallback != null) {
					mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
				}
			}
		}else if(mWhichPressed == PRESSED_CAMERA) {
			// While the nudge is pending, the Handler owns the scroll position, so this frame does
			// nothing.
			if(!mNeedComplete) {
				done = !mScrollBack.computeScrollOffset();
				if(!done) {
					int curY = mScrollBack.getCurrY();
					scrollTo(0, curY);
					mDeltaY = Math.abs(curY);
					updateWallpaperView();
					invalidate();
				}else {
					mDeltaY = 0;
					mOffsetY = 0;
					mNeedComplete = false;
					updateWallpaperView();
					mAnimating = false;
					mScrollBack.abortAnimation();
					mScrollBack.forceFinished(true);
					mWhichPressed = PRESSED_NONE;
					if(mUnlock && getMyParent() != null) {
					    getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_CAMERA);
					}
				}
			}
		}else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			done = !mScrollBackNormal.computeScrollOffset();
			if(!done) {
				int curX = mScrollBackNormal.getCurrX();
				mLayerUp.scrollTo(curX, 0);
				mDeltaX = Math.abs(curX);
				invalidate();
			}else {
				mDeltaX = 0;
				mAnimating = false;
				mScrollBackNormal.abortAnimation();
				mScrollBackNormal.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				if(mUnlock && getMyParent() != null) {
				    getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
				}
			}
		}
	}
	
	/**
	 * Steps mScroller for the unlock run. On completion it resets the pressed mode and hands off
	 * to mCallback with the unlock type that matches the gesture.
	 */
	private void computeScrollUnlock() {
		boolean done = true;
		if(mWhichPressed == PRESSED_SLIDUP) {
			done = !mScroller.computeScrollOffset();
			if(!done) {
				int curY = mScroller.getCurrY();
				scrollTo(0, curY);
				mDeltaY = Math.abs(curY);
				updateWallpaperView();
				invalidate();
			}else {
				mAnimating = false;
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				if(mUnlock && mCallback != null) {
					mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
				}
			}
		}else if(mWhichPressed == PRESSED_CAMERA) {
			done = !mScroller.computeScrollOffset();
			if(!done) {
				int curY = mScroller.getCurrY();
				scrollTo(0, curY);
				mDeltaY = Math.abs(curY);
				updateWallpaperView();
				invalidate();
			}else {
				mAnimating = false;
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				// With a password, the camera launch is handed to mCallback as a runnable, and
				// after 100 ms the pager moves to the password page. Without one, the unlock is
				// requested directly with the camera type.
				if(mUnlock) {
					if(mHasPassword) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mCallback != null) {
									mCallback.setRunnable(new Runnable() {
										
										@Override
										public void run() {
											LockUtil.openCamera(getContext());
										}
									});
								}
								enterPasswordPage(1);
						
							}
						}, 100);
					}else {
						if(mCallback != null) {
							mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_CAMERA);
						}
					}
					
				}
			}
		}else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			done = !mScroller.computeScrollOffset();
			if(!done) {
				int curX = mScroller.getCurrX();
				mLayerUp.scrollTo(curX, 0);
				mDeltaX = Math.abs(curX);
				invalidate();
			}else {
				mDeltaX = 0;
				mAnimating = false;
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				if(mUnlock && mCallback != null) {
					mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
				}
			}
		}
	}
	
	
	
	/**
	 * Returns false when there is no password or no message callback. The cast requires the
	 * registered message callback to be a KeyguardViewRoot.
	 */
	private boolean enterPasswordPage(int fromType) {
		if(mHasPassword && mKeyguardMessageCallback!=null) {
			((KeyguardViewRoot)mKeyguardMessageCallback).mViewPaper.setCurrentItem(0, true);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Turns list swipes into actions: the direction seen at open time decides whether a dismissed
	 * item opens its app or is just cleared.
	 */
	class NotificationListListener extends BaseSwipeListViewListener {
		
		@Override
		public void onStartOpen(int position, int action, boolean right) {
			// A right swipe means unlock and open the item's app; a left swipe means dismiss only.
			if(right) {
				mUnlockAndEnterApp = true;
			}else {
				mUnlockAndEnterApp = false;
			}
		}
		
		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			if(reverseSortedPositions != null) {
				SLVItem slvItem = null;
				try {
					// The item is read before removal, because removal shifts positions. The
					// positions arrive in descending order, so removing the highest index first
					// leaves the lower ones valid.
					slvItem = mListViewAdapter.getItem(reverseSortedPositions[0]);
					for (int position : reverseSortedPositions) {
						mListViewAdapter.remove(position);
					}
				}catch (Exception e) {
					slvItem = null;
				}catch (Error e) {
					slvItem = null;
				}
				final SLVItem item = slvItem;
				mListViewAdapter.notifyDataSetChanged();
				changeNotificationCoverBackground();
				if(item != null) {
					// deal with the staff of item
					if(mUnlockAndEnterApp) {
						if(getMyParent() != null) {
							Intent intent = null;
							// A PendingIntent on the item is preferred; otherwise the call and SMS
							// packages are mapped to adapted components by key.
							if(item.intent != null) {
								if(mCallback != null) {
									mCallback.setRunnable(new Runnable() {
										
										@Override
										public void run() {
											try {
												item.intent.send();
											} catch (PendingIntent.CanceledException e) {
												e.printStackTrace();
											}
										}
									});
								}
								intent = null;
			                }else {
			                	try {
									if (PACKAGE_CALL.equals(item.pname)) {
										intent = startIntentByAdapter("dial");
									} else if (PACKAGE_SMS.equals(item.pname)) {
										intent = startIntentByAdapter("mms");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
			                }
							if(intent != null) {
								final Intent it = intent;
								if(mCallback != null) {
									mCallback.setRunnable(new Runnable() {
										@Override
										public void run() {
											try {
												getContext().startActivity(it);
											}catch (Exception e) {
											}
										
										}
									});
								}
								
							}
							
							// The launch runnable has already been handed to mCallback; after 100
							// ms this either shows the password page or requests a normal unlock.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mHasPassword) {
										enterPasswordPage(2);
									}else {
										if(mCallback != null) {
											mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
										}
									}
								}
							}, 100);
						}
					}else {
						// A left dismissal tells the parent that the missed call or message was
						// cancelled.
						if(PACKAGE_CALL.equals(item.pname)) {
							getMyParent().onMissedCallCanceled();
						}else if(PACKAGE_SMS.equals(item.pname)) {
							getMyParent().onMissedMmsCanceled();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds an explicit intent from the AdaptConfigs entry for the key, flagged to start in a new
	 * task; returns null when there is no entry.
	 */
	public Intent startIntentByAdapter(String adaptKey) {
		AdaptEntry entry = null;
		ComponentName component = null;
		Intent intent = null;
		entry = AdaptConfigs.INSTANCE.get(adaptKey);
		if(entry != null) {
			component = new ComponentName(entry.pkgName, entry.clzName);
			intent = new Intent();
			intent.setComponent(component);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void onResume() {
		ULog.debugIf(DEBUG, "onResume");
	}

	@Override
	public void onPause() {
		ULog.debugIf(DEBUG, "onPause");
		// Replays the last event as a cancel so a half-finished list swipe is aborted, then closes
		// any opened rows before the general reset.
		if(mNotificationEnabled && mLastMotionEvent != null) {
			MotionEvent ev = MotionEvent.obtain(mLastMotionEvent);
			ev.setAction(MotionEvent.ACTION_CANCEL);
			mSwipeListView.dispatchTouchEvent(ev);
			mLastMotionEvent.recycle();
			mLastMotionEvent = null;
			ev.recycle();
			mSwipeListView.closeOpenedItems();
			mListViewAdapter.notifyDataSetChanged();
			mSwipeListView.invalidate();
		}
		reset();
	}

	@Override
	public void onReset() {
		reset();
	}
	
	/**
	 * Stops the nudge, aborts two of the scrollers and drops the velocity tracker. It scrolls both
	 * this view and mLayerUp back to 0 and clears every gesture flag, so the next touch starts
	 * from rest.
	 */
	private void reset() {
		if(null != mHandler) {
			mHandler.removeMessages(1);
		}
		mOffsetY = 0;
		mNeedComplete = false;
		mScroller.abortAnimation();
		mScroller.forceFinished(true);
		
		mScrollBack.abortAnimation();
		mScrollBack.forceFinished(true);
		
		releaseVelocity();
		
		mLayerUp.scrollTo(0, 0);
		scrollTo(0, 0);
		
		mWhichPressed = PRESSED_NONE;
		mUnlockAndEnterApp = false;
		mUnlock = false;
		mAnimating = false;
		mTouching = false;

		mLastMotionY = 0;
		mDeltaY = 0;
		if(mWallpaperView != null) {
		    mWallpaperView.resetOffsetY();
		}
	}
	@Override
	public void cleanUp() {
		if(null != mHandler) {
			mHandler.removeMessages(1);
		}
		mHandler = null;
	}
	
	private KeyguardViewWallpaper mWallpaperView;
	
	void setWallpaperView(KeyguardViewWallpaper view) {
	    mWallpaperView = view;
	}
	
	/**
	 * The wallpaper gets the scroll and drag distance only in camera mode.
	 */
	private void updateWallpaperView() {
	    if(mWhichPressed == PRESSED_CAMERA && mWallpaperView != null) {
            mWallpaperView.updateOffsetY(getScrollY(), mDeltaY);
        }
	}
}
