/*
 * Robolectric tests for the driver app's personal centre: the wallet, the balance and withdrawal
 * records, the recharge and withdraw forms, the auth page, messages, notices and invite sharing.
 * Most tests log in as the seed driver 1001, read the screens, and check the server's state for
 * what was posted. One test uses a second account with no records and then stops the server to
 * reach the empty and error views. The list screens wrap a SwipeRecyclerView; err() reads its
 * empty or error view, and loadMoreFails points the host at a closed port to force a failed page
 * load. The recharge tests do not log in and check only toasts.
 */
package com.dorralix.huoyun.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.app.XApp;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.activity.AnnouncementActivity;
import com.evterel.personal.activity.AuthActivity;
import com.evterel.personal.activity.LiushuiRecordActivity;
import com.evterel.personal.activity.MessageActivity;
import com.evterel.personal.activity.NotifityActivity;
import com.evterel.personal.activity.PocketActivity;
import com.evterel.personal.activity.RechargeActivity;
import com.evterel.personal.activity.ShareActivity;
import com.evterel.personal.activity.SharePaybackActivity;
import com.evterel.personal.activity.TixianActivity;
import com.evterel.personal.activity.TixianRecordActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Uses login, start, waitFor, click, type and server from AppTestBase.
 */
public class PersonalTest extends AppTestBase {

    @Test
    public void pocketShowsBalanceAndLinks() {
        login();
        PocketActivity pocket = open(PocketActivity.class);
        // The balance is shown only once the wallet request answers.
        waitFor(() -> "¥1280.5".equals(text(pocket, R.id.balance)));
        click(pocket, R.id.recharge_con);
        opened(pocket, RechargeActivity.class);
        click(pocket, R.id.record_con);
        // The records screen receives the balance as the already formatted text in its "money"
        // extra.
        assertEquals("¥1280.5", opened(pocket, LiushuiRecordActivity.class).getStringExtra("money"));
        click(pocket, R.id.tixian_con);
        opened(pocket, TixianActivity.class);
    }

    @Test
    public void balanceAndWithdrawRecords() {
        login();
        LiushuiRecordActivity all = start(LiushuiRecordActivity.class,
                new Intent(XApp.getInstance(), LiushuiRecordActivity.class).putExtra("money", "¥1280.5"));
        assertEquals("¥1280.5", text(all, R.id.balance_text));
        RecyclerView rv = list(all, R.id.hy_lishui_recycler_view);
        waitFor(() -> rv.getChildCount() == 3);
        // Three seed records; row 0 is the withdrawal numbered R3, and row 2 is a recharge shown
        // with a plus sign.
        assertEquals("R3", row(rv, 0, R.id.number));
        assertEquals("提现", row(rv, 0, R.id.type));
        assertEquals("充值", row(rv, 2, R.id.type));
        assertEquals("+1500.0", row(rv, 2, R.id.money));
        TixianRecordActivity withdrawals = open(TixianRecordActivity.class);
        RecyclerView w = list(withdrawals, R.id.recycler_view);
        waitFor(() -> w.getChildCount() == 2);
        assertEquals("¥100.0", row(w, 0, R.id.money));
        assertEquals("¥200.0", row(w, 1, R.id.money));
        assertEquals("提现", row(w, 1, R.id.status));
    }

