/*
 * Carries one provider's declared widget data across binder between the service and the launcher.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them. Each
 * of the two ComponentName fields is preceded by an int flag so that null survives the trip.
 * CREATOR lets Parcel rebuild instances and arrays.
 */
package com.dalvono.cma.cmawidget;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a third-party CMA widget provider declares: its receiver, label, icon, preview, minimum
 * size, configuration activity and the class that makes its views. It travels between the widget service and the launcher as a
 * Parcelable.
 */
public class CmaWidgetProviderInfo implements Parcelable {
    /** The receiver (a CmaWidgetProvider) that answers the widget's broadcasts. */
    public ComponentName provider;
    /**
     * The label from the provider XML, or the receiver's manifest label when the XML gives none.
     */
    public String label;
    /** Resource id of the icon in the provider's package. */
    public int icon;
    /** Name of the preview image in the provider's package. */
    public String preview;
    /**
     * Minimum size as the raw complex dimension data from the XML, or 0 when it is absent; it is
     * not converted to pixels here.
     */
    public int minWidth;
    public int minHeight;
    /** The activity that configures a new widget, or null. */
    public ComponentName configure;
    /** The class (in the provider's package) that makes the widget's views: an ICmaWidget. */
    public String className;

    public CmaWidgetProviderInfo() {
    }

    public CmaWidgetProviderInfo(Parcel in) {
        // A non-zero flag means a ComponentName follows; 0 means the field was null and nothing
        // else was written for it.
        provider = in.readInt() != 0 ? new ComponentName(in) : null;
        label = in.readString();
        icon = in.readInt();
        preview = in.readString();
        minWidth = in.readInt();
        minHeight = in.readInt();
        configure = in.readInt() != 0 ? new ComponentName(in) : null;
        className = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The 1 or 0 written before each ComponentName mirrors the reads in the Parcel
        // constructor. A new field must go in the same place on both sides.
        if (provider != null) {
            out.writeInt(1);
            provider.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
        out.writeString(label);
        out.writeInt(icon);
        out.writeString(preview);
        out.writeInt(minWidth);
        out.writeInt(minHeight);
        if (configure != null) {
            out.writeInt(1);
            configure.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
        }
        out.writeString(className);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<CmaWidgetProviderInfo> CREATOR =
            new Parcelable.Creator<CmaWidgetProviderInfo>() {
                public CmaWidgetProviderInfo createFromParcel(Parcel parcel) {
                    return new CmaWidgetProviderInfo(parcel);
                }

                public CmaWidgetProviderInfo[] newArray(int size) {
                    return new CmaWidgetProviderInfo[size];
                }
            };

    @Override
    public String toString() {
        // Only the provider is printed.
        return "CmaWidgetProviderInfo(provider=" + provider + ")";
    }
}
