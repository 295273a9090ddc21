/*
 * Pairs an application with a sort code string.
 */
package com.dalvono.launcherin.allapplist;

import com.dalvono.launcherin.ApplicationInfo;

public class IndexAppInfo {
    public String sortCode;
    public ApplicationInfo appInfo;
}
