package com.dalvono.launcherin;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

public abstract class CmaWidgetInfo extends  ItemInfo{

    /**
     * id of the widget, NOT the appwidget id Appwidget id can be got from appwidgetprovider info. Here, it just
     * functions as _id in the database table Favorites
     */
    public long getWidgetId() {
    	// This is the database row id, not the appwidget id.
    	return this.id;
    }

    /**
     * whether the title of the widget should be wp_icon_title or you can set one by yourself
     */

    public abstract int getTitleId() ;

    /**
     * whether you want to set a icon for the widget or use wp_icon_imagv preset
     */

    public abstract int getIconId() ;

    /**
     * inflaterResId
     */
    public int getInflaterResId() {
    	return INVALID_RES_ID;
    }
    
    /**
     * getCustomeView
     */
    public View getCustomeView(Context context) {
    	return null;
    }

 
    /**
     * Returned by getInflaterResId by default, meaning no layout resource is given.
     */
    public static final int INVALID_RES_ID = -1;

	public int getSpanx() { 
		return spanX;
	}

	public int getSpanY() {
		return spanY; 
	}
	public CmaWidgetInfo(){
		// Every widget info is stored with item type 5.
		itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_CMA_WIDGET;
	}
    @Override 
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// The concrete class name goes into the intent column, so each subclass is recorded by its
		// own name.
		values.put("intent", this.getClass().getName() );
	}
}
