/*
 * Small string helpers for emptiness checks and city names.
 */
package com.draratia.android.common.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // A string made only of whitespace also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /** 去掉城市名末尾的"市", 如"北京市"成"北京" */
    public static String getCitySring(String city) {
        if (city != null && city.endsWith("市")) {
            return city.substring(0, city.length() - 1);
        }
        return city;
    }
}
