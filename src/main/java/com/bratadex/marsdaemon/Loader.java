/*
 * Loads the native library named loader when the class is first initialized; both getters are
 * native methods.
 */
package com.bratadex.marsdaemon;

public class Loader {

    static {
        System.loadLibrary("loader");
    }

    public native String getPs();

    public native String getXk();

}
