/*
 * Checks the CMA widget service the way a widget app in another process sees it. connect builds a
 * fresh service and hands back an AIDL proxy over a forwarding binder, so every call is marshalled
 * through parcels. The notes app installed before each test is the only provider. received runs
 * the main looper and drains the broadcasts that provider got, so each step checks exactly the
 * actions its own call caused. Calling connect again makes a new service instance, which shows
 * that bindings and used ids outlast one instance.
 */
package com.dalvono.cma.cmawidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.TypedValue;

import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;
import com.dalvono.cma.cmawidget.service.CmaWidgetService;
import com.dalvono.cma.cmawidget.service.ICmaWidgetService;
import com.dalvono.launcherin.LauncherTestRunner;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WidgetTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The CMA widget service as a widget app in its own process sees it (its calls go through the
 * binder): it lists the installed providers from their meta-data, gives widget ids, binds them to
 * providers and keeps the bindings, and tells each provider of its first and last widget and of
 * each widget bound, refreshed or deleted.
 */
@RunWith(LauncherTestRunner.class)
@Config(qualifiers = WidgetTestHost.PHONE)
public class CmaWidgetServiceTest {
    private Application mApp;

    @Before
    public void installTheWidgetApp() {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the notes app's static records as it installs, so each test starts with none.
        NotesPlugin.install(mApp);
    }

    /** The service, reached from another process: through a proxy of its binder. */
    private ICmaWidgetService connect() {
        final IBinder local = Robolectric.buildService(CmaWidgetService.class).create().get()
                .onBind(new Intent(CmaWidgetHostManager.CMAWIDGATE_SERVICE));
        // A plain Binder has no local interface attached, so asInterface below returns the proxy
        // rather than the service object, and arguments go through Parcel as they would across
        // processes.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        return ICmaWidgetService.Stub.asInterface(remote);
    }

    private List<String> received() {
        // Broadcasts are posted to the main looper; idling it delivers them before the copy is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> received = Arrays.asList(NotesPlugin.sReceived.toArray(new String[0]));
        // Copying then clearing makes each call return only the actions received since the last
        // call.
        NotesPlugin.sReceived.clear();
        return received;
    }

    @Test
    public void listsTheInstalledProvidersFromTheirMetaData() throws Exception {
        List<CmaWidgetProviderInfo> providers = connect().getInstalledProviders();
        assertEquals(1, providers.size());
        CmaWidgetProviderInfo notes = providers.get(0);
        assertEquals(NotesPlugin.PROVIDER, notes.provider);
        assertEquals("Notes", notes.label);
        assertEquals(R.drawable.ic_launcher_home, notes.icon);
        assertEquals(NotesPlugin.NoteWidget.class.getName(), notes.className);
        // sizes stay complex dimensions: 144dp x 72dp are 288 x 144 pixels on this phone
        assertEquals(288, TypedValue.complexToDimensionPixelSize(notes.minWidth,
                mApp.getResources().getDisplayMetrics()));
        assertEquals(144, TypedValue.complexToDimensionPixelSize(notes.minHeight,
                mApp.getResources().getDisplayMetrics()));
    }

    @Test
    public void bindsIdsAndTellsTheProviderOfItsFirstAndLastWidget() throws Exception {
        ICmaWidgetService service = connect();
        int first = service.allocateCmaWidgetId(2048);
        int second = service.allocateCmaWidgetId(2048);
        assertNotEquals(CmaWidgetHostManager.INVALID_CMAWIDGET_ID, first);
        assertNotEquals(first, second);

        // The provider's first widget brings ENABLED before the UPDATE; a second widget brings
        // only UPDATE.
        service.bindCmaWidgetId(first, 0, NotesPlugin.PROVIDER);
        assertEquals(Arrays.asList(CmaWidgetHostManager.ACTION_CMAWIDGET_ENABLED,
                CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE), received());
        service.bindCmaWidgetId(second, 0, NotesPlugin.PROVIDER);
        assertEquals(Arrays.asList(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE), received());
        assertArrayEquals(new int[] {first, second},
                service.getCmaWidgetIds(NotesPlugin.PROVIDER));
        assertEquals(NotesPlugin.PROVIDER, service.getCmaWidgetInfo(second).provider);
        // An id that was never bound has no info.
        assertNull(service.getCmaWidgetInfo(second + 1));

        // a restarted service knows the bindings and gives no id twice
        service = connect();
        assertArrayEquals(new int[] {first, second},
                service.getCmaWidgetIds(NotesPlugin.PROVIDER));
        // The new instance must not hand out an id that is already in use.
        assertNotEquals(second, service.allocateCmaWidgetId(2048));
        service.updateCmaWidgetById(first);
        assertEquals(Arrays.asList(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE), received());

        // Deleting a widget that is not the last sends only DELETED; deleting the last one adds
        // DISABLED, after which the provider has no ids and the deleted id has no info.
        service.deleteCmaWidgetId(first);
        assertEquals(Arrays.asList(CmaWidgetHostManager.ACTION_CMAWIDGET_DELETED), received());
        service.deleteCmaWidgetId(second);
        assertEquals(Arrays.asList(CmaWidgetHostManager.ACTION_CMAWIDGET_DELETED,
                CmaWidgetHostManager.ACTION_CMAWIDGET_DISABLED), received());
        assertArrayEquals(new int[0], service.getCmaWidgetIds(NotesPlugin.PROVIDER));
        assertNull(service.getCmaWidgetInfo(first));
    }
}
