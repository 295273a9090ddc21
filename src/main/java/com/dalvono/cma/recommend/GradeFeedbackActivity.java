/*
 * Asks a user who gave a low rating whether to send feedback. The confirm text opens UserFeedBack
 * and closes this screen, and the negative text only closes it. Both views share one click
 * listener that switches on the view id.
 */
package com.dalvono.cma.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.UserFeedBack;

public class GradeFeedbackActivity extends CmaActivity implements
		View.OnClickListener {

	private TextView mFeedbackConfirm;
	private TextView mFeedbackNegative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grade_feedback_activity);
		initRes();
	}

	private void initRes() {
		mFeedbackConfirm = (TextView) findViewById(R.id.tv_grade_feedback_confirm);
		mFeedbackNegative = (TextView) findViewById(R.id.tv_grade_feedback_negative);
		mFeedbackConfirm.setOnClickListener(this);
		mFeedbackNegative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_grade_feedback_confirm:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UserFeedBack.class);
			startActivity(intent);
			// Finishing after the start leaves the feedback form on top, with this prompt gone
			// from the back stack.
			this.finish();
			break;
		case R.id.tv_grade_feedback_negative:
			this.finish();
			break;
		default:
			break;
		}
	}

}
