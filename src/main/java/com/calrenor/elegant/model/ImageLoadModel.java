/*
 * A plain holder that the caller fills before calling ElegantManager.loadImage; its fields have
 * only Java's defaults, so unset icons stay 0.
 */
package com.calrenor.elegant.model;

import com.android.volley.custom.RecyclingImageView;

/**
 * One picture to load through ElegantManager.loadImage: the view, the picture shown while it
 * loads, the one shown when it fails (0 for none) and the URL.
 */
public class ImageLoadModel {

    public RecyclingImageView mImageView;
    public int mDefaultIcon;
    public int mErrorIcon;
    public String mDownloadUrl;
}
