package com.evterel.component.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.push.MinaService;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.entity.Employ;

/**
 * The logged-in driver: id and token in the preferences, the record in t_driverinfo.
 */
public class EmUtil {

    public static long getEmployId() {
        return XApp.getMyPreferences().getLong("employ_id", 0);
    }

    /**
     * Null when no driver is stored.
     */
    public static Employ getEmployInfo() {
        return Employ.findByID(getEmployId());
    }

    /**
     * Clears the stored driver, token and running orders, stops the push and location services and
     * opens the login screen over a cleared task.
     */
    public static void employLogout(Context context) {
        Employ.deleteAll();
        XApp.getPreferencesEditor().remove("employ_id").remove("token").apply();
        DymOrder.deleteAll();
        context.stopService(new Intent(context, MinaService.class));
        XApp.getInstance().stopLocService();
        ARouter.getInstance().build("/personal/LoginActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation(context);
    }
}
