/*
 * Item record for a third-party widget placed in the launcher, always typed
 * ITEM_TYPE_3rdCmaWidget; it writes its widget id and package name into the favorites row and
 * drops its host view on unbind.
 */
package com.dalvono.launcherin;

import android.content.ComponentName;
import android.content.ContentValues;

import com.dalvono.cma.cmawidget.CmaWidgetHostView;

class LauncherCmaWidgetInfo extends ItemInfo {
    /**
     * Marks a widget id that has not been assigned.
     */
    static final int NO_ID = -1;

    /**
     * Identifier for this widget.
     */
    int mCmaWidgetId = NO_ID;

    ComponentName providerName;

    int minWidth = -1;
    int minHeight = -1;
    CmaWidgetHostView hostView = null;

    LauncherCmaWidgetInfo(int cmaWidgetId) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_3rdCmaWidget;
        mCmaWidgetId = cmaWidgetId;
    }

    /**
     * Built from a provider name, the widget id stays NO_ID and both spans start at -1.
     */
    LauncherCmaWidgetInfo(ComponentName providerName) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_3rdCmaWidget;
        this.providerName = providerName;
        spanX = -1;
        spanY = -1;
    }

    String packageName;

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // Added on top of the base columns; packageName may still be null here.
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, mCmaWidgetId);
        values.put(LauncherSettings.Favorites.ICON_PACKAGE, packageName);
    }

    @Override
    public String toString() {
        return "CmaWidget(id=" + Integer.toString(mCmaWidgetId) + ")";
    }

    @Override
    void unbind() {
        super.unbind();
        hostView = null;
    }
}