    @Test
    public void recordListsLoadMorePastAFullPage() throws Exception {
        login();
        // Posts nine withdrawals of 100 straight to the API with the stored token, skipping the
        // UI: withdrawals go from 2 to 11 and records from 3 to 12, one past a page of ten on each
        // list.
        for (int i = 0; i < 9; i++) {
            FormBody form = new FormBody.Builder().add("amount", "100").add("bank", "工商银行").add("bankNo", "6222")
                    .add("bankUsername", "张建国").build();
            new OkHttpClient().newCall(new Request.Builder().url(server.restBase() + "app/personalCenter")
                    .header("token", XApp.getMyPreferences().getString("token", "")).post(form).build()).execute().close();
        }
        TixianRecordActivity withdrawals = open(TixianRecordActivity.class);
        RecyclerView w = list(withdrawals, R.id.recycler_view);
        waitFor(() -> w.getAdapter().getItemCount() == 10);
        // A failed load-more must not stop the next scroll to the end from loading the rest.
        loadMoreFails(withdrawals, R.id.recycler_view);
        w.scrollBy(0, 100000);
        waitFor(() -> w.getAdapter().getItemCount() == 11);
        LiushuiRecordActivity records = open(LiushuiRecordActivity.class);
        RecyclerView all = list(records, R.id.hy_lishui_recycler_view);
        waitFor(() -> all.getAdapter().getItemCount() == 10);
        loadMoreFails(records, R.id.hy_lishui_recycler_view);
        all.scrollBy(0, 100000);
        waitFor(() -> all.getAdapter().getItemCount() == 12);
    }

    /** Scrolls to the end while the server is unreachable, then a little back up. */
    private static void loadMoreFails(Activity a, int id) {
        // Port 1 on the loopback address refuses connections, so the next page request fails; the
        // host is put back before the list is scrolled again.
        String host = com.evterel.component.Config.HOST;
        com.evterel.component.Config.HOST = "http://127.0.0.1:1/";
        list(a, id).scrollBy(0, 100000);
        waitFor(() -> "加载失败，点击重试".equals(err(a, id)));
        com.evterel.component.Config.HOST = host;
        // Scrolling back a little means the caller's next scroll reaches the bottom afresh and can
        // start a new load.
        list(a, id).scrollBy(0, -50);
    }

    @Test
    public void listsShowEmptyAndErrorViews() throws Exception {
        // The second account has no records, withdrawals or invites, so each list shows its empty
        // view.
        login("13800000002", "654321");
        Activity records = open(LiushuiRecordActivity.class);
        Activity withdrawals = open(TixianRecordActivity.class);
        Activity invites = open(SharePaybackActivity.class);
        waitFor(() -> "暂无数据".equals(err(records, R.id.hy_lishui_recycler_view)) && "暂无数据".equals(err(withdrawals, R.id.recycler_view))
                && "暂无数据".equals(err(invites, R.id.recycler_view)));
        // With the server stopped, lists opened from now on show the load-failed view, and the
        // message screen keeps its unread dot hidden.
        server.stop();
        Activity notices = open(NotifityActivity.class);
        Activity failed = open(TixianRecordActivity.class);
        MessageActivity message = open(MessageActivity.class);
        waitFor(() -> "加载失败，点击重试".equals(err(notices, R.id.recycler_view)) && "加载失败，点击重试".equals(err(failed, R.id.recycler_view))
                && message.findViewById(R.id.tongzhi_dot).getVisibility() == View.GONE);
    }

