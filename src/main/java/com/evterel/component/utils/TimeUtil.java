/*
 * Formats epoch milliseconds with the given pattern, the China locale and the device's default
 * time zone, using a new formatter per call.
 */
package com.evterel.component.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
