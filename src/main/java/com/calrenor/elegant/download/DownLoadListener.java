/*
 * Callbacks for one download, each given the download key; every method does nothing by default,
 * so subclasses override only the events they need.
 */
package com.calrenor.elegant.download;

public abstract class DownLoadListener<T> {
    /**
     * 下载中的进度
     */
    public void onDownLoading(long total, long progress, long speed, String key) {

    }

    /**
     * 下载成功
     */
    public void onSuccess(T t, String key) {

    }

    /**
     * 下载失败
     */
    public void onFailure(final int status, String key) {

    }
    /**
     * 下载磁盘空间不足
     */
    public void onDiskFull(final int status, String key) {

    }
}