    @Test
    public void rechargeTakesPresetOrTypedAmountAndPayType() {
        RechargeActivity recharge = open(RechargeActivity.class);
        // A preset amount and a pay option; the toast repeats both, with the amount as a double.
        click(recharge, R.id.radio_2);
        click(recharge, R.id.pay_zfb_con);
        click(recharge, R.id.recharge_now);
        assertEquals("选择用支付宝支付充值100.0元", ShadowToast.getTextOfLatestToast());
        // Focusing the field and typing replaces the preset amount with the typed 66.
        recharge.findViewById(R.id.edit_money).requestFocus();
        type(recharge, R.id.edit_money, "66");
        click(recharge, R.id.pay_union_con);
        click(recharge, R.id.recharge_now);
        assertEquals("选择用银联支付充值66.0元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeNeedsAmountThenPayType() {
        RechargeActivity recharge = open(RechargeActivity.class);
        // The amount is checked before the pay option.
        click(recharge, R.id.recharge_now);
        assertEquals("请选择或输入合法的金额", ShadowToast.getTextOfLatestToast());
        click(recharge, R.id.radio_6);
        click(recharge, R.id.recharge_now);
        assertEquals("请选择充值类型", ShadowToast.getTextOfLatestToast());
        // Focusing the empty field drops the preset, so the amount check fails again even though a
        // pay option is now chosen.
        recharge.findViewById(R.id.edit_money).requestFocus();
        click(recharge, R.id.pay_wechat_con);
        click(recharge, R.id.recharge_now);
        assertEquals("请选择或输入合法的金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawUpdatesBalanceAndRecords() {
        login();
        TixianActivity tixian = open(TixianActivity.class);
        // The limits and the balance both come from the server, so the wait covers both requests.
        waitFor(() -> text(tixian, R.id.rule_text).contains("单笔提现100-5000元") && "¥1280.5".equals(text(tixian, R.id.balance)));
        fill(tixian, "200", "招商银行");
        click(tixian, R.id.tixian_btn);
        waitFor(tixian::isFinishing);
        // A withdrawal of 200 lowers the balance by 202, from 1280.5 to 1078.5.
        assertEquals(1078.5, server.driver(1001).get("amount").getAsDouble(), 0.001);
        // The new record is appended after the three seed records, at index 3.
        assertEquals(200, server.state().getAsJsonArray("records").get(3).getAsJsonObject().get("amount").getAsInt());
        click(tixian, R.id.cus_toolbar_right);
        opened(tixian, TixianRecordActivity.class);
    }

    @Test
    public void withdrawChecksAmountRulesBalanceAndBank() {
        login();
        TixianActivity tixian = open(TixianActivity.class);
        waitFor(() -> !text(tixian, R.id.rule_text).isEmpty() && !text(tixian, R.id.balance).isEmpty());
        // Each case is amount, bank name and expected toast, tried in order: empty amount, below
        // 100, above 5000, more than the 1280.5 balance, and a blank bank name.
        String[][] cases = {{"", "招商银行", "请输入合法金额"}, {"50", "招商银行", "单笔提现金额需在100.0~5000.0元之间"},
                {"5001", "招商银行", "单笔提现金额需在100.0~5000.0元之间"}, {"2000", "招商银行", "余额不足"}, {"200", " ", "请填写完整的银行卡信息"}};
        for (String[] c : cases) {
            fill(tixian, c[0], c[1]);
            click(tixian, R.id.tixian_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A single pass of the looper so that any request one of the failed checks sent would
        // already have arrived.
        waitFor(() -> true);
        assertFalse(tixian.isFinishing());
        // The record count must still be the three seed records.
        assertEquals(3, server.state().getAsJsonArray("records").size());
    }

    /**
     * The w360dp qualifier gives a narrow screen, on which the driver and car fields must still
     * fit inside the window.
     */
    @Test
    @Config(qualifiers = "w360dp")
    public void authShowsStoredDriverOnTwoTabs() {
        login();
        AuthActivity auth = open(AuthActivity.class);
        assertEquals("张建国", text(auth, R.id.driver_name));
        assertEquals("已认证", text(auth, R.id.id_number));
        inWindow(auth, R.id.driver_name, R.id.driver_phone, R.id.id_number);
        assertEquals(View.GONE, auth.findViewById(R.id.car_info_layout).getVisibility());
        auth.findViewById(R.id.radio_right).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.car_info_layout).getVisibility());
        assertEquals("粤B12345", text(auth, R.id.car_planet));
        assertEquals("4.2米厢式货车", text(auth, R.id.car_type));
        assertEquals("TX440300001", text(auth, R.id.tongxingzheng));
        inWindow(auth, R.id.car_planet, R.id.car_type, R.id.tongxingzheng);
        // The second account has an ID number on file but no driving licence, so the two fields
        // show different states.
        login("13800000002", "654321"); // an ID number on file, no driving licence
        AuthActivity other = open(AuthActivity.class);
        assertEquals("已认证", text(other, R.id.id_number));
        assertEquals("未认证", text(other, R.id.jiazheng_number));
    }

    /** After a layout pass, each view ends inside the window. */
    private static void inWindow(Activity a, int... ids) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : ids) {
            View v = a.findViewById(id);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // The view's right edge, its x position plus its width, must not pass the window's
            // width.
            assertTrue(at[0] + v.getWidth() <= a.getWindow().getDecorView().getWidth());
        }
    }

