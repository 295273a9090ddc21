/*
 * Shows an HH:MM time as four ImageViews, one per digit. onFinishInflate binds the views from the
 * inflated layout, and setText must be called after it. setText splits both strings into digits
 * and sets each view's image from getImageId.
 */
package com.dalvono.cma.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvono.launcherin.R;

public class TimeImageView extends LinearLayout {
	
	public String TAG = "TimeImageView";
	//imageView for each digital
	ImageView mHourLeft;
	ImageView mHourRight;
	ImageView mMinuteLeft;
	ImageView mMinuteRight;

	public TimeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//initial each imageView from layout
		mHourLeft = (ImageView) findViewById(R.id.timeweather_hour_left);
		mHourRight = (ImageView) findViewById(R.id.timeweather_hour_right);
		mMinuteLeft = (ImageView) findViewById(R.id.timeweather_minute_left);
		mMinuteRight = (ImageView) findViewById(R.id.timeweather_minute_right);
	}
	
	//set new data and change the image
	public void setText(String hour, String minute) {
		// Each string needs at least two characters, and its first two must be digits. For
		// example, "09" and "45" give 0, 9, 4 and 5, while "9" throws
		// StringIndexOutOfBoundsException and "a5" throws NumberFormatException.
		int hl = Integer.parseInt(hour.charAt(0) + "");
		mHourLeft.setImageResource(getImageId(hl));
		
		int hr = Integer.parseInt(hour.charAt(1) + "");
		mHourRight.setImageResource(getImageId(hr));
		
		int ml = Integer.parseInt(minute.charAt(0) + "");
		mMinuteLeft.setImageResource(getImageId(ml));
		
		int mr = Integer.parseInt(minute.charAt(1) + "");
		mMinuteRight.setImageResource(getImageId(mr));
	}
	
	//get the resource for number
	public int getImageId(int number) {
		// Returns 0 for every number, so setText gives every view resource id 0.
		return 0;
	}
}
