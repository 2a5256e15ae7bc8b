/*
 * Thin wrapper that passes error and info messages straight to android.util.Log with the same tag.
 */
package com.evterel.component.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
