/*
 * Plain holder of five values (school, scyear, dept, dorm, utype) with a getter and setter each;
 * unlike BuyHistoryTradeResponseBean it does not implement Serializable.
 */
package com.calrenor.goldlib.http.response.bean;

public class GetCollegeInfoResponseBean {
	private String school;
	private String scyear;
	private String dept;
	private String dorm;
	/**
	 * Stored as an int; all other fields here are Strings, and unset values default to null or 0.
	 */
	private int utype;

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getScyear() {
		return scyear;
	}

	public void setScyear(String scyear) {
		this.scyear = scyear;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDorm() {
		return dorm;
	}

	public void setDorm(String dorm) {
		this.dorm = dorm;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

}
