/*
 * Posts the user's school details to the update endpoint, sending five strings under server keys
 * that differ from the field names. Nothing checks that the fields are filled, so the caller must
 * set all of them before the request is queued.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.FillinCollegeInfoResponse;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 上传学校信息接口
 * 
 */
public class FillInCollegeInfoRequest extends GsonRequest<FillinCollegeInfoResponse> {

	/**
	 * 学校
	 */
	private String mCollge;
	/**
	 * 系别，专业
	 */
	private String mDepartment;
	/**
	 * 宿舍
	 */
	private String mDorm;
	/**
	 * 学位（大学，高中..）
	 */
	private String mDegree;
	/**
	 * 入学时间
	 */
	private String mEntryTime;

	public FillInCollegeInfoRequest(Response.Listener<FillinCollegeInfoResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.vendor.example/user/scinfo/update", FillinCollegeInfoResponse.class, listener, GoldLibrary.getInstance()
				.getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {
		// The field-to-key mapping is mCollge→school, mEntryTime→scyear, mDegree→utype,
		// mDepartment→dept, mDorm→dorm; renaming a key here breaks the server contract. Any field
		// left null is omitted from the JSON rather than sent as null.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("school", mCollge);
		params.put("scyear", mEntryTime);
		params.put("utype", mDegree);
		params.put("dept", mDepartment);
		params.put("dorm", mDorm);
		return new Gson().toJson(params);
	}

	public String getmCollge() {
		return mCollge;
	}

	public void setmCollge(String mCollge) {
		this.mCollge = mCollge;
	}

	public String getmDepartment() {
		return mDepartment;
	}

	public void setmDepartment(String mDepartment) {
		this.mDepartment = mDepartment;
	}

	public String getmDorm() {
		return mDorm;
	}

	public void setmDorm(String mDorm) {
		this.mDorm = mDorm;
	}

	public String getmDegree() {
		return mDegree;
	}

	public void setmDegree(String mDegree) {
		this.mDegree = mDegree;
	}

	public String getmEntryTime() {
		return mEntryTime;
	}

	public void setmEntryTime(String mEntryTime) {
		this.mEntryTime = mEntryTime;
	}

}
