package com.evterel.common.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.entity.GoodsPlace;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.ShouFaInfo;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One side (isStart: the sender's, else the receiver's) of goods entry "index" of the order:
 * person, address and coordinates. The driver can correct the place to his last location fix.
 */
public class MapPlaceActivity extends RxBaseActivity {

    private boolean isStart;
    private GoodsPlace place;
    private TextView coord;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map_place;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        HyOrder hyOrder = (HyOrder) getIntent().getSerializableExtra("hyOrder");
        ShouFaInfo info = hyOrder.goodsList.get(getIntent().getIntExtra("index", 0));
        isStart = getIntent().getBooleanExtra("isStart", true);

        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(isStart ? R.string.hy_send_place : R.string.hy_receive_place);

        TextView person = findViewById(R.id.place_person);
        person.setText(isStart ? info.sendUser : info.receiveUser);
        TextView addr = findViewById(R.id.place_addr);
        addr.setText(isStart ? info.sendAddr : info.receiveAddr);

        place = new GoodsPlace();
        place.goodsId = info.goodsId;
        place.sendAddr = info.sendAddr;
        place.receiveAddr = info.receiveAddr;
        place.sendAddrLatitude = info.sendAddrLatitude;
        place.sendAddrLongitude = info.sendAddrLongitude;
        place.receiveLatitude = info.receiveLatitude;
        place.receiveLongitude = info.receiveLongitude;

        coord = findViewById(R.id.place_coord);
        showCoord();
        findViewById(R.id.place_correct).setOnClickListener(v -> correct());
    }

    private void showCoord() {
        coord.setText(isStart
                ? getString(R.string.hy_place_coord, place.sendAddrLatitude, place.sendAddrLongitude)
                : getString(R.string.hy_place_coord, place.receiveLatitude, place.receiveLongitude));
    }

    private void correct() {
        EmLoc loc = LocReceiver.getInstance().getLastLoc();
        if (loc == null) {
            ToastUtil.showMessage(this, getString(R.string.hy_no_loc));
            return;
        }
        if (isStart) {
            place.sendAddrLatitude = loc.latitude;
            place.sendAddrLongitude = loc.longitude;
        } else {
            place.receiveLatitude = loc.latitude;
            place.receiveLongitude = loc.longitude;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(place));
        Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class)
                .postPosition(body)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, o -> {
            showCoord();
            ToastUtil.showMessage(this, getString(R.string.hy_correct_suc));
        })));
    }
}
