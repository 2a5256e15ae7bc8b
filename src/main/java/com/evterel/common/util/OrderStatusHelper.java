package com.evterel.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.activity.UploadTicketActivity;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.RefuseReason;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The order flow: the buttons each status offers and the status changes they send. 2 assigned,
 * 3 accepted, 4 at the loading place, 5 loaded, 6 on the way, 7 arrived, 8 signed, 9 receipt
 * returned; a refusal moves the order to 1.
 */
public class OrderStatusHelper {

    public interface OnStatusChangeListener {
        void onStatusChanged(int status, int position);
    }

    private Context context;
    private OnStatusChangeListener listener;

    public OrderStatusHelper(Context context) {
        this.context = context;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public void showBtn(HyOrder order, TextView left, TextView right, int position) {
        left.setVisibility(order.status == 2 ? View.VISIBLE : View.GONE);
        left.setText(R.string.hy_refuse);
        left.setOnClickListener(v -> refuse(order, position));
        int label;
        switch (order.status) {
            case 2: label = R.string.hy_accept; break;
            case 3: label = R.string.hy_arrive_start; break;
            case 4: label = R.string.hy_upload_fahuo; break;
            case 5: label = R.string.hy_depart; break;
            case 6: label = R.string.hy_arrive_end; break;
            case 7: label = R.string.hy_upload_sign; break;
            case 8: label = R.string.hy_huidan; break;
            default:
                right.setVisibility(View.GONE);
                return;
        }
        right.setVisibility(View.VISIBLE);
        right.setText(label);
        right.setOnClickListener(v -> {
            // 4 and 7 need a ticket first; the upload screen moves the order on itself.
            if (order.status == 4 || order.status == 7) {
                Intent intent = new Intent(context, UploadTicketActivity.class);
                intent.putExtra("hyOrder", order);
                ((Activity) context).startActivityForResult(intent, 152);
            } else {
                changeOrderStatus(order, order.status + 1, position);
            }
        });
    }

    public void changeOrderStatus(HyOrder order, int to, int position) {
        send(api().updateOrderStatus(order.orderId, order.status, to), to, position);
    }

    private void refuse(HyOrder order, int position) {
        ((RxBaseActivity) context).getRxManager().add(api().getRefuseReason()
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<List<RefuseReason>>(context, true, true, reasons -> {
                    String[] items = new String[reasons.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = reasons.get(i).refuseReason;
                    }
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.hy_refuse_reason)
                            .setItems(items, (dialog, which) -> send(api().refuseOrder(order.orderId,
                                    order.status, 1, items[which]), 1, position))
                            .show();
                })));
    }

    private void send(Observable<EmResult<Object>> call, int to, int position) {
        ((RxBaseActivity) context).getRxManager().add(call.map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<Object>(context, true, true,
                        o -> listener.onStatusChanged(to, position))));
    }

    private CommApiService api() {
        return ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
    }
}
