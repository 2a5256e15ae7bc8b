/*
 * Follows orders from the home list into MyJobActivity against the server: accepting, refusing
 * with a reason, a refusal raced by an acceptance, and moving a running order through every status
 * to its receipt. flag() reads an order's status straight from the server so tests can wait for
 * server-side changes, and reasons() waits for the refusal-reason dialog and returns its list.
 * Home setup and row helpers come from HomeTest.
 */
package com.dorralix.huoyun.driver;

import static com.dorralix.huoyun.driver.HomeTest.count;
import static com.dorralix.huoyun.driver.HomeTest.home;
import static com.dorralix.huoyun.driver.HomeTest.opened;
import static com.dorralix.huoyun.driver.HomeTest.row;
import static com.dorralix.huoyun.driver.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evterel.common.CommApiService;
import com.evterel.common.activity.MyJobActivity;
import com.evterel.common.activity.UploadTicketActivity;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.mvp.work.WorkActivity;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.widget.SwipeRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends AppTestBase {
    private static final int ORDERS = R.id.order_recycler_view;

    /**
     * Reads the order's "flag" field from the server's copy, not from the app.
     */
    int flag(String orderId) {
        return server.order(orderId).get("flag").getAsInt();
    }

    static ListView reasons() {
        // The reason dialog is opened after a request, so this waits until the latest dialog is a
        // shown AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void acceptOpensJobsAndRefusalWithReasonLeavesTheList() {
        WorkActivity w = home(1, true).get();
        waitFor(() -> count(w, ORDERS) == 3);
        View card = row(w, ORDERS, 0);
        assertEquals("拒单", text(card, R.id.refuse_order));
        assertEquals("接单", text(card, R.id.accept_order));
        // Accepting opens MyJobActivity, sets the server flag to 3 and drops the order from the
        // new-order list.
        card.findViewById(R.id.accept_order).performClick();
        assertEquals(MyJobActivity.class.getName(), opened());
        assertEquals(3, flag("HY001"));
        waitFor(() -> count(w, ORDERS) == 2);
        row(w, ORDERS, 0).findViewById(R.id.refuse_order).performClick();
        ListView items = reasons();
        assertEquals(3, items.getAdapter().getCount());
        // Picking reason 1 sends its text as refuseMessage and sets the flag to 1.
        shadowOf(items).performItemClick(1);
        waitFor(() -> flag("HY002") == 1);
        assertEquals("距离太远", server.order("HY002").get("refuseMessage").getAsString());
        waitFor(() -> count(w, ORDERS) == 1); // HY002 still comes back, with status 1
    }

    @Test
    public void refusalOfAnOrderAcceptedMeanwhileIsRefused() {
        WorkActivity w = home(1, true).get();
        waitFor(() -> count(w, ORDERS) == 3);
        View card = row(w, ORDERS, 0);
        card.findViewById(R.id.refuse_order).performClick();
        ListView items = reasons();
        // The order is accepted while the reason dialog is still open, so the refusal that follows
        // reaches an order already at 3.
        card.findViewById(R.id.accept_order).performClick();
        waitFor(() -> flag("HY001") == 3);
        // The server rejects it with a toast; the flag stays 3 and no refuseMessage is stored.
        shadowOf(items).performItemClick(0);
        waitFor(() -> "订单状态已变为接单成功，请刷新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, flag("HY001"));
        assertFalse(server.order("HY001").has("refuseMessage"));
    }

    @Test
    public void runningCardsOfferTheNextStepOfEachStatus() {
        WorkActivity w = home(1, true).get();
        click(w, R.id.online_to_center);
        // AppTestBase has no next(), so HomeTest's waiting version pops the intent the arrow
        // started.
        ActivityController<MyJobActivity> c = Robolectric.buildActivity(MyJobActivity.class, HomeTest.next()).setup();
        RecyclerView rv = ((SwipeRecyclerView) c.get().findViewById(R.id.running_recycler)).getRecyclerView();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Used to send the status change the upload screen would send, since that screen is never
        // run.
        CommApiService api = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        // A card's label is labels[status - 3]: status 3 shows the first label and status 8 the
        // last.
        String[] labels = {"到达装货地", "上传装货单", "出发", "到达目的地", "上传签收单", "回单"};
        for (int s = 3; s <= 8; s++) { // HY004 from accepted (3) to receipt returned (9)
            int status = s;
            // Waits until both the server flag and the first card's label match the current status
            // before tapping.
            waitFor(() -> flag("HY004") == status && rv.findViewHolderForAdapterPosition(0) != null
                    && text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.accept_order).equals(labels[status - 3]));
            View card = rv.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(View.GONE, card.findViewById(R.id.refuse_order).getVisibility());
            card.findViewById(R.id.accept_order).performClick();
            // Statuses 4 and 7 open UploadTicketActivity for result with request code 152 instead
            // of changing the status; the test advances it itself and resumes to reload.
            if (s == 4 || s == 7) {
                IntentForResult upload = shadowOf(c.get()).getNextStartedActivityForResult();
                assertEquals(152, upload.requestCode);
                assertEquals(UploadTicketActivity.class.getName(), upload.intent.getComponent().getClassName());
                assertEquals(s, ((HyOrder) upload.intent.getSerializableExtra("hyOrder")).status);
                api.updateOrderStatus("HY004", s, s + 1).toBlocking().first(); // what the upload screen sends
                c.pause().resume();
            }
        }
        // At status 9 HY004 leaves the running list, leaving one order.
        waitFor(() -> flag("HY004") == 9 && rv.getAdapter().getItemCount() == 1);
        assertEquals("上传签收单", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.accept_order)); // HY005 at 7
    }
}
