/*
 * Shows the driver's finished orders in a paged pull-to-refresh list. Refresh requests set page to
 * 1, load-more requests advance it, and both call queryFinish. queryFinish asks for pages of ten
 * off the main thread and handles the reply back on it. On page 1 the reply replaces the shared
 * hyOrders list; on later pages it appends to it. The list then goes to FinishedAdapter, and the
 * reply also decides whether more pages remain. Resuming, becoming visible again, or a status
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
import com.evterel.common.adapter.FinishedAdapter;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.widget.OrderDividerDecoration;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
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

public class FinishedFragment extends Fragment {


    SwipeRecyclerView swipeRecyclerView;

    private List<HyOrder> hyOrders;

    FinishedAdapter adapter;
    /**
     * Page number for the next request, starting at 1. Refresh sets it to 1 and load-more adds
     * one.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finished, container, false);

        swipeRecyclerView = view.findViewById(R.id.finished_recycler);

        hyOrders = new ArrayList<>();

        adapter = new FinishedAdapter(getActivity());
        // A status change reported by any row asks for a refresh from page 1, so the row can show
        // its new state.
        adapter.setOnStatusChangeListener((status, position) -> swipeRecyclerView.onRefresh());
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        swipeRecyclerView.getRecyclerView().addItemDecoration(new OrderDividerDecoration(getActivity()));
        swipeRecyclerView.setErrlayout(R.mipmap.hy_order_empty_bg, R.string.hy_no_order_hint, 0, 0);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryFinish();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryFinish();
            }
        });
        swipeRecyclerView.setAdapter(adapter);
        // Shows the empty view before any data has loaded.
        swipeRecyclerView.showEmpty();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for a refresh every time the fragment resumes, so the list is fetched again
        // whenever it returns to the foreground.
        swipeRecyclerView.onRefresh();
    }

    /**
     * 查询已完成的订单
     */
    private void queryFinish() {
        // Builds the API client for Config.HOST on every call and reads the current employee id to
        // use as the driver filter.
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);

        long driverId = EmUtil.getEmployId();

        // The 10 passed first matches the page * 10 check below. The filter drops results the
        // ListResultFunc predicate rejects, so onNext never sees them. The request runs on the IO
        // scheduler and callbacks return to the main thread, which the view updates need. The host
        // activity must be an RxBaseActivity or the cast throws ClassCastException; its RxManager
        // keeps the subscription.
        Observable<EmResult<List<HyOrder>>> observable = apiService
                .myTask(10, page, 1, driverId)  //只查已完成的
                .filter(new ListResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        ((RxBaseActivity) getActivity()).getRxManager()
                .add(observable.subscribe(new MySubscriber<>(getActivity(),
                                false, false, new HaveErrSubscriberListener<EmResult<List<HyOrder>>>() {
                            @Override
                            public void onNext(EmResult<List<HyOrder>> emResult) {
                                // Ends the refresh or load-more indicator before the data is
                                // touched.
                                swipeRecyclerView.complete();
                                // Page 1 is a fresh load, so earlier rows are dropped, while later
                                // pages keep them and append.
                                if (page == 1) {
                                    hyOrders.clear();
                                }
                                // Because page 1 has already cleared the list, an empty page 1
                                // reply leaves it empty.
                                if (emResult.getData() != null && emResult.getData().size() != 0) {  //加数据，防止空数据进入覆盖已有数据
                                    hyOrders.addAll(emResult.getData());
                                }

                                // Hands the same list instance to the adapter on every reply.
                                adapter.setOrders(hyOrders);
                                // Load-more stays on only while the server count exceeds the rows
                                // covered so far. With count 25, page 2 gives 25 > 20, so it is
                                // enabled; page 3 gives 25 > 30, which fails, so it is disabled.
                                if (emResult.getCount() > page * 10) {
                                    swipeRecyclerView.setLoadMoreEnable(true);
                                } else {
                                    swipeRecyclerView.setLoadMoreEnable(false);
                                }
                                // A zero count switches to the empty view after the adapter has
                                // been given the list.
                                if (emResult.getCount() == 0) {
                                    swipeRecyclerView.showEmpty();
                                }
                            }

                            @Override
                            public void onError(String code) {
                                // Stops the indicator on failure as well; the error view is shown
                                // for every page.
                                swipeRecyclerView.complete();
                                // A failed load-more asks for the same page again.
                                if (page > 1) {
                                    page--;
                                }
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
