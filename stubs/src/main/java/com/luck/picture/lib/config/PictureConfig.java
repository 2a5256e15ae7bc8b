// Stand-in for PictureSelector (not served): the constants the app passes to the picker.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int SYSTEM_COMPRESS_MODE = 1;

    private PictureConfig() {
    }
}
