package com.dorralix.huoyun.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.app.XApp;
import com.evterel.personal.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Starts the stand-in servers for each test, points Config at them, and resets ARouter's static
 * state afterwards so the next test's XApp registers and initialises it again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServers() throws Exception {
        server = StubServer.start();
        server.pointAppConfig();
    }

    @After
    public void stopServers() throws Exception {
        server.stop();
        LogisticsCenter.suspend();
        for (Class<?> c : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
            Field f = c.getDeclaredField("hasInit");
            f.setAccessible(true);
            f.set(null, false);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Logs the seed driver in through the login screen, as a driver does. */
    protected void login() {
        login("13800000001", "123456");
    }

    /** Logs a seed driver of enterprise E1001 in through the login screen. */
    protected void login(String phone, String psw) {
        LoginActivity login = start(LoginActivity.class, new Intent(XApp.getInstance(), LoginActivity.class));
        type(login, R.id.edit_qiye, "E1001");
        type(login, R.id.edit_account, phone);
        type(login, R.id.edit_psw, psw);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
    }
}
