/*
 * Data holder for one recommended app: ids, display text, download and store paths, position,
 * prize, download state and cached bitmaps. Instance fields are private apart from _id and are
 * reached through plain getters and setters. isGooglePlayInstalled is a public static flag.
 */
package com.dalvono.cma.recommend;

import android.content.ContentValues;
import android.graphics.Bitmap;

/**
 * 广告对象
 */
public class FolderRecommendData implements IData {
    /**
     * Fixes the serialization version, so it does not depend on the field layout if instances are
     * serialized.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The adapter matches items by this string with equals. DownloadIconTask parses it with
     * Long.valueOf, so for downloads it must hold a decimal long.
     */
    private String id;
    private String appName;
    /**
     * Icon URL that the adapter passes to DownloadIconTask. A null value means no request is made.
     */
    private String thumbnail;
    private String previews;
    private String packName;
    /**
     * The adapter passes this to DownLoadUtil.isDownLoading to decide whether to show progress.
     */
    private String appPath;
    private String gpPath;
    private String category;
    private String version;
    private String versionNumber;
    private String fullPos;
    private int size;
    private String desc;
    private String folderType;
    /**
     * Raw downloaded icon, set by the adapter's callback. getView does not draw it.
     */
    private Bitmap bitmap;
    private int screen;
    private int posX;
    private int posY;
    private int type;
    /**
     * Boxed, so it may be null. The adapter converts it to text for composeIcon.
     */
    private Double prize;
    /**
     * Public, with -1 as its value until assigned.
     */
    public long _id = -1;
    private String localLogoPath;
    private String clickUrl;
    private int downloadType;
    private String downloadUrl;
    private int status;
    /**
     * Icon that getView draws. While it is non-null, the adapter skips the file lookup and the
     * download.
     */
    private Bitmap themeBitmap;
    private int recommendAppNo; // 待推荐应用数量
    private float downloadPercentage; // 下载进度
    private String taskDesc;
    /**
     * Static, so a single value is shared by all instances.
     */
    public static boolean isGooglePlayInstalled = false;

    public FolderRecommendData() {
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPreviews() {
        return previews;
    }

    public void setPreviews(String previews) {
        this.previews = previews;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFullPos() {
        return fullPos;
    }

    public void setFullPos(String fullPos) {
        this.fullPos = fullPos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getGpPath() {
        return gpPath;
    }

    public void setGpPath(String gpPath) {
        this.gpPath = gpPath;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    /**
     * Leaves values unchanged, so no columns are added from this object.
     */
    @Override
    public void onAddItemToDatabase(ContentValues values) {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Double getPrize() {
        return prize;
    }

    public void setPrize(Double prize) {
        this.prize = prize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalLogoPath() {
        return localLogoPath;
    }

    public void setLocalLogoPath(String localLogoPath) {
        this.localLogoPath = localLogoPath;
    }

    public int getRecommendAppNo() {
        return recommendAppNo;
    }

    public void setRecommendAppNo(int recommendAppNo) {
        this.recommendAppNo = recommendAppNo;
    }

    public Bitmap getThemeBitmap() {
        return themeBitmap;
    }

    public void setThemeBitmap(Bitmap themeBitmap) {
        this.themeBitmap = themeBitmap;
    }

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}
	
    public float getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(float downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }
}
