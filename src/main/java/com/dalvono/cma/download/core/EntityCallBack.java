package com.dalvono.cma.download.core;

public interface EntityCallBack {

    /**
     * 调用方法
     *
     * @param l       文件大小
     * @param current 已完成大小
     * @param total   是否下载完成
     */
    void callBack(long l, long current, boolean total);
}
