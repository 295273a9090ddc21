/*
 * Holds one subject of the store's subject list, parsed from JSON, supplies its image to the
 * picture loading, and compares subjects by area id.
 */
package com.calrenor.elegant.model;

import android.text.TextUtils;

import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

/**
 * A subject (theme area) of themearea/list.do (data.themeAreaList[]). The last one's area id and
 * weight ask for the next page.
 */
public class SubjectInfoModel implements ElegantModel {

    @Expose(deserialize = true)
    @SerializedName("themeAreaId")
    public String mThemeAreaId;

    @Expose(deserialize = true)
    @SerializedName("weight")
    public String mWeight;

    @Expose(deserialize = true)
    @SerializedName("name")
    public String mName;

    @Expose(deserialize = true)
    @SerializedName("description")
    public String mDescription;

    @Expose(deserialize = true)
    @SerializedName("image")
    public String mImage;

    @Override
    public String getImageUrl() {
        return mImage;
    }

    @Override
    public boolean equals(Object o) {
        // Subjects are the same when their area ids are, so a different name or image does not
        // make a new subject; null ids count as equal.
        return o instanceof SubjectInfoModel
                && TextUtils.equals(mThemeAreaId, ((SubjectInfoModel) o).mThemeAreaId);
    }

    @Override
    public int hashCode() {
        return mThemeAreaId == null ? 0 : mThemeAreaId.hashCode();
    }
}
