/*
 * Lets the user pick receipt photos in a two-column grid, confirm with a dialog, and submit them
 * for the order passed in the intent. On confirm, the chosen paths are watermarked by
 * WaterUtil.merge and each result is uploaded to Qiniu with a token fetched when the screen opens.
 * Once every upload has reported success, the collected hashes go to the server with a receipt
 * type taken from the order status. Then OrderStatusHelper moves the order to its next status, and
 * the activity finishes with RESULT_OK and that type.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.adapter.ImageAdapter;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.util.OrderStatusHelper;
import com.evterel.common.util.QiniuHelper;
import com.evterel.common.widget.ThreeDialog;
import com.evterel.common.widget.WhiteDecoration;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.FileUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.WaterUtil;
import com.evterel.component.widget.CusToolbar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadTicketActivity extends RxBaseActivity {

    CusToolbar cusToolbar;
    RecyclerView recyclerView;
    Button apply;
    ImageAdapter adapter;
    /**
     * Stays null until the first successful pick, which is why the apply button checks for null as
     * well as empty.
     */
    List<String> stringList;
    /**
     * Filled asynchronously by getQiniuToken; if it is still blank when uploading starts, the
     * activity gives up and finishes.
     */
    private String qiniuToken;
    /**
     * Its status picks the receipt type and its orderId identifies the order on the server; both
     * are read in updateTickets.
     */
    private HyOrder hyOrder;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_ticket;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Callers must supply the "hyOrder" extra, because updateTickets dereferences hyOrder
        // without a null check.
        hyOrder = (HyOrder) getIntent().getSerializableExtra("hyOrder");
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(R.string.hy_upload_ticket);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new WhiteDecoration(this));
        adapter = new ImageAdapter(this);
        recyclerView.setAdapter(adapter);

        apply = findViewById(R.id.ticket_apply);
        // Nothing is processed until the user confirms in the dialog; only the dialog's button
        // leads to addWater.
        apply.setOnClickListener(v -> {
            if (stringList == null || stringList.size() == 0) {
                ToastUtil.showMessage(this, "请选择照片");
            } else {
                ThreeDialog dialog = new ThreeDialog.Builder(this)
                        .setHintText(getString(R.string.sure_apply_this_ticket))
                        .setHintImage(R.mipmap.hy_feed_back_img)
                        .setDialogButton(getString(R.string.sure), clickedDialog -> {
                            clickedDialog.dismiss();
                            addWater();
                        })
                        .create();
                dialog.show();
            }
        });

        // The token is requested as soon as the views exist, so it can arrive while the user is
        // still choosing photos.
        getQiniuToken();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the current selection untouched.
        switch (resultCode) {
            // 结果回调
            case RESULT_OK:
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (images == null || images.size() == 0) return;
                    // stringList then shares the adapter's list, so earlier picks and removals
                    // count too.
                    stringList = new ArrayList<>();
                    for (LocalMedia image : images) {
                        // The compressed output path is stored, not the original file.
                        String path = image.getCompressPath();
                        stringList.add(path);
                    }
                    adapter.addStrList(stringList);
                    stringList = adapter.getStrList();
                }
                break;
        }
    }

    public void getQiniuToken() {
        // HttpResultFunc unwraps the server response to the token string; the request runs on the
        // io scheduler and delivers on the main thread.
        Observable<String> observable = ApiManager.getInstance()
                .createApi(Config.HOST, CommApiService.class)
                .qiniuToken(Config.QINIU_TOKEN_URL)
                .map(new HttpResultFunc<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Registering with mRxManager ties the subscription to the activity's Rx bookkeeping.
        mRxManager.add(observable.subscribe(new MySubscriber<String>(this, true, false,
                token -> qiniuToken = token)));
    }

    private void addWater() {
        showLoading();
        // The merge callback hops to the UI thread so uploadImg, and the toasts and finish it may
        // trigger, run there.
        WaterUtil.merge(stringList, paths -> runOnUiThread(() -> uploadImg(paths)));
    }

    private void uploadImg(List<String> paths) {
        if (StringUtils.isBlank(qiniuToken)) {
            ToastUtil.showMessage(this, "上传服务失败");
            finish();
            return;
        }
        UploadManager uploadManager = QiniuHelper.uploadManager();
        // One list is shared by every upload callback and collects the returned hashes. Its size
        // is the only completion signal.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // The key is passed as null; what the server later receives is each response's "hash"
            // field.
            uploadManager.put(path, null, qiniuToken, (key, info, res) -> {
                if (info.isOK()) {
                    Log.i("qiniu", "Upload Success");
                    urls.add(res.optString("hash"));
                    // Completion is detected by count alone. If one upload fails, the count never
                    // reaches paths.size() and updateTickets is not called.
                    if (urls.size() == paths.size()) {
                        runOnUiThread(() -> {
                            hideLoading();
                            updateTickets(urls);
                            // The watermarked files are deleted only after all uploads succeed and
                            // the ticket request has been issued.
                            FileUtil.deleteFiles(paths);
                        });
                    }
                } else {
                    Log.i("qiniu", "Upload Fail");
                    runOnUiThread(() -> {
                        hideLoading();
                        ToastUtil.showMessage(this, "图片上传失败");
                    });
                }
                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
            }, null);
        }
    }

    /**
     * Sends the uploaded hashes to the server, then advances the order's status. The status-change
     * callback is what sets the result and closes the screen.
     */
    private void updateTickets(List<String> urls) {
        //需要上传的图片必须是hash值

        /*
         * type
         * 状态,0单独回单，1整单回单
         */
        int type;
        // Example: an order in status 7 gives type 1 (whole-order receipt) and later status 8. Any
        // other status gives type 0 and later status 5.
        if (hyOrder.status == 7) {
            type = 1;
        } else {
            type = 0;
        }

        CommApiService api = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        Observable<Object> observable = api.uploadTicketImg(urls, type, hyOrder.orderId)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, true, o -> {
            OrderStatusHelper orderStatusHelper = new OrderStatusHelper(UploadTicketActivity.this);
            // The listener is registered before changeOrderStatus is called, so the completion
            // callback is in place when the status change reports back.
            orderStatusHelper.setOnStatusChangeListener((status, position) -> {
                Intent intent = new Intent();
                // Tells the caller which kind of receipt was submitted.
                intent.putExtra("type", type);
                setResult(RESULT_OK, intent);
                finish();
                ToastUtil.showMessage(UploadTicketActivity.this, "上传票据成功");
            });

            int orderStatus;
            if (type == 0) {
                orderStatus = 5;
            } else {
                orderStatus = 8;
            }

            orderStatusHelper.changeOrderStatus(hyOrder, orderStatus, 0);

        })));
    }
}
