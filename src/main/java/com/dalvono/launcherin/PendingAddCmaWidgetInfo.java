/*
 * Records a CMA widget provider as a pending item of the third-party CMA widget type, copying its
 * component, minimum size and icon. The mime type and configuration data are stored only when both
 * are non-null.
 */
package com.dalvono.launcherin;

import android.os.Parcelable;

import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;

class PendingAddCmaWidgetInfo extends PendingAddItemInfo {
    int icon;
    int minWidth;
    int minHeight;
    int previewImage;
    String mimeType;
    Parcelable configurationData;

    public PendingAddCmaWidgetInfo(CmaWidgetProviderInfo i, String dataMimeType, Parcelable data) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_3rdCmaWidget;
        componentName = i.provider;
        minWidth = i.minWidth;
        minHeight = i.minHeight;
        icon = i.icon;
        if (dataMimeType != null && data != null) {
            this.mimeType = dataMimeType;
            this.configurationData = data;
        }

    }

}
