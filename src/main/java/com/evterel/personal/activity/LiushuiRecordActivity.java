/*
 * Shows a paged list of the current employee's records, ten per page, under a balance figure
 * passed in with the "money" extra. Pull-to-refresh restarts at page 1 and load-more requests the
 * next page. queryRecord fills the shared recordList, hands it to the adapter, and turns load-more
 * on or off using the total count from the server.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusErrLayout;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.RecordAdapter;
import com.evterel.personal.entity.RechargeRecord;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiushuiRecordActivity extends RxBaseActivity {

    CusToolbar cusToolbar;

    SwipeRecyclerView swipeRecyclerView;
    CusErrLayout errLayout;
    RecordAdapter adapter;

    /**
     * One-based page index of the last requested page; refresh sets it back to 1.
     */
    private int page = 1;

    private List<RechargeRecord> recordList;

    TextView balanceText; //余额

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zijin_record;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_record);
        cusToolbar.setLeftBack(view -> finish());

        balanceText = findViewById(R.id.balance_text);
        balanceText.setText(getIntent().getStringExtra("money"));

        swipeRecyclerView = findViewById(R.id.hy_lishui_recycler_view);
        errLayout = findViewById(R.id.cus_err_layout);

        adapter = new RecordAdapter(this);

        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Load-more stays off until the first response shows there are more records than one page
        // holds.
        swipeRecyclerView.setLoadMoreEnable(false);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                recordList.clear();
                queryRecord();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryRecord();
            }
        });

        swipeRecyclerView.setAdapter(adapter);

        recordList = new ArrayList<>();

        // Starts the first load through the refresh path, which resets the page and clears the
        // list.
        swipeRecyclerView.onRefresh();
    }

    private void queryRecord() {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);

        // Requests page `page` with a page size of 10 for the current employee; ListResultFunc
        // acts as a filter, so responses it rejects never reach onNext.
        Observable<EmResult<List<RechargeRecord>>> observable = mcService.rechargeRecord(page, 10, EmUtil.getEmployId(), 2)
                .filter(new ListResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<EmResult<List<RechargeRecord>>>(this, false, false, new HaveErrSubscriberListener<EmResult<List<RechargeRecord>>>() {
            @Override
            public void onNext(EmResult<List<RechargeRecord>> result) {
                swipeRecyclerView.complete();
                // Refresh has already cleared the list, and clearing again on page 1 keeps a
                // first-page result from being appended to stale rows.
                if (page == 1) {
                    recordList.clear();
                }
                if (result.getData() != null && result.getData().size() != 0) {
                    recordList.addAll(result.getData());
                }

                // The adapter receives the full accumulated list plus the server's total count.
                adapter.setRecordList(recordList,result.getCount());
                // More pages exist while the total exceeds the rows requested so far: with a count
                // of 25, page 2 covers 20 rows and load-more stays on, and page 3 covers 30 rows
                // and turns it off.
                if (result.getCount() > page * 10) {
                    swipeRecyclerView.setLoadMoreEnable(true);
                } else {
                    swipeRecyclerView.setLoadMoreEnable(false);
                }

                // The empty view is driven by the server's total count, not by the size of the
                // list.
                if (result.getCount() == 0) {
                    swipeRecyclerView.showEmpty();
                }
            }

            @Override
            public void onError(String e) {
                swipeRecyclerView.complete();
                // A failed load-more asks for the same page again.
                if (page > 1) {
                    page--;
                }
                swipeRecyclerView.showErr();
            }
        })));
    }

}
