/*
 * Robolectric tests that drive the driver app's order screens against the in-process server: the
 * job list's running and finished tabs, order detail, the multi-drop list, place correction,
 * exception reports, ticket upload and the order log. Each test logs in, starts an activity and
 * then pumps the main looper with waitFor, frame or settle until the screen shows the server's
 * reply. liveOrder and liveOrders reach into the server's own order list by reflection, so a test
 * can change what the next request returns. server.order and server.state are read afterwards to
 * check what the app posted. stored() reads the local DymOrder rows that the running tab saves.
 */
package com.dorralix.huoyun.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evterel.common.activity.DuodanActivity;
import com.evterel.common.activity.ExceptionActivity;
import com.evterel.common.activity.MapPlaceActivity;
import com.evterel.common.activity.MyJobActivity;
import com.evterel.common.activity.RizhiActivity;
import com.evterel.common.activity.UploadTicketActivity;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.mvp.order_detail.OrderDetailActivity;
import com.evterel.common.widget.ThreeDialog;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.widget.SwipeRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * Inherits login, start, waitFor, click, type and the server field from AppTestBase; every test
 * calls login() first so requests carry the seed driver's token.
 */
public class OrderScreensTest extends AppTestBase {

    @Test
    public void myJobsShowRunningAndFinished() throws Exception {
        login();
        MyJobActivity a = start(MyJobActivity.class, new Intent(XApp.getInstance(), MyJobActivity.class));
        TextView tab = a.findViewById(R.id.tab_running);
        // The count in the tab title appears only after the running list has loaded, so it serves
        // as the signal that both running orders have arrived.
        waitFor(() -> tab.getText().toString().equals("进行中(2)"));
        // stored() gives sorted "id/status" pairs, so this proves the running tab saved exactly
        // HY004 (status 3) and HY005 (status 7) locally.
        assertEquals("[HY004/3, HY005/7]", stored());
        RecyclerView running = list(a, R.id.running_recycler);
        assertEquals("订单号：HY005", text(row(running, 1), R.id.order_number));
        // A row tap must start OrderDetailActivity with that row's order as the serializable
        // "hyOrder" extra; the next two asserts read it back.
        row(running, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HY004", ((HyOrder) next.getSerializableExtra("hyOrder")).orderId);

        tab(a, R.id.tab_finished);
        RecyclerView finished = list(a, R.id.finished_recycler);
        // The seed data holds three finished orders for this driver.
        waitFor(() -> finished.getAdapter().getItemCount() == 3);
        assertEquals("订单号：HY006", text(row(finished, 0), R.id.order_number));
        // Rows bound again to orders without goods show none of the earlier goods.
        settle();
        // Emptying the live goodsList changes only what the next fetch returns; the rows already
        // bound still hold HY006's old goods text.
        liveOrder("HY006").add("goodsList", new JsonArray());
        ((SwipeRecyclerView) a.findViewById(R.id.finished_recycler)).onRefresh();
        // An empty start place proves the rebound row was cleared rather than keeping text from
        // its earlier binding.
        waitFor(() -> text(row(finished, 0), R.id.start_place).isEmpty());
        liveOrder("HY004").add("goodsList", new JsonArray());
        // Switching back to the running tab fetches again (see
        // runningRefreshReplacesStoredOrders), so row 0 is rebound to HY004 with no goods and must
        // show no price.
        tab(a, R.id.tab_running);
        waitFor(() -> text(row(running, 0), R.id.price_text).isEmpty());
    }

    @Test
    public void runningRefreshReplacesStoredOrders() throws Exception {
        login();
        // A local order the server does not know; once the running list loads it must be gone from
        // the store, so a refresh replaces the stored rows rather than merging into them.
        DymOrder stale = new DymOrder();
        stale.orderId = "OLD";
        stale.orderStatus = 6;
        stale.save();
        MyJobActivity a = start(MyJobActivity.class, new Intent(XApp.getInstance(), MyJobActivity.class));
        waitFor(() -> stored().equals("[HY004/3, HY005/7]"));
        // Changes HY005 on the server only; leaving and re-entering the running tab must fetch
        // again and store the new status 8.
        liveOrder("HY005").addProperty("flag", 8);
        tab(a, R.id.tab_finished);
        tab(a, R.id.tab_running);
        waitFor(() -> stored().equals("[HY004/3, HY005/8]"));
    }

    @Test
    public void finishedLoadsMoreOnlyPastAFullPage() throws Exception {
        login();
        // Seven copies plus the three seed finished orders make exactly ten, which the next wait
        // shows is one full page.
        addFinished(7);
        MyJobActivity a = start(MyJobActivity.class, new Intent(XApp.getInstance(), MyJobActivity.class));
        tab(a, R.id.tab_finished);
        RecyclerView rv = list(a, R.id.finished_recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The server now holds eleven finished orders, but this first scroll to the end and the
        // refresh after it must both leave the count at ten; only the scroll after the refresh
        // fetches the eleventh.
        addFinished(1);
        scrollToEnd(rv);
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        ((SwipeRecyclerView) a.findViewById(R.id.finished_recycler)).onRefresh();
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // Scrolls the eleventh row into place so that row() can find its view holder.
        rv.scrollToPosition(10);
        // The copy added last gets the highest id (HYF19 here, because the live list then held 19
        // orders) and the earliest finish time, so it lands at the bottom.
        assertEquals("订单号：HYF19", text(row(rv, 10), R.id.order_number));
    }

    @Test
    public void orderDetailShowsOrderAndLinks() {
        login();
        // HY002 is still only assigned, so the start buttons offer refuse and accept, and the
        // end-side button is hidden.
        OrderDetailActivity d = detail("HY002");
        assertEquals("已指派", text(d, R.id.order_status));
        assertEquals("快快接单吧", text(d, R.id.order_status_sub));
        assertEquals("黄先生", text(d, R.id.start_person));
        assertEquals("深圳市宝安区西乡大道3号", text(d, R.id.start_addr));
        assertEquals("吴先生", text(d, R.id.end_person));
        assertEquals("东莞市南城区鸿福路4号", text(d, R.id.end_addr));
        assertEquals("建材", text(d, R.id.goods_type));
        // The goods line joins volume, weight and piece count with slashes, each printed as a
        // double.
        assertEquals("8.0方/5.0吨/50.0件", text(d, R.id.goods_param));
        assertEquals("¥450.0", text(d, R.id.goods_yunfei));
        assertEquals("代收货款", text(((ViewGroup) d.findViewById(R.id.daishou_yunfei_con)).getChildAt(0)));
        assertEquals("¥200.0,收货方", text(d, R.id.yunfei_money));
        assertEquals("拒单", text(d, R.id.start_left));
        assertEquals("接单", text(d, R.id.start_right));
        assertEquals(View.GONE, d.findViewById(R.id.end_right).getVisibility());

        // Each phone icon opens the dialler (ACTION_DIAL) with a tel: URI built from that side's
        // contact number.
        click(d, R.id.call_start_image);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000003", dial.getDataString());
        click(d, R.id.call_end_image);
        assertEquals("tel:13900000004", shadowOf(d).getNextStartedActivity().getDataString());
        // Both place blocks open MapPlaceActivity with the same order and goods index 0; only the
        // isStart flag tells the sending side from the receiving side.
        click(d, R.id.start_con);
        Intent map = shadowOf(d).getNextStartedActivity();
        assertEquals(MapPlaceActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("HY002", ((HyOrder) map.getSerializableExtra("hyOrder")).orderId);
        assertEquals(0, map.getIntExtra("index", -1));
        assertTrue(map.getBooleanExtra("isStart", false));
        click(d, R.id.end_con);
        assertFalse(shadowOf(d).getNextStartedActivity().getBooleanExtra("isStart", true));
        click(d, R.id.apply_exception);
        Intent exc = shadowOf(d).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), exc.getComponent().getClassName());
        assertEquals("HY002", ((HyOrder) exc.getSerializableExtra("hyOrder")).orderId);
    }

    @Test
    public void orderDetailImagesStatusButtonAndResult() throws Exception {
        login();
        // Two images are added to HY004's sending images before the screen opens, so the refetched
        // order carries them; the receiving images stay empty, so only the sending launcher is
        // shown.
        JsonArray images = liveOrder("HY004").getAsJsonArray("sendImgList");
        for (int i = 0; i < 2; i++) {
            JsonObject img = new JsonObject();
            img.addProperty("urlAddr", "avatar1001");
            images.add(img);
        }
        OrderDetailActivity d = detail("HY004");
        waitFor(() -> d.findViewById(R.id.fahuo_img_launcher).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.shouhuo_img_launcher).getVisibility());
        click(d, R.id.fahuo_img_launcher);
        View viewer = d.findViewById(R.id.image_container);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        // The pager gets one page per image, and the indicator draws its dots with a
        // CircleNavigator.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(((MagicIndicator) d.findViewById(R.id.magic_indicator)).getChildAt(0) instanceof CircleNavigator);
        // While the image viewer is open, back only hides the viewer and leaves the activity
        // running; the second back further down finishes it.
        d.onBackPressed();
        assertEquals(View.GONE, viewer.getVisibility());
        assertFalse(d.isFinishing());

        // From status 3 the right-hand button moves HY004 to 4 on the server, and the screen then
        // relabels itself for the next step.
        click(d, R.id.start_right);
        waitFor(() -> text(d, R.id.order_status).equals("到达装货地"));
        assertEquals(4, server.order("HY004").get("flag").getAsInt());
        assertEquals("上传装货单", text(d, R.id.start_right));
        d.onBackPressed();
        assertTrue(d.isFinishing());
        // On finishing, the detail returns RESULT_OK and the updated order, so the screen that
        // opened it can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(4, ((HyOrder) shadowOf(d).getResultIntent().getSerializableExtra("hyOrder")).status);
    }

