/*
 * Holds one wallpaper entry as filled from JSON through the tinyjson annotations, plus three
 * unannotated local download fields, and carries it between components as a Parcel or through Java
 * serialization. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them. The nested type goes last, through writeValue. Equality and hashing rest only on
 * path, so two units with the same path count as the same wallpaper, for example in list contains
 * checks.
 */
package com.calrenor.elegant.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

import java.io.Serializable;

public class WallPaperUnit implements Parcelable, Serializable, ElegantModel {

    // 包名ID
    @Expose(deserialize = true)
    @SerializedName("id")
    public String id = "";

    // 内部图片ID
    @Expose(deserialize = true)
    @SerializedName("wallpaperId")
    public String wallPaperId = "";

    @Expose(deserialize = true)
    @SerializedName("name")
    public String name = "";

    @Expose(deserialize = true)
    @SerializedName("iconPath")
    public String iconPath = "";

    @Expose(deserialize = true)
    @SerializedName("path")
    public String path = "";

    /**
     * Stays null unless the JSON or the Parcel supplies a type, while the string fields above
     * default to empty strings.
     */
    @Expose(deserialize = true)
    @SerializedName("wallpaperType")
    public WallPaperType wallpaperType = null;

    // 推荐时间
    @Expose(deserialize = true)
    @SerializedName("recommendTime")
    public String recommendTime = "";

    // 下载热度
    @Expose(deserialize = true)
    @SerializedName("downloads")
    public String downloadsCount = "";

    // 下载状态
    public int mStatus = 0;

    // 下载时间
    public long mDownloadTime = System.currentTimeMillis();

    // 本地下载地址
    public String mSavePath;

    public WallPaperUnit() {
    }

    /**
     * Reads strictly in writeToParcel's order. A field added to one method must be added at the
     * same position in the other, or every later value is read from the wrong slot.
     */
    public WallPaperUnit(Parcel source) {
        this.id = source.readString();
        this.wallPaperId = source.readString();
        this.name = source.readString();
        this.iconPath = source.readString();
        this.path = source.readString();
        this.recommendTime = source.readString();
        this.downloadsCount = source.readString();
        this.mStatus = source.readInt();
        this.mDownloadTime = source.readLong();
        this.mSavePath = source.readString();
        // The type is read last with readValue, which can also return a null that writeValue
        // wrote. An exception here is printed and leaves the type null, while the fields already
        // read stay set.
        try {
            this.wallpaperType = (WallPaperType)source.readValue(WallPaperType.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<WallPaperUnit> CREATOR = new Creator<WallPaperUnit>() {
        @Override
        public WallPaperUnit createFromParcel(Parcel source) {
            return new WallPaperUnit(source);
        }

        @Override
        public WallPaperUnit[] newArray(int size) {
            return new WallPaperUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel source, int flags) {
        source.writeString(this.id);
        source.writeString(this.wallPaperId);
        source.writeString(this.name);
        source.writeString(this.iconPath);
        source.writeString(this.path);
        source.writeString(this.recommendTime);
        source.writeString(this.downloadsCount);
        source.writeInt(this.mStatus);
        source.writeLong(this.mDownloadTime);
        source.writeString(this.mSavePath);
        // writeValue records the Parcelable's class along with its fields, so reading can rebuild
        // a WallPaperType through its CREATOR; a null type is written as a null marker.
        source.writeValue(wallpaperType);
    }

    /**
     * Wallpaper category with a display name and a numeric code, parcelled as name then code.
     */
    public static class WallPaperType implements Parcelable, Serializable {

        // 壁纸类型
        @Expose(deserialize = true)
        @SerializedName("name")
        public String typeName = "";

        @Expose(deserialize = true)
        @SerializedName("type")
        public int typeCode = 0;

        public WallPaperType() {
        }

        /**
         * Must mirror writeToParcel below: name first, then code.
         */
        public WallPaperType(Parcel source) {
            this.typeName = source.readString();
            this.typeCode = source.readInt();
        }

        public static final Creator<WallPaperType> CREATOR = new Creator<WallPaperType>() {

            @Override
            public WallPaperType createFromParcel(Parcel source) {
                return new WallPaperType(source);
            }

            @Override
            public WallPaperType[] newArray(int size) {
                return new WallPaperType[size];
            }

        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel source, int flags) {
            source.writeString(this.typeName);
            source.writeInt(this.typeCode);
        }

        private static final long serialVersionUID = 10000003L;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof WallPaperUnit)) {
            WallPaperUnit unit = (WallPaperUnit)o;
            // Paths are compared with TextUtils.equals, which also accepts two nulls. When the
            // paths differ, the result falls back to Object identity.
            return TextUtils.equals(path, unit.path) ? true : super.equals(o);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only path, matching the path-based equals, so units that compare equal land in
        // the same hash bucket.
        return path.hashCode();
    }

    @Override
    public String getImageUrl() {
        // Through the ElegantModel contract, path serves as the address the image loader fetches
        // for this unit.
        return path;
    }

    /**
     * Fixes the serialized form's version; changing it makes units serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 10000000002L;
}
