/*
 * Pairs a header picture with the theme that a tap on it opens. The nested theme is parsed from
 * the same JSON object, and the picture, not the theme's thumbnail, is what gets loaded.
 */
package com.calrenor.elegant.model;

import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

/**
 * A picture of the picks header (home/get.do: data.homeDatas.themeItems[]) with the theme it
 * shows, or the DIY banner.
 */
public class ThemeItemModel implements ElegantModel {

    @Expose(deserialize = true)
    @SerializedName("image")
    public String mImage;

    /** The theme whose preview a tap on the picture opens. */
    @Expose(deserialize = true)
    @SerializedName("theme")
    public ThemeInfoModel mTheme;

    @Override
    public String getImageUrl() {
        return mImage;
    }
}