    @Test
    public void duodanListsGoodsAndFollowsResults() {
        login();
        // HY003 carries two goods entries, one row per drop-off place.
        DuodanActivity a = start(DuodanActivity.class, new Intent(XApp.getInstance(), DuodanActivity.class)
                .putExtra("hyOrder", order("HY003")));
        RecyclerView rv = a.findViewById(R.id.duodan_recycler);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("深圳市罗湖区东门路6号", text(row(rv, 0), R.id.end_place));
        assertEquals("深圳市龙岗区龙城大道7号", text(row(rv, 1), R.id.end_place));
        assertEquals("接单", text(a, R.id.accept_btn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.refuse_btn).getVisibility());

        row(rv, 1).performClick();
        // Robolectric does not run the started activity, so the test starts the detail itself from
        // the recorded intent (request code 153) and later hands its result back by hand.
        IntentForResult toDetail = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(153, toDetail.requestCode);
        OrderDetailActivity d = start(OrderDetailActivity.class, toDetail.intent);
        waitFor(() -> text(d, R.id.end_person).equals("何女士"));
        click(d, R.id.start_right);
        waitFor(() -> text(d, R.id.order_status).equals("接单成功"));
        d.onBackPressed();
        // Feeding the detail's result back must move the list's main button on to the next step
        // and hide refuse.
        shadowOf(a).receiveResult(toDetail.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals("到达装货地", text(a, R.id.accept_btn));
        assertEquals(View.GONE, a.findViewById(R.id.refuse_btn).getVisibility());

        click(a, R.id.accept_btn);
        waitFor(() -> text(a, R.id.accept_btn).equals("上传装货单"));
        // At the loading-ticket step the button opens the upload screen for result with request
        // code 152; a result with type 0, the code the loading-ticket upload returns, moves the
        // button on to departure.
        click(a, R.id.accept_btn);
        IntentForResult toUpload = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(152, toUpload.requestCode);
        shadowOf(a).receiveResult(toUpload.intent, Activity.RESULT_OK, new Intent().putExtra("type", 0));
        assertEquals("出发", text(a, R.id.accept_btn));
    }

    @Test
    public void placeShowsItsSideAndPostsCorrection() {
        login();
        OrderDetailActivity d = detail("HY004");
        // end_con opens the place screen for the receiving side of HY004.
        click(d, R.id.end_con);
        MapPlaceActivity m = start(MapPlaceActivity.class, shadowOf(d).getNextStartedActivity());
        assertEquals("邓先生", text(m, R.id.place_person));
        assertEquals("惠州市惠城区江北路9号", text(m, R.id.place_addr));
        // Coordinates are printed with six decimals, latitude first.
        assertEquals("纬度 23.110000，经度 114.410000", text(m, R.id.place_coord));
        EmLoc loc = new EmLoc();
        loc.latitude = 23.2;
        loc.longitude = 114.5;
        // The location goes in through the LocReceiver singleton; the correct button then posts
        // the latest location for this side.
        LocReceiver.getInstance().onReceiveLoc(loc);
        click(m, R.id.place_correct);
        waitFor(() -> text(m, R.id.place_coord).equals("纬度 23.200000，经度 114.500000"));
        JsonObject goods = server.order("HY004").getAsJsonArray("goodsList").get(0).getAsJsonObject();
        assertEquals(23.2, goods.get("receiveLatitude").getAsDouble(), 1e-9);
        assertEquals(114.5, goods.get("receiveLongitude").getAsDouble(), 1e-9);
        // Only the receiving coordinates change; the sending latitude keeps its seed value of
        // 22.62.
        assertEquals(22.62, goods.get("sendAddrLatitude").getAsDouble(), 1e-9);
    }

    @Test
    public void exceptionReportSendsChosenReason() {
        login();
        OrderDetailActivity d = detail("HY004");
        click(d, R.id.apply_exception);
        ExceptionActivity e = start(ExceptionActivity.class, shadowOf(d).getNextStartedActivity());
        RadioGroup group = e.findViewById(R.id.radio_group);
        // The three reasons come from the server, so the wait covers that request.
        waitFor(() -> group.getChildCount() == 3);
        assertEquals("道路拥堵", ((TextView) group.getChildAt(1)).getText().toString());
        group.getChildAt(1).performClick();
        click(e, R.id.exception_apply);
        waitFor(e::isFinishing);
        JsonObject report = server.state().getAsJsonArray("exceptionReports").get(0).getAsJsonObject();
        // The type id is the chosen child's position plus one: child 1 gives 2 here, and child 2
        // gives 3 in the next test. The chosen reason's own text becomes the message.
        assertEquals(2, report.get("aberrantTypeId").getAsInt());
        assertEquals("道路拥堵", report.get("aberrantMessage").getAsString());
        assertEquals("HY004", report.get("orderId").getAsString());
        // userId is the logged-in seed driver's id.
        assertEquals(1001, report.get("userId").getAsLong());
    }

    @Test
    public void exceptionFormNeedsReasonAndTextForTheLast() {
        login();
        ExceptionActivity e = start(ExceptionActivity.class, new Intent(XApp.getInstance(), ExceptionActivity.class)
                .putExtra("hyOrder", order("HY005")));
        RadioGroup group = e.findViewById(R.id.radio_group);
        waitFor(() -> group.getChildCount() == 3);
        // Checks run in order: no reason chosen gives the first toast; choosing the last reason
        // without text gives the second.
        click(e, R.id.exception_apply);
        assertEquals("请选择或输入理由", ShadowToast.getTextOfLatestToast());
        group.getChildAt(2).performClick();
        click(e, R.id.exception_apply);
        assertEquals("请输入异常原因", ShadowToast.getTextOfLatestToast());
        // Lets any request that might have gone out arrive before the test asserts that the server
        // received no report.
        settle();
        assertEquals(0, server.state().getAsJsonArray("exceptionReports").size());
        // With the last reason, the typed text becomes the message in place of the reason's label.
        type(e, R.id.exception_edit, "轮胎爆了");
        click(e, R.id.exception_apply);
        waitFor(e::isFinishing);
        JsonObject report = server.state().getAsJsonArray("exceptionReports").get(0).getAsJsonObject();
        assertEquals(3, report.get("aberrantTypeId").getAsInt());
        assertEquals("轮胎爆了", report.get("aberrantMessage").getAsString());
    }

    /**
     * Native graphics mode is needed so the uploaded photos can be decoded and their pixels read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadTicketsStoresPhotosAndSignsOrder() throws Exception {
        login();
        photos();
        // HY005 is at status 7, so the end-side button offers the signing-ticket upload, opened
        // with request code 152.
        OrderDetailActivity d = detail("HY005");
        assertEquals("上传签收单", text(d, R.id.end_right));
        click(d, R.id.end_right);
        IntentForResult toUpload = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(152, toUpload.requestCode);
        UploadTicketActivity u = start(UploadTicketActivity.class, toUpload.intent);
        // Picks both photos in one visit to the picker.
        pick(u, 0, 1);
        confirm(u);
        JsonObject order = server.order("HY005");
        // Uploading the signing ticket moves the order to status 8 and stores one server file per
        // photo.
        assertEquals(8, order.get("flag").getAsInt());
        JsonArray signed = order.getAsJsonArray("signImgList");
        assertEquals(2, signed.size());
        List<Integer> photos = new ArrayList<>();
        for (JsonElement img : signed) {
            byte[] bytes = server.file(img.getAsJsonObject().get("urlAddr").getAsString());
            // Little-endian reading of the first two bytes equals 0xD8FF only when the file starts
            // with FF D8, the JPEG start marker.
            assertEquals(0xD8FF, (bytes[1] & 0xFF) << 8 | bytes[0] & 0xFF); // a JPEG
            Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The width stays at the 320 pixels of the source photo.
            assertEquals(320, stored.getWidth());
            // The sample point (160, 60) lies in the upper middle, clear of the stamp area, and
            // sorts each photo as red, blue or neither.
            photos.add(near(stored.getPixel(160, 60), Color.RED) ? Color.RED : near(stored.getPixel(160, 60), Color.BLUE) ? Color.BLUE : 0);
            boolean stamped = false; // white text over the bottom left of the photo
            // Scans columns 0 to 159 of rows 190 to 239, the bottom-left quarter of a
            // 240-pixel-high photo, for any near-white pixel.
            for (int y = 190; y < 240; y++) for (int x = 0; x < 160; x++) stamped |= near(stored.getPixel(x, y), Color.WHITE);
            assertTrue(stamped);
        }
        // Both colours must appear, so each picked photo was uploaded once rather than one photo
        // twice.
        assertTrue(photos.contains(Color.RED) && photos.contains(Color.BLUE));
        // The result type 1 marks a signing-ticket upload; the loading-ticket upload in the next
        // test returns 0.
        assertEquals(1, shadowOf(u).getResultIntent().getIntExtra("type", -1));
    }

    @Test
    public void uploadNeedsAPhotoAndKeepsEveryPick() throws Exception {
        login();
        photos();
        UploadTicketActivity u = start(UploadTicketActivity.class, new Intent(XApp.getInstance(), UploadTicketActivity.class)
                .putExtra("hyOrder", order("HY004")));
        click(u, R.id.ticket_apply);
        // With no photo the screen only toasts and opens no confirm dialog.
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ThreeDialog);
        // Two separate trips to the picker; pick() checks that each one adds a cell, so the second
        // pick keeps the first.
        pick(u, 0);
        pick(u, 1);
        String host = Config.UPLOAD_HOST;
        // Port 1 on the loopback address refuses the connection, so the image upload fails; the
        // host is put back before the retry.
        Config.UPLOAD_HOST = "http://127.0.0.1:1/"; // a failed upload hides the loading view and sends nothing
        click(u, R.id.ticket_apply);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // After the failed upload the order must still be at status 3.
        assertEquals(3, server.order("HY004").get("flag").getAsInt());
        Config.UPLOAD_HOST = host;
        confirm(u);
        // The retry sends both picks as sending images and moves HY004 from 3 to 5.
        assertEquals(2, server.order("HY004").getAsJsonArray("sendImgList").size());
        assertEquals(5, server.order("HY004").get("flag").getAsInt());
        assertEquals(0, shadowOf(u).getResultIntent().getIntExtra("type", -1));
    }

    @Test
    public void orderLogShowsTimeline() {
        login();
        OrderDetailActivity d = detail("HY004");
        // The step block opens the log screen for this order.
        click(d, R.id.step_con);
        RizhiActivity r = start(RizhiActivity.class, shadowOf(d).getNextStartedActivity());
        RecyclerView rv = r.findViewById(R.id.rizhi_recycle);
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("成都市温江区", text(row(rv, 1), R.id.hy_place_text));
        // Times are shown to the minute in year-month-day form.
        assertTrue(text(row(rv, 0), R.id.hy_time_text).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The first row hides its top line and the last row its bottom line, so the timeline has
        // no line running past either end.
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.top_line).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.top_line).getVisibility());
        assertEquals(View.INVISIBLE, row(rv, 2).findViewById(R.id.bottom_line).getVisibility());
    }

    /** Whether each channel is within 40 of the colour's (JPEG shifts colours a little). */
    static boolean near(int pixel, int color) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is never compared. Example:
        // against Color.RED, the pixel 0xFFF00A05 differs by 15, 10 and 5, so it counts as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) > 40) return false;
        }
        return true;
    }

    /** A red and a blue photo in the pictures folder the picker lists. */
    private static void photos() throws Exception {
        // pick() expects exactly two files here, so this folder must hold only these two pictures.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < 2; i++) {
            // 320x240 pictures, red for ticket0 and blue for ticket1, saved as lossless PNGs.
            Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "ticket" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Taps the add cell, ticks these rows in the picker and hands its result back. */
    private static void pick(UploadTicketActivity u, int... rows) {
        RecyclerView grid = u.findViewById(R.id.recycler);
        int cells = grid.getAdapter().getItemCount();
        // The grid's last cell is the add cell, so its image opens the picker.
        row(grid, cells - 1).findViewById(R.id.image_src).performClick();
        IntentForResult toPicker = shadowOf(u).getNextStartedActivityForResult();
        PictureSelectorActivity picker = start(PictureSelectorActivity.class, toPicker.intent);
        // The picker's content root holds the file ListView as child 0 and the confirm view as
        // child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(0);
        assertEquals(2, files.getCount());
        for (int r : rows) files.setItemChecked(r, true);
        root.getChildAt(1).performClick();
        // The picker's result is handed to the upload screen by hand, because Robolectric does not
        // deliver it.
        shadowOf(u).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The grid grows by one cell per picked row; picking two rows into a grid that has only
        // the add cell takes it from 1 to 3.
        waitFor(() -> grid.getAdapter().getItemCount() == cells + rows.length);
    }

    private static void confirm(UploadTicketActivity u) {
        click(u, R.id.ticket_apply);
        // Applying opens a confirm dialog; only its button starts the upload, and the screen
        // finishes once the upload succeeds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定上传这些单据吗？", text(dialog.findViewById(R.id.dialog_hint_text)));
        dialog.findViewById(R.id.dialog_button).performClick();
        waitFor(u::isFinishing);
    }

    /** Opens the detail as the order lists do (hyOrder extra) and waits for its refetch. */
    private OrderDetailActivity detail(String orderId) {
        OrderDetailActivity d = start(OrderDetailActivity.class, new Intent(XApp.getInstance(), OrderDetailActivity.class)
                .putExtra("hyOrder", order(orderId)));
        // This relies on the screen having shown a loading dialog for its refetch; getLatestDialog
        // would return null otherwise.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return d;
    }

    private HyOrder order(String orderId) {
        // Builds the extra from the server's current JSON for that order, mapped onto HyOrder by
        // Gson.
        return new Gson().fromJson(server.order(orderId), HyOrder.class);
    }

    /** The stand-in's live order list (state() gives copies). */
    private JsonArray liveOrders() throws Exception {
        // Reads StubServer's private "rest" field and that object's "db" field, then takes the
        // "orders" array out of it; changes to this array appear in later responses.
        Field f = StubServer.class.getDeclaredField("rest");
        f.setAccessible(true);
        Object rest = f.get(server);
        Field db = rest.getClass().getDeclaredField("db");
        db.setAccessible(true);
        return ((JsonObject) db.get(rest)).getAsJsonArray("orders");
    }

    private JsonObject liveOrder(String orderId) throws Exception {
        // Linear search by orderId; it returns null when no order matches, and callers use the
        // result without checking.
        for (JsonElement e : liveOrders()) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Adds n finished orders of the seed driver, older than the seed's. */
    private void addFinished(int n) throws Exception {
        JsonObject model = liveOrder("HY008");
        JsonArray orders = liveOrders();
        for (int i = 0; i < n; i++) {
            // Copies HY008 so each new order keeps its driver and finished state.
            JsonObject o = model.deepCopy();
            // Ids come from the list size before each add, so seven copies added to a list of 12
            // get HYF12 to HYF18.
            o.addProperty("orderId", "HYF" + orders.size());
            // Each copy finishes (size + 1) days before HY008: the copy added at size 12 finishes
            // 13 days earlier, so later copies are always older.
            o.addProperty("finishTime", model.get("finishTime").getAsLong() - 86400000L * (orders.size() + 1));
            orders.add(o);
        }
    }

    private static String stored() {
        List<String> l = new ArrayList<>();
        for (DymOrder o : DymOrder.findAll()) l.add(o.orderId + "/" + o.orderStatus);
        // Sorting makes the string independent of the order the store returns rows in.
        l.sort(null);
        return l.toString();
    }

    private static void tab(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the queued main-thread work so the tab switch and any request it starts are set off
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Activity a, int swipeId) {
        return ((SwipeRecyclerView) a.findViewById(swipeId)).getRecyclerView();
    }

    private static View row(RecyclerView rv, int position) {
        // A frame lets layout create the view holders; position must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        frame();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(0);
        frame();
        // The list must be longer than the screen, or a scroll could not reach a load-more.
        assertTrue(rv.canScrollVertically(1));
        // An oversized scroll lands at the very bottom, which the next assert confirms.
        rv.scrollBy(0, 100000);
        assertFalse(rv.canScrollVertically(1));
        // Runs the load-more callbacks the scroll queued.
        frame();
    }

    private static void frame() {
        // Advances the main looper's clock by 100 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Gives a wrong extra request the time to answer. */
    private static void settle() {
        // Half a second of real time, idling the main looper again and again so that replies from
        // network threads are delivered.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
