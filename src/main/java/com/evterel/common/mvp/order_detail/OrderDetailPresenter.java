/*
 * Links the view to the model: each orderDetail call subscribes to the model's request and passes
 * the loaded order to the view's showDetail.
 */
package com.evterel.common.mvp.order_detail;

import android.content.Context;

import com.evterel.common.entity.HyOrder;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;

public class OrderDetailPresenter implements OrderDetailContract.Presenter {

    private OrderDetailContract.View view;

    private OrderDetailContract.Model model;

    private Context context;

    public OrderDetailPresenter(OrderDetailContract.View view, Context context) {
        this.view = view;
        this.context = context;
        model = new OrderDetailModel(context);
    }

    @Override
    public void orderDetail(String orderId) {
        // The subscription goes into the view's RxManager, which holds the view's subscriptions.
        // Only onNext is handled here, so a failed request leaves the screen as it was and calls
        // nothing on the view.
        view.getRxManager().add(model.orderDetail(orderId).subscribe(new MySubscriber<>(context, true, false, new NoErrSubscriberListener<HyOrder>() {
            @Override
            public void onNext(HyOrder hyOrder) {
                view.showDetail(hyOrder);
            }
        })));
    }
}
