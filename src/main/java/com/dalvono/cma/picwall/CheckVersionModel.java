package com.dalvono.cma.picwall;

/**
 * The update check's answer: code "100" when a newer version is out, with its description and
 * download address. code stays null when no answer came.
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
