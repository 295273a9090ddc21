package com.dalvono.cma.cmawidget.service;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;

import java.util.List;

/**
 * The interface of the CMA widget service (action com.dalvono.cma.cmawidget.service), which keeps
 * the installed third-party widget providers and the ids of the widgets bound to them. It is
 * written by hand in the form the aidl tool gives: Stub is the service's side (a Binder that
 * answers the calls), Stub.asInterface the caller's (the Stub itself in the service's process, a
 * proxy that sends the calls through the binder in another).
 */
public interface ICmaWidgetService extends IInterface {
    /** Hands new views (extras for the widgets' ICmaWidget) to the hosts of these widgets. */
    void updateCmaWidgetIds(int[] cmaWidgetIds, Bundle views) throws RemoteException;

    /** Asks the provider of a widget for its views (an update broadcast to the provider). */
    void updateCmaWidgetById(int cmaWidgetId) throws RemoteException;

    /** Hands new views to the hosts of every widget of a provider. */
    void updateCmaWidgetProvider(ComponentName provider, Bundle views) throws RemoteException;

    /** The providers installed on the phone; their sizes are complex dimensions. */
    List<CmaWidgetProviderInfo> getInstalledProviders() throws RemoteException;

    /** The provider of a bound widget, or null. */
    CmaWidgetProviderInfo getCmaWidgetInfo(int cmaWidgetId) throws RemoteException;

    /** Binds a widget id (with the theme it shows) to a provider. */
    void bindCmaWidgetId(int cmaWidgetId, int themeId, ComponentName provider)
            throws RemoteException;

    /** The widget ids bound to a provider. */
    int[] getCmaWidgetIds(ComponentName provider) throws RemoteException;

    /** A new widget id for a host. */
    int allocateCmaWidgetId(int hostId) throws RemoteException;

    /** Forgets a widget id; its provider hears of it. */
    void deleteCmaWidgetId(int cmaWidgetId) throws RemoteException;

    /**
     * The service's side: answers the calls that come through the binder.
     */
    abstract class Stub extends Binder implements ICmaWidgetService {
        private static final String DESCRIPTOR =
                "com.dalvono.cma.cmawidget.service.ICmaWidgetService";

        static final int TRANSACTION_updateCmaWidgetIds = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_updateCmaWidgetById = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateCmaWidgetProvider = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getInstalledProviders = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getCmaWidgetInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_bindCmaWidgetId = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getCmaWidgetIds = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_allocateCmaWidgetId = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_deleteCmaWidgetId = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder: the Stub itself when it lives in this process, else a proxy;
         * null for null.
         */
        public static ICmaWidgetService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICmaWidgetService) {
                return (ICmaWidgetService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_updateCmaWidgetIds || code > TRANSACTION_deleteCmaWidgetId) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_updateCmaWidgetIds: {
                    int[] ids = data.createIntArray();
                    Bundle views = readBundle(data);
                    updateCmaWidgetIds(ids, views);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCmaWidgetById: {
                    updateCmaWidgetById(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCmaWidgetProvider: {
                    ComponentName provider = readComponent(data);
                    Bundle views = readBundle(data);
                    updateCmaWidgetProvider(provider, views);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInstalledProviders: {
                    List<CmaWidgetProviderInfo> result = getInstalledProviders();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getCmaWidgetInfo: {
                    CmaWidgetProviderInfo result = getCmaWidgetInfo(data.readInt());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_bindCmaWidgetId: {
                    int id = data.readInt();
                    int themeId = data.readInt();
                    ComponentName provider = readComponent(data);
                    bindCmaWidgetId(id, themeId, provider);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCmaWidgetIds: {
                    int[] result = getCmaWidgetIds(readComponent(data));
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_allocateCmaWidgetId: {
                    int result = allocateCmaWidgetId(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_deleteCmaWidgetId: {
                    deleteCmaWidgetId(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static Bundle readBundle(Parcel data) {
            return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        private static ComponentName readComponent(Parcel data) {
            return data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
        }

        private static void writeBundle(Parcel data, Bundle bundle) {
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        private static void writeComponent(Parcel data, ComponentName component) {
            if (component != null) {
                data.writeInt(1);
                component.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        /**
         * The caller's side in another process: each call is sent through the binder and its
         * answer (or the exception it raised) read back.
         */
        private static class Proxy implements ICmaWidgetService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void updateCmaWidgetIds(int[] cmaWidgetIds, Bundle views)
                    throws RemoteException {
                Parcel data = start();
                data.writeIntArray(cmaWidgetIds);
                writeBundle(data, views);
                call(TRANSACTION_updateCmaWidgetIds, data).recycle();
            }

            @Override
            public void updateCmaWidgetById(int cmaWidgetId) throws RemoteException {
                Parcel data = start();
                data.writeInt(cmaWidgetId);
                call(TRANSACTION_updateCmaWidgetById, data).recycle();
            }

            @Override
            public void updateCmaWidgetProvider(ComponentName provider, Bundle views)
                    throws RemoteException {
                Parcel data = start();
                writeComponent(data, provider);
                writeBundle(data, views);
                call(TRANSACTION_updateCmaWidgetProvider, data).recycle();
            }

            @Override
            public List<CmaWidgetProviderInfo> getInstalledProviders() throws RemoteException {
                Parcel reply = call(TRANSACTION_getInstalledProviders, start());
                try {
                    return reply.createTypedArrayList(CmaWidgetProviderInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public CmaWidgetProviderInfo getCmaWidgetInfo(int cmaWidgetId)
                    throws RemoteException {
                Parcel data = start();
                data.writeInt(cmaWidgetId);
                Parcel reply = call(TRANSACTION_getCmaWidgetInfo, data);
                try {
                    return reply.readInt() != 0
                            ? CmaWidgetProviderInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void bindCmaWidgetId(int cmaWidgetId, int themeId, ComponentName provider)
                    throws RemoteException {
                Parcel data = start();
                data.writeInt(cmaWidgetId);
                data.writeInt(themeId);
                writeComponent(data, provider);
                call(TRANSACTION_bindCmaWidgetId, data).recycle();
            }

            @Override
            public int[] getCmaWidgetIds(ComponentName provider) throws RemoteException {
                Parcel data = start();
                writeComponent(data, provider);
                Parcel reply = call(TRANSACTION_getCmaWidgetIds, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int allocateCmaWidgetId(int hostId) throws RemoteException {
                Parcel data = start();
                data.writeInt(hostId);
                Parcel reply = call(TRANSACTION_allocateCmaWidgetId, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void deleteCmaWidgetId(int cmaWidgetId) throws RemoteException {
                Parcel data = start();
                data.writeInt(cmaWidgetId);
                call(TRANSACTION_deleteCmaWidgetId, data).recycle();
            }
        }
    }
}
