package com.dalvono.launcherin.allapplist;

import java.util.Comparator;

public class PinyinComparator implements Comparator<IndexAppInfo> {

    /**
     * "#" sorts after every letter, and two "#" entries are equal. Letter codes compare
     * alphabetically as single uppercase characters.
     */
    public int compare(IndexAppInfo o1, IndexAppInfo o2) {
        if (o1.sortCode.equals(o2.sortCode)) {
            return 0;
        } else if (o2.sortCode.equals("#")) {
            return -1;
        } else if (o1.sortCode.equals("#")) {
            return 1;
        } else {
            return o1.sortCode.compareTo(o2.sortCode);
        }
    }

}
