/*
 * Small phone helpers: open the dialer, read the device's ANDROID_ID, and hide the soft keyboard
 * for an activity's window.
 */
package com.evterel.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

public class PhoneUtil {

    /**
     * Opens the dialer with the number.
     */
    public static void call(Context context, String phone) {
        // ACTION_DIAL only fills in the number, so no call permission is needed. A context that is
        // not an activity needs FLAG_ACTIVITY_NEW_TASK to start it.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static String getUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers the whole window, so the keyboard hides whichever view has
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
