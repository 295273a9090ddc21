/*
 * Holds the state of one download: its URL, target folder, listener, byte count seen so far and an
 * in-progress flag, all set through plain accessors.
 */
package com.calrenor.elegant.download;

import java.io.File;

public class DownLoadMemberBase {
    protected String downLoadUrl;
    protected String filePath;
    protected DownLoadListener<File> listener;
    /**
     * Bytes reported by the previous progress message; DownLoadUtil subtracts it from the new
     * count to get speed and resets it to 0 on enqueue.
     */
    protected long downLoaded;
    protected boolean isDownLoading;

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public DownLoadListener<File> getListener() {
        return listener;
    }

    public void setListener(DownLoadListener<File> listener) {
        this.listener = listener;
    }

    public long getDownLoaded() {
        return downLoaded;
    }

    public void setDownLoaded(long downLoaded) {
        this.downLoaded = downLoaded;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setDownLoading(boolean downLoading) {
        isDownLoading = downLoading;
    }
}
