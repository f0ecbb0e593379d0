/*
 * Counts characters from one code range in a string.
 */
package com.fenrero.sdk.util;

public class ValidateUtils {

    /** 字符串中汉字的个数 */
    public static int getNum(String str) {
        int count = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Only the basic CJK block from U+4E00 to U+9FA5 counts; null or empty input gives
                // 0.
                if (c >= '\u4e00' && c <= '\u9fa5') {
                    count++;
                }
            }
        }
        return count;
    }
}
