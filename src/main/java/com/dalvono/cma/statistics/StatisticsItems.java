/*
 * Each constant is a statistics item with a fixed numeric id string and a mutable in-memory
 * counter, and since enum constants are singletons these counters are shared by the whole process.
 * Callers adjust them with plus, minus or setCount. saveToStatisticsService then snapshots every
 * counter into one colon-separated string, resets them all to zero and sends the string to
 * StatisticsService as a SAVE_USER_BEHAVIOR command.
 */
package com.dalvono.cma.statistics;

import android.app.Application;
import android.content.Intent;

public enum StatisticsItems {
    STAT_1000                 ("1000"),
    STAT_1100                 ("1100"),
    STAT_1200                 ("1200"),
    STAT_1300                 ("1300"),
    STAT_1400                 ("1400"),
    STAT_1500                 ("1500"),
    STAT_1600                 ("1600"),
    
    STAT_2000                 ("2000"),
    STAT_2001                 ("2001"),
    
    STAT_2100                 ("2100"),
    STAT_2200                 ("2200"),
    STAT_2300                 ("2300"),
    STAT_2400                 ("2400"),
    STAT_2401                 ("2401"),
    STAT_2402                 ("2402"),
    STAT_2403                 ("2403"),
    STAT_2500                 ("2500"),
    STAT_2600                 ("2600"),
    STAT_2700                 ("2700"),
    STAT_2701                 ("2701"),
    STAT_2702                 ("2702"),
        
    STAT_3001                 ("3001"),
    STAT_3002                 ("3002"),
    STAT_3003                 ("3003"),
    STAT_3004                 ("3004"),
    STAT_3005                 ("3005"),
    
    STAT_4001                 ("4001"),
    STAT_4002                 ("4002"),
    STAT_4003                 ("4003"),
    STAT_4004                 ("4004"),
    STAT_4005                 ("4005"),
    STAT_4006                 ("4006"),
    STAT_4007                 ("4007"),
    
    STAT_5001                 ("5001"),
    STAT_5002                 ("5002"),

    STAT_5100                 ("5100"),
    
    STAT_5201                 ("5201"),
    STAT_5202                 ("5202"),
    STAT_6001                 ("6001"),
    STAT_6002                 ("6002"),
    STAT_7001                 ("7001"),
    STAT_7002                 ("7002"),
    STAT_7003                 ("7003"),
    STAT_7004                 ("7004"),
    STAT_8000                 ("8000"),
    STAT_8100                 ("8100"),
    STAT_8200                 ("8200"),
    STAT_8300                 ("8300"),
    STAT_8400                 ("8400"),
    STAT_8502                 ("8502"),
    STAT_8602                 ("8602");
    
    public static final String NATIVE_FOLDER_TOOLS                  = "tool";

    private String id;
    /**
     * Starts at 0 in each process and is not persisted here; only the string built by
     * getFormatString leaves the enum.
     */
    private int count;
    
    private StatisticsItems(String id) {
        this.id = id;
        this.count = 0;
    }

    public String getId() {
        return this.id;
    }
    
    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void plus(int count) {
        this.count += count;
    }
    
    /**
     * Clamps at zero: a count of 2 after minus(5) becomes 0, not -3.
     */
    public void minus(int count) {
        this.count -= count;
        if (this.count < 0) {
            this.count = 0;
        }
    }

    /**
     * Emits one count per constant in declaration order and resets each one after reading it. With
     * STAT_1000 at 3, STAT_1100 at 1 and the rest at 0, the result starts "3:1:0" and holds 51
     * fields joined by 50 separators, so a value's position, not a key, identifies its item.
     */
    private static String getFormatString() {
        StringBuffer buff = new StringBuffer();
        for (StatisticsItems type : StatisticsItems.values()) {
            buff.append(buff.length() == 0 ? "" : Constants.SPF_ITEM_SPLITER).append(type.getCount());
            type.setCount(0);
        }
        return buff.toString();
    }
    
    /**
     * The counters are zeroed here, when the string is built, not when the service later stores
     * it.
     */
    public static void saveToStatisticsService(Application context) {
        Intent intent = new Intent(context, StatisticsService.class);
        intent.putExtra(Constants.BUNDLE_COLLECTOR_DATA, StatisticsItems.getFormatString());
        intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, Constants.SAVE_USER_BEHAVIOR);
        context.startService(intent);
    }
}
