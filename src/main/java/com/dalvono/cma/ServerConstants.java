/*
 * Holds the build mode flag and the statistics and recommendation endpoints, each formed by
 * appending a page name to one shared base.
 */
package com.dalvono.cma;

/**
 * The server side of statistics and recommendations: the build's mode and the interfaces the
 * collectors and RecommendStatisticsTask submit to. The real interface addresses are not known;
 * these point at stat.launcher.example, which the local replacement server (stubs/server)
 * answers.
 */
public class ServerConstants {

    /** publish is the release build; debug shows crash reports and its name in About. */
    public enum Mode {
        debug,
        publish
    }

    /**
     * A mutable static: readers see whatever was last assigned, starting from publish.
     */
    public static Mode mode = Mode.publish;

    /**
     * Changing the base moves all five endpoints together.
     */
    private static final String STAT_BASE = "http://stat.launcher.example/stat/";

    public static final String USER_INFO_INTERFACE = STAT_BASE + "userinfo.do";
    public static final String UPGRADE_INFO_INTERFACE = STAT_BASE + "upgrade.do";
    public static final String USER_BEHAVIOR_INTERFACE = STAT_BASE + "behavior.do";
    public static final String CRASH_INFO_INTERFACE = STAT_BASE + "crash.do";
    public static final String RECOMMEND_APPS__INTERFACE = STAT_BASE + "recommend.do";
}
