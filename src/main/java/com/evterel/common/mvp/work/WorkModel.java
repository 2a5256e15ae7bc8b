/*
 * Builds the RxJava requests behind the work screen. Each method creates the CommApiService from
 * ApiManager for Config.HOST and passes the logged-in employee's id (or phone) from EmUtil. It
 * returns a cold Observable that makes the call on an io thread and delivers results on the
 * Android main thread. Nothing runs until WorkPresenter subscribes, and the class keeps no state
 * of its own.
 */
package com.evterel.common.mvp.work;

import com.evterel.common.CommApiService;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.StatisticsResult;
import com.evterel.component.Config;
import com.evterel.component.entity.Employ;
import com.evterel.component.entity.Notifity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkModel implements WorkContract.Model {

    @Override
    public Observable<EmResult<List<HyOrder>>> indexOrder(int page) {
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        // List queries pass through ListResultFunc as a filter, so any response it rejects is
        // dropped and the subscriber gets no onNext for it. subscribeOn applies wherever it sits
        // in the chain, so placing it after observeOn does not change where the call runs.
        return apiService.myTask(Integer.MAX_VALUE, page, 2, EmUtil.getEmployId())
                .filter(new ListResultFunc<HyOrder>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Object> onOffline(int type) {
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        // HttpResultFunc maps the raw response to the payload type this method returns, so callers
        // see the unwrapped value.
        return apiService.onOffline(type, EmUtil.getEmployId())
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> changeZaizhong(int status, double volume, double weight, double cus) {
        // cus is sent only when the cached employee has a non-blank commonLoadName; otherwise null
        // goes to the service, e.g. a blank name with cus 3.0 still sends null.
        Double cusAd = null;
        if (StringUtils.isNotBlank(EmUtil.getEmployInfo().commonLoadName)) {
            cusAd = cus;
        }
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        return apiService.changeZaizhong(status, volume, weight, EmUtil.getEmployId(), cusAd)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Employ> getEmploy() {
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        return apiService.getEmploy(EmUtil.getEmployId())
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<StatisticsResult> getStatistics() {
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        return apiService.getStatistics(EmUtil.getEmployId())
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<EmResult<List<Notifity>>> queryNotifity() {
        return ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .getNotify(1, 10, EmUtil.getEmployInfo().phone)
                .filter(new ListResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<EmResult<List<HyOrder>>> queryRunningOrder() {
        return ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .myTask(1, 10, 0, EmUtil.getEmployId()).filter(new ListResultFunc<HyOrder>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
