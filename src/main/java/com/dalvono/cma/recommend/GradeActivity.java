/*
 * Shows a five-star rating screen. onCreate binds the star views, posts a delayed message that
 * pulses the sign image, and logs a show event. Touching the star row lights the stars up to the
 * finger as it moves. Lifting the finger opens a feedback screen for three stars or fewer, or the
 * Google Play listing for four or five. Timed steps all pass through one Handler that holds the
 * activity weakly, and a high rating or the back key clears that Handler's queue.
 */
package com.dalvono.cma.recommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.LogUtil;
import com.dalvono.cma.ToastMaster;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;

import java.lang.ref.WeakReference;

public class GradeActivity extends CmaActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Message codes that MyHandler.handleMessage switches on.
	 */
	private static final int UPDATE_STAR_ANIMATION = 1;
	private static final int UPDATE_STAR_SCALE = 2;
	private static final int SHOW_SIGN_ANIMATION = 3;
	/**
	 * Created during construction on the main thread, so its messages run on the UI thread even
	 * when posted from another thread.
	 */
	private final Handler mHander = new MyHandler(this);
	private LinearLayout mStars;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ImageView mSign;
	/**
	 * Stars in left-to-right order, indexed 0 to 4 by gotoScaleView.
	 */
	private View[] starArray;
	private BasePreference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_activity);
		initRes();
		showAnimation();
		UmengUtils.UserEvent(this, "rate_show");
	}

	/**
	 * The worker thread only queues the message; the 200 ms delay and the animation itself run on
	 * the Handler's UI looper.
	 */
	private void showAnimation() {
		new Thread() {
			public void run() {
				Message msg = mHander.obtainMessage();
				msg.what = SHOW_SIGN_ANIMATION;
				mHander.sendMessageDelayed(msg, 200);
			}
		}.start();
	}

	private void initRes() {
		mStars = (LinearLayout) findViewById(R.id.ll_stars);
		star1 = (ImageView) findViewById(R.id.star_1_grade);
		star2 = (ImageView) findViewById(R.id.star_2_grade);
		star3 = (ImageView) findViewById(R.id.star_3_grade);
		star4 = (ImageView) findViewById(R.id.star_4_grade);
		star5 = (ImageView) findViewById(R.id.star_5_grade);
		mSign = (ImageView) findViewById(R.id.sign_grade);
		mStars.setOnTouchListener(this);
		starArray = new View[] { star1, star2, star3, star4, star5 };
		mPreference = BasePreference.getInstance();
	}

	/**
	 * Pulses the sign between 80% and full size around its top-left corner: 200 ms per pass with 8
	 * reversed repeats, so 9 passes or about 1.8 s.
	 */
	private void toShowSignAnimation() {
		mSign.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f,
				1.0f, 0, 0);
		scaleAnimation.setDuration(200);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(8);
		scaleAnimation.start();
		mSign.startAnimation(scaleAnimation);
	}

	/**
	 * Marks only the star numbered 1 to 5 as selected and leaves the others as they are; any other
	 * number changes nothing. handleMessage passes msg.arg1 here.
	 */
	public void updateStarView(int star) {
		switch (star) {
		case 1:
			star1.setImageResource(R.drawable.start_selected);
			break;
		case 2:
			star2.setImageResource(R.drawable.start_selected);
			break;
		case 3:
			star3.setImageResource(R.drawable.start_selected);
			break;
		case 4:
			star4.setImageResource(R.drawable.start_selected);
			break;
		case 5:
			star5.setImageResource(R.drawable.start_selected);
			break;
		default:
			break;
		}
	}

	/**
	 * Grows each star to 120% around its centre and back: 1 s per pass with 2 reversed repeats, so
	 * 3 s in all. The pivot uses the current width and height, which are 0 before layout, so an
	 * unmeasured star scales from its top-left corner.
	 */
	private void gotoScaleView() {
		for (int i = 0; i < 5; i++) {
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f,
					1.2f, starArray[i].getWidth() / 2,
					starArray[i].getHeight() / 2);
			scaleAnimation.setDuration(1000);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
			scaleAnimation.setRepeatCount(2);
			scaleAnimation.start();
			starArray[i].startAnimation(scaleAnimation);
		}
		// The fifth star's animation is started last in the loop, so its end marks the whole set
		// finishing; the sign pulse is queued 1 s after that.
		starArray[4].getAnimation().setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Message msg = mHander.obtainMessage();
						msg.what = SHOW_SIGN_ANIMATION;
						mHander.sendMessageDelayed(msg, 1000);
					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ll_stars:
			// Down and move both repaint the stars, so the highlight follows the finger; only the
			// release commits a rating.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lightenStars(event);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				lightenStars(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				rateLauncher(event);
			}
			break;
		default:
			break;
		}
		// Returning true consumes the DOWN event; without it the row would not receive the MOVE
		// and UP events that follow.
		return true;
	}

	/**
	 * Splits on the fourth star's left edge. With star4 at x=300, a release at x=250 (three stars
	 * or fewer) opens GradeFeedbackActivity, while x=300 or beyond counts as four or five stars
	 * and goes to the store. The screen finishes in both cases.
	 */
	private void rateLauncher(MotionEvent event) {
		if (event.getX() < star4.getLeft()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GradeFeedbackActivity.class);
			startActivity(intent);
		} else {
			gotoGooglePlay();
			// Writes -1 through setCountDays, then drops pending sign messages so none fire on a
			// finishing activity.
			mPreference.setCountDays(-1);
			mHander.removeCallbacksAndMessages(null);
			UmengUtils.UserEvent(this, "rate_ok");
		}
		this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back is handled like a high rating: the same -1 is stored and queued messages are
		// cleared, but a separate event name is logged.
		mPreference.setCountDays(-1);
		mHander.removeCallbacksAndMessages(null);
		UmengUtils.UserEvent(this, "rate_back");
		this.finish();
	}
	private static final String GOOGLE_PLAY_APP_URL_FOR_LAUNCHER = "https://play.google.com/store/apps/details?id=com.dalvono.launcherin";

    /**
     * First targets the Play Store app's own activity directly. If that launch throws, a plain
     * VIEW intent lets any app that handles the web address open it. If that also fails, a 2 s
     * toast reports it.
     */
    private void gotoGooglePlay() {
        try {
            Intent browserIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(GOOGLE_PLAY_APP_URL_FOR_LAUNCHER));
            browserIntent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            // Starts the store in its own task rather than on top of this one.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(browserIntent);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(GOOGLE_PLAY_APP_URL_FOR_LAUNCHER));
                startActivity(browserIntent);
            } catch (Exception e1) {
                ToastMaster.makeText(GradeActivity.this,
                        R.string.move_to_google_play_failure, 2 * 1000);
                e1.printStackTrace();
            }
        }
    }
	/**
	 * Lights the stars from the first up to the one under the finger and resets the rest, choosing
	 * the band by comparing x with each star's left edge. A touch left of the first star matches
	 * no band and leaves the images unchanged; anything past star5's left edge lights all five.
	 */
	private void lightenStars(MotionEvent event) {
		if (event.getX() >= star1.getLeft() && event.getX() < star2.getLeft()) {
			LogUtil.info("点亮星星1");
			star1.setImageResource(R.drawable.star_grade_press);
			star2.setImageResource(R.drawable.star_grade_normal);
			star3.setImageResource(R.drawable.star_grade_normal);
			star4.setImageResource(R.drawable.star_grade_normal);
			star5.setImageResource(R.drawable.star_grade_normal);
		} else if (event.getX() >= star2.getLeft()
				&& event.getX() < star3.getLeft()) {
			LogUtil.info("点亮星星2");
			star1.setImageResource(R.drawable.star_grade_press);
			star2.setImageResource(R.drawable.star_grade_press);
			star3.setImageResource(R.drawable.star_grade_normal);
			star4.setImageResource(R.drawable.star_grade_normal);
			star5.setImageResource(R.drawable.star_grade_normal);
		} else if (event.getX() >= star3.getLeft()
				&& event.getX() < star4.getLeft()) {
			LogUtil.info("点亮星星3");
			star1.setImageResource(R.drawable.star_grade_press);
			star2.setImageResource(R.drawable.star_grade_press);
			star3.setImageResource(R.drawable.star_grade_press);
			star4.setImageResource(R.drawable.star_grade_normal);
			star5.setImageResource(R.drawable.star_grade_normal);
		} else if (event.getX() >= star4.getLeft()
				&& event.getX() < star5.getLeft()) {
			LogUtil.info("点亮星星4");
			star1.setImageResource(R.drawable.star_grade_press);
			star2.setImageResource(R.drawable.star_grade_press);
			star3.setImageResource(R.drawable.star_grade_press);
			star4.setImageResource(R.drawable.star_grade_press);
			star5.setImageResource(R.drawable.star_grade_normal);
		} else if (event.getX() >= star5.getLeft()) {
			LogUtil.info("点亮星星5");
			star1.setImageResource(R.drawable.star_grade_press);
			star2.setImageResource(R.drawable.star_grade_press);
			star3.setImageResource(R.drawable.star_grade_press);
			star4.setImageResource(R.drawable.star_grade_press);
			star5.setImageResource(R.drawable.star_grade_press);
		}
	}

	/**
	 * 以弱引用持有 Activity 的 Handler
	 * 
	 */
	private class MyHandler extends Handler {

		/**
		 * Weak so that queued messages do not keep a finished activity alive; once the reference
		 * is cleared, handleMessage ignores the message.
		 */
		private final WeakReference<GradeActivity> mActivity;

		public MyHandler(GradeActivity activity) {
			mActivity = new WeakReference<GradeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GradeActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case UPDATE_STAR_ANIMATION:
					updateStarView(msg.arg1);
					break;
				case UPDATE_STAR_SCALE:
					gotoScaleView();
					break;
				case SHOW_SIGN_ANIMATION:
					toShowSignAnimation();
					break;
				default:
					break;
				}
			}
		}
	}
}
