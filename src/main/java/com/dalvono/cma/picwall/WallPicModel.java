/*
 * Holds one wallpaper entry as plain strings. The DAO fills it from a table row, and its insert
 * methods read it back when writing rows. Rows from the hot, new and child tables set
 * downloadsCount and recommendTime. Rows from the search table set downLoadNum instead.
 */
package com.dalvono.cma.picwall;

public class WallPicModel {
	String iconPath;
	String path;
	String name;
	/**
	 * Kept as text because it is read with getString, so comparing two counts as strings puts "9"
	 * after "10".
	 */
	String downloadsCount;
	String recommendTime;
	String id;
	String wallpaperTypeName;
	String wallpaperTypeType;
	String downLoadNum;
	
	public String getRecommendTime() {
		return recommendTime;
	}
	public void setRecommendTime(String recommendTime) {
		this.recommendTime = recommendTime;
	}

	public String getDownloadsCount() {
		return downloadsCount;
	}
	public void setDownloadsCount(String downloadsCount) {
		this.downloadsCount = downloadsCount;
	}
	public String getDownLoadNum() {
		return downLoadNum;
	}
	public void setDownLoadNum(String downLoadNum) {
		this.downLoadNum = downLoadNum;
	}
	public String getId() {
		return id;
	}
	/**
	 * Receives the row's pic_id column.
	 */
	public void setId(String string) {
		this.id = string;
	}

	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getWallpaperTypeName() {
		return wallpaperTypeName;
	}
	public void setWallpaperTypeName(String wallpaperTypeName) {
		this.wallpaperTypeName = wallpaperTypeName;
	}
	public String getWallpaperTypeType() {
		return wallpaperTypeType;
	}
	public void setWallpaperTypeType(String wallpaperTypeType) {
		this.wallpaperTypeType = wallpaperTypeType;
	}
	
	
}
