/*
 * Orders IndexAppInfo entries by first install time in reverse, by swapping the arguments to
 * Long.compare.
 */
package com.dalvono.launcherin.allapplist;

import java.util.Comparator;

class InstallTimeDesc implements Comparator<IndexAppInfo> {
    @Override
    public int compare(IndexAppInfo lhs, IndexAppInfo rhs) {
        // Latest install comes first. Equal times return 0.
        return Long.compare(rhs.appInfo.getFirstInstallTime(), lhs.appInfo
                .getFirstInstallTime());
    }
}
