/*
 * Holds a store country, parsed from JSON or built from the device, and compares countries by code
 * and language only.
 */
package com.calrenor.elegant.model;

import android.text.TextUtils;

import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

/**
 * A country the store serves, as targetcountry/list.do lists it and as the "CountryInfo"
 * preferences keep the chosen one. Code and language go into every store URL.
 */
public class CountryModel {

    @Expose(deserialize = true)
    @SerializedName("code")
    public String mCountryCode;

    @Expose(deserialize = true)
    @SerializedName("language")
    public String mCountryLanguage;

    @Expose(deserialize = true)
    @SerializedName("icon")
    public String mCountryIcon;

    @Expose(deserialize = true)
    @SerializedName("name")
    public String mCountryName;

    /** ISO code (or codes) of the country the entry is meant for, matched against the device's. */
    @Expose(deserialize = true)
    @SerializedName("targetCountry")
    public String mTargetCountry;

    /**
     * The same country is the same code and language: the theme lists only reload when one of
     * them changes.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CountryModel)) {
            return false;
        }
        CountryModel other = (CountryModel) o;
        // Icon, name and target country take no part, so a renamed entry with the same code and
        // language is still the same country; null matches null.
        return TextUtils.equals(mCountryCode, other.mCountryCode)
                && TextUtils.equals(mCountryLanguage, other.mCountryLanguage);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: code "US" and language "en" hash as "US_en", and two null fields
        // hash as "null_null".
        return (mCountryCode + "_" + mCountryLanguage).hashCode();
    }
}
