package com.evterel.common.util;

import com.evterel.component.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

/**
 * The UploadManager of both upload screens: on Config.UPLOAD_HOST when it is set, else on the
 * SDK's own zone. The SDK puts "http://" before the host itself, so a scheme given is dropped.
 */
public class QiniuHelper {

    public static UploadManager uploadManager() {
        if (Config.UPLOAD_HOST == null) {
            return new UploadManager();
        }
        return new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{Config.UPLOAD_HOST.replaceFirst("^https?://", "")}))
                .build());
    }
}
