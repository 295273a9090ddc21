/*
 * Edits the user's school information. findViews sets up the text fields and the two spinners,
 * then getCollegeData loads any stored values into them behind a non-cancelable dialog. Confirm
 * requires college, department and dorm to be non-empty, then httpData submits them together with
 * the degree position and the school-year text. A successful submit shows a toast, closes the
 * screen and sets the static TaskFragment.sDeleteImproveInfo flag. The degree and year encodings
 * used when sending must match the ones getCollegeData decodes.
 */
package com.calrenor.goldlib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calrenor.goldlib.R;
import com.calrenor.goldlib.adapter.CollegeTimeAdapter;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.fragment.TaskFragment;
import com.calrenor.goldlib.http.request.FillInCollegeInfoRequest;
import com.calrenor.goldlib.http.request.GetCollegeInfoRequest;
import com.calrenor.goldlib.http.response.FillinCollegeInfoResponse;
import com.calrenor.goldlib.http.response.GetCollegeInfoResponse;
import com.calrenor.goldlib.http.response.bean.GetCollegeInfoResponseBean;

public class CollegeInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText mCollgeEditText;
	private EditText mDepartmentEditText;
	private EditText mDormEditText ;//宿舍
	private Button mConfirmButton;
	
	Spinner mDegreeSpinner;
	Spinner mSchoolTimeSpinner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicinfo);
		findViews();
	}

	private void findViews(){
		findViewById(R.id.header_left).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.college_topbar_title);
		mCollgeEditText = (EditText) findViewById(R.id.college_et);
		mDepartmentEditText = (EditText) findViewById(R.id.department_et);
		mDormEditText = (EditText) findViewById(R.id.dormitray_et);
		mConfirmButton = (Button) findViewById(R.id.college_confirm_button);
		mConfirmButton.setOnClickListener(this);
		
		mDegreeSpinner = (Spinner) findViewById(R.id.degree_spinner);
		CollegeTimeAdapter degreeAdapter = new CollegeTimeAdapter(this, getResources().getStringArray(R.array.degree));
		mDegreeSpinner.setAdapter(degreeAdapter);
		// The degree starts on the first item until loaded data overrides it.
		mDegreeSpinner.setSelection(0);
		
		mSchoolTimeSpinner = (Spinner) findViewById(R.id.school_time);
		CollegeTimeAdapter arr_adapter = new CollegeTimeAdapter(this, getResources().getStringArray(R.array.school_time));
		mSchoolTimeSpinner.setAdapter(arr_adapter);
		// This default stays unless the loaded school year matches an entry in the same array.
		mSchoolTimeSpinner.setSelection(11); //默认选中11

		getCollegeData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left) {
			finish();
		} else if (v.getId() == R.id.college_confirm_button) {
			if (TextUtils.isEmpty(mCollgeEditText.getText().toString()) || TextUtils.isEmpty(mDepartmentEditText.getText().toString())
					 || TextUtils.isEmpty(mDormEditText.getText().toString())) {
				Toast.makeText(this, getString(R.string.settings_label_college_tip), Toast.LENGTH_SHORT).show();
			} else {
				String college = mCollgeEditText.getText().toString();
				String department = mDepartmentEditText.getText().toString();
				String dorm = mDormEditText.getText().toString();
				// The degree is sent 1-based: the first item gives "1" and the third gives "3".
				// getCollegeData reverses this with getUtype()-1.
				String degree = String.valueOf(mDegreeSpinner.getSelectedItemPosition()+1);
				// The year is sent as the item text, the same text getCollegeData later matches
				// against R.array.school_time.
				String time = (String) mSchoolTimeSpinner.getSelectedItem();
				httpData(college, department, dorm, degree, time);
			}
			
		}
	}
	
	private void getCollegeData(){
		if (!mDialog.isShowing()) {
			// The user cannot dismiss the dialog while stored data loads. httpData sets it back to
			// cancelable for submits.
			mDialog.setCancelable(false);
			mDialog.show();
		}
	
		GetCollegeInfoRequest request = new GetCollegeInfoRequest(new Response.Listener<GetCollegeInfoResponse>() {
			@Override
			public void onResponse(GetCollegeInfoResponse response) {
				if (mDialog.isShowing()) {
					mDialog.cancel();
				}
				GetCollegeInfoResponseBean collegeInfoBean = response.getData();
				if (collegeInfoBean != null) {
					mCollgeEditText.setText(collegeInfoBean.getSchool());
					mDepartmentEditText.setText(collegeInfoBean.getDept());
					String[] schooltimes = getResources().getStringArray(R.array.school_time);
					// Linear search for the stored year in the same array; the first match wins
					// and the loop stops.
					for (int i=0;i<schooltimes.length;i++) {
						if (schooltimes[i].equals(collegeInfoBean.getScyear())) {
							mSchoolTimeSpinner.setSelection(i);break;
						}
					}
					// utype is 1-based, so a utype of 1 selects the first degree.
					mDegreeSpinner.setSelection(collegeInfoBean.getUtype()-1);
					mDormEditText.setText(collegeInfoBean.getDorm());
				}
			}
			
		}, mDialog);
		
		GoldLibrary.getInstance().getRequestQueue().add(request);

	}
	
	Response.Listener<FillinCollegeInfoResponse> httpListener = new Response.Listener<FillinCollegeInfoResponse>() {
		@Override
		public void onResponse(FillinCollegeInfoResponse response) {
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
			Toast.makeText(CollegeInfoActivity.this, getString(R.string.task_complete), Toast.LENGTH_SHORT).show();
			finish();
			// finish() does not end this method, so the flag is still set after the close is
			// requested.
			TaskFragment.sDeleteImproveInfo = true;
		}
	};
	
	private void httpData(String college, String department, String dorm, String degree, String time) {
		if (!mDialog.isShowing()) {
			// The dialog is cancelable for submits, unlike the initial load.
			mDialog.setCancelable(true);
			mDialog.show();
		}

		FillInCollegeInfoRequest request = new FillInCollegeInfoRequest(httpListener, mDialog);
		request.setmCollge(college);
		request.setmDepartment(department);
		request.setmDorm(dorm);
		request.setmDegree(degree);
		request.setmEntryTime(time);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
