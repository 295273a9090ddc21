/*
 * Declares the contract a widget implementation fulfils: three view factories that build its
 * normal, default and error content from an inflater and an extras Bundle, plus lifecycle
 * callbacks that each receive the int id of the widget concerned.
 */
package com.dalvono.cma.cmawidget.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public interface ICmaWidget
{

    public View getContentView( Context context, LayoutInflater layoutInflater,
	    View contentView, Bundle extra );

    public View getDefaultView( Context context, LayoutInflater layoutInflater,
	    Bundle extra );

    public View getErrorView( Context context, LayoutInflater layoutInflater,
	    Bundle extra );

    public void onWidgetDelete( int widgetId );

    public void onWidgetStart( int widgetId );

    public void onWidgetStop( int widgetId );

    public void onWidgetEnable( int widgetId );

    public void onWidgetDisable( int widgetId );

}
