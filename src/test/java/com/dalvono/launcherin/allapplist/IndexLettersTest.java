/*
 * Tests the two rules the apps manager indexes by, with no launcher or Android runtime.
 * CharacterParser.getAppCode gives a title's letter, and PinyinComparator orders IndexAppInfo
 * entries by their sortCode.
 */
package com.dalvono.launcherin.allapplist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The index letters of the apps manager: the letter of a title (CharacterParser) and the order
 * of the letters (PinyinComparator).
 */
public class IndexLettersTest {

    @Test
    public void aTitleIsIndexedByTheLetterItStartsWith() {
        assertEquals("C", CharacterParser.getAppCode("calculator"));
        // Leading spaces are skipped and lower case becomes upper case, as "calculator" to "C"
        // shows.
        assertEquals("P", CharacterParser.getAppCode("  Play Store"));
        // Chinese by the first letter of its pinyin, accented letters by their base letter
        assertEquals("W", CharacterParser.getAppCode("微信"));
        assertEquals("Z", CharacterParser.getAppCode("支付宝"));
        assertEquals("E", CharacterParser.getAppCode("Élan"));
        // no letter: the character itself, which the list shows under "#"
        assertEquals("3", CharacterParser.getAppCode("3D Maps"));
        // An empty title gives an empty code, not "#".
        assertEquals("", CharacterParser.getAppCode(""));
    }

    @Test
    public void lettersSortAToZAndTitlesOfNoLetterLast() {
        String[] codes = {"#", "W", "#", "C", "A", "#", "C", "Z", "#"};
        ArrayList<IndexAppInfo> apps = new ArrayList<IndexAppInfo>();
        for (String code : codes) {
            IndexAppInfo app = new IndexAppInfo();
            app.sortCode = code;
            apps.add(app);
        }
        Collections.sort(apps, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (IndexAppInfo app : apps) {
            order.append(app.sortCode);
        }
        // Nine codes sort to the five letters A to Z followed by the four "#" entries.
        assertEquals("ACCWZ####", order.toString());
        IndexAppInfo a = apps.get(5);
        IndexAppInfo b = apps.get(6);
        // Indices 5 and 6 both hold "#", and the comparator ranks them equal, so a stable sort
        // keeps their order.
        assertEquals(0, new PinyinComparator().compare(a, b));
    }
}
