/*
 * Routes the launch to the work screen when EmUtil has stored employee info, and to LoginActivity
 * otherwise, then finishes at once.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.utils.EmUtil;

/**
 * Launcher: home when a driver is stored, else login.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EmUtil.getEmployInfo() != null) {
            ARouter.getInstance().build("/common/WorkActivity").navigation(this);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing in both branches keeps the splash out of the back stack.
        finish();
    }
}
