/*
 * Widget host that builds a LauncherCmaWidgetHostView for each widget and also clears its views
 * whenever it stops listening.
 */
package com.dalvono.launcherin;

import android.annotation.TargetApi;
import android.content.Context;

import com.dalvono.cma.cmawidget.CmaWidgetHost;
import com.dalvono.cma.cmawidget.CmaWidgetHostView;
import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;

public class LauncherCmaWidgetHost extends CmaWidgetHost {

    public LauncherCmaWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected CmaWidgetHostView onCreateView(Context context,
            int appWidgetId, CmaWidgetProviderInfo appWidget) {
        return new LauncherCmaWidgetHostView(context);
    }

    @Override
    @TargetApi(11)
    public void stopListening() {
        // clearViews runs only after the superclass has stopped listening.
        super.stopListening();
        clearViews();
    }
}
