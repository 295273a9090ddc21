package com.dalvono.launcherin.allapplist;

import java.util.Comparator;

class InstallTimeDesc implements Comparator<IndexAppInfo> {
    @Override
    public int compare(IndexAppInfo lhs, IndexAppInfo rhs) {
        // Latest install comes first. Equal times return -1, so 0 is never returned.
        return lhs.appInfo.getFirstInstallTime() >= rhs.appInfo
                .getFirstInstallTime() ? -1
                : 1;
    }
}
