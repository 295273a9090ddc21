/*
 * Builds a POST whose JSON body carries five string fields, set through the setters before
 * sending. The reply parses as FillinCollegeInfoResponse, and errors go to the listener held by
 * the GoldLibrary singleton.
 */
package com.calrenor.goldlib.http.request;

import android.app.Dialog;

import com.android.volley.Response;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.http.response.FillinCollegeInfoResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UpdateCollegeInfoRequest extends
		GsonRequest<FillinCollegeInfoResponse> {

	private String mCollge;// 学校
	private String mDepartment;// 院系
	private String mDorm;// 宿舍号
	private String mDegree;// 扩展学历
	private String mEntryTime;// 入学年份

	public UpdateCollegeInfoRequest(
			Response.Listener<FillinCollegeInfoResponse> listener, Dialog dialog) {
		super(Method.POST, "https://id.api.service.example/user/scinfo/update",
				FillinCollegeInfoResponse.class, listener, GoldLibrary
						.getInstance().getmVolleyErrorListener(), dialog);
	}

	@Override
	public String getApiParams() {

		// The field names differ from the wire keys: mCollge goes out as school, mEntryTime as
		// scyear, mDegree as utype, mDepartment as dept and mDorm as dorm. Renaming a field leaves
		// the JSON unchanged, but renaming a key changes it. A field left null is dropped by
		// Gson's default settings.
		Map<String, Object> params = new HashMap<String, Object>();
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
