/*
 * Paged list of the driver's reimbursement claims, ten per page, with pull-to-refresh and
 * load-more. Both gestures set the page counter and then call getBaoxiaoRecord. Its result either
 * replaces or extends the shared items list and turns load-more on or off using the total count.
 * An empty result or a failed request shows an error layout, and tapping that layout refreshes
 * again. The toolbar opens AddBaoxiaoActivity, and any RESULT_OK coming back triggers a refresh.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.adapter.BaoxiaoAdapter;
import com.evterel.common.entity.BaoxiaoItem;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.widget.CusErrLayout;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaoxiaoRecordActivity extends RxBaseActivity {

    SwipeRecyclerView swipeRecyclerView;
    CusErrLayout cusErrLayout;

    /**
     * The page number is 1-based and is sent as the "page" query value. A refresh sets it back to
     * 1.
     */
    private int page = 1;
    /**
     * 报销记录列表
     */
    private List<BaoxiaoItem> items = new ArrayList<>();

    BaoxiaoAdapter adapter;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_baoxiao_record;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        swipeRecyclerView = findViewById(R.id.swipe_refresh);
        cusErrLayout = findViewById(R.id.cus_err_layout);

        adapter = new BaoxiaoAdapter(this);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRecyclerView.setAdapter(adapter);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getBaoxiaoRecord();
            }

            @Override
            public void onLoadMore() {
                page++;
                getBaoxiaoRecord();
            }
        });
        // No direct call to getBaoxiaoRecord happens at setup. The first load goes through the
        // refresh state of the swipe view.
        swipeRecyclerView.setRefreshing(true);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(view -> finish());
        cusToolbar.setTitle(R.string.hy_baoxiao_record);
        cusToolbar.setRightText(R.string.hy_add_baoxiao, view -> {
            Intent intent = new Intent(this, AddBaoxiaoActivity.class);
            // Any RESULT_OK that comes back refreshes the list. The request code 1011 is not
            // checked in onActivityResult.
            startActivityForResult(intent, 1011);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            swipeRecyclerView.setRefreshing(true);
        }
    }

    /**
     * Requests the current page with a size of 10. The reply is passed through ListResultFunc as a
     * filter, and the whole EmResult is kept so that getCount() is available.
     */
    private void getBaoxiaoRecord() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .getBaoxiaoList(page, 10)
                .filter(new ListResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<EmResult<List<BaoxiaoItem>>>(
                this,
                false,
                false,
                new HaveErrSubscriberListener<EmResult<List<BaoxiaoItem>>>() {
                    @Override
                    public void onNext(EmResult<List<BaoxiaoItem>> listEmResult) {
                        swipeRecyclerView.complete();
                        // Clearing on page 1 makes a refresh replace the list instead of adding to
                        // it.
                        if (page == 1) {
                            items.clear();
                        }

                        if (listEmResult.getData() == null) {
                            //do noting
                        } else if (listEmResult.getData().size() == 0) {
                            //no more
                        } else {
                            items.addAll(listEmResult.getData());
                        }
                        // The adapter is handed the same items list each time, including when
                        // nothing new arrived.
                        adapter.setBaoxiaoItems(items);

                        // More pages exist while the rows loaded so far are fewer than the total.
                        // With a count of 25: page 1 gives 10<25 and page 2 gives 20<25, so
                        // load-more stays on. Page 3 gives 30, so it turns off.
                        if (page * 10 < listEmResult.getCount()) {
                            swipeRecyclerView.setLoadMoreEnable(true);
                        } else {
                            swipeRecyclerView.setLoadMoreEnable(false);
                        }

                        if (items.size() == 0) {
                            showErr(0);
                        } else {
                            hideErr();
                        }
                    }

                    @Override
                    public void onError(String code) {
                        swipeRecyclerView.complete();
                        // A failed load-more asks for the same page again.
                        if (page > 1) {
                            // The guard keeps page at 1 or above. A failed load-more is undone, so
                            // the next load-more asks for the same page again.
                            page--;
                        }
                        showErr(1);
                    }
                }
        )));
    }

    /**
     * Tag 0 keeps the layout's default text and image. Any other tag sets the error text and image
     * first. Every call shows the layout and makes a tap on it start a fresh refresh.
     */
    private void showErr(int tag) {
        if (tag != 0) {
            cusErrLayout.setErrText(tag);
            cusErrLayout.setErrImg();
        }

        cusErrLayout.setVisibility(View.VISIBLE);
        cusErrLayout.setOnClickListener(v -> {
            hideErr();
            swipeRecyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        cusErrLayout.setVisibility(View.GONE);
    }
}
