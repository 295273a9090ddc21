/*
 * Optional no-op hooks for download progress, success with a result, and failure codes.
 */
package com.dalvono.cma.download.core;

public abstract class DownLoadListener<T> {

    public void onDownLoading(long count, long current, String url) {
    }

    public void onSuccess(T t, String url) {
    }

    public void onFailure(int errorNo, String url) {
    }
}
