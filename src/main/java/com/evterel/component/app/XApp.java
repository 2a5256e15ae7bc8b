package com.evterel.component.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dorralix.huoyun.driver.config.MainConfig;
import com.evterel.component.R;
import com.evterel.component.db.SqliteHelper;
import com.evterel.component.loc.LocService;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;

import java.lang.reflect.Method;

public class XApp extends Application {

    public static final int ON_LINE = 0;
    public static final int OFF_LINE = 1;
    public static final int GRAB = 2;

    private static final int[] VOICES = {R.string.component_voice_on_line,
            R.string.component_voice_off_line, R.string.component_voice_grab};

    private static XApp instance;

    private TextToSpeech tts;

    public static XApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MainConfig.initialize();
        SqliteHelper.getInstance().openSqliteDatabase();
        initRouter();
        tts = new TextToSpeech(this, null);
    }

    /**
     * The arouter-register plugin writes these register calls into LogisticsCenter at build time;
     * this build has no such step, so the generated roots are registered here before init.
     */
    private void initRouter() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            String pkg = "com.alibaba.android.arouter.routes.ARouter$$";
            for (String name : new String[]{"Root$$app", "Providers$$app", "Root$$arouterapi", "Providers$$arouterapi"}) {
                register.invoke(null, pkg + name);
            }
        } catch (Exception e) {
            Log.e("XApp", "ARouter register failed: " + e);
        }
        ARouter.init(this);
    }

    public static SharedPreferences getMyPreferences() {
        return instance.getSharedPreferences("em_driver", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    public void startLocService() {
        startService(new Intent(this, LocService.class));
    }

    public void stopLocService() {
        stopService(new Intent(this, LocService.class));
    }

    /**
     * Speaks the text, or the type's own phrase when the text is blank.
     */
    public void syntheticVoice(String text, int type) {
        tts.speak(StringUtils.isBlank(text) ? getString(VOICES[type]) : text, TextToSpeech.QUEUE_ADD, null);
    }

    public void shake() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
    }
}
