/*
 * Receives broadcasts carrying the four widget actions defined in CmaWidgetHostManager and turns
 * each into a call on an overridable hook. An update intent carries an int array of ids. A delete
 * intent carries a single id, which is wrapped into a one-element array so onDeleted has the same
 * shape as onUpdate. Enable and disable intents carry no data. The onUpdate and onDeleted hooks do
 * nothing here and are left for subclasses.
 */
package com.dalvono.cma.cmawidget.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;

public class CmaWidgetProvider extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent )
    {
	String action = intent.getAction();
	if ( CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE.equals( action ) )
	{
	    final Bundle extras = intent.getExtras();
	    if ( extras != null )
	    {
		// A missing array or an empty one skips the call, so onUpdate is only reached with at
		// least one id.
		int[] cmaWidgetIds = extras
			.getIntArray( CmaWidgetHostManager.EXTRA_CMAWIDGET_IDS );
		if ( cmaWidgetIds != null && cmaWidgetIds.length > 0 )
		{
		    this.onUpdate( context, cmaWidgetIds );
		}
	    }
	}
	else if ( CmaWidgetHostManager.ACTION_CMAWIDGET_DELETED.equals( action ) )
	{
	    final Bundle extras = intent.getExtras();
	    // containsKey is checked first because Bundle.getInt returns 0 for an absent key, and 0 is
	    // INVALID_CMAWIDGET_ID.
	    if ( extras != null
		    && extras
			    .containsKey( CmaWidgetHostManager.EXTRA_CMAWIDGET_ID ) )
	    {
		final int appWidgetId = extras
			.getInt( CmaWidgetHostManager.EXTRA_CMAWIDGET_ID );
		this.onDeleted( context, new int[] { appWidgetId } );
	    }
	}
	else if ( CmaWidgetHostManager.ACTION_CMAWIDGET_ENABLED.equals( action ) )
	{
	    this.onEnabled( context );
	}
	else if ( CmaWidgetHostManager.ACTION_CMAWIDGET_DISABLED
		.equals( action ) )
	{
	    this.onDisabled( context );
	}
    }

    public void onUpdate( Context context, int[] cmaWigetIds )
    {
    }

    public void onDeleted( Context context, int[] cmaWigetIds )
    {

    }

    public void onEnabled( Context context )
    {
	PackageManager pm = context.getPackageManager();
	// getClass() names the runtime subclass, so the component whose state is set is the concrete
	// receiver declared in the manifest. DONT_KILL_APP keeps the running process alive across the
	// state change.
	pm.setComponentEnabledSetting( new ComponentName( context
		.getPackageName(), this.getClass().getName() ),
		PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		PackageManager.DONT_KILL_APP );
    }

    public void onDisabled( Context context )
    {
	PackageManager pm = context.getPackageManager();
	pm.setComponentEnabledSetting( new ComponentName( context
		.getPackageName(), this.getClass().getName() ),
		PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
		PackageManager.DONT_KILL_APP );
    }
}
