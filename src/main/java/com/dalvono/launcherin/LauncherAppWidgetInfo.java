/*
 * Holds one system app widget row of favorites. The constructor fixes the item type,
 * onAddToDatabase adds the widget id to the values the base class fills, and unbind also lets go
 * of the host view.
 */
package com.dalvono.launcherin;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

/**
 * A system app widget on the home screen (favorites itemType 4).
 */
class LauncherAppWidgetInfo extends ItemInfo {

    /** The id given by the AppWidgetHost, column appWidgetId. */
    int appWidgetId = NO_ID;

    /** The view that shows the widget while it is bound. */
    AppWidgetHostView hostView = null;

    LauncherAppWidgetInfo(int appWidgetId) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.appWidgetId = appWidgetId;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.APPWIDGET_ID, appWidgetId);
    }

    @Override
    void unbind() {
        super.unbind();
        // The info keeps no view past unbind; a later bind has to set hostView again.
        hostView = null;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }
}
