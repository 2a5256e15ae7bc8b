package com.evterel.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears com.evterel.v5driver.BROAD_NEW_ORDER (sent by HandPush on C00002) and hands on its orderId.
 */
public class NewOrderReceiver extends BroadcastReceiver {

    public interface OnReceiveNewOrder {
        void onReceiveOrder(String orderId);
    }

    private OnReceiveNewOrder onReceiveNewOrder;

    public void setOnReceiveNewOrder(OnReceiveNewOrder onReceiveNewOrder) {
        this.onReceiveNewOrder = onReceiveNewOrder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onReceiveNewOrder != null) {
            onReceiveNewOrder.onReceiveOrder(intent.getStringExtra("orderId"));
        }
    }
}
