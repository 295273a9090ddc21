/*
 * Declares a progress callback giving total size, completed size and whether the download
 * finished.
 */
package com.dalvono.cma.download.core;

public interface EntityCallBack {

    /**
     * 调用方法
     *
     * @param totalSize 文件大小
     * @param current 已完成大小
     * @param isDone  是否下载完成
     */
    void callBack(long totalSize, long current, boolean isDone);
}
