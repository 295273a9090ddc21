/*
 * Keeps a per-package bubble count in a map owned by one shared instance. Missing packages read as
 * 0, decrements stop at 0 without writing, and increments store the new value. No locking is done,
 * so callers share one unsynchronised map.
 */
package com.dalvono.launcherin;

import java.util.HashMap;

public class BubbleCountSingleton {
    public static BubbleCountSingleton sInstance = new BubbleCountSingleton();

    private HashMap<String, Integer> appBubbleCountMap;

    /**
     * Public constructor: separate instances with their own maps can exist beside sInstance.
     */
    public BubbleCountSingleton() {
        appBubbleCountMap = new HashMap<String, Integer>(16);
    }

    public void setCount(String packageName, int count) {
        appBubbleCountMap.put(packageName, count);
    }

    public int getCount(String packageName) {
        Integer value = appBubbleCountMap.get(packageName);
        // Unknown package names count as 0 rather than null.
        return value == null ? 0 : value.intValue();
    }

    /**
     * Example: count 3 becomes 2, is stored and returned; a count of 0 or an unknown package
     * returns 0 and the map is left unchanged.
     */
    public int deduceBubble(String packageName) {
        int bubbleCount = getCount(packageName);
        if (bubbleCount == 0) {
            bubbleCount = 0;
        } else {
            bubbleCount--;
            setCount(packageName, bubbleCount);
        }
        return bubbleCount;
    }

    public int plusBubble(String packageName) {
        int bubbleCount = getCount(packageName);
        // An unknown package starts from 0, so its first call stores and returns 1.
        bubbleCount++;
        setCount(packageName, bubbleCount);
        return bubbleCount;
    }

    public void clearAllBubble() {
        appBubbleCountMap.clear();
    }
}
