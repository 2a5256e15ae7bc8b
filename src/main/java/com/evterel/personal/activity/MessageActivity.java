/*
 * Shows a message hub screen with two entries, one leading to a notification list and one to an
 * announcement list. Once the views are bound, it requests the first page of notifications for the
 * signed-in employee's phone number. The network work runs on an IO thread, and the result comes
 * back on the main thread. The newest notification's text fills the notification entry, and its
 * dot shows whether any notifications exist.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.Notifity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ListResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.McService;
import com.evterel.personal.R;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/personal/MessageActivity")
public class MessageActivity extends RxBaseActivity {
    CusToolbar cusToolbar;
    /**
     * Red-dot indicators, one per entry; only the notification dot is switched by the query below.
     */
    ImageView tongzhiDot;
    ImageView gonggaoDot;

    TextView tongzhi_content;
    TextView gonggao_content;
    TextView tongzhi_time;
    TextView gonggao_time;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_xiaoxi);
        cusToolbar.setLeftBack(v -> finish());

        tongzhiDot = findViewById(R.id.tongzhi_dot);
        gonggaoDot = findViewById(R.id.gonggao_dot);

        tongzhi_content = findViewById(R.id.tongzhi_content);
        gonggao_content = findViewById(R.id.gonggao_content);
        tongzhi_time = findViewById(R.id.tongzhi_time);
        gonggao_time = findViewById(R.id.gonggao_time);

        // This runs last because the response handlers write into the views looked up above.
        queryNotifity();
    }

    /**
     * Each handler opens its list screen without extras, so that screen fetches its own data.
     */
    public void toAnn(View view) {
        startActivity(new Intent(this, AnnouncementActivity.class));
    }

    public void toNotify(View view) {
        startActivity(new Intent(this, NotifityActivity.class));
    }

    private void queryNotifity() {
        // Asks for page 1 with 10 items per page, keyed by the employee's phone. Results pass
        // through ListResultFunc before being switched to the main thread.
        Observable<EmResult<List<Notifity>>> observable = ApiManager.getInstance().createApi(Config.HOST,
                McService.class)
                .getNotify(1, 10, EmUtil.getEmployInfo().phone)
                .filter(new ListResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The subscription is added to mRxManager so the screen's request can be tracked with its
        // other work.
        mRxManager.add(observable.subscribe(new MySubscriber(this, false, false, new HaveErrSubscriberListener<EmResult<List<Notifity>>>() {
            @Override
            public void onNext(EmResult<List<Notifity>> result) {
                // A nonzero count shows the first item's message, so the newest notice is assumed
                // to come first. A count of zero leaves the previous text in place and hides the
                // dot.
                if (result.getCount() != 0) {
                    tongzhi_content.setText(result.getData().get(0).message);
                    tongzhiDot.setVisibility(View.VISIBLE);
                } else {
                    tongzhiDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errMsg) {
                // On failure the dot is hidden and the content text is left as it was.
                tongzhiDot.setVisibility(View.GONE);
            }
        })));
    }

}
