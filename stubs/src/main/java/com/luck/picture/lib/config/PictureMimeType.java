// Stand-in for PictureSelector (not served): the media type the app asks for (images only here).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
