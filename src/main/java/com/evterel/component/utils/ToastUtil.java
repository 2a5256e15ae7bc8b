/*
 * Shows a short toast from any thread, running it at once on the main thread or posting it there.
 */
package com.evterel.component.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Callable from any thread (push messages arrive off the main thread).
     */
    public static void showMessage(Context context, String message) {
        // The application context keeps the toast from holding the caller's activity.
        Runnable show = () -> Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
