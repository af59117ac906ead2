/*
 * Converts a string to uppercase pinyin without tones. Each character above 128 is replaced by the
 * first reading pinyin4j gives for it, and all other characters are kept. For example, "北京2" gives
 * "BEIJING2".
 */
package com.draratia.android.roommate.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinUtils {

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     * 
     * @param chineseStr
     * @return
     * @throws BadHanyuPinyinOutputFormatCombination
     */
    public static String chineneToSpell(String chineseStr) throws BadHanyuPinyinOutputFormatCombination {
        StringBuffer result = new StringBuffer();

        HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
        spellFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 大写
        spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无声调
        // A null chineseStr throws a NullPointerException here.
        final char[] inputArray = chineseStr.toCharArray();

        for (char c : inputArray) {
            if (c > 128) {
                // For a character with several readings, only matchs[0] is used, whatever the
                // context.
                String[] matchs = PinyinHelper.toHanyuPinyinStringArray(c, spellFormat);
                // 非汉字字符没有拼音，原样保留
                if (matchs != null && matchs.length > 0) {
                    result.append(matchs[0]);
                } else {
                    result.append(c);
                }
            } else {
                result.append(c);
            }
        }
        // The final toUpperCase also raises the ASCII letters that passed through unchanged, so
        // "ab北" gives "ABBEI".
        return result.toString().toUpperCase();
    }

}
