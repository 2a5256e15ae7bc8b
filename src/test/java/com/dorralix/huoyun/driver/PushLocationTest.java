/*
 * Drives the driver app's background side inside Robolectric: the push service (MinaService)
 * connecting to the test server, location reports from LocService, the keep-alive job and daemon
 * restarts, and the quick-settings tile. Most tests call home() first so that logging in and
 * opening WorkActivity queue the service starts. started() then pulls the matching intent from
 * Robolectric's started-service queue, and runPush builds the push service from it. Because
 * started() consumes that queue, the order of its calls within a test matters. The mina field lets
 * a test send further start commands to the same service, and stopPush destroys it after each
 * test.
 */
package com.dorralix.huoyun.driver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.service.quicksettings.Tile;

import com.evterel.common.daemon.DaemonService;
import com.evterel.common.daemon.JobKeepLiveService;
import com.evterel.common.mvp.work.WorkActivity;
import com.evterel.common.push.HandPush;
import com.evterel.common.push.MinaService;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.Employ;
import com.evterel.component.loc.LocService;
import com.evterel.component.tile.QuickSettingService;
import com.evterel.component.utils.EmUtil;
import com.evterel.personal.activity.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

public class PushLocationTest extends AppTestBase {
    /**
     * Set by runPush and reused by tests that send further start commands; null in tests that
     * never start the push service.
     */
    private ServiceController<MinaService> mina;

    @After
    public void stopPush() {
        // The null check covers tests such as the tile test that never build the push service.
        if (mina != null) mina.destroy();
    }

    static XApp app() {
        return XApp.getInstance();
    }

    /** The next started intent of that service (the ones before it are dropped). */
    static Intent started(Class<?> service) {
        // Each call consumes the queue, so intents of other services are lost, and a later call
        // only sees services started after the matched one.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        }
        throw new AssertionError(service.getName() + " not started");
    }

    /** Logs in and opens home, which starts the location and push services. */
    void home() {
        login();
        start(WorkActivity.class, AccountTest.next());
    }

    void runPush(Intent intent) {
        // Flags 0 and start id 1 mimic the first system start; the call then blocks until the
        // server reports driver 1001 connected.
        mina = Robolectric.buildService(MinaService.class, intent).create().startCommand(0, 1);
        waitFor(() -> server.connected(1001));
    }

