/*
 * A FrameLayout that shows the lock screen: a wallpaper behind its layers, an optional swipeable
 * notification list, and touch gestures that end in unlock animations. On ACTION_DOWN,
 * onInterceptTouchEvent calls setPressedMode to pick a mode: a camera drag, a slide-right drag, or
 * PRESSED_NONE over the list, which leaves touches to the list. onTouchEvent moves this view
 * vertically or the mLayerUp child horizontally with the finger; on release, distance and velocity
 * choose doAnimation(true or false). computeScroll then steps the chosen Scroller each frame and,
 * when it ends, asks the parent KeyguardViewDefault to unlock or restore its backgrounds. reset,
 * run from onPause and onReset, returns all scroll positions and flags to idle.
 */
package com.dalvono.cma.keyguard.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calrenor.goldlib.R;
import com.dalvono.cma.keyguard.IKeyguardUnlock;
import com.dalvono.cma.keyguard.KeyguardViewCallback;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SLVAdapter;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SLVItem;
import com.dalvono.cma.keyguard.fortysevendeg.swipelistview.SwipeListView;
import com.dalvono.cma.keyguard.notification.KNConst;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.ULog;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.WallPaperBlurManager;
import com.dalvono.launcherin.WallPaperCacheManager;

@Deprecated
public class KeyguardViewHost extends FrameLayout implements KeyguardViewCallback {
	
	private final static boolean DEBUG = false;

	/**
	 * Milliseconds for every unlock animation, and for a horizontal return after a real drag.
	 */
	private final static int SCROLL_DURATION = 350;
	/**
	 * Near-instant duration, used for a return when the finger never moved (delta is zero).
	 */
	private final static int SCROLL_DURATION_DEFAULT = 10;
	/**
	 * Duration of a vertical return to zero after a drag.
	 */
	private final static int SCROLL_DURATION_BACK = 850;
	/**
	 * Fling thresholds in pixels per second, matching computeCurrentVelocity(1000). The positive
	 * one means a fast move down or right, the negative one a fast move up or left.
	 */
	private final static int VELOCITX_THRESHOLD = 1800;

	private final static int VELOCITY_THRESHOLD = -1800;
	
	/**
	 * mLayerBg holds the wallpaper drawable and is hidden during a camera drag, when
	 * drawBackground2 paints the wallpaper instead.
	 */
	private ImageView mCamera, mLayerBg;
	/**
	 * Child layer that scrolls horizontally during a slide-right gesture.
	 */
	private RelativeLayout mLayerUp;
	
	private FrameLayout mLayerNotificationBg;
	private SwipeListView mSwipeListView;
	
	/**
	 * mScroller drives all unlock animations and mScrollBack drives vertical returns.
	 * mScrollBackNormal drives horizontal returns.
	 */
	private Scroller mScroller, mScrollBack;
	private Scroller mScrollBackNormal;
	private static final int PRESSED_NONE = -1;
	private static final int PRESSED_SLIDUP = 1;
	private static final int PRESSED_CAMERA = 2;
	private static final int PRESSED_SLIDE_RIGHT = 3;
	/**
	 * Gesture mode chosen on ACTION_DOWN; it goes back to PRESSED_NONE when an animation finishes
	 * or reset runs.
	 */
	private int mWhichPressed = PRESSED_NONE;
	private float mDensity = 1.0f;
	/**
	 * Extra hit area for the camera button, added to its left and top edges. It is converted from
	 * 8dp and 48dp in the constructor, so at density 2.0 it is 16 and 96 pixels.
	 */
	private int mCameraExX = 0;
	private int mCameraExY = 0;
	/**
	 * Reused by pointInView so that hit tests do not allocate a rect for each touch.
	 */
	private RectF mViewRect = new RectF();
	
	/**
	 * Also true when only tips are enabled, because the constructor ORs the two settings.
	 */
	private boolean mNotificationEnabled;
	private boolean mTipsEnabled;
	private Drawable mDrawable;
	private Bitmap mBitmap;
	/**
	 * Set to true on both loading paths in onFinishInflate, so onDetachedFromWindow recycles
	 * whatever bitmap was loaded.
	 */
	private boolean mUseApkBitmap = false;

	/**
	 * mBound is where drawBackground2 places the bitmap and mClipRect limits what it paints; both
	 * are reused on every frame.
	 */
	private Rect mBound = new Rect();
	private final Rect mClipRect = new Rect();

