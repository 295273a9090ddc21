/*
 * Declares what the launcher needs from an all-apps view: setup with Launcher and DragController,
 * zooming reported to a Watcher, state queries, and four calls pushing app-list changes.
 */
package com.dalvono.launcherin;

import java.util.ArrayList;

public interface AllAppsView {
    void setup(Launcher launcher, DragController dragController);
    void zoom(float zoom, boolean animate);
    boolean isVisible();
    boolean isAnimating();
    void dumpState();

    void updateApps(ArrayList<ApplicationInfo> list);
    void removeApps(ArrayList<ApplicationInfo> list);
    void addApps(ArrayList<ApplicationInfo> list);
    void setApps(ArrayList<ApplicationInfo> list);

    void surrender();
    void reset();

    interface Watcher {
        void zoomed(float zoom);
    }
}
