/*
 * Sets the status bar colour on API 21 and later, and does nothing on older systems.
 */
package com.evterel.component.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class AlexStatusBarUtils {

    /**
     * Colours the status bar (API 21 and later).
     */
    public static void setStatusColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window paints setStatusBarColor only when it draws the bar background and is not
            // translucent, hence both flag changes.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
