package com.evterel.component.utils;

public class StringUtils {

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }
}
