/*
 * Drives the home screen after a real login through LoginActivity: the drawer with driver details
 * and links, the offline ranking panel, the running-order dots, dragging the bottom panel to go
 * online and offline, the order list with its empty, error and retry views, the new-order
 * broadcast, the load-state popup and partial-load dialog, and the notice banner. home(n, online)
 * logs in seed driver 100n and builds WorkActivity from the intent the login started. Rows are
 * read through the SwipeRecyclerView's inner RecyclerView, each scrolled into view first, and
 * next() here waits for a started activity before popping it.
 */
package com.dorralix.huoyun.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evterel.common.activity.BaoxiaoRecordActivity;
import com.evterel.common.activity.DuodanActivity;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.mvp.order_detail.OrderDetailActivity;
import com.evterel.common.mvp.work.WorkActivity;
import com.evterel.common.widget.DragTopLayout;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.Employ;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.activity.AuthActivity;
import com.evterel.personal.activity.LoginActivity;
import com.evterel.personal.activity.MessageActivity;
import com.evterel.personal.activity.NotifityActivity;
import com.evterel.personal.activity.PocketActivity;
import com.evterel.personal.activity.SetActivity;
import com.evterel.personal.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    /**
     * Indexed by the driver number n used in home(); index 0 holds no password because no test
     * logs in driver 1000.
     */
    private static final String[] PSW = {"", "123456", "654321", "111111"};
    private static final int ORDERS = R.id.order_recycler_view;

    /** Driver 100n logs in and home opens; online: the stored status of a driver last online. */
    static ActivityController<WorkActivity> home(int n, boolean online) {
        // The phone is "1380000000" plus n, so n = 1 gives 13800000001; n must be a single digit
        // for this to stay eleven digits.
        LoginActivity login = start(LoginActivity.class, new Intent(XApp.getInstance(), LoginActivity.class));
        type(login, R.id.edit_qiye, "E1001");
        type(login, R.id.edit_account, "1380000000" + n);
        type(login, R.id.edit_psw, PSW[n]);
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        // The status is written locally before home opens, so the screen starts in its online
        // state and loads orders at once.
        if (online) {
            Employ e = EmUtil.getEmployInfo();
            e.status = 1;
            e.updateStatus();
        }
        // setup() runs create, start and resume, and the controller is returned so tests can pause
        // and resume it to reload.
        return Robolectric.buildActivity(WorkActivity.class, next()).setup();
    }

    static Intent next() {
        // Unlike AccountTest.next(), this waits up to AppTestBase's timeout for a started
        // activity, so it never returns null for a screen opened by a network answer.
        waitFor(() -> shadowOf(XApp.getInstance()).peekNextStartedActivity() != null);
        return shadowOf(XApp.getInstance()).getNextStartedActivity();
    }

    static String opened() {
        return next().getComponent().getClassName();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(WorkActivity w, int id) {
        return text(w.getWindow().getDecorView(), id);
    }

    /**
     * SwipeRecyclerView wraps the RecyclerView; the adapter and view holders are reached through
     * getRecyclerView().
     */
    static RecyclerView list(WorkActivity w, int id) {
        return ((SwipeRecyclerView) w.findViewById(id)).getRecyclerView();
    }

    /**
     * Counts adapter items, including rows not laid out on screen.
     */
    static int count(WorkActivity w, int id) {
        return list(w, id).getAdapter().getItemCount();
    }

    /**
     * A RecyclerView only binds rows near the visible range, so the row is scrolled to and the
     * test waits until its holder exists.
     */
    static View row(WorkActivity w, int id, int i) {
        list(w, id).scrollToPosition(i);
        waitFor(() -> list(w, id).findViewHolderForAdapterPosition(i) != null);
        return list(w, id).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The empty/error view's text, or null while it is hidden. */
    static String errView(WorkActivity w, int id) {
        // Takes the SwipeRecyclerView's child 1 to be the empty/error container, whose child 1 is
        // its text.
        ViewGroup err = (ViewGroup) ((ViewGroup) w.findViewById(id)).getChildAt(1);
        return err.getVisibility() == View.VISIBLE ? ((TextView) err.getChildAt(1)).getText().toString() : null;
    }

    static int res(WorkActivity w, int id) {
        // Compares icons by the resource id their drawable was made from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) w.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerShowsDriverAndOpensItsScreens() {
        WorkActivity w = home(1, false).get();
        waitFor(() -> count(w, R.id.shouru_recycler) == 3); // the ranking rows hold names too
        assertEquals("粤B12345", text(w, R.id.planet_number));
        assertEquals("张建国", text(w, R.id.driver_name));
        // The phone is shown with its middle four digits masked: 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(w, R.id.driver_phone));
        assertEquals("已认证", text(w, R.id.verify_flag));
        // The photo loads asynchronously, so the test waits until it is no longer the placeholder.
        waitFor(() -> res(w, R.id.driver_photo) != R.mipmap.ic_driver_bg);
        // Items and screens are paired by index; each click must start exactly the screen at the
        // same index.
        int[] items = {R.id.toPocket, R.id.toRenzheng, R.id.toShare, R.id.toMsg, R.id.toSet, R.id.toBaoxiao};
        Class<?>[] screens = {PocketActivity.class, AuthActivity.class, ShareActivity.class, MessageActivity.class,
                SetActivity.class, BaoxiaoRecordActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(w, items[i]);
            assertEquals(screens[i].getName(), opened());
        }
    }

    @Test
    public void offlinePanelShowsRankingWithMedalsAndWeeks() {
        WorkActivity w = home(1, false).get();
        waitFor(() -> count(w, R.id.shouru_recycler) == 3);
        String[] names = {"王海", "张建国", "刘强"};
        // Medals follow list position: gold, silver, then bronze for rows 0 to 2.
        int[] medals = {R.mipmap.shouru_gold, R.mipmap.shouru_sliver, R.mipmap.shouru_tong};
        for (int i = 0; i < 3; i++) {
            View r = row(w, R.id.shouru_recycler, i);
            assertEquals(names[i], text(r, R.id.rank_name));
            assertEquals(medals[i], shadowOf(((ImageView) r.findViewById(R.id.grade)).getDrawable()).getCreatedFromResId());
        }
        // Money is shown as "¥" followed by the value with one decimal, and order counts with a
        // "+" prefix, for this week and last week.
        assertEquals("¥1000.0", text(row(w, R.id.shouru_recycler, 1), R.id.income_money));
        assertEquals("+2", text(w, R.id.this_jiedanshu));
        assertEquals("¥1000.0", text(w, R.id.this_income));
        assertEquals("+1", text(w, R.id.last_jiedanshu));
        assertEquals("¥850.0", text(w, R.id.last_income));
    }

    @Test
    public void runningOrdersPutADotOnTheArrows() {
        WorkActivity w = home(1, false).get();
        // Running orders switch the online arrow to its dot icon, and the offline arrow to the
        // white dot variant.
        waitFor(() -> res(w, R.id.online_to_center) == R.mipmap.hy_order_right_dot);
        assertEquals(R.mipmap.hy_order_right_dot_white, res(w, R.id.offline_to_center));
    }

    static void settle() {
        // Idles the looper for half a second of wall time, used where the test must show that
        // nothing changed.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** The driver's finger on the panel, from and to fractions of the layout's height. */
    static void drag(WorkActivity w, float from, float to) {
        View d = w.findViewById(R.id.bottom_drag_con);
        waitFor(() -> d.getHeight() > 0);
        // With h = 1000, a drag from 0.99 to 0.05 sends y = 990, 520, 50 and 50.
        float h = d.getHeight(), x = d.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // The middle point and the repeated end point give two MOVE events before UP; events are
        // 50 ms apart.
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Arguments are down time, event time, action, x, y and meta state.
            d.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x, h * ys[i], 0));
        }
    }

    @Test
    public void draggingThePanelGoesOnlineAndTheButtonOffline() {
        WorkActivity w = home(1, false).get();
        // A full upward drag goes online: the server and local status both become 1 and the online
        // phrase is spoken.
        drag(w, 0.99f, 0.05f);
        waitFor(() -> server.driver(1001).get("status").getAsInt() == 1 && EmUtil.getEmployInfo().status == 1);
        assertEquals("您已上线，开始接单", spoken());
        waitFor(() -> count(w, ORDERS) == 3);
        // The work button is the other way offline; status returns to 0 on both sides.
        click(w, R.id.work_btn);
        waitFor(() -> server.driver(1001).get("status").getAsInt() == 0 && EmUtil.getEmployInfo().status == 0);
        assertEquals("您已下线，休息一下吧", spoken());
        drag(w, 0.99f, 0.05f);
        waitFor(() -> server.driver(1001).get("status").getAsInt() == 1 && EmUtil.getEmployInfo().status == 1);
        // A downward drag from the top strip also goes offline and leaves the panel away from the
        // top.
        drag(w, 0.05f, 0.9f); // down from the top strip
        waitFor(() -> server.driver(1001).get("status").getAsInt() == 0 && EmUtil.getEmployInfo().status == 0);
        assertFalse(((DragTopLayout) w.findViewById(R.id.bottom_drag_con)).isTop());
    }

    @Test
    public void panelFallsBackOnShortDragAndRefusal() {
        WorkActivity w = home(3, false).get(); // driver 1003 is disabled (userStatus 4)
        DragTopLayout d = w.findViewById(R.id.bottom_drag_con);
        // A short drag falls back without reaching the top.
        drag(w, 0.99f, 0.8f);
        assertFalse(d.isTop());
        // A full drag reaches the top first; the server then refuses, and the panel and offline
        // layout return, with no status ever written to the server.
        drag(w, 0.99f, 0.05f);
        assertTrue(d.isTop());
        waitFor(() -> "账号已禁用，不能上班".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isTop());
        assertEquals(0f, w.findViewById(R.id.offline_layout).getTranslationY(), 0f);
        assertFalse(server.driver(1003).has("status"));
        assertEquals(0, EmUtil.getEmployInfo().status);
    }

    @Test
    public void onlineListShowsOrdersAndOpensThem() {
        ActivityController<WorkActivity> ctl = home(1, true);
        WorkActivity w = ctl.get();
        waitFor(() -> count(w, ORDERS) == 3);
        View first = row(w, ORDERS, 0);
        assertEquals("深圳市南山区科技园1号", text(first, R.id.start_place));
        assertEquals("订单号：HY001", text(first, R.id.order_number));
        // Tapping an ordinary order opens OrderDetailActivity with the HyOrder as a Serializable
        // extra; the third order opens DuodanActivity instead.
        first.performClick();
        Intent detail = next();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("HY001", ((HyOrder) detail.getSerializableExtra("hyOrder")).orderId);
        row(w, ORDERS, 2).performClick();
        Intent multi = next();
        assertEquals(DuodanActivity.class.getName(), multi.getComponent().getClassName());
        assertEquals("HY003", ((HyOrder) multi.getSerializableExtra("hyOrder")).orderId);
        // A newly assigned order appears only after pause and resume reload the list, at the end
        // as row 3.
        server.assign(1001, "HY011");
        ctl.pause().resume(); // back from the detail screen
        waitFor(() -> count(w, ORDERS) == 4);
        assertEquals("订单号：HY011", text(row(w, ORDERS, 3), R.id.order_number));
    }

    @Test
    public void listShowsEmptyAndErrorViewsAndRetries() {
        ActivityController<WorkActivity> ctl = home(2, true); // driver 1002 has no new orders
        WorkActivity w = ctl.get();
        // A driver with no orders gets the empty view's text instead of rows.
        waitFor(() -> "暂无订单".equals(errView(w, ORDERS)));
        server.assign(1002, "HY011");
        ctl.pause().resume();
        waitFor(() -> count(w, ORDERS) == 1 && errView(w, ORDERS) == null);
        String host = Config.HOST;
        // An unreachable host turns the reload into the error view and clears the list.
        Config.HOST = "http://127.0.0.1:1/";
        ctl.pause().resume();
        waitFor(() -> "加载失败，点击重试".equals(errView(w, ORDERS)));
        assertEquals(0, count(w, ORDERS));
        // With the host restored, tapping the error view retries and the order comes back.
        Config.HOST = host;
        ((ViewGroup) w.findViewById(ORDERS)).getChildAt(1).performClick();
        waitFor(() -> count(w, ORDERS) == 1 && errView(w, ORDERS) == null);
    }

    @Test
    public void newOrderBroadcastRefreshesOnlyWhileOnline() {
        WorkActivity w = home(1, false).get();
        // The same broadcast intent is sent twice; its orderId extra does not change between the
        // sends.
        Intent broadcast = new Intent("com.evterel.v5driver.BROAD_NEW_ORDER").putExtra("orderId", "HY011");
        server.assign(1001, "HY011");
        XApp.getInstance().sendBroadcast(broadcast);
        settle();
        // While offline the broadcast is ignored: after settling, the list still holds nothing.
        assertEquals(0, count(w, ORDERS));
        // Going online loads the three seed orders plus HY011, and a later broadcast while online
        // reloads to include HY012.
        drag(w, 0.99f, 0.05f);
        waitFor(() -> count(w, ORDERS) == 4);
        server.assign(1001, "HY012");
        XApp.getInstance().sendBroadcast(broadcast);
        waitFor(() -> count(w, ORDERS) == 5);
    }

    @Test
    public void loadStateIsChosenSentStoredAndShown() {
        WorkActivity w = home(1, true).get();
        // A newly logged-in driver shows the empty-load label.
        assertEquals("空载", text(w, R.id.zaizhong_btn));
        click(w, R.id.zaizhong_btn);
        PopupWindow pop = shadowOf(XApp.getInstance()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Choosing full load sends currentState 2 to the server and stores zaiZhongStatus 2
        // locally.
        pop.getContentView().findViewById(R.id.manzai_btn).performClick();
        waitFor(() -> server.driver(1001).get("currentState").getAsInt() == 2 && "满载".equals(text(w, R.id.zaizhong_btn)));
        assertEquals(2, EmUtil.getEmployInfo().zaiZhongStatus);
        click(w, R.id.zaizhong_btn);
        pop.getContentView().findViewById(R.id.banzai_btn).performClick();
        // Choosing partial load opens a dialog; its three values are sent with currentState 1, and
        // the weight and volume are also stored locally.
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d, "2.5", "6", "3");
        waitFor(() -> server.driver(1001).get("currentState").getAsInt() == 1 && "半载".equals(text(w, R.id.zaizhong_btn)));
        assertEquals(2.5, server.driver(1001).get("nuclearWeightMore").getAsDouble(), 0);
        assertEquals(6, server.driver(1001).get("volumeMore").getAsDouble(), 0);
        assertEquals(3, server.driver(1001).get("commonLoadNumMore").getAsDouble(), 0);
        Employ e = EmUtil.getEmployInfo();
        assertEquals(1, e.zaiZhongStatus);
        assertEquals(2.5, e.zaizhongWeight, 0);
        assertEquals(6, e.zaizhongVolume, 0);
    }

    /**
     * Sets weight, volume and pallet count, then presses save; validation runs on save.
     */
    static void fill(Dialog d, String weight, String volume, String load) {
        ((TextView) d.findViewById(R.id.edit_weight)).setText(weight);
        ((TextView) d.findViewById(R.id.edit_volume)).setText(volume);
        ((TextView) d.findViewById(R.id.edit_cus_ad)).setText(load);
        d.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void partialLoadDialogChecksItsFields() {
        WorkActivity w = home(1, true).get();
        click(w, R.id.zaizhong_btn);
        PopupWindow pop = shadowOf(XApp.getInstance()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.banzai_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Each case is weight, volume, pallets and the expected toast: an empty weight or pallet
        // field asks for all fields, and a zero in any field asks for full load instead.
        String[][] cases = {{"", "6", "3", "请填写完整"}, {"2", "6", "", "请填写完整"}, {"0", "6", "3", "剩余载重为0时请选择满载状态"},
                {"2", "0", "3", "剩余体积为0时请选择满载状态"}, {"2", "6", "0", "剩余托盘为0时请选择满载状态"}};
        for (String[] c : cases) {
            fill(d, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
        // Closing the dialog without saving puts the popup's selection back on the empty-load
        // radio, and the server state stays 0.
        d.findViewById(R.id.ic_close).performClick();
        assertFalse(d.isShowing());
        assertTrue(((RadioButton) pop.getContentView().findViewById(R.id.kongzai_radio)).isChecked());
        settle();
        assertEquals(0, server.driver(1001).get("currentState").getAsInt());
    }

    @Test
    public void bannerShowsFirstUnreadNoticeClosesAndOpensNotices() {
        WorkActivity w = home(1, true).get();
        View banner = w.findViewById(R.id.new_msg_layout);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("春节期间请提前安排运力", text(w, R.id.notify_content));
        click(w, R.id.right_close);
        assertEquals(View.GONE, banner.getVisibility());
        // A fresh WorkActivity shows the banner again, so closing it did not dismiss the notice
        // for good; tapping its text opens NotifityActivity and hides the banner.
        WorkActivity again = Robolectric.buildActivity(WorkActivity.class, new Intent(XApp.getInstance(), WorkActivity.class)).setup().get();
        View banner2 = again.findViewById(R.id.new_msg_layout);
        waitFor(() -> banner2.getVisibility() == View.VISIBLE);
        click(again, R.id.notify_content);
        assertEquals(NotifityActivity.class.getName(), opened());
        assertEquals(View.GONE, banner2.getVisibility());
    }
}
