/*
 * Shows the driver's running orders in a pull-to-refresh list and mirrors them into the local
 * DymOrder store. queryRunning asks for Integer.MAX_VALUE rows per page, so one page is meant to
 * hold every order. On success it replaces or extends hyOrders and updates RunningAdapter. It then
 * reports the server count to an optional OnRunningOrderChangedListener and rewrites the DymOrder
 * rows from the list. PushLoc reads those rows for isBusy and the orders it reports, so the last
 * successful load here decides what location pushes carry. Resuming, reappearing, or a status
 * change reported by the adapter each ask the list view to refresh.
 */
package com.evterel.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.activity.OnRunningOrderChangedListener;
import com.evterel.common.adapter.RunningAdapter;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.util.OrderStatusHelper;
import com.evterel.common.widget.OrderDividerDecoration;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RunningFragment extends Fragment {

    SwipeRecyclerView swipeRecyclerView;

    private List<HyOrder> hyOrders;

    RunningAdapter adapter;

    private int page = 1;
    /**
     * Optional receiver of the server's total count after each successful load. It stays null
     * unless setChangedListener is called, and a null value is skipped.
     */
    public OnRunningOrderChangedListener changedListener;

    /**
     * Set it before the fragment resumes if the count from the first load is wanted.
     */
    public void setChangedListener(OnRunningOrderChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_running, container, false);

        swipeRecyclerView = view.findViewById(R.id.running_recycler);

        hyOrders = new ArrayList<>();

        adapter = new RunningAdapter(getActivity());
        // A status change reported by any row asks for a refresh from page 1, so the row can show
        // its new state.
        adapter.setListener(new OrderStatusHelper.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int status, int position) {
                swipeRecyclerView.onRefresh();  //刷新数据
            }
        });
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        swipeRecyclerView.getRecyclerView().addItemDecoration(new OrderDividerDecoration(getActivity()));
        swipeRecyclerView.setErrlayout(R.mipmap.hy_order_empty_bg, R.string.hy_no_order_hint, 0, 0);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryRunning();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryRunning();
            }
        });
        swipeRecyclerView.setAdapter(adapter);
        swipeRecyclerView.showEmpty();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks for a refresh every time the fragment resumes.
        swipeRecyclerView.onRefresh();
    }

    /**
     * 查询进行中的订单
     */
    private void queryRunning() {
        // Builds the API client for Config.HOST on every call and reads the current employee id to
        // use as the driver filter.
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);

        long driverId = EmUtil.getEmployId();

        // Passing Integer.MAX_VALUE first asks for every row at once. Apart from its first and
        // third arguments, the chain matches the one in FinishedFragment: rejected results are
        // filtered out, the work runs on IO and callbacks come back on the main thread. The cast
        // requires the host activity to be an RxBaseActivity.
        Observable<EmResult<List<HyOrder>>> observable = apiService
                .myTask(Integer.MAX_VALUE, page, 0, driverId)
                .filter(new ListResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        ((RxBaseActivity) getActivity()).getRxManager()
                .add(observable.subscribe(new MySubscriber<>(getActivity(),
                                false, false, new HaveErrSubscriberListener<EmResult<List<HyOrder>>>() {
                            @Override
                            public void onNext(EmResult<List<HyOrder>> emResult) {
                                // Ends the indicator before the data is touched.
                                swipeRecyclerView.complete();
                                // A page 1 reply replaces the rows and a later one appends; an
                                // empty page 1 reply leaves the list empty.
                                if (page == 1) {
                                    hyOrders.clear();
                                }
                                if (emResult.getData() != null && emResult.getData().size() != 0) {  //加数据，防止空数据进入覆盖已有数据
                                    hyOrders.addAll(emResult.getData());
                                }

                                // Hands the same list instance to the adapter before the count is
                                // reported.
                                adapter.setOrders(hyOrders);
                                // Reports the server count, not the local list size, so the two
                                // can differ, for example when data is null or pages have been
                                // appended.
                                if (changedListener != null) {
                                    changedListener.onChanged(emResult.getCount());
                                }

                                // With page 1 the threshold is Integer.MAX_VALUE, so load-more
                                // turns on only for a count above that.
                                if (emResult.getCount() > page * Integer.MAX_VALUE) {
                                    swipeRecyclerView.setLoadMoreEnable(true);
                                } else {
                                    swipeRecyclerView.setLoadMoreEnable(false);
                                }
                                // A zero count switches to the empty view; the DymOrder rewrite
                                // below still runs.
                                if (emResult.getCount() == 0) {
                                    swipeRecyclerView.showEmpty();
                                }

                                /** 保存之前删除先前的数据 */
                                DymOrder.deleteAll();

                                // After the deleteAll above, each order in hyOrders, rows kept
                                // from earlier pages included, becomes one DymOrder holding only
                                // id, status and company id. PushLoc later reads these rows for
                                // isBusy and its order list, so an empty reply leaves no rows and
                                // PushLoc then reports isBusy 0.
                                for (HyOrder hyOrder : hyOrders) {
                                    DymOrder dymOrder = new DymOrder();
                                    dymOrder.orderId = hyOrder.orderId;
                                    dymOrder.orderStatus = hyOrder.status;
                                    dymOrder.companyId = hyOrder.companyId;
                                    dymOrder.save();
                                }
                            }

                            @Override
                            public void onError(String code) {
                                // A failure leaves hyOrders, the adapter and the stored DymOrder
                                // rows as they were, and shows the error view.
                                swipeRecyclerView.complete();
                                swipeRecyclerView.showErr();
                            }
                        }
                )));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view after being hidden asks for a refresh; being hidden does nothing.
        if (!hidden) {
            swipeRecyclerView.onRefresh();
        }
    }

}
