/*
 * Defines the three roles for the order detail screen: a model that fetches a HyOrder by id, a
 * presenter that triggers the fetch, and a view that renders the result.
 */
package com.evterel.common.mvp.order_detail;

import com.evterel.common.entity.HyOrder;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface OrderDetailContract {
    interface View {
        RxManager getRxManager();

        void showDetail(HyOrder hyOrder);

        void initOrderBase();
    }

    interface Presenter {
        void orderDetail(String orderId);
    }

    interface Model {
        Observable<HyOrder> orderDetail(String orderId);
    }
}
