/*
 * Orders IndexAppInfo entries by their app's first install time, using Long.compare rather than
 * subtraction so large values compare correctly.
 */
package com.dalvono.launcherin.allapplist;

import java.util.Comparator;

class InstallTimeAsc implements Comparator<IndexAppInfo> {
    @Override
    public int compare(IndexAppInfo lhs, IndexAppInfo rhs) {
        // Earliest install comes first. Equal times return 0.
        return Long.compare(lhs.appInfo.getFirstInstallTime(), rhs.appInfo
                .getFirstInstallTime());
    }
}
