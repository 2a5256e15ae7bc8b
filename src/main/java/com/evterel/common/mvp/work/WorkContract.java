/*
 * Defines the MVP contract for the work screen. WorkActivity implements View, and a Presenter
 * turns user actions into Model calls and sends the results back through View methods. Every Model
 * method returns an RxJava Observable, and View.getManager supplies the RxManager passed along
 * with those calls.
 */
package com.evterel.common.mvp.work;

import android.app.Activity;

import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.StatisticsResult;
import com.evterel.component.entity.Employ;
import com.evterel.component.entity.Notifity;
import com.evterel.component.result.EmResult;
import com.evterel.component.rxmvp.RxManager;

import java.util.List;

import rx.Observable;

public interface WorkContract {

    interface Presenter{
        void onOffline(int status);

        /**
         * WorkActivity passes 0, 1 or 2 as newStatus, with zero sizes for 0 and 2; length comes
         * before weight.
         */
        void changeZaizhong(int oldStatus,int newStatus,Double length,Double weight,Double cus);

        void indexOrder(int page);

        void queryRunningOrder();

        void offline();

        void online();

        void queryNotifity();

        void getEmploy();

        void getStatistics();

        void initDaemon();

        /**
         * WorkActivity passes true when white status bar text is wanted, and offlineLayout as the
         * view.
         */
        void showStatusBar(Activity activity, boolean whiteTxt,android.view.View needPadding);
    }

    interface View{
        void initDrawer();

        void initOffline();

        void initOnline();

        void showOrders(List<HyOrder> orders,int total);

        /**
         * WorkActivity treats 1 as online and 0 as offline.
         */
        void onOfflineSuc(int afterStatus);

        /**
         * Receives the status held before the failed change so the view can move back to it.
         */
        void onOfflineFailed(int beforeStatus);

        void showNetErr();

        void changeZaizhongStatus(int zaizhongStatus);

        void showNotifity(Notifity notifity);

        void hideNotifity();

        void showStatis(StatisticsResult statisticsResult);

        void showRightIcon(boolean haveDot);

        void showEmploy(Employ employ);

        RxManager getManager();
    }

    interface Model{

        Observable<EmResult<List<HyOrder>>> indexOrder(int page);
        Observable<EmResult<List<HyOrder>>> queryRunningOrder();

        /**
         * type is the requested online or offline status.
         */
        Observable<Object> onOffline(int type);

        Observable<Object> changeZaizhong(final int zaizhong, double length, double weight, double cus);

        Observable<EmResult<List<Notifity>>> queryNotifity();

        Observable<Employ> getEmploy();

        Observable<StatisticsResult> getStatistics();
    }
}
