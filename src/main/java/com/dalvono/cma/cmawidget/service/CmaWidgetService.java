/*
 * Runs in the launcher's process and answers the ICmaWidgetService binder; the Stub's methods only
 * forward to private helpers. Those helpers keep all state in one preferences file. The file holds
 * the next free id under next_id and, for each bound widget, a widget_<id> entry holding the
 * provider's flattened component name, a '|' and the theme id. Helpers that read or write the file
 * are synchronized on the service, and broadcasts to providers are sent after the lock is
 * released. Provider metadata is never cached: each lookup queries the package manager and parses
 * the provider's XML again.
 */
package com.dalvono.cma.cmawidget.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import com.dalvono.cma.cmawidget.CmaWidgetHost;
import com.dalvono.cma.cmawidget.CmaWidgetProviderInfo;
import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The CMA widget service (action com.dalvono.cma.cmawidget.service), in the launcher's process:
 * the third-party counterpart of the system's app widget service.
 * <ul>
 * <li>Providers are the receivers that answer android.cmawidget.action.CMAWIDGET_UPDATE and carry
 * the meta-data android.cmawidget.provider: an XML resource whose root element gives
 * android:label, android:icon, android:name (the provider's ICmaWidget class), android:minWidth,
 * android:minHeight, android:configure and android:previewImage.</li>
 * <li>A host allocates widget ids and binds them to providers; the bindings are kept in
 * preferences, so widgets on the home screen find their provider again after a restart. The first
 * widget of a provider sends it CMAWIDGET_ENABLED, each bound or refreshed widget
 * CMAWIDGET_UPDATE (extra cmaWidgetIds), a deleted one CMAWIDGET_DELETED (extra cmaWidgetId),
 * the last one CMAWIDGET_DISABLED.</li>
 * <li>A provider answers with its views (the extras its ICmaWidget builds them from), which go to
 * the launcher's hosts as the broadcast CmaWidgetHost.ACTION_HOST_UPDATE.</li>
 * </ul>
 */
public class CmaWidgetService extends Service {
    private static final String TAG = "CmaWidgetService";
    /**
     * One private preferences file stores both the id counter and every binding, so ids and
     * bindings persist together.
     */
    private static final String PREFERENCES = "cmawidget_service";
    private static final String KEY_NEXT_ID = "next_id";
    /**
     * Prefix of the binding keys. The id follows it, as in widget_12, and getIds parses the id
     * back from the key.
     */
    private static final String KEY_WIDGET = "widget_";

    /** The provider attributes, in the ascending order obtainAttributes needs. */
    private static final int[] PROVIDER_ATTRS;
    /**
     * Indexes into PROVIDER_ATTRS, found after sorting, used to read the TypedArray that
     * obtainAttributes returns.
     */
    private static final int LABEL;
    private static final int ICON;
    private static final int NAME;
    private static final int MIN_WIDTH;
    private static final int MIN_HEIGHT;
    private static final int CONFIGURE;
    private static final int PREVIEW_IMAGE;

    static {
        int[] attrs = {android.R.attr.label, android.R.attr.icon, android.R.attr.name,
                android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.configure,
                android.R.attr.previewImage};
        // obtainAttributes expects its attribute ids sorted in ascending order. That is why the
        // index constants are looked up after the sort rather than taken from the literal order
        // above.
        Arrays.sort(attrs);
        PROVIDER_ATTRS = attrs;
        LABEL = Arrays.binarySearch(attrs, android.R.attr.label);
        ICON = Arrays.binarySearch(attrs, android.R.attr.icon);
        NAME = Arrays.binarySearch(attrs, android.R.attr.name);
        MIN_WIDTH = Arrays.binarySearch(attrs, android.R.attr.minWidth);
        MIN_HEIGHT = Arrays.binarySearch(attrs, android.R.attr.minHeight);
        CONFIGURE = Arrays.binarySearch(attrs, android.R.attr.configure);
        PREVIEW_IMAGE = Arrays.binarySearch(attrs, android.R.attr.previewImage);
    }

    /**
     * Each method forwards to a private helper, so the binder methods hold no state of their own.
     */
    private final ICmaWidgetService.Stub mBinder = new ICmaWidgetService.Stub() {
        @Override
        public void updateCmaWidgetIds(int[] cmaWidgetIds, Bundle views) {
            // Views for unbound ids are dropped in sendViewsToHosts before any broadcast is sent.
            sendViewsToHosts(cmaWidgetIds, views);
        }

        @Override
        public void updateCmaWidgetById(int cmaWidgetId) {
            // An unbound id sends nothing. A bound one asks its provider for fresh views, passing
            // a one-element id array.
            ComponentName provider = getProvider(cmaWidgetId);
            if (provider != null) {
                sendToProvider(provider, new Intent(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE)
                        .putExtra(CmaWidgetHostManager.EXTRA_CMAWIDGET_IDS,
                                new int[] {cmaWidgetId}));
            }
        }

        @Override
        public void updateCmaWidgetProvider(ComponentName provider, Bundle views) {
            // Every widget bound to the provider gets the same views; the widgets are found by
            // scanning the bindings.
            sendViewsToHosts(getIds(provider), views);
        }

        @Override
        public List<CmaWidgetProviderInfo> getInstalledProviders() {
            // A null filter returns every receiver that carries the provider meta-data.
            return findProviders(null);
        }

        @Override
        public CmaWidgetProviderInfo getCmaWidgetInfo(int cmaWidgetId) {
            ComponentName provider = getProvider(cmaWidgetId);
            if (provider == null) {
                return null;
            }
            // The provider is resolved again on each call, so an uninstalled provider or
            // unreadable XML gives null even though the binding remains.
            List<CmaWidgetProviderInfo> found = findProviders(provider);
            return found.isEmpty() ? null : found.get(0);
        }

        @Override
        public void bindCmaWidgetId(int cmaWidgetId, int themeId, ComponentName provider) {
            bind(cmaWidgetId, themeId, provider);
        }

        @Override
        public int[] getCmaWidgetIds(ComponentName provider) {
            return getIds(provider);
        }

        @Override
        public int allocateCmaWidgetId(int hostId) {
            return allocate();
        }

        @Override
        public void deleteCmaWidgetId(int cmaWidgetId) {
            delete(cmaWidgetId);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    /** A new id: 1, 2, ... (0 is INVALID_CMAWIDGET_ID), never given twice. */
    private synchronized int allocate() {
        SharedPreferences sp = preferences();
        // A missing counter, or a stored value below 1, starts at 1, so 0 is never handed out.
        // With nothing stored, this returns 1 and stores 2.
        int id = Math.max(sp.getInt(KEY_NEXT_ID, 1), 1);
        // commit persists the new counter before the id is returned, so a restart does not reissue
        // the id.
        sp.edit().putInt(KEY_NEXT_ID, id + 1).commit();
        return id;
    }

    private void bind(int cmaWidgetId, int themeId, ComponentName provider) {
        // Id 0 or a null provider throws before any state changes or any broadcast is sent.
        if (cmaWidgetId == CmaWidgetHostManager.INVALID_CMAWIDGET_ID || provider == null) {
            throw new IllegalArgumentException("bind " + cmaWidgetId + " to " + provider);
        }
        boolean first;
        synchronized (this) {
            // The first-widget check and the write share the lock, so two concurrent binds to a
            // new provider cannot both see zero widgets. Rebinding an id already bound to the same
            // provider counts as not first and overwrites the entry. For example, binding 5 to a
            // provider with no widgets sends ENABLED, then UPDATE with [5].
            first = getIds(provider).length == 0;
            preferences().edit().putString(KEY_WIDGET + cmaWidgetId,
                    provider.flattenToString() + "|" + themeId).commit();
        }
        // ENABLED goes out before the first UPDATE, and both are sent outside the lock.
        if (first) {
            sendToProvider(provider, new Intent(CmaWidgetHostManager.ACTION_CMAWIDGET_ENABLED));
        }
        sendToProvider(provider, new Intent(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE)
                .putExtra(CmaWidgetHostManager.EXTRA_CMAWIDGET_IDS, new int[] {cmaWidgetId}));
    }

    private void delete(int cmaWidgetId) {
        ComponentName provider;
        boolean last;
        synchronized (this) {
            // The provider is read before the entry is removed, because afterwards the binding is
            // gone. The remaining count is read after the removal. With widgets [3, 7], deleting 7
            // leaves [3], so last is false.
            provider = getProvider(cmaWidgetId);
            preferences().edit().remove(KEY_WIDGET + cmaWidgetId).commit();
            last = provider != null && getIds(provider).length == 0;
        }
        // An id with no binding sends no broadcast at all.
        if (provider != null) {
            sendToProvider(provider, new Intent(CmaWidgetHostManager.ACTION_CMAWIDGET_DELETED)
                    .putExtra(CmaWidgetHostManager.EXTRA_CMAWIDGET_ID, cmaWidgetId));
            // DISABLED follows DELETED, so the provider hears about the widget before it learns it
            // has none left.
            if (last) {
                sendToProvider(provider,
                        new Intent(CmaWidgetHostManager.ACTION_CMAWIDGET_DISABLED));
            }
        }
    }

    /** The provider a widget is bound to, or null. */
    private synchronized ComponentName getProvider(int cmaWidgetId) {
        // A missing key means the id is unbound.
        String binding = preferences().getString(KEY_WIDGET + cmaWidgetId, null);
        if (binding == null) {
            return null;
        }
        // The text before the last '|' is the flattened component; the theme id after it is not
        // returned.
        return ComponentName.unflattenFromString(binding.substring(0, binding.lastIndexOf('|')));
    }

    /** The widgets bound to a provider, in ascending order. */
    private synchronized int[] getIds(ComponentName provider) {
        List<Integer> ids = new ArrayList<Integer>();
        // Scans every stored entry. The next_id counter is skipped because its key lacks the
        // prefix and its value is not a String.
        for (Map.Entry<String, ?> e : preferences().getAll().entrySet()) {
            if (e.getKey().startsWith(KEY_WIDGET) && e.getValue() instanceof String) {
                String binding = (String) e.getValue();
                // The trailing '|' in the match stops one component from matching another whose
                // flattened name merely starts with it. A null provider matches nothing and yields
                // an empty array.
                if (provider != null && binding.startsWith(provider.flattenToString() + "|")) {
                    ids.add(Integer.valueOf(e.getKey().substring(KEY_WIDGET.length())));
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        // Map iteration order is unspecified, so the ids are sorted to make the result ascending.
        Arrays.sort(result);
        return result;
    }

    private void sendToProvider(ComponentName provider, Intent intent) {
        // An explicit component delivers the broadcast only to that provider's receiver.
        intent.setComponent(provider);
        sendBroadcast(intent);
    }

    /** The views of the bound widgets among ids go to the launcher's hosts. */
    private void sendViewsToHosts(int[] ids, Bundle views) {
        // Ids with no binding are filtered out; when none remain, no broadcast is sent.
        if (ids == null) {
            return;
        }
        List<Integer> bound = new ArrayList<Integer>();
        for (int id : ids) {
            if (getProvider(id) != null) {
                bound.add(id);
            }
        }
        if (bound.isEmpty()) {
            return;
        }
        int[] boundIds = new int[bound.size()];
        for (int i = 0; i < boundIds.length; i++) {
            boundIds[i] = bound.get(i);
        }
        Intent intent = new Intent(CmaWidgetHost.ACTION_HOST_UPDATE);
        // setPackage limits the broadcast to this app, where the hosts' not-exported receivers
        // listen.
        intent.setPackage(getPackageName());
        intent.putExtra(CmaWidgetHostManager.EXTRA_CMAWIDGET_IDS, boundIds);
        intent.putExtra(CmaWidgetHost.EXTRA_VIEWS, views);
        sendBroadcast(intent);
    }

    /**
     * The installed providers (only the one given, when provider is not null).
     */
    private List<CmaWidgetProviderInfo> findProviders(ComponentName provider) {
        PackageManager pm = getPackageManager();
        // Querying with the update action finds the candidate receivers; setting the component
        // narrows the query to one receiver.
        Intent intent = new Intent(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE);
        if (provider != null) {
            intent.setComponent(provider);
        }
        List<CmaWidgetProviderInfo> providers = new ArrayList<CmaWidgetProviderInfo>();
        // Without GET_META_DATA, activityInfo.metaData would be null and every receiver would be
        // skipped.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent,
                PackageManager.GET_META_DATA);
        if (receivers == null) {
            return providers;
        }
        for (ResolveInfo ri : receivers) {
            // Receivers without the provider meta-data key are not CMA widget providers.
            if (ri.activityInfo == null || ri.activityInfo.metaData == null
                    || !ri.activityInfo.metaData.containsKey(
                            CmaWidgetHostManager.META_DATA_CMAWIDGET_PROVIDER)) {
                continue;
            }
            // Keeps only the receiver whose package and class equal the requested provider.
            if (provider != null && !provider.equals(new ComponentName(
                    ri.activityInfo.packageName, ri.activityInfo.name))) {
                continue;
            }
            // A provider whose XML fails to parse is left out instead of failing the whole list.
            CmaWidgetProviderInfo info = parseProviderInfo(pm, ri.activityInfo);
            if (info != null) {
                providers.add(info);
            }
        }
        return providers;
    }

    /**
     * A provider's info from its meta-data XML; null when the XML cannot be read.
     */
    private CmaWidgetProviderInfo parseProviderInfo(PackageManager pm, ActivityInfo receiver) {
        XmlResourceParser parser = null;
        try {
            parser = receiver.loadXmlMetaData(pm,
                    CmaWidgetHostManager.META_DATA_CMAWIDGET_PROVIDER);
            if (parser == null) {
                Log.w(TAG, "no provider XML in " + receiver.name);
                return null;
            }
            int type = parser.getEventType();
            // Advances to the root element, because obtainAttributes below reads the attributes of
            // the parser's current tag.
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
            }
            // An XML document with no element gives no info.
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            // The provider's own resources are needed to resolve its strings, resource ids and
            // resource names.
            Resources res = pm.getResourcesForApplication(receiver.applicationInfo);
            TypedArray sa = res.obtainAttributes(Xml.asAttributeSet(parser), PROVIDER_ATTRS);
            try {
                CmaWidgetProviderInfo info = new CmaWidgetProviderInfo();
                info.provider = new ComponentName(receiver.packageName, receiver.name);
                // Only values declared as dimensions are kept, as raw complex data; see
                // complexDimension.
                info.minWidth = complexDimension(sa.peekValue(MIN_WIDTH));
                info.minHeight = complexDimension(sa.peekValue(MIN_HEIGHT));
                String label = sa.getString(LABEL);
                // Falls back to the receiver's manifest label.
                info.label = label != null ? label : receiver.loadLabel(pm).toString();
                // Falls back to the receiver's manifest icon resource.
                info.icon = sa.getResourceId(ICON, receiver.getIconResource());
                int preview = sa.getResourceId(PREVIEW_IMAGE, 0);
                // Stores the entry name instead of the id: for a drawable named preview, it stores
                // "preview".
                info.preview = preview != 0 ? res.getResourceEntryName(preview) : null;
                String configure = sa.getString(CONFIGURE);
                if (configure != null) {
                    // A configure name that starts with '.' is relative to the provider's package,
                    // so ".Setup" in package p becomes p.Setup. Other names are used as given.
                    info.configure = new ComponentName(receiver.packageName,
                            configure.startsWith(".") ? receiver.packageName + configure
                                    : configure);
                }
                String className = sa.getString(NAME);
                // The same relative-name rule applies to the widget class; a missing name leaves
                // className null.
                if (className != null && className.startsWith(".")) {
                    className = receiver.packageName + className;
                }
                info.className = className;
                return info;
            } finally {
                // The TypedArray is recycled even when building the info throws.
                sa.recycle();
            }
        } catch (Exception e) {
            Log.w(TAG, "provider XML of " + receiver.name, e);
            return null;
        } finally {
            if (parser != null) {
                // Closes the parser on every exit path, including the early returns.
                parser.close();
            }
        }
    }

    private static int complexDimension(TypedValue value) {
        // TYPE_DIMENSION data is the packed complex value (size and unit), not pixels. Any other
        // type, or a missing attribute, gives 0.
        return value != null && value.type == TypedValue.TYPE_DIMENSION ? value.data : 0;
    }
}
