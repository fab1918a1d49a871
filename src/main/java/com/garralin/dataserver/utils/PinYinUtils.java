package com.garralin.dataserver.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Chinese characters to toneless lower-case pinyin; keeps [A-Za-z0-9_.-], drops the rest (URL-safe). */
    public static String converterToSpell(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // The array is null for characters that are not Chinese.
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not reached with this format
            }
            if (py != null && py.length > 0) {
                // For a character with several readings, only the first is used.
                sb.append(py[0]);
            } else if (String.valueOf(c).matches("[\\w.-]")) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Field name as shown to the client: the pinyin spelling, unchanged for plain ASCII names. */
    public static String StringTransformation(String name) {
        return converterToSpell(name);
    }

    /** Removes characters not allowed in file names. */
    public static String StringFilter(String s) {
        // Removes \ / : * ? " < > | and every whitespace character.
        return s.replaceAll("[\\\\/:*?\"<>|\\s]", "");
    }

    public static String fileNameFilter(String s) {
        return StringFilter(s);
    }
}
