/*
 * Shows a paged list of TixianRecord entries in a swipe-enabled list. `initViews` wires the list's
 * refresh and load-more callbacks, which set or advance `page` before calling `queryRecord`.
 * `queryRecord` fetches one page of 10 entries from `McService` on the io scheduler and handles
 * the result on the main thread. Both callbacks share `page` and `records` with the listeners:
 * `onNext` merges the page into `records` and decides whether load-more stays enabled, and
 * `onError` rolls `page` back.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.TixianRecordAdapter;
import com.evterel.personal.entity.TixianRecord;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TixianRecordActivity extends RxBaseActivity {

    /**
     * One-based page index. `onRefresh` resets it to 1, `onLoadMore` increments it before the
     * request is sent, and `onError` undoes a failed increment.
     */
    private int page = 1;
    private SwipeRecyclerView recyclerView;
    /**
     * Holds every page loaded so far and is handed to the adapter whole. It is cleared only when a
     * page-1 response arrives.
     */
    private List<TixianRecord> records;

    TixianRecordAdapter tixianRecordAdapter;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tixian_record;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        records = new ArrayList<>();
        initToolBar();
        recyclerView = findViewById(R.id.recycler_view);
        tixianRecordAdapter = new TixianRecordAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(tixianRecordAdapter);
        // Kept off until a response shows the server total is larger than the rows already loaded.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryRecord();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryRecord();
            }
        });
        recyclerView.onRefresh();
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_tixian_record);
        cusToolbar.setLeftBack(view -> finish());
    }

    /**
     * 提现记录
     */
    private void queryRecord() {
        McService api = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        // The page size 10 passed here must match the `page * 10` check in `onNext`, or load-more
        // would be enabled or disabled at the wrong point.
        Observable observable = api.tixianRecord(page,10, EmUtil.getEmployId(), 1)
                .filter(new ListResultFunc<TixianRecord>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable
                .subscribe(new MySubscriber(
                        this, false, false, new HaveErrSubscriberListener<EmResult<List<TixianRecord>>>() {
                    @Override
                    public void onNext(EmResult<List<TixianRecord>> emResult) {
                        recyclerView.complete();
                        // Clearing on page 1 makes a refresh replace the list instead of appending
                        // a duplicate first page.
                        if (page == 1) {
                            records.clear();
                        }
                        if (emResult.getData() == null || emResult.getData().size() == 0) {
                            //没数据可以加了
                        } else {
                            records.addAll(emResult.getData());
                        }
                        tixianRecordAdapter.setLists(records);

                        // For example, with a count of 25, page 1 gives 25 > 10 and enables
                        // load-more, while page 3 gives 25 > 30, which is false, so load-more is
                        // disabled.
                        if (emResult.getCount() > page * 10) {
                            recyclerView.setLoadMoreEnable(true);
                        } else {
                            recyclerView.setLoadMoreEnable(false);
                        }
                        // The empty view depends on the server's total count, not on the size of
                        // this page.
                        if (emResult.getCount() == 0) {
                            recyclerView.showEmpty();
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        recyclerView.complete();
                        // A failed load-more asks for the same page again.
                        if (page > 1) {
                            page--;
                        }
                        recyclerView.showErr();
                    }
                })));
    }
}
