/*
 * Shows the user's wallet balance and links to the recharge, transaction record and withdrawal
 * screens. initViews binds the views, gives each row a click that starts its activity, and fetches
 * the balance. onResume fetches it again, so the figure refreshes after returning from those
 * screens. The balance request runs on an IO thread, and its result is written to balanceText on
 * the main thread. The subscription is registered with mRxManager. The record screen receives the
 * balance text as currently displayed.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.McService;
import com.evterel.personal.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/personal/PocketActivity")
public class PocketActivity extends RxBaseActivity {

    CusToolbar cusToolbar;
    TextView balanceText;
    RelativeLayout tixianCon;
    RelativeLayout rechargeCon;
    RelativeLayout recordCon;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pocket;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolBar();
        balanceText = findViewById(R.id.balance);
        tixianCon = findViewById(R.id.tixian_con);
        rechargeCon = findViewById(R.id.recharge_con);
        recordCon = findViewById(R.id.record_con);

        rechargeCon.setOnClickListener(v -> {
            startActivity(new Intent(PocketActivity.this, RechargeActivity.class));
        });

        recordCon.setOnClickListener(v -> {
            Intent intent = new Intent(PocketActivity.this, LiushuiRecordActivity.class);
            // Passes the displayed text as is, including the currency sign, or whatever the view
            // holds if no balance has arrived yet.
            intent.putExtra("money", balanceText.getText().toString());
            startActivity(intent);
        });

        tixianCon.setOnClickListener(v -> {
            startActivity(new Intent(PocketActivity.this, TixianActivity.class));
        });

        queryBalance();
    }

    @Override
    public void initToolBar() {
        cusToolbar = findViewById(R.id.cus_toolbar);

        // The back arrow just closes this screen.
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(R.string.hy_my_pocket);
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryBalance();
    }

    /**
     * Each call issues a fresh request, so calls from initViews and onResume each start their own
     * subscription.
     */
    private void queryBalance() {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        // HttpResultFunc converts each response into the Double handed to the subscriber;
        // subscribeOn and observeOn keep the network work off the main thread and the view update
        // on it.
        Observable<Double> observable = mcService.queryBalance()
                .map(new HttpResultFunc<Double>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<Double>(this, true, false, money -> {
            // A null payload is shown as 0.0; the double is appended by string conversion, so 12.5
            // shows as "¥12.5" and 100 as "¥100.0".
            balanceText.setText("¥" + (money == null ? 0.0 : money.doubleValue()));
        })));
    }
}
