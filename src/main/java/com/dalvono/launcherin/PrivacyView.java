/*
 * A four-digit PIN pad overlay that sets, confirms, checks or changes a password kept in
 * BasePreference, and on success reveals an app-selection list. Keypad clicks go through onClick
 * to inputPassword, which fills mPassword and the four dot images; on the fourth digit it acts
 * according to mMode. setMode must be called after inflation, because updateMode touches views
 * looked up in onFinishInflate. First setup and modify both pass through MODE_FIRST_INPUT_PASSWORD
 * and then MODE_CONFIRM_PASSWORD, with mSavedPassword holding the first entry between the two. The
 * app list is built lazily, reports picks and results through PrivacyCallback, and is torn down
 * whenever this view is hidden.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.common.VersionManager;
import com.dalvono.launcherin.menu.bitmapfun.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class PrivacyView extends FrameLayout implements View.OnClickListener,
		SelectAppList2.SelectApplistCallBack {

	/**
	 * Set only when the inflating context is a Launcher; otherwise null, and the rating prompt
	 * after unlocking is skipped.
	 */
	private Launcher mLauncher;
	
	private View mCoverView;
	/**
	 * Created by initDataView on the first successful unlock and released by setVisibility when
	 * this view is hidden, so it is null in between.
	 */
	private SelectAppList2 mViewList;

	/**
	 * Four dot indicators, one per entered digit: a filled slot shows password_show and an empty
	 * slot has resource 0.
	 */
	private ImageView mInputFirst;
	private ImageView mInputSecond;
	private ImageView mInputThird;
	private ImageView mInputFourth;

	private TextView mTitle;
	private TextView mDescription;

	/**
	 * Digits typed so far, never more than four. inputPassword, deleteInputPassword and
	 * clearInputPassword lock on it while reading and changing it.
	 */
	private StringBuilder mPassword = new StringBuilder();
	private BasePreference mBasePreference;

	/**
	 * Holds the stored password in MODE_INPUT_PASSWORD and MODE_MODIFY_PASSWORD; during setup it
	 * holds the first entry that is waiting for confirmation.
	 */
	private String mSavedPassword;
	
	/**
	 * These mode values are only compared with each other. The two private modes are entered only
	 * from inputPassword and updateMode, while callers pass the two public ones to setMode.
	 */
	private final int MODE_FIRST_INPUT_PASSWORD = 2001;
	private final int MODE_CONFIRM_PASSWORD = 2003;
	public final int MODE_INPUT_PASSWORD = 2004;
	public final int MODE_MODIFY_PASSWORD = 2005;
	/**
	 * Set when MODE_MODIFY_PASSWORD is requested and never reset in this class, so a matching
	 * confirmation then closes through the callback with a toast instead of opening the app list.
	 */
	private boolean mIsModify = false;
	private int mMode;
	
	private View mContent;
	private View mInputLin;
	
	private View mWelcome;
	private View mTip;
	
	private TextView mWaring;
	
	/**
	 * Digit strings appended by the keypad buttons.
	 */
	private final String NUMBER_ONE = "1";
	private final String NUMBER_TWO = "2";
	private final String NUMBER_THREE = "3";
	private final String NUMBER_FOUR = "4";
	private final String NUMBER_FIVE = "5";
	private final String NUMBER_SIX = "6";
	private final String NUMBER_SEVEN = "7";
	private final String NUMBER_EIGHT = "8";
	private final String NUMBER_NINE = "9";
	private final String NUMBER_ZERO = "0";

	private PrivacyCallback mCallBack;

	/**
	 * Registers itself as its own click listener, so taps on the background land in onClick's
	 * default branch and are consumed.
	 */
	public PrivacyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Launcher) {
			mLauncher = (Launcher) context;
		} else { 
			mLauncher = null; 
		}

		mBasePreference = BasePreference.getInstance();

		setOnClickListener(this);
	}

	public void setApplist(ArrayList<ApplicationInfo> all) {		
		ArrayList<ApplicationInfo> selectData = new ArrayList<ApplicationInfo>(
				all);
		Collections.sort(selectData, LauncherModel.APP_NAME_COMPARATOR);
		int selectSize = selectData.size();
		for (int i = 0; i < selectSize; i++) {
			ApplicationInfo info = selectData.get(i);
			if (info.isHide) {
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setPrivacyCallback(PrivacyCallback callback) {
		mCallBack = callback;
	}

	/**
	 * Maps each keypad id to a digit; clear wipes all digits and delete removes the last one. The
	 * welcome ok button and the set button move past the welcome and first-use tip screens.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.password_input_one:
			inputPassword(NUMBER_ONE);
			break;
		case R.id.password_input_two:
			inputPassword(NUMBER_TWO);
			break;
		case R.id.password_input_three:
			inputPassword(NUMBER_THREE);
			break;
		case R.id.password_input_four:
			inputPassword(NUMBER_FOUR);
			break;
		case R.id.password_input_five:
			inputPassword(NUMBER_FIVE);
			break;
		case R.id.password_input_six:
			inputPassword(NUMBER_SIX);
			break;
		case R.id.password_input_seven:
			inputPassword(NUMBER_SEVEN);
			break;
		case R.id.password_input_eight:
			inputPassword(NUMBER_EIGHT);
			break;
		case R.id.password_input_nine:
			inputPassword(NUMBER_NINE);
			break;
		case R.id.password_input_clear:
			clearInputPassword();
			break;
		case R.id.password_input_zero:
			inputPassword(NUMBER_ZERO);
			break;
		case R.id.password_input_delete:
			deleteInputPassword();
			break;
		case R.id.privacy_welcome_ok:   //开始使用
			if (mCallBack != null) {
				mCallBack.setClick();
			}
			break;
		// Marks the first-use tip as seen, so updateMode skips it next time, then fades the tip
		// out and the PIN pad in.
		case R.id.set:
			mBasePreference.updatePrivacySetting();
			doOutAndInAnmation(mTip, mContent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * updateMode may replace mMode with a derived mode. For example, MODE_INPUT_PASSWORD becomes
	 * MODE_FIRST_INPUT_PASSWORD when no password is stored.
	 */
	public void setMode(int mode){
		mMode = mode;
		updateMode();
	}

	/**
	 * Cross-fade over 400 ms. out shrinks to 20% about its own centre while fading, then becomes
	 * GONE. in becomes VISIBLE at the start and fades in while shrinking from 1.8x to normal size
	 * around the parent's centre.
	 */
	private void doOutAndInAnmation(final View out, final View in) {

		AnimationSet animationSet1 = new AnimationSet(true);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.0f);
		ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 0.2f, 1, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animationSet1.addAnimation(alphaAnimation1);
		animationSet1.addAnimation(scaleAnimation1);
		animationSet1.setDuration(400);

		// The outgoing view does not keep its final frame; the end listener hides it instead, so
		// it does not snap back into view.
		animationSet1.setFillAfter(false);
		animationSet1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				out.setVisibility(View.GONE);
			}
		});

		out.startAnimation(animationSet1);

		AnimationSet animationSet2 = new AnimationSet(true);
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
		ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.8f, 1.0f, 1.8f,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f);

		animationSet2.addAnimation(alphaAnimation2);
		animationSet2.setFillAfter(false);
		animationSet2.addAnimation(scaleAnimation2);
		animationSet2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				in.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animationSet2.setDuration(400);
		// Overrides the earlier false, so in keeps its final fully opaque, normal-size frame.
		animationSet2.setFillAfter(true);
		in.startAnimation(animationSet2);
	}

	/**
	 * Ignores input once four digits are held. The length read before the append picks the dot to
	 * fill: with 2 digits held, case 3 fills the third dot. Only the fourth digit triggers a
	 * check, dispatched on mMode.
	 */
	private void inputPassword(String password) {

		int length;
		synchronized (mPassword) {
			length = mPassword.length();
			if (length >= 4) {
				return;
			}
			synchronized (mPassword) {
				mPassword.append(password);
			}
		}

		switch (length + 1) {
		case 1:
			mInputFirst
			.setImageResource(R.drawable.password_show);
			break;
		case 2:
			mInputSecond
			.setImageResource(R.drawable.password_show);
			break;
		case 3:
			mInputThird.setImageResource(R.drawable.password_show);
			break;
		case 4:
			mInputFourth.setImageResource(R.drawable.password_show);
			String input = mPassword.toString();
			switch (mMode) {
			// Keeps the entry as the candidate, asks for confirmation, and slides the pad out and
			// back, which clears the digits for the confirming entry.
			case MODE_FIRST_INPUT_PASSWORD: // 首次设置
				mSavedPassword = input;
				mDescription
						.setText(R.string.privacy_password_description_confirm);
				setWaringText(null);
				doPasswordConfirmAnimation();
				mMode = MODE_CONFIRM_PASSWORD;
				break;
			case MODE_CONFIRM_PASSWORD:
				// On a match the password is persisted: the modify flow closes through the
				// callback with a toast, and first setup reveals the app list. On a mismatch the
				// candidate is dropped, the pad shakes and clears, and the mode returns to first
				// entry with the description that fits the flow.
				if (input.equals(mSavedPassword)) {
					mBasePreference.updatePrivacyPassword(input);
					setWaringText(null);
					if(mIsModify) {
						if (mCallBack != null) {
							mCallBack.setClick();
						}
						Toast.makeText(mContext, R.string.privacy_password_changed, Toast.LENGTH_SHORT).show();
					}else {
						doListShowAnimation();
					}
				} else {
					mSavedPassword = null;
					doPasswordErrorAnimation();
					setWaringText(getResources().getString(
							R.string.privacy_waring_confirm_fail));
					mMode = MODE_FIRST_INPUT_PASSWORD;
					if(!mIsModify) {
						mDescription
						.setText(R.string.privacy_password_description_num);
					}else{
						mDescription.setText(R.string.privacy_description_modify_new);
					}
					
				}

				break;
			// After a correct entry the four digits stay in mPassword, so further keypad taps are
			// ignored until updateMode clears them.
			case MODE_INPUT_PASSWORD:
				if (input.equals(mSavedPassword)) {

					doListShowAnimation();

				} else {
					doPasswordErrorAnimation();
					setWaringText(getResources().getString(
							R.string.privacy_description_password_check_fail));
				}
				break;
			// Once the old password is verified, the mode switches to first entry, so the next
			// four digits become the new candidate and are then confirmed.
			case MODE_MODIFY_PASSWORD:
				if(input.equals(mSavedPassword)){
					mMode = MODE_FIRST_INPUT_PASSWORD;
					doPasswordConfirmAnimation();
					setWaringText(null);
					mDescription.setText(R.string.privacy_description_modify_new);
				}else{
					doPasswordErrorAnimation();
					setWaringText(getResources().getString(
							R.string.privacy_description_password_check_fail));
				}
				
				break;
			}
			break;
		}

	}

	/**
	 * Null or empty text hides the warning as INVISIBLE, so it keeps its space and the layout does
	 * not shift when a warning appears.
	 */
	private void setWaringText(String string) {
		if (TextUtils.isEmpty(string)) {
			mWaring.setVisibility(View.INVISIBLE);
		} else {
			mWaring.setVisibility(View.VISIBLE);
			mWaring.setText(string);
		}
	}

	/**
	 * Makes sure the list exists. On Honeycomb and later, six property animators run together: the
	 * content grows to 1.5x and fades out while the list grows from 0.5x and fades in. The list is
	 * shown at the start and the content is set GONE at the end. Older versions swap visibility
	 * without animation.
	 */
	private void doListShowAnimation() {
		initDataView();
		
		if(VersionManager.isLaterThanHoneyComb()){
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator mViewOutScaleX = ObjectAnimator.ofFloat(mContent, "scaleX",
					1f, 1.5f);
			ObjectAnimator mViewOutScaleY = ObjectAnimator.ofFloat(mContent, "scaleY",
					1f, 1.5f);
			ObjectAnimator mViewOutAlpha = ObjectAnimator.ofFloat(mContent, "alpha", 1f,
					0f);

			ObjectAnimator mViewInScaleX = ObjectAnimator.ofFloat(mViewList, "scaleX",
					0.5f, 1f);
			ObjectAnimator mViewInScaleY = ObjectAnimator.ofFloat(mViewList, "scaleY",
					0.5f, 1f);
			ObjectAnimator mViewInAlpha = ObjectAnimator.ofFloat(mViewList, "alpha", 0f,
					1f);
			animatorSet.play(mViewOutScaleX).with(mViewOutScaleY).with(mViewOutAlpha).with(mViewInScaleX).with(mViewInScaleY).with(mViewInAlpha);
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					mViewList.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mContent.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animatorSet.start();
		}else{
			mViewList.setAnimation(null);
			mViewList.setVisibility(View.VISIBLE);
			mContent.setAnimation(null);
			mContent.setVisibility(View.GONE);
		}
		// After every successful unlock or first setup, the launcher gets a chance to ask the user
		// for a rating.
		if (mLauncher != null) {
			mLauncher.notifyUserRateUsIfEventHappen();
		}
	}

	/**
	 * Shake: a 50 ms slide from +2.5% to -2.5% of the pad's own width, repeated twice in reverse,
	 * so about 150 ms in total. The digits are cleared only once it ends.
	 */
	private void doPasswordErrorAnimation() {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.025F,
				Animation.RELATIVE_TO_SELF, -0.025F,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearInputPassword();
			}
		});

		animation.setDuration(50);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(2);
		mInputLin.startAnimation(animation);
	}

	/**
	 * Slides the pad left by its measured width in 300 ms and clears the digits at that point, so
	 * the pad comes back empty as it slides in from the right over another 300 ms.
	 */
	private void doPasswordConfirmAnimation() {
		int viewWidth = mInputLin.getWidth();
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator mInputLeftAnimator = ObjectAnimator.ofFloat(mInputLin,
				"X", 0, -viewWidth);
		ObjectAnimator mInputRightAnimator = ObjectAnimator.ofFloat(mInputLin,
				"X", viewWidth, 0);
		mInputLeftAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				clearInputPassword();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		mInputLeftAnimator.setDuration(300);
		animatorSet.play(mInputLeftAnimator).before(mInputRightAnimator);
		mInputRightAnimator.setDuration(300);
		animatorSet.start();
	}

	/**
	 * Removes the last digit and blanks the dot that matches the length before removal: with 3
	 * digits, the third dot is blanked. Does nothing when no digits are held.
	 */
	private void deleteInputPassword() {

		int length;
		synchronized (mPassword) {
			length = mPassword.length();
			if (length == 0) {
				return;
			}
			mPassword.delete(length - 1, length);
		}
		switch (length) {
		case 4:
			mInputFourth.setImageResource(0);
			break;
		case 3:
			mInputThird.setImageResource(0);
			break;
		case 2:
			mInputSecond
			.setImageResource(0);
			break;
		case 1:
			mInputFirst
			.setImageResource(0);
			break;
		}

	}

	/**
	 * Resets the screen for the requested mode. Only the two public modes are handled; any other
	 * value leaves the views as they are.
	 */
	private void updateMode() {
		switch (mMode) {
		case MODE_INPUT_PASSWORD:
			mWelcome.setAnimation(null);
			mWelcome.setVisibility(View.GONE);
			setWaringText(null);
			// Undoes any scale and alpha left by an earlier doListShowAnimation, so the pad
			// appears at full size.
			if(ViewHelper.getAlpha(mContent) != 1f){
				ViewHelper.setAlpha(mContent, 1f);
				ViewHelper.setScaleX(mContent, 1f);
				ViewHelper.setScaleY(mContent, 1f);
			}

			// On the first opening the tip is shown instead of the pad; the set button later swaps
			// them.
			if (mBasePreference.isFirstOpenPrivacy()) {
				mTip.setVisibility(View.VISIBLE);
				mContent.setAnimation(null);
				mContent.setVisibility(View.GONE);
			} else {
				mTip.setVisibility(View.GONE);
				mContent.setAnimation(null);
				mContent.setVisibility(View.VISIBLE);
			}

			mSavedPassword = mBasePreference.getPrivacyPassword();
			mDescription.setText(R.string.privacy_password_description_num);

			// An empty stored password means none has been set, so entry goes into setup mode.
			if (TextUtils.isEmpty(mSavedPassword)) {
				mMode = MODE_FIRST_INPUT_PASSWORD;
				mTitle.setText(R.string.privacy_title_password_setting);
			} else {
				mMode = MODE_INPUT_PASSWORD;
				mTitle.setText(R.string.privacy_input_password);
			}
			clearInputPassword();
			break;

		case MODE_MODIFY_PASSWORD:
			mIsModify = true;
			mTip.setVisibility(View.GONE);
			setWaringText(null);
			mSavedPassword = mBasePreference.getPrivacyPassword();
			// With no password yet, a user event is recorded and the welcome screen is shown; its
			// ok button hands control back through setClick.
			if (TextUtils.isEmpty(mSavedPassword)) {
				UmengUtils.UserEvent(mContext,
						"desktop_settings_advanced_privacy_content");
				mWelcome.setVisibility(View.VISIBLE);
			} else {
				UmengUtils.UserEvent(mContext,
						"desktop_settings_advanced_privacy_change");
				mContent.setAnimation(null);
				mContent.setVisibility(View.VISIBLE);
				mTitle.setText(R.string.privacy_title_modify_password);
				mDescription.setText(R.string.privacy_description_modify_input);
			}
			clearInputPassword();
			break;
		}

	}

	/**
	 * Looks up child views by id and routes every keypad and screen button to onClick; each id
	 * must exist in the inflated layout.
	 */
	private void initViews() {
		mCoverView = findViewById(R.id.privacy_cover_view);
		
		mWelcome = findViewById(R.id.privacy_welcome);
		mTip = findViewById(R.id.privacy_tip);
		mInputLin = findViewById(R.id.password_lin);
		mContent = findViewById(R.id.privacy_content);
		mTitle = (TextView) findViewById(R.id.privacy_password_title);
		mInputFirst = (ImageView) findViewById(R.id.password_first);
		mInputSecond = (ImageView) findViewById(R.id.password_second);
		mInputThird = (ImageView) findViewById(R.id.password_third);
		mInputFourth = (ImageView) findViewById(R.id.password_four);
		mWaring = (TextView) findViewById(R.id.waring);
		mDescription = (TextView) findViewById(R.id.description);

		findViewById(R.id.set).setOnClickListener(this);
		findViewById(R.id.privacy_welcome_ok).setOnClickListener(this);
		findViewById(R.id.password_input_one).setOnClickListener(this);
		findViewById(R.id.password_input_two).setOnClickListener(this);
		findViewById(R.id.password_input_three).setOnClickListener(this);
		findViewById(R.id.password_input_four).setOnClickListener(this);
		findViewById(R.id.password_input_five).setOnClickListener(this);
		findViewById(R.id.password_input_six).setOnClickListener(this);
		findViewById(R.id.password_input_seven).setOnClickListener(this);
		findViewById(R.id.password_input_eight).setOnClickListener(this);
		findViewById(R.id.password_input_nine).setOnClickListener(this);
		findViewById(R.id.password_input_clear).setOnClickListener(this);
		findViewById(R.id.password_input_zero).setOnClickListener(this);
		findViewById(R.id.password_input_delete).setOnClickListener(this);
	}
	
	public void setCoverView(boolean displayCoverView) {
		mCoverView.setBackgroundResource(displayCoverView?R.color.desktop_setting_bg:android.R.color.transparent);
	}

	/**
	 * Inflates the list once, adds it hidden on top of the other children, and makes this view its
	 * callback. On KitKat and later, devices with a navigation bar get bottom padding equal to the
	 * bar's height.
	 */
	private void initDataView() {		
		if (mViewList == null) {
			mViewList = (SelectAppList2) LayoutInflater.from(mContext).inflate(R.layout.privacy_applist2, null);
 			addView(mViewList);
			mViewList.setVisibility(View.GONE);
			// swallow clicks so they don't reach the views underneath
			mViewList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
			mViewList.setCallBack(this);
			if (DownloadApkUtils.hasNavigationBar() && Utils.hasKitkat()) {
				mViewList.setPadding(0, 0, 0, DownloadApkUtils.getNavigationBarHeight(getContext()));
			}
		}
	}

	/**
	 * Any state other than VISIBLE releases the app list, so the next unlock inflates a fresh one.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE && mViewList != null) {
			mViewList.destoryView();
			mViewList.destroyDrawingCache();
			removeView(mViewList);
			mViewList = null;
		}
	}
	
	/**
	 * Also applies the same value to Y scale and alpha, so one animated value shrinks and fades
	 * the whole view; for example, 0.5 gives half size at half opacity. Before Honeycomb only the
	 * ViewHelper calls take effect.
	 */
	@Override
	@TargetApi(11)
	public void setScaleX(float scale) {
		if (VersionManager.isLaterThanHoneyComb()) {
			super.setScaleX(scale);
		}
		ViewHelper.setScaleY(this, scale);
		ViewHelper.setAlpha(this, scale);
	}

	/**
	 * Host hooks: setClick closes the welcome and modify flows, while privacyResult and
	 * startActivitySafly pass on events from the app list.
	 */
	public interface PrivacyCallback {
		void setClick();

		void hiddenPrivacyView();

		void privacyResult(ArrayList<ApplicationInfo> modifyList,
				ArrayList<ApplicationInfo> fullList);

		void startActivitySafly(ApplicationInfo info);

	}

	/**
	 * Empties the digits and blanks all four dots; when no digits are held it returns early and
	 * leaves the dots untouched.
	 */
	private void clearInputPassword() {
		synchronized (mPassword) {
			int length = mPassword.length();
			if (length == 0) {
				return;
			}
			mPassword.delete(0, length);
		}
		mInputFirst.setImageResource(0);				
		mInputSecond.setImageResource(0);
		mInputThird.setImageResource(0);
		mInputFourth.setImageResource(0);
	}

	/**
	 * Null items are ignored.
	 */
	@Override
	public void onItemClick(ApplicationInfo info) {
		if (info != null) {
			mCallBack.startActivitySafly(info);
		}
	}

	/**
	 * Forwards the list's results only when a callback is set.
	 */
	@Override
	public void getResult(ArrayList<ApplicationInfo> arrayList,
			ArrayList<ApplicationInfo> fullList) {
		if (mCallBack != null) {
			mCallBack.privacyResult(arrayList, fullList);
		}
	}
}
