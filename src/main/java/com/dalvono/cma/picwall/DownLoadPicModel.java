/*
 * Holds the two addresses of one wallpaper, the full picture and its small image, as plain fields
 * with getters and setters.
 */
package com.dalvono.cma.picwall;

/**
 * A downloaded wallpaper: the address of the picture and of its small image.
 */
public class DownLoadPicModel {
    private String url;
    private String smallUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }
}
