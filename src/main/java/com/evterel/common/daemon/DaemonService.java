package com.evterel.common.daemon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evterel.common.push.MinaService;

/**
 * Keep-alive before API 22: a sticky service that, whenever it is (re)started, makes sure the push
 * service runs.
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepPush(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts MinaService unless it already runs (a second start would open a second connection).
     */
    static void keepPush(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (MinaService.class.getName().equals(info.service.getClassName())) {
                return;
            }
        }
        Intent intent = new Intent(context, MinaService.class);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
