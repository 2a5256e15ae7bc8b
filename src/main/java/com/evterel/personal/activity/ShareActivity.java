/*
 * Loads the invite text and the bounty total with two separate requests that may finish in either
 * order, and each result fills only its own TextView. The screen also offers a share button and a
 * link to the payback record screen.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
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

/**
 * Invite: shareInfo's data is the invite text, bounty the reward total.
 */
@Route(path = "/personal/ShareActivity")
public class ShareActivity extends RxBaseActivity {

    TextView shareText;
    TextView bountyText;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_share);
        cusToolbar.setLeftBack(v -> finish());

        shareText = findViewById(R.id.share_text);
        bountyText = findViewById(R.id.bounty);

        // Shares whatever the text view holds at tap time, which is the layout's own text until
        // shareInfo has arrived.
        findViewById(R.id.share_btn).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText.getText().toString());
            startActivity(intent);
        });
        // Opens the payback record screen by its ARouter path.
        findViewById(R.id.share_record).setOnClickListener(v ->
                ARouter.getInstance().build("/personal/SharePaybackActivity").navigation(this));

        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        Observable<Object> infoObservable = mcService.shareInfo(EmUtil.getEmployId())
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The data is shown through String.valueOf, so a non-string payload appears in its
        // toString form.
        mRxManager.add(infoObservable.subscribe(new MySubscriber<Object>(this, false, false,
                info -> shareText.setText(String.valueOf(info)))));

        Observable<Double> bountyObservable = mcService.bounty(EmUtil.getEmployId())
                .map(new HttpResultFunc<Double>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // A null total shows as "¥0.0"; 12.5 shows as "¥12.5" and a whole 12 as "¥12.0", since the
        // double is concatenated as is.
        mRxManager.add(bountyObservable.subscribe(new MySubscriber<Double>(this, false, false,
                money -> bountyText.setText("¥" + (money == null ? 0.0 : money.doubleValue())))));
    }
}
