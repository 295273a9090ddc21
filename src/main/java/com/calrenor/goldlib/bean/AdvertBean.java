/*
 * A mutable, serializable record of one advert: plain accessors with no checks or conversions,
 * most fields with a getter and setter pair.
 */
package com.calrenor.goldlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One advert or task as the server lists it (banners, task wall, advert list) and as the advert_list
 * table keeps it. type is the income type (Constants.INCOME_TYPE_*: 1 web page, 2 app to install
 * and open, 3 sign-up, 7 invite, 8 open, 9 install, 10 supply info, 11 video, 12 SDK ad, 13
 * Vungle); content is the page, video or apk URL; utStatus is 0 undone or 1 done for the user;
 * pname names the ad SDK of type 12 tasks; downloadSource 2 hands the apk link to the browser.
 */
public class AdvertBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * Unset, type is 0, which is none of the listed income types.
	 */
	private int type;
	private String content;
	private String cover;
	private String logo;
	/**
	 * The reward, kept as a float.
	 */
	private float prize;
	private String title;
	private String size;
	private String packageName;
	private String description;
	private String slogan;
	private String instruction;
	/**
	 * Never initialized here, so it stays null until set.
	 */
	private List<String> screenshots;
	/**
	 * Unset, utStatus is 0, which reads as undone.
	 */
	private int utStatus;
	/**
	 * Written only through setLocalPath; this class has no getter for it.
	 */
	private String localPath;
	/**
	 * Has a getter but no setter here. Unset it is 0, so the apk link is not handed to the
	 * browser.
	 */
	private int downloadSource;
	/**
	 * Like downloadSource, this has only a getter here and stays null until filled.
	 */
	private String pname;
	/**
	 * Also getter-only, and null until filled.
	 */
	private String taskDesc;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public float getPrize() {
		return prize;
	}

	public void setPrize(float prize) {
		this.prize = prize;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public List<String> getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(List<String> screenshots) {
		this.screenshots = screenshots;
	}

	public int getUtStatus() {
		return utStatus;
	}

	public void setUtStatus(int utStatus) {
		this.utStatus = utStatus;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getDownloadSource() {
		return downloadSource;
	}

	public String getPname() {
		return pname;
	}

	public String getTaskDesc() {
		return taskDesc;
	}
}
