/*
 * Carries one recommended app as plain fields with getters and setters. It holds the app's
 * identity and texts, download addresses and download type, its home-screen placement, its status,
 * and the icon Bitmap or a local path to it. The getters return the stored objects as they are, so
 * a Bitmap read from here is the same object other holders use.
 */
package com.dalvono.cma.recommend;

import android.graphics.Bitmap;

/**
 * An app recommended by the recommendation server, for a folder (its folder type) or a place on
 * the home screen, with its icon once downloaded.
 */
public class RecommendAppData {
    /** Id of the app at the recommendation server. */
    private String id;
    /**
     * The name and the text fields below are stored exactly as set and are not checked or trimmed
     * here.
     */
    private String appName;
    private String thumbnail;
    private String taskDesc;
    private String packName;
    /** Gold the user earns for installing it. */
    private double prize;
    /** Kind of recommendation; 2 is an advert. */
    private int type;
    /** Download address of the APK. */
    private String appPath;
    /** Google Play address. */
    private String gpPath;
    private String folderType;
    /**
     * The downloaded icon is held in memory; setting null drops only this object's reference.
     */
    private Bitmap bitmap;
    /**
     * A path string only; nothing here checks that the file exists.
     */
    private String localLogoPath;
    /** Home screen and cell of a screen recommendation. */
    private int screen;
    private int posX;
    private int posY;
    /** Size of the APK. */
    private int size;
    private String desc;
    /** 1 when the server withdrew the recommendation. */
    private int status;
    /** 0 in-app download, 1 browser link, 2 browser link with a click report. */
    private int downloadType;
    private String downloadUrl;
    private String previews;
    private String category;
    private String fullPos;
    /**
     * version and versionNumber are both kept as strings; nothing here compares or parses them.
     */
    private String version;
    private String versionNumber;

    /**
     * The no-argument constructor leaves every field null or 0 until the setters fill it.
     */
    public RecommendAppData() {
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

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public double getPrize() {
        return prize;
    }

    public void setPrize(double prize) {
        this.prize = prize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getLocalLogoPath() {
        return localLogoPath;
    }

    public void setLocalLogoPath(String localLogoPath) {
        this.localLogoPath = localLogoPath;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPreviews() {
        return previews;
    }

    public void setPreviews(String previews) {
        this.previews = previews;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFullPos() {
        return fullPos;
    }

    public void setFullPos(String fullPos) {
        this.fullPos = fullPos;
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
}
