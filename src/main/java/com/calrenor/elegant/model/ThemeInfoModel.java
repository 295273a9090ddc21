/*
 * Carries one theme between the store's JSON replies, the theme table and the screens. The
 * annotated fields come from the server, while status, file path, source and download time are set
 * on the device. Identity rests on _id alone, and Serializable lets the model, previews included,
 * travel in an intent.
 */
package com.calrenor.elegant.model;

import android.text.TextUtils;

import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A theme: as the store lists it ("themes" arrays), as the theme table of ElegantProvider keeps it
 * once downloaded, or as an imported theme APK. _id (only_id in the table) names the theme
 * everywhere, so two models are the same theme when their _id is. A theme's preview is opened with
 * the model in its intent.
 */
public class ThemeInfoModel implements ElegantModel, Serializable {

    @Expose(deserialize = true)
    @SerializedName("onlyId")
    public String _id;

    /** The store's id of the theme (theme_id in the table; sent with the download report). */
    @Expose(deserialize = true)
    @SerializedName("id")
    public String mId;

    @Expose(deserialize = true)
    @SerializedName("title")
    public String mTitle;

    /** Where the theme file is downloaded from (a local path for DIY themes). */
    @Expose(deserialize = true)
    @SerializedName("url")
    public String mUrl;

    /** The store's position of the theme; the last one shown asks for the next page. */
    @Expose(deserialize = true)
    @SerializedName("orderNum")
    public String mOrderNum;

    @Expose(deserialize = true)
    @SerializedName("previews")
    public List<Preview> mPreviews = new ArrayList<Preview>();

    @Expose(deserialize = true)
    @SerializedName("thumbnail")
    public String mThemeThumbnailUrl;

    @Expose(deserialize = true)
    @SerializedName("author")
    public String mAuthor;

    @Expose(deserialize = true)
    @SerializedName("description")
    public String mDescription;

    /** "true" when the theme is installed from Google Play rather than downloaded. */
    @Expose(deserialize = true)
    @SerializedName("jumpToGooglePlay")
    public String isJumpToGooglePlay;

    @Expose(deserialize = true)
    @SerializedName("recommendTime")
    public String mRecommendTime;

    /** BaseTable.STATUS_*: 0 not downloaded, 2 downloaded, 3 downloading, 5 in use. */
    public int mSatuts = 0;

    /** The theme file on the device, once known. */
    public String mAmrDir;

    /** "AMR" for a theme of the store, "DIY" for one made from a theme APK. */
    public String mResourceFrom = "AMR";

    public long mDownloadTime;

    @Override
    public String getImageUrl() {
        return mThemeThumbnailUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Title, URL and status play no part; two themes with a null _id count as equal.
        return o instanceof ThemeInfoModel && TextUtils.equals(_id, ((ThemeInfoModel) o)._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

    /**
     * One preview picture of a theme.
     */
    public static class Preview implements ElegantModel, Serializable {

        @Expose(deserialize = true)
        @SerializedName("url")
        public String mUrl;

        public Preview(String url) {
            mUrl = url;
        }

        @Override
        public String getImageUrl() {
            return mUrl;
        }
    }
}
