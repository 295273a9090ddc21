package com.dalvono.launcherin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
