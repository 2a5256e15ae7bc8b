/*
 * Gives the settings screen its title, back arrow and logout handler. Logout calls onOffline with
 * 0 and the stored employee id, and signs out locally only from the success callback.
 */
package com.evterel.personal.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.McService;
import com.evterel.personal.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/personal/SetActivity")
public class SetActivity extends RxBaseActivity {

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_set);
        cusToolbar.setLeftBack(v -> finish());

        findViewById(R.id.logout).setOnClickListener(v -> {
            // Goes offline first, then clears the stored driver and returns to login.
            Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, McService.class)
                    .onOffline(0, EmUtil.getEmployId())
                    .map(new HttpResultFunc<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // EmUtil.employLogout runs only inside this callback, so if the offline request yields
            // no result, the driver stays signed in and the screen stays open.
            mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, o -> {
                EmUtil.employLogout(this);
                finish();
            })));
        });
    }
}
