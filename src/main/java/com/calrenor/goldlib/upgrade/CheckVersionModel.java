/*
 * A plain holder that CheckVersion fills through its setters. A failed check leaves every field at
 * its previous value, so a model reused across checks can still hold an older answer.
 */
package com.calrenor.goldlib.upgrade;

/**
 * The update server's answer: code "100" when a newer version is to be had, its description and
 * where to download it. code stays null when the server could not be asked.
 */
public class CheckVersionModel {

	private String code;
	private String desc;
	private String downloadUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