	/**
	 * Picks which scroller computeScroll follows: mScroller when true, the return scrollers when
	 * false.
	 */
	private boolean mUnlock = false;
	/**
	 * While true, onInterceptTouchEvent takes every event and onTouchEvent drops it, so a running
	 * animation cannot be disturbed.
	 */
	private boolean mAnimating = false;
	/**
	 * computeScroll does nothing while a finger is down, so the drag alone sets the scroll
	 * position.
	 */
	private boolean mTouching = false;
	/**
	 * Written by NotificationListListener.onStartOpen and read in onDismiss to decide between
	 * launching the item's app and cancelling it.
	 */
	private boolean mUnlockAndEnterApp = false;
	/**
	 * Package names read once at construction and compared with a dismissed item's pname.
	 */
	private String PACKAGE_CALL;
	private String PACKAGE_SMS;

	/**
	 * Gesture origin, recorded on ACTION_DOWN; each move is measured against it, not against the
	 * previous event.
	 */
	private float mLastMotionY;
	/**
	 * Size of the current drag, also set from scroller positions during animations. A zero value
	 * makes the return animations use the short duration.
	 */
	private float mDeltaY, mDeltaX;
	private float mLastMotionX;
	/**
	 * Copy of the latest intercepted event, kept so onPause can send an ACTION_UP to the list.
	 */
	private MotionEvent mLastMotionEvent;

	/**
	 * Obtained lazily on the first touch, and recycled on up, cancel or reset.
	 */
	private VelocityTracker mVelocityTracker;

	private SLVAdapter mListViewAdapter;
	
