package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK: sends nothing anywhere. The events it is given are kept
 * in memory, in order, where tests can read them (getEvents).
 */
public class MobclickAgent {

    /** One onEvent call: its id, with the label or the attributes it came with (else null). */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<String, String> attributes;

        Event(String id, String label, Map<String, String> attributes) {
            this.id = id;
            this.label = label;
            this.attributes = attributes;
        }
    }

    private static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<Event>());

    public static void onEvent(Context context, String eventId) {
        sEvents.add(new Event(eventId, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        sEvents.add(new Event(eventId, label, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        // Copied: callers reuse and clear their maps.
        sEvents.add(new Event(eventId, null, attributes == null ? null : new HashMap<String, String>(attributes)));
    }

    /** Session start of a screen: the SDK would time it; nothing is kept here. */
    public static void onResume(Context context) {
    }

    /**
     * Empty here, while the Umeng SDK ends the screen's session timing on this call.
     */
    public static void onPause(Context context) {
    }

    /** The SDK would save its session before the process is killed; nothing to save here. */
    public static void onKillProcess(Context context) {
    }

    /** The events given so far (a copy). */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<Event>(sEvents);
        }
    }

    public static void clearEvents() {
        sEvents.clear();
    }
}
