/*
 * Maps an app title to one index character for the alphabetical list. An ASCII first character is
 * upper-cased. Any other character goes first through pinyin4j for a Chinese reading, then through
 * Unicode decomposition, and whatever is left is returned unchanged. The shared output format is
 * set once in the static block and only read afterwards.
 */
package com.dalvono.launcherin.allapplist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The index letter of an app title, as the A-Z bar of the app list shows it: the first letter of
 * the title, a Chinese character by the first letter of its pinyin (pinyin4j), an accented
 * letter by its base letter. Anything else (a digit, a sign) is given as it is.
 */
public class CharacterParser {

    /**
     * Upper case without tone marks, so the first letter of a reading is already an A-Z capital.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    private CharacterParser() {
    }

    /**
     * One character: the index letter (A-Z) of the title, or its first character when it has
     * none; "" for an empty title.
     */
    public static String getAppCode(String title) {
        if (title == null) {
            return "";
        }
        String t = title.trim();
        if (t.length() == 0) {
            return "";
        }
        char c = t.charAt(0);
        // Below 0x80 is ASCII: 'w' gives "W" and '3' gives "3".
        if (c < 0x80) {
            return String.valueOf(c).toUpperCase(Locale.ENGLISH);
        }
        try {
            // pinyin4j gives null for a character that has no Chinese reading. For a character
            // with several readings, the first one is used.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                return pinyin[0].substring(0, 1);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // the format above is a valid one
        }
        // NFD splits an accented letter into its base letter plus combining marks: 'é' becomes 'e'
        // followed by a combining acute, so charAt(0) is 'e' and the result is "E".
        String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
        char first = base.charAt(0);
        if (first < 0x80) {
            return String.valueOf(first).toUpperCase(Locale.ENGLISH);
        }
        // A character with neither a pinyin reading nor an ASCII base, such as a Cyrillic letter,
        // is returned as it is.
        return String.valueOf(c);
    }
}