    @Test
    public void messagesShowLatestNoticeAndOpenAnnouncementsAndNotices() {
        login();
        MessageActivity message = open(MessageActivity.class);
        waitFor(() -> "春节期间请提前安排运力".equals(text(message, R.id.tongzhi_content)));
        // The unread dot shows because the latest notice is still unread.
        assertEquals(View.VISIBLE, message.findViewById(R.id.tongzhi_dot).getVisibility());
        // performClick returns true only when a click listener is set, so this asserts the row
        // opens something.
        assertTrue(((View) message.findViewById(R.id.gonggao_title).getParent()).performClick());
        AnnouncementActivity ann = start(AnnouncementActivity.class, next(message));
        // Child 1 of the error layout holds its text; announcements are empty.
        assertEquals("暂无数据", ((TextView) ((ViewGroup) ann.findViewById(R.id.cus_err_layout)).getChildAt(1)).getText().toString());
        assertTrue(((View) message.findViewById(R.id.tongzhi_title).getParent()).performClick());
        opened(message, NotifityActivity.class);
    }

    @Test
    public void tappingUnreadNoticeMarksItRead() {
        login();
        RecyclerView rv = list(open(NotifityActivity.class), R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("春节期间请提前安排运力", row(rv, 0, R.id.content));
        // The second notice is already read, so it has no dot.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dot).getVisibility());
        View dot = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tap on an unread notice must set notice 1's flag to 1 on the server and hide its dot
        // in the list.
        waitFor(() -> server.notice(1).get("flag").getAsInt() == 1
                && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dot).getVisibility() == View.GONE);
    }

    @Test
    public void shareSendsInviteTextAndOpensRewards() {
        login();
        ShareActivity share = open(ShareActivity.class);
        // The invite text includes the logged-in phone number; the reward amount comes from the
        // server.
        waitFor(() -> text(share, R.id.share_text).contains("13800000001") && "¥50.0".equals(text(share, R.id.bounty)));
        click(share, R.id.share_btn);
        Intent send = next(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share intent carries exactly the text shown on the screen.
        assertEquals(text(share, R.id.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        click(share, R.id.share_record);
        opened(share, SharePaybackActivity.class);
    }

    @Test
    public void inviteRewardsListEachInvite() {
        login();
        RecyclerView rv = list(open(SharePaybackActivity.class), R.id.recycler_view);
        waitFor(() -> rv.getChildCount() == 2);
        // Rows are numbered from 1, each with the invitee's phone and that invite's reward.
        assertEquals("1", row(rv, 0, R.id.number));
        assertEquals("13700000011", row(rv, 0, R.id.phone));
        assertEquals("¥20.0", row(rv, 0, R.id.money));
        assertEquals("13700000012", row(rv, 1, R.id.phone));
        assertEquals("¥30.0", row(rv, 1, R.id.money));
    }

    private static <T extends Activity> T open(Class<T> type) {
        return start(type, new Intent(XApp.getInstance(), type));
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent opened(Activity a, Class<?> type) {
        Intent i = next(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a, int id) {
        return ((SwipeRecyclerView) a.findViewById(id)).getRecyclerView();
    }

    private static String row(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The text of the list's empty/error view while it shows, else null. */
    private static String err(Activity a, int id) {
        // Child 1 of the SwipeRecyclerView is its empty/error layout, whose child 1 holds the
        // text.
        View v = ((ViewGroup) a.findViewById(id)).getChildAt(1);
        return v.getVisibility() == View.VISIBLE ? ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString() : null;
    }

    /**
     * Only the amount and bank name vary between cases; the card number and account holder stay
     * fixed and valid.
     */
    private static void fill(TixianActivity t, String amount, String bank) {
        type(t, R.id.edit_money, amount);
        type(t, R.id.edit_bank, bank);
        type(t, R.id.edit_bank_no, "6225880000000001");
        type(t, R.id.edit_bank_user, "张建国");
    }
}