    /**
     * Only the latitude varies, so a test can tell reports apart by it; both the wall time and the
     * elapsed realtime are set to now, so the fix carries current timestamps.
     */
    static Location fix(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(114.05);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void pushRegistersAndAnnouncesNewOrder() {
        home();
        runPush(started(MinaService.class));
        // A second launcher start plus home makes the app start MinaService again; instead of
        // building a new service, the same controller gets start id 2, and the server must then
        // see two hellos.
        start(SplashActivity.class, new Intent()); // the launcher again: home connects once more
        start(WorkActivity.class, AccountTest.next());
        started(MinaService.class);
        mina.startCommand(0, 2);
        waitFor(() -> server.hellos().size() == 2);
        // The order is announced through four channels: a broadcast carrying orderId, a
        // notification, a 500 ms vibration and a spoken message.
        assertTrue(server.assign(1001, "HY011"));
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i ->
                "com.evterel.v5driver.BROAD_NEW_ORDER".equals(i.getAction()) && "HY011".equals(i.getStringExtra("orderId"))));
        waitFor(() -> shadowOf(app().getSystemService(NotificationManager.class)).getNotification(HandPush.NOTIFY_ID) != null);
        assertEquals("来新订单了", shadowOf(shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(HandPush.NOTIFY_ID)).getContentTitle());
        assertEquals(500, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("您有新的货运订单了，请注意查收",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // The repeated hello comes from the same device, so the driver must stay logged in and no
        // login-elsewhere toast may appear.
        assertNotNull(EmUtil.getEmployInfo());
        assertFalse(ShadowToast.showedToast("该账号已在其他设备上登录"));
    }

    @Test
    public void pushPeriodIsAckedAndLoginElsewhereLogsOut() throws Exception {
        home();
        runPush(started(MinaService.class));
        server.setPeriod(12);
        waitFor(() -> server.acks().size() == 1);
        // The default of 5 only applies if the key is missing, so reading 12 proves the pushed
        // period was stored.
        assertEquals(12, XApp.getMyPreferences().getInt("SP_PUSH_LOC_PERIOD", 5));
        // A new period stops LocService; the second identical period below is still acked but
        // stops nothing.
        assertEquals(LocService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        server.setPeriod(12);
        waitFor(() -> server.acks().size() == 2);
        assertEquals(null, shadowOf(app()).getNextStoppedService());
        AccountTest.saveRunning();
        try (Socket other = new Socket("127.0.0.1", server.pushPort())) {
            // A raw socket sends an S00000 line for driver 1001 with a different udid, which the
            // test expects to trigger the full logout; try-with-resources closes the socket
            // afterwards.
            other.getOutputStream().write("{\"type\":\"S00000\",\"head\":{\"driverId\":\"1001\",\"udid\":\"another-phone\"}}\n".getBytes(UTF_8));
            waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null); // logout's last step
            waitFor(() -> "该账号已在其他设备上登录".equals(ShadowToast.getTextOfLatestToast()));
            AccountTest.assertLoggedOut();
        }
    }

    @Test
    public void locationFixesAreReportedWithBusyFlag() {
        home();
        Intent loc = started(LocService.class);
        runPush(started(MinaService.class));
        // Permissions are granted before LocService is created, and the service is built from the
        // intent that home queued.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocService service = Robolectric.buildService(LocService.class, loc).create().startCommand(0, 1).get();
        LocationManager manager = service.getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix(22.54));
        waitFor(() -> server.lastLoc(1001) != null);
        JsonObject report = server.lastLoc(1001);
        assertEquals(22.54, report.get("lat").getAsDouble(), 1e-9);
        assertEquals("粤B12345", report.get("numberPlate").getAsString());
        // Before saveRunning there is no running order, so the report has isBusy 0 and an empty
        // orders array.
        assertEquals(0, report.get("isBusy").getAsInt());
        assertEquals(0, report.getAsJsonArray("orders").size());
        AccountTest.saveRunning();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(manager).simulateLocation(fix(22.60));
        // Waiting on the new latitude keeps the earlier 22.54 report from satisfying the check.
        waitFor(() -> server.lastLoc(1001).get("lat").getAsDouble() == 22.60);
        report = server.lastLoc(1001);
        // After saveRunning the report is busy and lists order HY004 with status 3.
        assertEquals(1, report.get("isBusy").getAsInt());
        JsonObject order = report.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("HY004", order.get("id").getAsString());
        assertEquals(3, order.get("status").getAsInt());
    }

    @Test
    public void keepAliveJobStartsPushService() {
        home();
        JobInfo job = app().getSystemService(JobScheduler.class).getPendingJob(1284232);
        assertEquals(JobKeepLiveService.class.getName(), job.getService().getClassName());
        // Drains the start that home made, so the next match can only come from the job.
        started(MinaService.class);
        // onStartJob ignores its parameters here, which is why null is passed; the intent it
        // starts is kept for runPush at the end.
        Robolectric.buildService(JobKeepLiveService.class).create().get().onStartJob(null);
        Intent push = started(MinaService.class);
        // While ActivityManager reports no running services, the daemon restarts MinaService.
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        started(MinaService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), MinaService.class);
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        // Once MinaService is listed as running, the daemon must start nothing at all.
        Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertEquals(null, shadowOf(app()).getNextStartedService());
        runPush(push);
    }

    @Test
    public void tileShowsStoredStatusAndFollowsChanges() {
        login();
        QuickSettingService service = Robolectric.buildService(QuickSettingService.class).create().get();
        service.onStartListening();
        assertEquals(app().getString(R.string.component_tile_offline), service.getQsTile().getLabel());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
        Employ employ = EmUtil.getEmployInfo();
        employ.status = 1;
        // The tile is still listening, so it picks up the status change at once.
        employ.updateStatus();
        assertEquals(app().getString(R.string.component_tile_online), service.getQsTile().getLabel());
        service.onStopListening();
        // A fresh instance has to read the stored status (1), which shows up as STATE_ACTIVE.
        QuickSettingService again = Robolectric.buildService(QuickSettingService.class).create().get();
        again.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, again.getQsTile().getState());
        again.onStopListening();
    }
}