	public KeyguardViewHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Settings are read only here, so a change takes effect only in a newly built view.
		PACKAGE_CALL = KeyguardSetting.getPackageNameOfCall();
		PACKAGE_SMS = KeyguardSetting.getPackageNameOfSms();
		mScroller = new Scroller(getContext(), new AccelerateInterpolator());
		mScrollBack = new Scroller(getContext(), new DBInterpolator());
		mScrollBackNormal = new Scroller(getContext(), new DecelerateInterpolator());
		mDensity = getResources().getDisplayMetrics().density;
		// Converts the camera hit margins from dp to pixels.
		mCameraExX = (int) (8.0f * mDensity);
		mCameraExY = (int) (48.0f * mDensity);
		mNotificationEnabled = KeyguardSetting.isKeyguardMessageEnable(getContext());
		mTipsEnabled = KeyguardSetting.isKeyguardOperationTipsNeeded(getContext());
		// Tips appear as list items, so enabling tips alone still turns the notification list on.
		mNotificationEnabled |= mTipsEnabled;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A cached wallpaper drawable is preferred; it is cast to FastBitmapDrawable so its bitmap
		// can also be drawn directly in drawBackground2.
		mDrawable = WallPaperCacheManager.getStableDrawable(mContext);
		if(mDrawable != null) {
			mBitmap = ((FastBitmapDrawable)mDrawable).getBitmap();
			mUseApkBitmap = true;
		} else {
			// Fallback: decode the bundled image and build the drawable from it. If memory runs
			// out, the fields stay null or half set, and drawBackground2 then skips drawing.
			try {
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.colourful_5);
				mDrawable = WallPaperBlurManager.clipDrawable(mContext, mBitmap,false);
				mUseApkBitmap = true;
			} catch (OutOfMemoryError t) {
			}
		}
		// Must run before the list setup below, because it looks up mSwipeListView.
		initViews();
		
		if(mNotificationEnabled) {
			initListView();
		} else {
			// With notifications off, both the list and its cover background are hidden.
			mSwipeListView.setVisibility(View.GONE);
			changeNotificationCoverBackground(false);
		}
	}
	
	
	/**
	 * Returns early when a usable bitmap exists. Otherwise it scales the bundled image to the
	 * screen size in portrait orientation. A 1920x1080 display is swapped to 1080x1920. The
	 * unscaled source is recycled only when scaling produced a different bitmap. Any failure
	 * leaves mBitmap null.
	 */
	private void createDefaultWallpaper() {
		if(mBitmap != null && !mBitmap.isRecycled()) {
			return;
		}
		try {
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			if(width > height) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colourful_5);
			mBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);
			if(mBitmap != bmp && bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch(Exception e) {
			mBitmap = null;
		} catch(OutOfMemoryError e) {
			System.gc();
			mBitmap = null;
		} catch(Error e) {
			System.gc();
			mBitmap = null;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		ULog.debugIf(DEBUG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
		// The drawable is removed from the view before the bitmap is recycled, so the view cannot
		// draw a recycled bitmap.
		if(mLayerBg != null) {
			mLayerBg.setBackgroundDrawable(null);
		}
		mDrawable = null;
		if(mBitmap != null && !mBitmap.isRecycled() && mUseApkBitmap) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
	
	/**
	 * Null-safe, because the cover view is looked up by id and may be missing.
	 */
	private void changeNotificationCoverBackground(boolean visible) {
		if(mLayerNotificationBg != null) {
			int visible_flag = visible?View.VISIBLE:View.GONE;
			mLayerNotificationBg.setVisibility(visible_flag);
		}
	}
	
	/**
	 * Shows the cover when the adapter has at least one item; does nothing before initListView
	 * creates the adapter.
	 */
	private void changeNotificationCoverBackground() {
		if(mListViewAdapter != null) {
			changeNotificationCoverBackground(mListViewAdapter.getCount() > 0);
		}
	}
	
	private void initViews() {
		mLayerBg = (ImageView) findViewById(com.dalvono.launcherin.R.id.layer_host_bg);
		mLayerNotificationBg = (FrameLayout) findViewById(com.dalvono.launcherin.R.id.layer_host_msg_cover_bg);
		mLayerUp = (RelativeLayout) findViewById(com.dalvono.launcherin.R.id.layer_slide_up);
		mCamera = (ImageView) findViewById(com.dalvono.launcherin.R.id.slide_bottom_bar_camera);
		mLayerBg.setBackgroundDrawable(mDrawable);
		mSwipeListView = (SwipeListView) findViewById(com.dalvono.launcherin.R.id.listview);
	}

	private void initListView() {
		// The adapter starts with no cursor or data; the tips flag tells it whether to add tip
		// items.
		mListViewAdapter = new SLVAdapter(getContext(), null, mTipsEnabled);
		mSwipeListView.setAdapter(mListViewAdapter);
		mSwipeListView.setChoiceMode(SwipeListView.CHOICE_MODE_NONE);
		mSwipeListView.setSwipeListViewListener(new NotificationListListener());
		changeNotificationCoverBackground();
	}

	/**
	 * Synchronized with onTimeChanged on this instance, so adapter updates do not interleave. It
	 * returns early when notifications are off, since no adapter exists then.
	 */
	synchronized void onNotificationChanged(NotificationData data) {
		ULog.debugIf(DEBUG, "Host onNotificationChanged " + data);
		if(!mNotificationEnabled) {
			return;
		}
		// A null event is ignored. Any other isPost value skips the add and remove calls but still
		// refreshes the list and cover.
		if (data != null) {
			// 1 = posted, 2 = removed
			if (data.isPost == KNConst.NOTIFY_TYPE_ADD) {
				mListViewAdapter.onNotificationAdd(data);
			} else if (data.isPost == KNConst.NOTIFY_TYPE_REMOVE) {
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
		// Lets the adapter update its time-based state, then redraws the list.
		mListViewAdapter.onTimeChanged();
		mListViewAdapter.notifyDataSetChanged();
		mSwipeListView.invalidate();
	}

	/**
	 * Returns the parent only when it is a KeyguardViewDefault; otherwise null.
	 */
	private KeyguardViewDefault getMyParent() {
		if (getParent() != null && getParent() instanceof KeyguardViewDefault) {
			return (KeyguardViewDefault) getParent();
		}
		return null;
	}

	private void setPressedMode(MotionEvent ev) {
		// Raw screen coordinates are used because pointInView builds its rects from
		// getLocationOnScreen.
		float x = ev.getRawX();
		float y = ev.getRawY();
		// Camera press: the parent switches to its camera background and mLayerBg is hidden, so
		// dispatchDraw paints the wallpaper as it slides. The pressed highlight is set only when a
		// parent exists.
		if (pointInView(x, y, mCamera)) {
			ULog.debugIf(DEBUG, "point on camera");
			mWhichPressed = PRESSED_CAMERA;
			if (getMyParent() != null) {
				getMyParent().enableCameraBackground(true);
				getMyParent().enableTransBackground(false);
				mCamera.setBackgroundResource(com.dalvono.launcherin.R.drawable.keyguard_button_pressed_bg);
			}
			mLayerBg.setVisibility(View.GONE);
		} else {
			if (getMyParent() != null) {
				getMyParent().enableCameraBackground(false);
			}
			// A touch on a visible list leaves the mode at PRESSED_NONE, so the list handles it; a
			// touch anywhere else starts a slide-right drag.
			if(mNotificationEnabled && pointInView(x, y, mSwipeListView)) {
				ULog.debugIf(DEBUG, "point on listview");
				mWhichPressed = PRESSED_NONE;
			} else {
				mWhichPressed = PRESSED_SLIDE_RIGHT;
			}
		}
	}
	
	private void changeTransAlpha(float deltaY) {
		// Fades to zero at half the view height. With height 1000, deltaY 250 gives 0.5; deltaY
		// above 500 gives a negative value, which is passed on unchanged.
		float alpha = 1 - Math.abs(deltaY) / getHeight() * 2;
		if (getMyParent() != null) {
			getMyParent().changeTransBackgroundAlpha(alpha);
		}
	}

	/**
	 * The result comes from screen position plus measured size. Only the camera's rect grows,
	 * leftward and upward. Camera at (600,1700), size 100x100, density 2: the rect is
	 * (584,1604)-(700,1800).
	 */
	private boolean pointInView(float x, float y, View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		RectF frame = mViewRect;
		if (v == mCamera) {
			frame.left = location[0] - mCameraExX;
			frame.top = location[1] - mCameraExY;
			frame.right = location[0] + v.getMeasuredWidth();
			frame.bottom = location[1] + v.getMeasuredHeight();
		} else {
			frame.left = location[0];
			frame.top = location[1];
			frame.right = location[0] + v.getMeasuredWidth();
			frame.bottom = location[1] + v.getMeasuredHeight();
		}
		ULog.debugIf(DEBUG, "pointInView x = " + x + " y = " + y);
		ULog.debugIf(DEBUG, "pointInView " + frame.toString());
		return frame.contains(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taking all events here keeps them from children while an animation runs.
		if (mAnimating) {
			return true;
		}
		final int action = event.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		// Every event is copied and the previous copy is recycled, so only the newest stays alive
		// for onPause.
		if (mLastMotionEvent != null) {
			mLastMotionEvent.recycle();
		}
		mLastMotionEvent = MotionEvent.obtain(event);
		switch (actionMasked) {
		case MotionEvent.ACTION_DOWN:
			ULog.debugIf(DEBUG, "onintercept down");
			mLastMotionY = event.getY();
			setPressedMode(event);
			// Pauses computeScroll for the rest of the gesture.
			mTouching = true;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			ULog.debugIf(DEBUG, "onintercept move/up/cancel");
			break;
		}
		ULog.debugIf(DEBUG, "onintercept mode = " + mWhichPressed);
		ULog.debugIf(DEBUG, "onintercept " + (mWhichPressed != PRESSED_NONE));
		// A non-NONE mode steals the gesture for onTouchEvent, which also receives this DOWN and
		// records the X origin; list touches keep going to the list.
		return super.onInterceptTouchEvent(event) || mWhichPressed != PRESSED_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while animating drops the event.
		if (mAnimating) {
			return false;
		}
		aquireVelocity();
		mVelocityTracker.addMovement(event);
		if (mWhichPressed == PRESSED_SLIDUP) {
			ULog.debugIf(DEBUG, "ontouchevent slidup");
		} else if (mWhichPressed == PRESSED_CAMERA) {
			ULog.debugIf(DEBUG, "ontouchevent camera");
		} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			ULog.debugIf(DEBUG, "ontouchevent nomal");
		}
		final int action = event.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		switch (actionMasked) {
		case MotionEvent.ACTION_DOWN:
			ULog.debugIf(DEBUG, "ontouchevent down");
			mLastMotionY = event.getY();
			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Only upward travel counts, because a downward drag clamps to 0.
			int deltaY = (int) (mLastMotionY - y);
			if (deltaY < 0) {
				deltaY = 0;
			}
			float x = event.getX();
			// Only rightward travel counts. A finger moving from x=100 to x=400 gives -300, and
			// mLayerUp.scrollTo(-300, 0) shifts its content 300 pixels right.
			int deltaX = (int) (mLastMotionX - x);
			if (deltaX > 0) {
				deltaX = 0;
			}
			mDeltaY = Math.abs(deltaY);
			mDeltaX = Math.abs(deltaX);
			if (mWhichPressed == PRESSED_SLIDUP) {
				ULog.debugIf(DEBUG, "ontouchevent move slidup");
				scrollTo(0, deltaY);
				
				changeTransAlpha(getScrollY());
			} else if (mWhichPressed == PRESSED_CAMERA) {
				ULog.debugIf(DEBUG, "ontouchevent move camera");
				// The camera drag scrolls the whole view up under the finger, and drawBackground2
				// shows the wallpaper behind it.
				scrollTo(0, deltaY);
			} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
				ULog.debugIf(DEBUG, "ontouchevent move normal");
				mLayerUp.scrollTo(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release first applies the final finger position, exactly as a move would, and then
			// decides the outcome.
			mCamera.setBackgroundDrawable(null);
			mTouching = false;
			y = event.getY();
			deltaY = (int) (mLastMotionY - y);
			if (deltaY < 0) {
				deltaY = 0;
			}
			x = event.getX();
			deltaX = (int) (mLastMotionX - x);
			if (deltaX > 0) {
				deltaX = 0;
			}
			mDeltaY = Math.abs(deltaY);
			mDeltaX = Math.abs(deltaX);
			if (mWhichPressed == PRESSED_SLIDUP) {
				ULog.debugIf(DEBUG, "ontouchevent move slidup");
				scrollTo(0, deltaY);

				changeTransAlpha(getScrollY());
			} else if (mWhichPressed == PRESSED_CAMERA) {
				ULog.debugIf(DEBUG, "ontouchevent move camera");
				scrollTo(0, deltaY);
			} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
				ULog.debugIf(DEBUG, "ontouchevent move normal");
				mLayerUp.scrollTo(deltaX, 0);
			}
			if (mWhichPressed == PRESSED_CAMERA) {
				// A downward fling always returns the view. Otherwise, dragging past 60% of the
				// height or an upward fling unlocks. With height 1000, a slow 650 drag unlocks and
				// a slow 300 drag returns.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityY = mVelocityTracker.getYVelocity();
				ULog.debugIf(DEBUG, "velocity y = " + velocityY);
				if (velocityY > VELOCITX_THRESHOLD) {
					// do animation back
					doAnimation(false);
				} else if (mDeltaY > getHeight() * 0.6f || velocityY < VELOCITY_THRESHOLD) {
					// do animation unlock
					doAnimation(true);
				} else {
					// do animation back
					doAnimation(false);
				}
			} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
				// Mirror of the vertical rule: a leftward fling returns; travel past 60% of the
				// width or a rightward fling unlocks.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				ULog.debugIf(DEBUG, "velocity y = " + velocityX);
				if (velocityX < VELOCITY_THRESHOLD) {
					// do animation back
					doAnimation(false);
				} else if(mDeltaX > getWidth() * 0.6f || velocityX > VELOCITX_THRESHOLD) {
					// do animation unlock
					doAnimation(true);
				} else {
					// do animation back
					doAnimation(false);
				}
			}
			// The tracker is released for each gesture; aquireVelocity obtains a new one on the
			// next touch.
			releaseVelocity();
			break;
		default:
			break;
		}
		if (mWhichPressed != PRESSED_NONE) {
			invalidate();
		}
		// Consumes events only for an active gesture.
		return mWhichPressed != PRESSED_NONE;
	}

	private void aquireVelocity() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
	}

	private void releaseVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
	}

	/**
	 * Records the direction for computeScroll, starts one scroller from the current offset, and
	 * sets mAnimating.
	 */
	private void doAnimation(boolean unlock) {
		mUnlock = unlock;
		if (mWhichPressed == PRESSED_SLIDUP) {
			ULog.debugIf(DEBUG, "do animation slide up");
			if (unlock) {
				ULog.debugIf(DEBUG, "do animation slide up unlock");
				// Vertical unlock scrolls on to the full view height. Height 1000 at scrollY 650
				// gives dy 350 over 350 ms.
				int curY = getScrollY();
				int dy = getHeight() - curY;
				mScroller.startScroll(0, curY, 0, dy, // dx, dy
						SCROLL_DURATION);
			} else {
				ULog.debugIf(DEBUG, "do animation slide up back");
				int curY = getScrollY();
				ULog.debugIf(DEBUG, "do animation slide up back curY = " + curY);
				ULog.debugIf(DEBUG, "do animation slide up back curY over = " + (-curY));
				// The vertical return goes to 0, taking 850 ms after a drag and 10 ms when there
				// was none.
				int duration = SCROLL_DURATION_DEFAULT;
				if(mDeltaY != 0f) {
					duration = SCROLL_DURATION_BACK;
				}
				mScrollBack.startScroll(0, curY, 0, -curY, 
						duration);
			}
		} else if (mWhichPressed == PRESSED_CAMERA) {
			if (unlock) {
				ULog.debugIf(DEBUG, "do animation camera unlock");
				int curY = getScrollY();
				int dy = getHeight() - curY;
				mScroller.startScroll(0, curY, 0, dy, // dx, dy
						SCROLL_DURATION);
			} else {
				ULog.debugIf(DEBUG, "do animation camera back");
				int curY = getScrollY();
				ULog.debugIf(DEBUG, "do animation camera back curY = " + curY);
				ULog.debugIf(DEBUG, "do animation camera back curY over = " + (-curY));
				int duration = SCROLL_DURATION_DEFAULT;
				if(mDeltaY != 0f) {
					duration = SCROLL_DURATION_BACK;
				}
				mScrollBack.startScroll(0, curY, 0, -curY, 
						duration);
			}
		} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			if (unlock) {
				ULog.debugIf(DEBUG, "do animation normal unlock");
				int curX = mLayerUp.getScrollX();
				int dx = getWidth() - curX;
				ULog.debugIf(DEBUG, "do animation normal unlock " + curX + " " + dx);
				// Moves the layer two widths further right from where it is. Width 720 from curX
				// -300 ends at -1740. The dx above is used only for logging.
				mScroller.startScroll(curX, 0, -2 * getWidth(), 0, // dx, dy
						SCROLL_DURATION);
			} else {
				ULog.debugIf(DEBUG, "do animation normal back");
				int curX = mLayerUp.getScrollX();
				ULog.debugIf(DEBUG, "do animation normal back curX = " + curX);
				ULog.debugIf(DEBUG, "do animation normal back curX over = " + (-curX));
				// The horizontal return goes to 0, taking 350 ms after a drag and 10 ms when there
				// was none.
				int duration = SCROLL_DURATION;
				if(mDeltaX == 0f) {
					duration = SCROLL_DURATION_DEFAULT;
				}
				mScrollBackNormal.startScroll(curX, 0,  (-curX), 0, 
						duration);
			}
		}
		mAnimating = true;
	}

	@Override
	public void computeScroll() {
		// Called by the framework during drawing; does nothing while a finger is down or the view
		// is idle.
		if (mTouching || mWhichPressed == PRESSED_NONE) {
			return;
		}
		if (mUnlock) {
			computeScrollUnlock();
		} else {
			computeScrollBack();
		}
	}

	/**
	 * Each frame applies the scroller position and calls invalidate, which leads to another
	 * computeScroll. Once the scroller ends, this method clears the animation state and ends the
	 * gesture. computeScroll calls this method only when mUnlock is false, so each branch's final
	 * step restores the parent's backgrounds.
	 */
	private void computeScrollBack() {
		if (mWhichPressed == PRESSED_SLIDUP) {
			if (mScrollBack.computeScrollOffset()) {
				int curY = mScrollBack.getCurrY();
				ULog.debugIf(DEBUG, "11 curY = " + curY);
				scrollTo(0, curY);
				changeTransAlpha(getScrollY());
				mDeltaY = Math.abs(curY);
				ULog.debugIf(DEBUG, "back mDeltaY = " + mDeltaY);
				invalidate();
			} else {
				ULog.debugIf(DEBUG, "scroll over, unlock 11 ");
				mDeltaY = 0;
				mAnimating = false;
				mScrollBack.abortAnimation();
				mScrollBack.forceFinished(true);
				mWhichPressed = PRESSED_NONE;

				// 回滚后的事情
				if (mUnlock) {
					if (getMyParent() != null) {
						getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
					}
				} else {
					getMyParent().enableTransBackground(false);
				}

			}
		} else if (mWhichPressed == PRESSED_CAMERA) {
			if (mScrollBack.computeScrollOffset()) {
				int curY = mScrollBack.getCurrY();
				ULog.debugIf(DEBUG, "22 curY = " + curY);
				scrollTo(0, curY);
				mDeltaY = Math.abs(curY);
				invalidate();
			} else {
				ULog.debugIf(DEBUG, "scroll over, unlock 22 ");
				// Shows the wallpaper layer again, which was hidden when the camera press began.
				mLayerBg.setVisibility(View.VISIBLE);
				mDeltaY = 0;
				mAnimating = false;
				mScrollBack.abortAnimation();
				mScrollBack.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				// 回滚后的事情
				if (mUnlock) {
					if (getMyParent() != null) {
						getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_CAMERA);
					}
				} else {
					getMyParent().enableCameraBackground(false);
				}

			}
		} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			if (mScrollBackNormal.computeScrollOffset()) {
				int curX = mScrollBackNormal.getCurrX();
				ULog.debugIf(DEBUG, "22 curY = " + curX);
				mLayerUp.scrollTo(curX, 0);
				mDeltaX = Math.abs(curX);
				invalidate();
			} else {
				ULog.debugIf(DEBUG, "scroll over, unlock 22 ");
				mLayerBg.setVisibility(View.VISIBLE);
				mDeltaX = 0;
				mAnimating = false;
				mScrollBackNormal.abortAnimation();
				mScrollBackNormal.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				// 回滚后的事情
				if (mUnlock) {
					if (getMyParent() != null) {
						getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
					}
				} else {
					getMyParent().enableCameraBackground(false);
				}
			}
		}
	}

	/**
	 * Same frame loop as computeScrollBack, following mScroller. When the scroller ends, the
	 * parent unlocks with the camera type for a camera drag and the normal type otherwise.
	 */
	private void computeScrollUnlock() {
		if (mWhichPressed == PRESSED_SLIDUP) {
			if (mScroller.computeScrollOffset()) {
				int curY = mScroller.getCurrY();
				ULog.debugIf(DEBUG, "11 curY = " + curY);
				scrollTo(0, curY);
				changeTransAlpha(getScrollY());
				mDeltaY = Math.abs(curY);
				invalidate();
			} else {
				ULog.debugIf(DEBUG, "scroll over, unlock 11 ");
				mAnimating = false;
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
				mWhichPressed = PRESSED_NONE;

				// 回滚后的事情
				if (mUnlock) {
					if (getMyParent() != null) {
						getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
					}
				} else {
					getMyParent().enableTransBackground(false);
				}
			}
		} else if (mWhichPressed == PRESSED_CAMERA) {
			if (mScroller.computeScrollOffset()) {
				int curY = mScroller.getCurrY();
				ULog.debugIf(DEBUG, "22 curY = " + curY);
				scrollTo(0, curY);
				mDeltaY = Math.abs(curY);
				invalidate();
			} else {
				ULog.debugIf(DEBUG, "scroll over, unlock 22 ");
				mAnimating = false;
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				// 回滚后的事情
				if (mUnlock) {
					if (getMyParent() != null) {
						getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_CAMERA);
					}
				} else {
					getMyParent().enableCameraBackground(false);
				}
				
			}
		} else if(mWhichPressed == PRESSED_SLIDE_RIGHT) {
			if (mScroller.computeScrollOffset()) {
				int curX = mScroller.getCurrX();
				ULog.debugIf(DEBUG, "22 curY = " + curX);
				mLayerUp.scrollTo(curX, 0);
				mDeltaX = Math.abs(curX);
				invalidate();
			} else {
				ULog.debugIf(DEBUG, "scroll over, unlock 22 ");
				mLayerBg.setVisibility(View.VISIBLE);
				mDeltaX = 0;
				mAnimating = false;
				mScroller.abortAnimation();
				mScroller.forceFinished(true);
				mWhichPressed = PRESSED_NONE;
				// 回滚后的事情
				if (mUnlock) {
					if (getMyParent() != null) {
						getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
					}
				} else {				
					getMyParent().enableCameraBackground(false);
				}
			}
		} 
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing before super.dispatchDraw puts the wallpaper behind the children during a camera
		// drag.
		if (mWhichPressed == PRESSED_CAMERA) {
			drawBackground2(canvas);
		}
		super.dispatchDraw(canvas);
	}

	private void drawBackground2(Canvas canvas) {
		ULog.debugIf(DEBUG, "drag bg which pressed " + mWhichPressed);
		if (mWhichPressed != PRESSED_CAMERA) {
			return;
		}
		ULog.debugIf(DEBUG, "draw back camera deltaY = " + mDeltaY);
		if(mDrawable == null || mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		// The canvas here is offset by the scroll, so a top of getScrollY() keeps the bitmap fixed
		// on screen. The clip still follows the content, so with height 1000 and scrollY 400 only
		// the top 600 screen pixels show the wallpaper.
		mBound.top = getScrollY();
		mBound.left = 0;
		mBound.right = getWidth();
		mBound.bottom = mBound.top + getHeight();
		mClipRect.top = 0;
		mClipRect.left = 0;
		mClipRect.right = getWidth();
		mClipRect.bottom = getHeight();
		// Draw translated Bitmap and original un-touched background
		if(mBitmap != null && !mBitmap.isRecycled()) {
			canvas.save();
			canvas.clipRect(mClipRect);
			canvas.drawBitmap(mBitmap, null, mBound, null);
			canvas.restore();
		}
	}

	@Override
	public void onResume() {
		ULog.debugIf(DEBUG, "onResume");
	}
	
	@Override
	public void onPause() {
		ULog.debugIf(DEBUG, "onPause");
		// A synthetic ACTION_UP, built from a copy of the last event, ends any list swipe in
		// progress; both events are then recycled.
		if(mNotificationEnabled && mLastMotionEvent != null) {
			MotionEvent ev = MotionEvent.obtain(mLastMotionEvent);
			ev.setAction(MotionEvent.ACTION_UP);
			mSwipeListView.dispatchTouchEvent(ev);
			mLastMotionEvent.recycle();
			mLastMotionEvent = null;
			ev.recycle();
		}
		reset();
	}
	
	@Override
	public void onReset() {
		reset();
	}
	
	/**
	 * Ends the mScroller and mScrollBack animations, drops the velocity tracker and puts
	 * everything back at zero scroll and idle flags.
	 */
	private void reset() {
		mScroller.abortAnimation();
		mScroller.forceFinished(true);
		mScrollBack.abortAnimation();
		mScrollBack.forceFinished(true);
		releaseVelocity();
		mLayerUp.scrollTo(0, 0);
		// mLayerUp was just scrolled to 0, so this sets the parent's background alpha to 1.
		changeTransAlpha(mLayerUp.getScrollY());
		scrollTo(0, 0);
		mLayerBg.setVisibility(View.VISIBLE);
		mWhichPressed = PRESSED_NONE;
		mUnlockAndEnterApp = false;
		mUnlock = false;
		mAnimating = false;
		mTouching = false;
		mLastMotionY = 0;
		mDeltaY = 0.0f;
	}

	@Override
	public void cleanUp() {
	}
	
	/**
	 * Links list item swipes to unlock actions.
	 */
	class NotificationListListener extends BaseSwipeListViewListener {
		@Override
		public void onStartOpen(int position, int action, boolean right) {
			ULog.debugIf(DEBUG, String.format("onStartOpen %d - action %d - right ", position, action) + right);
			if(right) {
				mUnlockAndEnterApp = true;
			} else {
				mUnlockAndEnterApp = false;
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			if (reverseSortedPositions != null) {
				// The item is read before removal. Since positions come in descending order,
				// removing them one by one does not shift the positions still to be removed.
				final SLVItem item = mListViewAdapter.getItem(reverseSortedPositions[0]);
				for (int position : reverseSortedPositions) {
					mListViewAdapter.remove(position);
				}
				mListViewAdapter.notifyDataSetChanged();
				changeNotificationCoverBackground();
				
				if (mUnlockAndEnterApp) {
					ULog.debugIf(DEBUG, "aaaaa onDissmiss unlock");
					if(getMyParent() != null) {
						// If the item has a PendingIntent it is sent; otherwise the call and SMS
						// packages get their own activity intents, with FLAG_ACTIVITY_NEW_TASK
						// because the view's context starts them.
						if(item.intent != null) {
							try {
								ULog.debugIf(DEBUG, "onDismiss start app " + item.intent.toString());
								item.intent.send();
							} catch (PendingIntent.CanceledException e) {
								e.printStackTrace();
							}
						} else {
							ULog.debugIf(DEBUG, "aaaaa onDissmiss intent is null");
							try {
								if(PACKAGE_CALL.equals(item.pname)) {
									Intent intent = new Intent(Intent.ACTION_CALL_BUTTON); 
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									getContext().startActivity(intent);
								} else if(PACKAGE_SMS.equals(item.pname)) {
									Intent intent = new Intent(Intent.ACTION_VIEW);  
									intent.setType("vnd.android-dir/mms-sms");  
									intent.setAction(Intent.ACTION_MAIN);  
									intent.addCategory(Intent.CATEGORY_DEFAULT);  
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									getContext().startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Unlocking 100 ms later lets the launch and list update start first.
						KeyguardViewHost.this.postDelayed(new Runnable() {

							@Override
							public void run() {
								getMyParent().goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
							}
						}, 100);
					}
					return;
				} else {
					// On a left dismiss, the parent is told that a missed call or message was
					// cancelled.
					if(PACKAGE_CALL.equals(item.pname)) {
						getMyParent().onMissedCallCanceled();
						return;
					} else if(PACKAGE_SMS.equals(item.pname)) {
						getMyParent().onMissedMmsCanceled();
					}
				}
			}
		}
	}
}
