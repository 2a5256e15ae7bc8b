/*
 * Builds the request that fetches one order by id from the API at Config.HOST.
 */
package com.evterel.common.mvp.order_detail;

import android.content.Context;

import com.evterel.common.CommApiService;
import com.evterel.common.entity.HyOrder;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailModel implements OrderDetailContract.Model {
    private Context context;

    public OrderDetailModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<HyOrder> orderDetail(String orderId) {
        // The service is created on each call. HttpResultFunc unwraps the response into a HyOrder,
        // the request runs on the io scheduler, and results are delivered on the Android main
        // thread so the view can update widgets directly.
        CommApiService service = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        return service.orderDetail(orderId).map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
