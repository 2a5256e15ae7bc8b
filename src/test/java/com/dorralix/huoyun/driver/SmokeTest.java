package com.dorralix.huoyun.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evterel.common.mvp.work.WorkActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void loginOpensHome() {
        login();
        assertEquals(1001L, (long) EmUtil.getEmployId());
        Intent next = shadowOf(XApp.getInstance()).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        WorkActivity work = start(WorkActivity.class, next);
        waitFor(() -> true);
    }
}
