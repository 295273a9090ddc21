/*
 * Shows a flip-style digital clock and a date line inside a launcher widget layer, and tints the
 * digit images with a color taken from the theme or from the wallpaper brightness. On inflation it
 * binds the views, picks a color, draws the current time without animation and fills in the date.
 * Once attached, it registers a receiver: time broadcasts redraw the time and date, and a theme
 * broadcast recomputes the color. Each digit is a pair of stacked ImageViews, and updateTime
 * animates only the digits whose cached value changed by swapping which image of the pair is
 * visible. Animation is suppressed between onStartApplyTheme and onFinishApplyTheme, and taps on
 * the time or date launch other activities.
 */
package com.dalvono.cma.weather;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.theme.IApplyThemeListener;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.common.VersionManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeLayer extends LinearLayout implements ICmaWidgetLayer,
		View.OnClickListener, IApplyThemeListener {

	/**
	 * Cleared while a theme is being applied, so any digit change in that window is drawn
	 * instantly instead of animated.
	 */
	private boolean mNeedAnimation = true;
	private TextView mDate;

	/**
	 * Each digit position has two stacked images: the visible one holds the current digit, and the
	 * hidden one receives the next digit and slides in, after which the two swap roles.
	 */
	private ImageView mFirstTop, mFirstBottom;
	private ImageView mSecondTop, mSecondBottom;
	private ImageView mThirdTop, mThirdBottom;
	private ImageView mFourthTop, mFourthBottom;
	private ImageView mTimeLink;

	/**
	 * Cached digits currently shown; -1 never equals a computed digit, so the first updateTime
	 * call draws all four positions.
	 */
	private int mNumFirst = -1;
	private int mNumSecond = -1;
	private int mNumThird = -1;
	private int mNumFourth = -1;

	/**
	 * color tints the date text and digit images, where 0 or white means no image filter;
	 * fontColor keeps the theme's font color, and -1 from the theme means it supplies none.
	 */
	int color = 0;
	int fontColor = Color.WHITE;

	/**
	 * Duration in milliseconds of a single digit flip, used for both the outgoing and incoming
	 * animations.
	 */
	private final int ANIMATION_DURING = 400;
	private final int ANIMATION_BACK = 100;
	private final int ANIMATION_FINAL = 50;

	/**
	 * Base left padding of the date; updateTime adds 4 pixels to it whenever the leading hour
	 * digit is 1.
	 */
	private int mDatePadding;

	/**
	 * Delay in milliseconds between the starts of successive changed digits, so a multi-digit
	 * change flips left to right in a cascade.
	 */
	private final int ANIMATION_BETWEEN = 250;

	public TimeLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views must be bound first, because initColor, updateColor, updateTime and updateDateUI
		// all dereference them.
		mDate = (TextView) findViewById(R.id.date);

		mFirstTop = (ImageView) findViewById(R.id.first_top);
		mFirstBottom = (ImageView) findViewById(R.id.first_bottom);
		mSecondTop = (ImageView) findViewById(R.id.second_top);
		mSecondBottom = (ImageView) findViewById(R.id.second_bottom);
		mThirdTop = (ImageView) findViewById(R.id.third_top);
		mThirdBottom = (ImageView) findViewById(R.id.third_bottom);
		mFourthTop = (ImageView) findViewById(R.id.fourth_top);
		mFourthBottom = (ImageView) findViewById(R.id.fourth_bottom);
		mTimeLink = (ImageView) findViewById(R.id.time_link);

		// Hour is read in 0-23 form; updateTime converts it when the device uses a 12-hour clock.
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		String lan = null;
		Locale locale = Locale.getDefault();
		if (locale != null) {
			lan = locale.toString();
		}
		if ((lan != null) && (lan.startsWith("en"))) {
			int dip = getResources().getDisplayMetrics().densityDpi;
		}
		// The color must be chosen before updateColor applies it; passing false draws the initial
		// digits straight into the visible images.
		initColor();
		updateColor();
		updateTime(hourOfDay, minutes, false, 0);
		updateDateUI();
		// Both clicks go to onClick, which dispatches on the view id.
		findViewById(R.id.time).setOnClickListener(this);
		mDate.setOnClickListener(this);
		
		mDatePadding = mDate.getPaddingLeft();
	}

	/**
	 * The date text always takes the color, but the images get a filter only when isSetColor
	 * allows it.
	 */
	private void updateColor() {
		mDate.setTextColor(color);
		updateColorFilter(mFirstTop);
		updateColorFilter(mFirstBottom);
		updateColorFilter(mSecondTop);
		updateColorFilter(mSecondBottom);
		updateColorFilter(mThirdTop);
		updateColorFilter(mThirdBottom);
		updateColorFilter(mFourthTop);
		updateColorFilter(mFourthBottom);
		updateColorFilter(mTimeLink);
	}

	private void updateColorFilter(ImageView img) {
		if (img == null)
			return;
		// MULTIPLY scales each image channel by the color's channel; white would leave images
		// unchanged, so the filter is cleared instead.
		if (isSetColor()) {
			img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		} else {
			img.clearColorFilter();
		}
	}

	/**
	 * The theme's font color wins when it is not -1; otherwise the stored wallpaper average
	 * decides, e.g. 200 gives the wallpaper text color resource, while 150 or 90 give white.
	 */
	private void initColor() {
		int fontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
		if (fontColor != -1) {
			this.fontColor = fontColor;
			color = this.fontColor;
		} else {
			float avg = BasePreference.getInstance().getWallpaperColor();
			if (avg > 195) {
				color = getResources().getColor(R.color.icon_text_color_wallpaper);
			} else if (avg < 120) {
				color = Color.WHITE;
			} else {
				color = Color.WHITE;
			}

		}
	}

	private boolean isSetColor() {
		return color != 0 && color != Color.WHITE;
	}

	/**
	 * Calendar.MONTH is zero-based, so one is added and the cases compare against Calendar
	 * constants plus one, e.g. March gives 2, then 3, matching MARCH + 1; twelve falls to the
	 * default.
	 */
	public void updateDateUI() {
		Calendar calendar = Calendar.getInstance();
		int monthOfYear = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = calendar.get(Calendar.DATE);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Resources res = getResources();
		String weekStr;
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weekStr = res.getString(R.string.time_week_sunday);
			break;
		case Calendar.MONDAY:
			weekStr = res.getString(R.string.time_week_monday);
			break;
		case Calendar.TUESDAY:
			weekStr = res.getString(R.string.time_week_tuesday);
			break;
		case Calendar.WEDNESDAY:
			weekStr = res.getString(R.string.time_week_wednesday);
			break;
		case Calendar.THURSDAY:
			weekStr = res.getString(R.string.time_week_thursday);
			break;
		case Calendar.FRIDAY:
			weekStr = res.getString(R.string.time_week_friday);
			break;
		case Calendar.SATURDAY:
			weekStr = res.getString(R.string.time_week_saturday);
			break;
		default:
			weekStr = res.getString(R.string.time_week_sunday);
			break;
		}
		String monthNoStr;
		switch (monthOfYear) {
		case Calendar.JANUARY + 1:
			monthNoStr = res.getString(R.string.time_month_one);
			break;
		case Calendar.FEBRUARY + 1:
			monthNoStr = res.getString(R.string.time_month_two);
			break;
		case Calendar.MARCH + 1:
			monthNoStr = res.getString(R.string.time_month_three);
			break;
		case Calendar.APRIL + 1:
			monthNoStr = res.getString(R.string.time_month_four);
			break;
		case Calendar.MAY + 1:
			monthNoStr = res.getString(R.string.time_month_five);
			break;
		case Calendar.JUNE + 1:
			monthNoStr = res.getString(R.string.time_month_six);
			break;
		case Calendar.JULY + 1:
			monthNoStr = res.getString(R.string.time_month_seven);
			break;
		case Calendar.AUGUST + 1:
			monthNoStr = res.getString(R.string.time_month_eight);
			break;
		case Calendar.SEPTEMBER + 1:
			monthNoStr = res.getString(R.string.time_month_nine);
			break;
		case Calendar.OCTOBER + 1:
			monthNoStr = res.getString(R.string.time_month_ten);
			break;
		case Calendar.NOVEMBER + 1:
			monthNoStr = res.getString(R.string.time_month_eleven);
			break;
		default:
			monthNoStr = res.getString(R.string.time_month_twelve);
			break;
		}
		// The weekday string, month string and numeric day fill a formatted string resource.
		mDate.setText(res.getString(R.string.time_date_description, weekStr,
				monthNoStr, dayOfMonth));
	}

	/**
	 * Non-null while this view holds a receiver; it is created on attach and released on detach,
	 * so repeated attaches do not register twice.
	 */
	private BroadcastReceiver mReceiver = null;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						String action = intent.getAction();
						// Receivers registered without a handler run on the main thread, so the
						// views can be updated directly here.
						if (Intent.ACTION_TIME_TICK.equals(action)
								|| Intent.ACTION_TIME_CHANGED.equals(action)
								|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)
								|| Intent.ACTION_DATE_CHANGED.equals(action)) {
							Calendar calendar = Calendar.getInstance();
							int hourOfDay = calendar
									.get(Calendar.HOUR_OF_DAY);
							int minutes = calendar.get(Calendar.MINUTE);
							// Animation is requested only when VersionManager.isLaterThanHoneyComb
							// returns true; updateTime still requires mNeedAnimation and a
							// positive gap.
							updateTime(hourOfDay, minutes, VersionManager.isLaterThanHoneyComb(),
									ANIMATION_BETWEEN);
							updateDateUI();
						} else if ("action_theme_changed".equals(action)) {
							// Only wallpaper-derived colors are refreshed here; a theme that
							// supplies its own font color is handled by applyTheme.
							if (ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor() == -1) {
								initColor();
								updateColor();
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction("action_theme_changed");
			// Exceptions and errors from registration are caught and ignored.
			try {
				mContext.registerReceiver(mReceiver, filter);
			} catch (Exception e) {

			} catch (Error e) {
			}
		}
	}

	/**
	 * Maps a digit 0-9 to its drawable; any other value falls through to the zero image.
	 */
	private int getImageByNumber(int number) {
		int resourceBitmap;
		switch (number) {
		case 1:
			resourceBitmap = R.drawable.time_num_one;
			break;
		case 2:
			resourceBitmap = R.drawable.time_num_two;
			break;
		case 3:
			resourceBitmap = R.drawable.time_num_three;
			break;
		case 4:
			resourceBitmap = R.drawable.time_num_four;
			break;
		case 5:
			resourceBitmap = R.drawable.time_num_five;
			break;
		case 6:
			resourceBitmap = R.drawable.time_num_six;
			break;
		case 7:
			resourceBitmap = R.drawable.time_num_seven;
			break;
		case 8:
			resourceBitmap = R.drawable.time_num_eight;
			break;
		case 9:
			resourceBitmap = R.drawable.time_num_nine;
			break;
		case 0:
		default:
			resourceBitmap = R.drawable.time_num_zero;
			break;
		}
		return resourceBitmap;
	}

	/**
	 * The currently visible image of the pair is treated as outgoing. Without animation its image
	 * is replaced in place and visibility is untouched. With animation, the hidden image gets the
	 * new digit, the outgoing one slides down one height while fading, and the incoming one drops
	 * from one height above; both wait startOffset first.
	 */
	private void doAnimation(ImageView top, ImageView bottom, int resource,
			boolean animation, long startOffset) {
		ImageView textViewTop;
		ImageView textViewBottom;
		if (top.getVisibility() == VISIBLE) {
			textViewTop = top;
			textViewBottom = bottom;
		} else {
			textViewTop = bottom;
			textViewBottom = top;
		}
		if (!animation) {
			textViewTop.setImageResource(resource);
			return;
		}

		// If decoding runs out of memory, the animation still runs with whatever the hidden image
		// held before.
		try {
			textViewBottom.setImageResource(resource);
		} catch (OutOfMemoryError oom) {
		}
		textViewBottom.clearAnimation();
		textViewTop.clearAnimation();
		AnimationSet animSet = new AnimationSet(true);
		Animation out = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);

		Animation outAlpha = new AlphaAnimation(1.0f, 0.0f);
		// Final copies let the anonymous listeners clear the animation from the right view once it
		// ends.
		final ImageView finalTextViewTop = textViewTop;
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finalTextViewTop.clearAnimation();
			}
		});
		animSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.addAnimation(outAlpha);
		animSet.addAnimation(out);
		animSet.setStartOffset(startOffset);
		// With fillAfter false the views return to their layout positions after the animation,
		// which is why the visibility swap below decides what stays on screen.
		animSet.setFillAfter(false);
		animSet.setDuration(ANIMATION_DURING);

		Animation inBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		inBottom.setStartOffset(startOffset);
		inBottom.setFillAfter(false);
		inBottom.setDuration(ANIMATION_DURING);

		inBottom.setInterpolator(new MyInterpolator());

		final ImageView finalImageBottom = textViewBottom;
		inBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finalImageBottom.clearAnimation();
			}
		});
		// Visibility is swapped right after starting: the incoming image shows for its whole drop,
		// and ViewGroup keeps drawing the now-invisible outgoing image while its animation runs,
		// so its slide and fade complete.
		textViewBottom.startAnimation(inBottom);
		textViewBottom.setVisibility(VISIBLE);
		textViewTop.startAnimation(animSet);
		textViewTop.setVisibility(INVISIBLE);
	}

	/**
	 * Eases the incoming digit with a bounce: 0 to 0.6 maps to 0 to 1.2, overshooting by 20% of
	 * the travel; 0.6 to 0.85 falls back to 0.85; 0.85 to 1 rises to exactly 1.0. For the drop
	 * from -1 to 0 heights, 1.2 places the digit 0.2 heights below its resting spot.
	 */
	private class MyInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (input <= 0.6f) {
				return 2 * input;
			} else if (input > 0.6f && input <= 0.85f) {
				return 1.2f - 1.4f * (input - 0.6f);
			} else {
				return 0.85f + 1.0f * (input - 0.85f);
			}
		}
	}

	/**
	 * In 12-hour mode, 0 becomes 12 and 13-23 lose 12, while 12 stays. For example, 21:07 gives 9,
	 * split as digits 0, 9, 0, 7. The offset grows by betweenDuring after each changed digit, so
	 * 09:59 to 10:00 starts the four flips at 0, 250, 500 and 750 ms.
	 */
	private void updateTime(int hour, int minutes, boolean animation,
			int betweenDuring) {
		if (!DateFormat.is24HourFormat(getContext())) {
            if (hour == 0) {
                hour += 12;
            } else if (hour > 12) {
                hour -= 12;
            }
		}
		int first = hour / 10;
		int second = hour % 10;
		int third = minutes / 10;
		int fourth = minutes % 10;
		long offset = 0;
		boolean anim = false;
		// Animation needs the caller's request, a positive gap and no theme application in
		// progress.
		if (animation && betweenDuring > 0 && mNeedAnimation)
			anim = true;
		if (first != mNumFirst) {
			mNumFirst = first;
			doAnimation(mFirstTop, mFirstBottom, getImageByNumber(mNumFirst),
					anim, 0);
			offset += betweenDuring;
		}
		if (second != mNumSecond) {
			mNumSecond = second;
			// When not animating, the offset still grows but is ignored, since every digit is set
			// immediately.
			if (!anim) {
				doAnimation(mSecondTop, mSecondBottom,
						getImageByNumber(mNumSecond), false, 0);
			} else {
				doAnimation(mSecondTop, mSecondBottom,
						getImageByNumber(mNumSecond), true, offset);
			}
			offset += betweenDuring;
		}
		if (third != mNumThird) {
			mNumThird = third;
			if (!anim) {
				doAnimation(mThirdTop, mThirdBottom,
						getImageByNumber(mNumThird), false, 0);
			} else {
				doAnimation(mThirdTop, mThirdBottom,
						getImageByNumber(mNumThird), true, offset);
			}
			offset += betweenDuring;
		}
		if (fourth != mNumFourth) {
			mNumFourth = fourth;
			if (!anim) {
				doAnimation(mFourthTop, mFourthBottom,
						getImageByNumber(mNumFourth), false, 0);
			} else {
				doAnimation(mFourthTop, mFourthBottom,
						getImageByNumber(mNumFourth), true, offset);
			}

		}

		// The date is shifted 4 pixels right only while the leading hour digit is 1.
		if (mNumFirst == 1) {
			mDate.setPadding(mDatePadding + 4, mDate.getPaddingTop(), mDate.getPaddingRight(), mDate.getPaddingBottom());
		} else {
			mDate.setPadding(mDatePadding, mDate.getPaddingTop(), mDate.getPaddingRight(), mDate.getPaddingBottom());
		}
		
		// The link image variant is chosen from the second and third digits: when both or neither
		// are 1 the plain link is used, a 1 only in the second gives the left variant, and a 1
		// only in the third gives the right variant.
		if (mNumSecond == 1) {
			if (mNumThird == 1) {
				mTimeLink.setImageResource(R.drawable.time_num_link);
			} else {
				mTimeLink.setImageResource(R.drawable.time_num_link_left);
			}
		} else {
			if (mNumThird == 1) {
				mTimeLink.setImageResource(R.drawable.time_num_link_right);
			} else {
				mTimeLink.setImageResource(R.drawable.time_num_link);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the field lets the next attach create and register a fresh receiver.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * This layer needs no action on these workspace and screen callbacks; the broadcast receiver
	 * alone drives its updates.
	 */
	@Override
	public void onDeleteFromWorkspace() {

	}

	@Override
	public void onScreenOn() {

	}

	@Override
	public void onScreenOff() {

	}

	@Override
	public void onLauncherUiLoaded() {

	}

	@Override
	public boolean isNotifyPageChange() {
		return false;
	}

	@Override
	public void onPageVisible(int currentWorkspacePage, int page) {

	}

	@Override
	public void onPageInvisible(int currentWorkspacePage, int page) {

	}

	@Override
	public TextView getInnerTextViewForDockbar() {
		return null;
	}

	@Override
	public boolean isPersistForDockbar() {
		return false;
	}

	/**
	 * Resolves activities that handle a VIEW intent for a calendar content URI with type
	 * time/epoch, then tries each resolved package's launch intent in turn. The first one that
	 * starts without throwing ends the loop; if none resolve or all fail, nothing happens.
	 */
	public void startSystemTimeSetting() {
		String calendarUriBase = "content://com.android.calendar:";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri calendarUri = Uri.parse(calendarUriBase + 9527);
        intent.setDataAndType(calendarUri, "time/epoch");
		List<ResolveInfo> riList = getContext().getPackageManager().queryIntentActivities(intent, 0);
		if (!riList.isEmpty()) {
			for (int i = 0; i < riList.size(); i++) {
				try{
					Intent settings = getContext().getPackageManager()
							.getLaunchIntentForPackage(riList.get(i).activityInfo.packageName);
					getContext().startActivity(settings);
					return;
				}catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The standard set-alarm intent is skipped for one device model or when isAlarmException has
	 * already launched a replacement; any exception, such as no matching activity, is swallowed.
	 */
	public void startSystemAlarm() {
		try {
			// Short-circuiting means isAlarmException, and its launch side effect, only runs when
			// the model check fails.
			if (!("Lenovo S960".equals(Build.MODEL) || isAlarmException())) {
				Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
				getContext().startActivity(i);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * For one manufacturer and model pair, this launches the explicit clock component named below
	 * and returns true; all other devices get false and no side effect.
	 */
	public boolean isAlarmException() {
		boolean ret = false;
		String phoneBrand = Build.MANUFACTURER; // 手机品牌
		String phoneModel = Build.MODEL;// 手机型号
		if (phoneBrand.equalsIgnoreCase("htc")
				&& phoneModel.equalsIgnoreCase("HTC T328W")) {
			ret = true;
			ComponentName component = new ComponentName("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl");
			Intent intent = new Intent();
			intent.setComponent(component);
			getContext().startActivity(intent);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time:
			startSystemAlarm();
			break;
		case R.id.date:
			startSystemTimeSetting();
			break;
		default:
			break;
		}

	}

	/**
	 * The color update runs through the callback's updateUI, and only when the new theme supplies
	 * a font color; a null callback means nothing is refreshed here.
	 */
	@Override
	public void applyTheme(final IThemeApply.IThemeCallBack callBack,
			IThemeApply.ThemeApplyResource resource) {
		if (callBack != null) {
			callBack.updateUI(new Runnable() {
				@Override
				public void run() {
					fontColor = ThemeFactory.getThemeFactory().getCurrentTheme().getIconFontColor();
					if (fontColor != -1) {
						initColor();
						updateColor();
					}
				}
			});

		}
	}

	@Override
	public void onStartApplyTheme() {
		// Paired with onFinishApplyTheme, which turns animation back on once the theme is in
		// place.
		mNeedAnimation = false;
	}

	@Override
	public void onFinishApplyTheme() {
		mNeedAnimation = true;
	}
}
