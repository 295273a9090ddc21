/*
 * Fakes an installed widget app for the widget service tests. install registers its package, a
 * receiver whose meta-data points at a provider XML id, resources that answer that id, and a live
 * receiver for the four widget broadcasts. The service reads the provider info through the
 * package's resources. Broadcasts it sends land in NoteWidgetProvider, which records each action
 * in order and answers updates with the current note. The static lists are shared with the tests,
 * which read and clear them; install clears them too, so it must run before each test.
 */
package com.dalvono.cma.cmawidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvono.cma.cmawidget.base.CmaWidgetProvider;
import com.dalvono.cma.cmawidget.base.ICmaWidget;
import com.dalvono.cma.cmawidget.manager.CmaWidgetHostManager;
import com.dalvono.cma.cmawidget.manager.CmaWidgetManager;
import com.dalvono.launcherin.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A third-party widget app on the phone, the host's part: the package com.example.notes with a
 * widget provider (a receiver of the CMA widget broadcasts whose meta-data android.cmawidget.provider
 * names its provider XML: label Notes, 144dp x 72dp, its ICmaWidget class NoteWidget). Its provider
 * answers each update with the note as its views, through the app's CmaWidgetManager.
 */
public final class NotesPlugin {
    public static final String PACKAGE = "com.example.notes";
    public static final ComponentName PROVIDER = new ComponentName(PACKAGE,
            NoteWidgetProvider.class.getName());
    /**
     * The resource id the meta-data points at; PluginResources answers only this id with the
     * provider attributes and passes any other id to the normal resources.
     */
    static final int PROVIDER_XML = 0x7f990001;

    /** The note the widget app shows. */
    static volatile String sNote = "Buy milk";
    /** The broadcasts the provider received, by action, in order. */
    static final List<String> sReceived = Collections.synchronizedList(new ArrayList<String>());
    /** What the widget's views heard: start/stop/delete and the widget id. */
    static final List<String> sWidgetEvents = Collections.synchronizedList(
            new ArrayList<String>());

    private NotesPlugin() {
    }

    /** Installs the widget app, its provider and its resources; its provider hears broadcasts. */
    public static void install(Context context) {
        sReceived.clear();
        sWidgetEvents.clear();
        ShadowPackageManager spm = shadowOf(context.getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        // The installed and enabled flags make the package look like a normal installed app to
        // package queries.
        app.flags = ApplicationInfo.FLAG_INSTALLED;
        app.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = app;
        spm.installPackage(info);

        // Adds the receiver only if it is absent, then completes its entry: owned by the app,
        // exported, and carrying the provider XML id under the service's meta-data key.
        ActivityInfo receiver = spm.addReceiverIfNotPresent(PROVIDER);
        receiver.applicationInfo = app;
        receiver.exported = true;
        receiver.metaData = new Bundle();
        receiver.metaData.putInt(CmaWidgetHostManager.META_DATA_CMAWIDGET_PROVIDER, PROVIDER_XML);
        spm.addOrUpdateReceiver(receiver);
        // The UPDATE filter lets a query for receivers of that action find the provider.
        spm.addIntentFilterForReceiver(PROVIDER,
                new IntentFilter(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE));
        // Maps the package to PluginResources, so asking the package manager for this app's
        // resources returns the object that can parse the provider XML.
        ShadowPackageManager.resources.put(PACKAGE, new PluginResources(context));

        IntentFilter broadcasts = new IntentFilter();
        broadcasts.addAction(CmaWidgetHostManager.ACTION_CMAWIDGET_UPDATE);
        broadcasts.addAction(CmaWidgetHostManager.ACTION_CMAWIDGET_ENABLED);
        broadcasts.addAction(CmaWidgetHostManager.ACTION_CMAWIDGET_DELETED);
        broadcasts.addAction(CmaWidgetHostManager.ACTION_CMAWIDGET_DISABLED);
        // The registered instance hears all four actions, including ENABLED, DELETED and DISABLED,
        // which the receiver filter above does not list; its records fill sReceived.
        context.registerReceiver(new NoteWidgetProvider(), broadcasts);
    }

    /** The widget app's resources: the provider XML, and the launcher's pictures for its own. */
    private static final class PluginResources extends Resources {
        @SuppressWarnings("deprecation")
        PluginResources(Context context) {
            // Shares the launcher's assets, metrics and configuration, so the icon reference below
            // resolves to the launcher's own drawable and the dp sizes use the phone's density.
            super(context.getAssets(), context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
        }

        @Override
        public XmlResourceParser getXml(int id) {
            if (id != PROVIDER_XML) {
                return super.getXml(id);
            }
            // Returns an attribute set as the parser; it holds the label, the icon, the widget
            // class name and the two minimum sizes as dp strings.
            return (XmlResourceParser) Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.label, "Notes")
                    .addAttribute(android.R.attr.icon, "@drawable/ic_launcher_home")
                    .addAttribute(android.R.attr.name, NoteWidget.class.getName())
                    .addAttribute(android.R.attr.minWidth, "144dp")
                    .addAttribute(android.R.attr.minHeight, "72dp")
                    .build();
        }
    }

    /** The widget app's provider: each update sends the note to the widgets. */
    public static class NoteWidgetProvider extends CmaWidgetProvider {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // Records the action before the base class dispatches it, so sReceived keeps the order
            // of arrival.
            sReceived.add(intent.getAction());
            super.onReceive(context, intent);
        }

        @Override
        public void onUpdate(Context context, int[] cmaWidgetIds) {
            Bundle views = new Bundle();
            views.putString("note", sNote);
            CmaWidgetManager manager = CmaWidgetManager.getInstance(context);
            // When the app's manager is not bound to the service, the update is dropped and no
            // views are sent.
            if (manager.isBindToCmaWidgetService()) {
                manager.updateCmaWidget(cmaWidgetIds, views);
            }
        }
    }

    /** The widget app's views: the note on a yellow paper. */
    public static class NoteWidget implements ICmaWidget {
        @Override
        public View getContentView(Context context, LayoutInflater inflater, View contentView,
                Bundle extra) {
            // Reuses the given view when it is a TextView, otherwise makes a new one, then fills
            // it from the note in the extras bundle.
            TextView note = contentView instanceof TextView ? (TextView) contentView
                    : new TextView(context);
            note.setBackgroundColor(0xFFFFF59D);
            note.setTextColor(0xFF212121);
            note.setText(extra.getString("note"));
            return note;
        }

        @Override
        public View getDefaultView(Context context, LayoutInflater inflater, Bundle extra) {
            TextView loading = new TextView(context);
            loading.setText("Loading the note");
            return loading;
        }

        @Override
        public View getErrorView(Context context, LayoutInflater inflater, Bundle extra) {
            TextView error = new TextView(context);
            error.setText("No note");
            return error;
        }

        @Override
        public void onWidgetDelete(int widgetId) {
            sWidgetEvents.add("delete " + widgetId);
        }

        @Override
        public void onWidgetStart(int widgetId) {
            sWidgetEvents.add("start " + widgetId);
        }

        @Override
        public void onWidgetStop(int widgetId) {
            sWidgetEvents.add("stop " + widgetId);
        }

        /**
         * Enable and disable leave no record, so sWidgetEvents only ever holds start, stop and
         * delete entries.
         */
        @Override
        public void onWidgetEnable(int widgetId) {
        }

        @Override
        public void onWidgetDisable(int widgetId) {
        }
    }
}
