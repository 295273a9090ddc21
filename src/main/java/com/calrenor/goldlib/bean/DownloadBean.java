/*
 * A mutable record with a plain getter and setter for each field, none of which checks its value.
 */
package com.calrenor.goldlib.bean;

/**
 * An apk download of an app advert as the downloads table keeps it: status -1 failed, 0 waiting,
 * 1 downloading, 2 downloaded, 3 installed.
 */
public class DownloadBean {

	/**
	 * The id of the advert whose apk this download fetches.
	 */
	private long advertId;
	private String path;
	private String packageName;
	private String name;
	/**
	 * Kept as a float.
	 */
	private float price;
	private String url;
	/**
	 * Unset, status is 0, which reads as waiting; no check keeps it within -1 to 3.
	 */
	private int status;

	public long getAdvertId() {
		return advertId;
	}

	public void setAdvertId(long advertId) {
		this.advertId = advertId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
