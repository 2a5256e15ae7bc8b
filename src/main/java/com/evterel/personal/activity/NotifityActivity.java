/*
 * Lists the driver's notices ten at a time in a SwipeRecyclerView. A refresh resets page to 1 and
 * a load-more advances it, and both call queryNotifity. That method replaces or extends the shared
 * notifities list and hands it to the adapter. The reported total decides whether load-more stays
 * on, and a failed load shows the error overlay. Tapping an unread notice sends a read request
 * and, on success, updates that row alone.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.Notifity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.NotifityAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Notices, paged by 10; tapping an unread one marks it read.
 */
@Route(path = "/personal/NotifityActivity")
public class NotifityActivity extends RxBaseActivity {

    /**
     * 1-based, and shared by the listener callbacks and queryNotifity, so it must match the page
     * being requested.
     */
    private int page = 1;
    private SwipeRecyclerView recyclerView;
    /**
     * The same list object is passed to the adapter each time, so it holds every page loaded so
     * far.
     */
    private List<Notifity> notifities = new ArrayList<>();
    private NotifityAdapter adapter;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notifity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_notify);
        cusToolbar.setLeftBack(v -> finish());

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new NotifityAdapter();
        adapter.setOnItemClick((notifity, position) -> {
            if (notifity.state != 1) {
                readOne(notifity, position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Off until a response shows more items than have been loaded.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryNotifity();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryNotifity();
            }
        });
        // Shows the indicator and loads page 1 through the listener above.
        recyclerView.onRefresh();
    }

    private void queryNotifity() {
        Observable<EmResult<List<Notifity>>> observable = ApiManager.getInstance().createApi(Config.HOST, McService.class)
                .getNotify(page, 10, EmUtil.getEmployInfo().phone)
                .filter(new ListResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<EmResult<List<Notifity>>>(this, false, false,
                new HaveErrSubscriberListener<EmResult<List<Notifity>>>() {
                    @Override
                    public void onNext(EmResult<List<Notifity>> result) {
                        // Called first so that the indicator, the loadingMore flag and any old
                        // overlay are reset before the result is applied.
                        recyclerView.complete();
                        if (page == 1) {
                            notifities.clear();
                        }
                        if (result.getData() != null) {
                            notifities.addAll(result.getData());
                        }
                        adapter.setLists(notifities);
                        // With a count of 23, page 2 covers 20, so 23 > 20 keeps load-more on;
                        // page 3 covers 30, so it turns off.
                        recyclerView.setLoadMoreEnable(result.getCount() > page * 10);
                        // The empty view depends on the server's total, not on the size of the
                        // list.
                        if (result.getCount() == 0) {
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
                        // Tapping the overlay triggers onRefresh, so the retry starts again from
                        // page 1.
                        recyclerView.showErr();
                    }
                })));
    }

    private void readOne(Notifity notifity, int position) {
        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, McService.class)
                .readOne(notifity.id, "READ")
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The local state and the single row change only after the server accepts; the dot then
        // hides on rebind.
        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, false, true, o -> {
            notifity.state = 1;
            adapter.notifyItemChanged(position);
        })));
    }
}
