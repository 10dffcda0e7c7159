/*
 * One lazily created shared parser converts strings to pinyin. Its output format is set once:
 * lowercase, no tone marks, and ü written as v. getSelling walks the input one UTF-16 char at a
 * time, asks pinyin4j for that char's readings, and appends one result per char.
 */
package com.util.handle;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to pinyin (pinyin4j), e.g. "郭德纲" gives "guodegang".
 */
public class CharacterParser {

    private static CharacterParser instance;
    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized, so threads calling at the same time share one instance; the format is never
     * changed after construction.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * The pinyin of every Chinese character (first reading, no tones) joined together; any other
     * character is kept as it is.
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (char c : chs.toCharArray()) {
            // pinyin stays null when pinyin4j rejects the format combination, so the char is then
            // copied as it is.
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j returns null for a char that is not Chinese, e.g. in "a郭" the 'a' is
            // appended unchanged. A character with several readings always gives its first one.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
