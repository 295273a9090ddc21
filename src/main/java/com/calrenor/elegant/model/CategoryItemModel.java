/*
 * Holds one theme category as the store's JSON describes it, supplies its image to the shared
 * picture loading, and treats categories with the same type as equal.
 */
package com.calrenor.elegant.model;

import android.text.TextUtils;

import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

/**
 * A theme category (theme/newest/typelist.do: data.typeList[]). Its type is what
 * theme/newest/lastestByType.do takes as "type".
 */
public class CategoryItemModel implements ElegantModel {

    @Expose(deserialize = true)
    @SerializedName("type")
    public String mType;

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
        // Categories are the same when their types are, whatever their names or images; two null
        // types count as equal.
        return o instanceof CategoryItemModel && TextUtils.equals(mType, ((CategoryItemModel) o).mType);
    }

    @Override
    public int hashCode() {
        return mType == null ? 0 : mType.hashCode();
    }
}
