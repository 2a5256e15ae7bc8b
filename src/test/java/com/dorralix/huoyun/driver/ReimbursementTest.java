/*
 * Exercises the reimbursement screens (the record list, the add form and the detail view) against
 * the test server. Records can be added straight over HTTP by api() and upload(), whose call()
 * sends the token saved at login, so login() must run first. The seed gives the first account two
 * records, with the pending one at list position 0 and the approved one at position 1, and the
 * server numbers new records from 3. Images for the add form are written to the Pictures folder by
 * picture() and chosen through the real picker activity in pick().
 */
package com.dorralix.huoyun.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.common.activity.AddBaoxiaoActivity;
import com.evterel.common.activity.BaoxiaoDetailActivity;
import com.evterel.common.activity.BaoxiaoRecordActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.widget.SwipeRecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ReimbursementTest extends AppTestBase {

    @Test
    public void recordsListOpensAddAndDetail() {
        login();
        // With two seed records, row 0 is the pending "停车费" entry and row 1 is the approved "过路费"
        // entry.
        BaoxiaoRecordActivity list = start(BaoxiaoRecordActivity.class, new Intent(XApp.getInstance(), BaoxiaoRecordActivity.class));
        RecyclerView rv = recycler(list);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("停车费", text(rv, 0, R.id.content));
        assertEquals("审核中", text(rv, 0, R.id.status));
        assertEquals("过路费", text(rv, 1, R.id.content));
        assertEquals("已通过", text(rv, 1, R.id.status));
        // The toolbar's right button opens the add form; only the intent is checked, and it is
        // dropped before the row click.
        click(list, R.id.cus_toolbar_right);
        assertEquals(AddBaoxiaoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Clicking row 1 opens the detail view for that same record, as its content text shows.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        BaoxiaoDetailActivity detail = start(BaoxiaoDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("过路费", ((TextView) detail.findViewById(R.id.content)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addUploadsPickedImagesThenSubmits() throws Exception {
        login();
        picture("a.png");
        picture("b.png");
        picture("c.png");
        AddBaoxiaoActivity add = start(AddBaoxiaoActivity.class, new Intent(XApp.getInstance(), AddBaoxiaoActivity.class));
        // The form shows a loading dialog on open, and picking starts only after it hides.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Picks rows 0 and 1 from tile 0, which puts two images in the grid and moves the add tile
        // to position 2; the second pick adds a third image, and its intent asks for at most 3.
        pick(add, 0, 0, 1);
        assertEquals(3, pick(add, 2, 2));
        RecyclerView grid = add.findViewById(R.id.ticket_recycler);
        grid.scrollToPosition(0);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Closing the first image leaves two images plus the add tile, so the adapter count is 3
        // and only two URLs get submitted.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close_dialog).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        type(add, R.id.money, "80.5");
        type(add, R.id.content, "加油费");
        String host = Config.UPLOAD_HOST;
        Config.UPLOAD_HOST = "http://127.0.0.1:1/"; // a failed upload hides the loading view and submits nothing
        click(add, R.id.apply);
        waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // The failed attempt leaves the form open and creates no record 3 on the server.
        assertTrue(!add.isFinishing() && server.reimbursement(3) == null);
        // The host is restored before the second apply, so that attempt reaches the server.
        Config.UPLOAD_HOST = host;
        click(add, R.id.apply);
        waitFor(add::isFinishing);
        // Record 3 is the first one after the two seeds.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject added = server.reimbursement(3);
        assertEquals(80.5, added.get("amount").getAsDouble(), 0);
        assertEquals("加油费", added.get("cause").getAsString());
        assertEquals(2, added.getAsJsonArray("urls").size());
        for (int i = 0; i < 2; i++) { // the picker's compressed copies of the green photos
            byte[] bytes = server.file(added.getAsJsonArray("urls").get(i).getAsJsonObject().get("urlAddr").getAsString());
            // Reads the first two bytes in little-endian order, so 0xD8FF means the file starts
            // with 0xFF then 0xD8, the JPEG start marker, even though the sources were PNGs.
            assertEquals(0xD8FF, (bytes[1] & 0xFF) << 8 | bytes[0] & 0xFF);
            Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The width of 40 and a green center pixel show that the stored file is the photo
            // written by picture().
            assertEquals(40, stored.getWidth());
            assertTrue(OrderScreensTest.near(stored.getPixel(20, 15), Color.GREEN));
        }
    }

    @Test
    public void addChecksAmountAndCause() {
        login();
        AddBaoxiaoActivity add = start(AddBaoxiaoActivity.class, new Intent(XApp.getInstance(), AddBaoxiaoActivity.class));
        // Validation runs in order: an empty amount, then an amount of 0, then a cause of blank
        // spaces each gives its own toast.
        click(add, R.id.apply);
        assertEquals("请输入合法金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.money, "0");
        click(add, R.id.apply);
        assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.money, "12.5");
        type(add, R.id.content, "  ");
        click(add, R.id.apply);
        assertEquals("请输入报销原因", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // None of the three rejected submits may close the form or create record 3.
        assertTrue(!add.isFinishing() && server.reimbursement(3) == null);
    }

    @Test
    public void detailShowsImagesAndRevokesAfterConfirm() throws Exception {
        login();
        // Creates a third record with two uploaded images; as the newest, it appears at list
        // position 0.
        String hash = upload(new byte[]{1, 2, 3});
        api("app/reimburse/add", "{\"amount\":45,\"cause\":\"洗车费\",\"urls\":[\"" + hash + "\",\"" + upload(new byte[]{4}) + "\"]}");
        BaoxiaoRecordActivity list = start(BaoxiaoRecordActivity.class, new Intent(XApp.getInstance(), BaoxiaoRecordActivity.class));
        RecyclerView rv = recycler(list);
        waitFor(() -> rv.getChildCount() == 3);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        BaoxiaoDetailActivity detail = start(BaoxiaoDetailActivity.class, intent);
        RecyclerView images = detail.findViewById(R.id.ticket_recycler);
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        // The whole-number amount 45 is shown as "¥ 45.0".
        assertEquals("¥ 45.0", ((TextView) detail.findViewById(R.id.money)).getText().toString());
        click(detail, R.id.chexiao);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals(3, server.reimbursement(3).get("status").getAsInt());
        // Robolectric does not deliver results between activities, so the RESULT_OK is handed to
        // the list by hand, and the list then reloads to show the revoked status.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> "已撤销".equals(text(rv, 0, R.id.status)));
    }

    @Test
    public void revokeOnlyWhilePendingAndConfirmed() {
        login();
        BaoxiaoRecordActivity list = start(BaoxiaoRecordActivity.class, new Intent(XApp.getInstance(), BaoxiaoRecordActivity.class));
        RecyclerView rv = recycler(list);
        waitFor(() -> rv.getChildCount() == 2);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        BaoxiaoDetailActivity passed = start(BaoxiaoDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The approved record at row 1 has its revoke button hidden.
        assertEquals(View.GONE, passed.findViewById(R.id.chexiao).getVisibility());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        BaoxiaoDetailActivity pending = start(BaoxiaoDetailActivity.class, shadowOf(list).getNextStartedActivity());
        click(pending, R.id.chexiao);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(!pending.isFinishing());
        assertEquals(0, server.reimbursement(2).get("status").getAsInt());
    }

    @Test
    public void recordsLoadMorePastAFullPageAndEmptyAndErrorViews() throws Exception {
        login();
        // Nine added records plus the two seeds make 11, one more than the first page holds.
        for (int i = 0; i < 9; i++) {
            api("app/reimburse/add", "{\"amount\":" + (i + 1) + ",\"cause\":\"r" + i + "\"}");
        }
        BaoxiaoRecordActivity list = start(BaoxiaoRecordActivity.class, new Intent(XApp.getInstance(), BaoxiaoRecordActivity.class));
        RecyclerView rv = recycler(list);
        // The first page shows 10 items; scrolling to the end loads the eleventh.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, list.findViewById(R.id.cus_err_layout).getVisibility());

        // The second account has no records, so its list shows the empty message in the error
        // layout.
        login("13800000002", "654321");
        BaoxiaoRecordActivity empty = start(BaoxiaoRecordActivity.class, new Intent(XApp.getInstance(), BaoxiaoRecordActivity.class));
        waitFor(() -> empty.findViewById(R.id.cus_err_layout).getVisibility() == View.VISIBLE);
        assertTrue(shown(empty.findViewById(R.id.cus_err_layout), "暂无数据"));
        // Once the server is stopped, the next list shows the load-failure text with its retry
        // prompt.
        server.stop();
        BaoxiaoRecordActivity failed = start(BaoxiaoRecordActivity.class, new Intent(XApp.getInstance(), BaoxiaoRecordActivity.class));
        waitFor(() -> failed.findViewById(R.id.cus_err_layout).getVisibility() == View.VISIBLE);
        assertTrue(shown(failed.findViewById(R.id.cus_err_layout), "加载失败(1)，点击重试"));
    }

    private static boolean shown(View errLayout, String text) {
        // Assumes the error layout's second child is the message TextView.
        return ((TextView) ((ViewGroup) errLayout).getChildAt(1)).getText().toString().equals(text);
    }

    private static RecyclerView recycler(Activity a) {
        return ((SwipeRecyclerView) a.findViewById(R.id.swipe_refresh)).getRecyclerView();
    }

    private static String text(RecyclerView rv, int position, int id) {
        // Only works for positions that currently have a bound view holder; any other position
        // gives null and this line throws.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void picture(String name) throws Exception {
        // mkdirs is needed because the public Pictures folder may not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Writes a 40×30 all-green PNG, which the upload test later expects back as a
            // 40-pixel-wide green JPEG.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the add tile at position tile, ticks the given picker rows and hands the result back. */
    private static int pick(AddBaoxiaoActivity add, int tile, int... rows) {
        RecyclerView grid = add.findViewById(R.id.ticket_recycler);
        grid.scrollToPosition(tile);
        waitFor(() -> grid.findViewHolderForAdapterPosition(tile) != null);
        grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.image_src).performClick();
        // The picker intent is taken from the add form's pending result requests and then opened
        // as a real activity.
        Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = start(PictureSelectorActivity.class, intent);
        // Relies on the picker's layout: child 0 of its root is the file ListView and child 1 is
        // the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) root.getChildAt(0);
        for (int row : rows) {
            // Each row index is passed as both the position and the id.
            files.performItemClick(null, row, row);
        }
        assertTrue(root.getChildAt(1).performClick());
        // The picker's result code and intent are fed back to the form by hand, just as for the
        // detail view.
        shadowOf(add).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Returns the picker's limit, or 0 if the intent has no max_select_num extra.
        return intent.getIntExtra("max_select_num", 0);
    }

    private String upload(byte[] data) throws Exception {
        // Takes the upload token from the "data" field of the token URL's JSON reply.
        String token = new JsonParser().parse(call(new Request.Builder().url(server.tokenUrl()))).getAsJsonObject().get("data").getAsString();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
                .addFormDataPart("file", "f", RequestBody.create(MediaType.parse("image/png"), data)).build();
        // Sends the token and the bytes as a multipart form and returns the "hash" field of the
        // JSON reply, which the add call uses as an image reference.
        return new JsonParser().parse(call(new Request.Builder().url(server.uploadBase()).post(body))).getAsJsonObject().get("hash").getAsString();
    }

    private void api(String path, String json) throws Exception {
        // POSTs the JSON to the REST base plus path; the reply is ignored.
        call(new Request.Builder().url(server.restBase() + path).post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    private static String call(Request.Builder b) throws Exception {
        // Sends the token saved at login, or an empty header when no token is saved.
        b.header("token", XApp.getMyPreferences().getString("token", ""));
        return new OkHttpClient().newCall(b.build()).execute().body().string();
    }
}
