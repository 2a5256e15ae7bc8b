/*
 * Screen for filing a new reimbursement claim with an amount, a reason and optional photos of
 * receipts. Setup asks for an upload token in the background and stores it in a field. Picked
 * photos build up in a list that the grid adapter shares. The apply button first checks the input.
 * If photos were picked, it uploads each one to Qiniu, and once all of them succeed it posts the
 * claim as JSON with the collected hashes. Without photos it posts the claim straight away. A
 * successful post sets RESULT_OK and closes the screen.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.adapter.BaoxiaoAddImageAdapter;
import com.evterel.common.entity.AddBaoxiao;
import com.evterel.common.util.QiniuHelper;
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
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddBaoxiaoActivity extends RxBaseActivity {

    EditText money;
    EditText content;
    RecyclerView ticketRecycler;
    Button apply;

    BaoxiaoAddImageAdapter adapter;

    /**
     * Stays null until the first picker result arrives. After that it is the adapter's own list,
     * so what the grid shows is exactly what gets uploaded.
     */
    List<String> stringList;

    /**
     * Filled in asynchronously by getQiniuToken. If it is still blank when photos are uploaded,
     * uploadImg shows a toast and closes the screen.
     */
    private String qiniuToken;

    @Override
    public void initToolBar() {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_add_baoxiao);

        cusToolbar.setLeftBack(view -> {
            finish();
        });
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_baoxiao;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        money = findViewById(R.id.money);
        content = findViewById(R.id.content);
        ticketRecycler = findViewById(R.id.ticket_recycler);
        apply = findViewById(R.id.apply);

        adapter = new BaoxiaoAddImageAdapter(this);

        // Receipt thumbnails are laid out in a two-column vertical grid.
        ticketRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        ticketRecycler.addItemDecoration(new WhiteDecoration(this));
        ticketRecycler.setAdapter(adapter);

        // The token is requested up front so it is usually ready by the time the user taps apply
        // with photos.
        getQiniuToken();

        //校验金额和原因后提交
        apply.setOnClickListener(view -> {
            try {
                // Whole and decimal amounts parse here. Empty or other input ends in the
                // NumberFormatException branch and its toast.
                double amount = Double.parseDouble(money.getText().toString());
                // Zero and negative values are refused. For example "0" or "-5" parse fine but get
                // the invalid-amount toast.
                if (amount <= 0) {
                    ToastUtil.showMessage(this, "请输入有效金额");
                } else {
                    String cause = content.getText().toString();
                    if (StringUtils.isBlank(cause)) {
                        ToastUtil.showMessage(this, "请输入报销原因");
                    } else {
                        // With no photos the upload step is skipped. The empty list leaves the
                        // claim's urls unset in addBaoxiao.
                        if (stringList == null || stringList.size() == 0) {
                            addBaoxiao(new ArrayList<>(), amount, cause);
                        } else {
                            //图片
                            showLoading();
                            uploadImg(stringList, amount, cause);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                ToastUtil.showMessage(this, "请输入合法金额");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled. stringList then shares the adapter's list, so earlier
        // picks and removals count too.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            if (images == null || images.size() == 0) {
                return;
            }
            stringList = new ArrayList<>();
            for (LocalMedia image : images) {
                // Uses the compressed copy of each image. Those paths are the files deleted after
                // a successful post.
                String path = image.getCompressPath();
                stringList.add(path);
            }
            adapter.addStrList(stringList);
            stringList = adapter.getStrList();
        }
    }

    /**
     * Fetches the upload token from Config.QINIU_TOKEN_URL off the main thread. The result arrives
     * on the main thread and is stored in qiniuToken. The subscription is registered with
     * mRxManager.
     */
    public void getQiniuToken() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .qiniuToken(Config.QINIU_TOKEN_URL)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<String>(
                this, true, false, token -> qiniuToken = token
        )));
    }

    /**
     * Starts one upload for each path and collects each returned hash in the shared urls list. The
     * claim is posted only when the count reaches paths.size(), which means every upload
     * succeeded. For example, with 3 paths where 2 succeed and 1 fails, urls stops at 2: only the
     * failure toast appears and nothing is posted.
     */
    private void uploadImg(List<String> paths, double amount, String cause) {
        if (StringUtils.isBlank(qiniuToken)) {
            ToastUtil.showMessage(this, "上传服务失败");
            finish();
            return;
        }

        UploadManager uploadManager = QiniuHelper.uploadManager();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            uploadManager.put(path, null, qiniuToken,
                    (key, info, res) -> {
                        if (info.isOK()) {
                            Log.i("qiniu", "Upload Success");
                            // Keeps the "hash" value from the response JSON. Hashes are added in
                            // the order the uploads finish, which may differ from the order of the
                            // paths.
                            urls.add(res.optString("hash"));
                            if (urls.size() == paths.size()) {
                                runOnUiThread(() -> {
                                    hideLoading();
                                    addBaoxiao(urls, amount, cause);
                                    // The local files are removed only after the post has been
                                    // started on the success path. After a failure they stay on
                                    // disk.
                                    FileUtil.deleteFiles(paths);
                                });
                            }
                        } else {
                            Log.i("qiniu", "Upload Fail");
                            //如果失败，这里可以把info信息上报自己的服务器，便于后面分析上传错误原因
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
     * Copies the amount, the reason and any hashes into an AddBaoxiao object and serializes it
     * with Gson. When there are no hashes, urls stays null, and by Gson's default that field is
     * left out of the JSON.
     */
    private void addBaoxiao(List<String> urls, double amount, String cause) {
        AddBaoxiao baoxiaoItem = new AddBaoxiao();
        baoxiaoItem.amount = amount;
        baoxiaoItem.cause = cause;

        if (urls != null && urls.size() != 0) {
            baoxiaoItem.urls = new String[urls.size()];
            for (int i = 0; i < urls.size(); i++) {
                baoxiaoItem.urls[i] = urls.get(i);
            }
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(baoxiaoItem));

        CommApiService api = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        Observable observable = api.addBaoxiao(body)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<Object>(
                this, true, true, o -> {
            ToastUtil.showMessage(this, "票据上传成功,等候审核");
            // RESULT_OK is what makes BaoxiaoRecordActivity refresh its list when this screen
            // closes.
            setResult(RESULT_OK);
            finish();
        }
        )));
    }
}
