package com.dalvono.cma.cmawidget.service;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;

import java.util.List;

/**
 * The interface of the CMA widget service (action com.dalvono.cma.cmawidget.service), which keeps
 * the installed third-party widget providers and the ids of the widgets bound to them.
 */
public interface ICmaWidgetService extends IInterface {
    void updateCmaWidgetIds(int[] cmaWidgetIds, Bundle views) throws RemoteException;

    void updateCmaWidgetById(int cmaWidgetId) throws RemoteException;

    void updateCmaWidgetProvider(ComponentName provider, Bundle views) throws RemoteException;

    List<CmaWidgetProviderInfo> getInstalledProviders() throws RemoteException;

    CmaWidgetProviderInfo getCmaWidgetInfo(int cmaWidgetId) throws RemoteException;

    void bindCmaWidgetId(int cmaWidgetId, int hostId, ComponentName provider)
            throws RemoteException;

    int[] getCmaWidgetIds(ComponentName provider) throws RemoteException;
}
