/*
 * Shows one reimbursement claim that the caller passes in as a serializable extra. The amount, the
 * reason and the status icon are drawn from that object right away. The receipt images are then
 * fetched from the detail endpoint using the claim's reimburseId. A claim still in status 0 shows
 * a cancel button. After the user confirms, it posts the cancellation and closes with RESULT_OK.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.adapter.BaoxiaoImageAdapter;
import com.evterel.common.entity.BaoxiaoImage;
import com.evterel.common.entity.BaoxiaoItem;
import com.evterel.common.widget.WhiteDecoration;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaoxiaoDetailActivity extends RxBaseActivity {

    TextView money, content;
    RecyclerView ticketRecycler;
    Button chexiao;
    ImageView baoxiao_status;

    BaoxiaoImageAdapter adapter;
    BaoxiaoItem baoxiaoItem;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();

        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_baoxiao_detail);
        cusToolbar.setLeftBack(view -> {
            finish();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baoxiao_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The extra must be present. Without it this is null, and the lines below that read money
        // throw.
        baoxiaoItem = (BaoxiaoItem) getIntent().getSerializableExtra("baoxiaoItem");

        money = findViewById(R.id.money);
        content = findViewById(R.id.content);
        ticketRecycler = findViewById(R.id.ticket_recycler);
        chexiao = findViewById(R.id.chexiao);
        baoxiao_status = findViewById(R.id.baoxiao_status);

        // The amount is shown with a "¥ " prefix and no number formatting.
        money.setText("¥ " + baoxiaoItem.money);
        content.setText(baoxiaoItem.content);

        chexiao.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaoxiaoDetailActivity.this)
                    .setMessage("确定撤销吗?")
                    .setPositiveButton("确定", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        chexiaoBaoxiao();
                    })
                    .setNegativeButton("点错了", (dialogInterface, i) -> dialogInterface.dismiss());
            builder.create().show();
        });


        // Only status 0 keeps the cancel button visible. Statuses 1 and 2 pick their own icons.
        // Any other value hides the button and leaves the icon as set in the layout.
        if (baoxiaoItem.status == 0) {
            baoxiao_status.setImageResource(R.mipmap.hy_shenhe_zhong);
            chexiao.setVisibility(View.VISIBLE);
        } else if (baoxiaoItem.status == 1) {
            baoxiao_status.setImageResource(R.mipmap.hy_yitongguo);
            chexiao.setVisibility(View.GONE);
        } else if (baoxiaoItem.status == 2) {
            baoxiao_status.setImageResource(R.mipmap.hy_wei_tongguo);
            chexiao.setVisibility(View.GONE);
        } else {
            chexiao.setVisibility(View.GONE);
        }

        adapter = new BaoxiaoImageAdapter(this);

        ticketRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        ticketRecycler.setAdapter(adapter);
        ticketRecycler.addItemDecoration(new WhiteDecoration(this));

        getBaoxiaoDetail();
    }

    /**
     * Sends the cancel request for the current reimburseId. On success it shows a toast, sets
     * RESULT_OK and finishes.
     */
    private void chexiaoBaoxiao() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .chexiaoBaoxiao(baoxiaoItem.reimburseId)
                .map(new HttpResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<Object>(
                this, false, false, o -> {
            ToastUtil.showMessage(this, "撤销成功");
            setResult(RESULT_OK);
            finish();
        })));
    }

    /**
     * Loads the full claim and replaces the field with it. Only the image grid is filled from the
     * reply. The amount and reason text stay as they were set from the extra.
     */
    private void getBaoxiaoDetail() {

        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .baoxiaoDetail(baoxiaoItem.reimburseId)
                .map(new HttpResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<BaoxiaoItem>(
                this,
                false,
                false,
                new NoErrSubscriberListener<BaoxiaoItem>() {
                    @Override
                    public void onNext(BaoxiaoItem item) {
                        baoxiaoItem = item;
                        List<String> urls = new ArrayList<>();
                        // A null or empty urls list sends an empty list to the adapter, so the
                        // grid shows no images.
                        if (baoxiaoItem.urls == null || baoxiaoItem.urls.size() == 0) {

                        } else {
                            for (BaoxiaoImage image : baoxiaoItem.urls) {
                                urls.add(image.urlAddr);
                            }
                        }
                        adapter.setStrList(urls);
                    }
                }
        )));
    }
}
