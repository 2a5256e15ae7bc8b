/*
 * Shows the current employee's invite/share records in a swipe-refreshable list, reached through
 * the router path declared on the class. initViews wires the back icon and the list, then fires a
 * refresh whose listener calls shareRecord. shareRecord requests the records off the main thread
 * and, back on the main thread, either fills the adapter or shows the list's empty or error state.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.ShareRecordAdapter;
import com.evterel.personal.entity.ShareRecordInfo;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/personal/SharePaybackActivity")
public class SharePaybackActivity extends RxBaseActivity {

    SwipeRecyclerView recyclerView;
    ShareRecordAdapter adapter;

    ImageView left_icon;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_record;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        left_icon = findViewById(R.id.left_icon);

        left_icon.setOnClickListener(v -> finish());

        recyclerView = findViewById(R.id.recycler_view);
        // Load-more stays off because onLoadMore is empty; the whole record list comes from one
        // request on each refresh.
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                shareRecord();
            }

            @Override
            public void onLoadMore() {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ShareRecordAdapter(this);
        recyclerView.setAdapter(adapter);

        // Triggers the first load through the same listener as a pull refresh; it must come after
        // the adapter is set, since onNext writes into it.
        recyclerView.onRefresh();
    }

    private void shareRecord() {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);

        // The request runs on an IO thread and its results are delivered on the main thread,
        // because both callbacks touch views.
        Observable<List<ShareRecordInfo>> shareRecordResponse = mcService
                .inviteRecord(EmUtil.getEmployId())
                .map(new HttpResultFunc<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        // The subscription is registered with the base activity's mRxManager rather than kept in a
        // local field.
        mRxManager.add(
                shareRecordResponse.subscribe(new MySubscriber<>(this, false, false,
                        new HaveErrSubscriberListener<List<ShareRecordInfo>>() {
                            @Override
                            public void onNext(List<ShareRecordInfo> shareRecordInfos) {
                                recyclerView.complete();
                                // A null list and an empty list are both shown as the empty state,
                                // and the adapter is left unchanged in that case.
                                if (shareRecordInfos == null ||
                                        shareRecordInfos.size() == 0) {
                                    recyclerView.showEmpty();
                                } else {
                                    adapter.setRecordInfos(shareRecordInfos);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                recyclerView.complete();
                                recyclerView.showErr();
                            }
                        })));
    }
}
