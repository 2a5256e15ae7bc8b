/*
 * Lists transport orders as cards. Each card shows badges for the multi-order and merged flags,
 * the first goods entry's addresses, price, weight and volume, the transport way name and the
 * order number. Button state is delegated to one OrderStatusHelper built with the adapter, and
 * setOnStatusChangeListener forwards its listener to that helper. Tapping a card opens
 * DuodanActivity for a multi-order entry or OrderDetailActivity otherwise, passing the order under
 * the "hyOrder" extra.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.activity.DuodanActivity;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.mvp.order_detail.OrderDetailActivity;
import com.evterel.common.util.OrderStatusHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context context;
    private List<HyOrder> orders;
    /**
     * One helper serves every row. It exists from construction on, so its listener can be set at
     * any time after.
     */
    private OrderStatusHelper helper;

    public void setOnStatusChangeListener(OrderStatusHelper.OnStatusChangeListener onStatusChangeListener) {
        helper.setOnStatusChangeListener(onStatusChangeListener);
    }

    public OrderAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
        helper = new OrderStatusHelper(context);
    }

    /**
     * Keeps the caller's list itself and redraws every row. Passing null makes getItemCount throw.
     */
    public void setOrders(List<HyOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.order_item, viewGroup, false);

        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        HyOrder order = orders.get(i);

        // A flag counts as set only when it is exactly 1; isMany of 2, for example, is shown as a
        // single order.
        boolean isDuodan = order.isMany == 1;
        boolean isHedan = order.merge == 1;

        viewHolder.duodanText.setVisibility(isDuodan ? View.VISIBLE : View.GONE);
        viewHolder.hedanText.setVisibility(isHedan ? View.VISIBLE : View.GONE);

        // Only the first goods entry is shown, and goodsList must hold at least one entry or
        // get(0) throws.
        viewHolder.startPlace.setText(order.goodsList.get(0).sendAddr);
        viewHolder.endPlace.setText(order.goodsList.get(0).receiveAddr);

        viewHolder.priceText.setText("价格：" + order.goodsList.get(0).value + context.getString(R.string.hy_yuan));
        viewHolder.weightText.setText("重量：" + order.goodsList.get(0).actualWeight + context.getString(R.string.hy_ton));
        viewHolder.volumeText.setText("体积：" + order.goodsList.get(0).actualCapacity + context.getString(R.string.hy_fang));

        // The refuse button starts visible only for status 0. showBtn runs afterwards on the same
        // views, so whatever it sets takes precedence.
        viewHolder.refuseOrder.setVisibility(order.status == 0 ? View.VISIBLE : View.GONE);

        helper.showBtn(order, viewHolder.refuseOrder, viewHolder.acceptOrder, i);

        // The listener is set on every bind, so a recycled card opens the order now bound to it
        // and not an earlier one.
        viewHolder.rootView.setOnClickListener(v -> {
            if (isDuodan) {
                Intent intent = new Intent(context, DuodanActivity.class);
                // putExtra accepts the order here, so HyOrder is Serializable or Parcelable.
                intent.putExtra("hyOrder", order);

                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("hyOrder", order);

                context.startActivity(intent);
            }
        });

        viewHolder.orderType.setText(order.wayName);
        viewHolder.orderNumber.setText("订单号：" + order.orderId);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole card, used as the tap target.
         */
        View rootView;
        TextView duodanText;
        TextView startPlace;
        TextView endPlace;
        TextView priceText;
        TextView weightText;
        TextView volumeText;
        TextView refuseOrder;
        TextView acceptOrder;
        TextView orderType;
        TextView orderNumber;
        TextView hedanText;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            duodanText = itemView.findViewById(R.id.duodan_text);
            startPlace = itemView.findViewById(R.id.start_place);
            endPlace = itemView.findViewById(R.id.end_place);
            priceText = itemView.findViewById(R.id.price_text);
            weightText = itemView.findViewById(R.id.weight_text);
            volumeText = itemView.findViewById(R.id.volume_text);
            refuseOrder = itemView.findViewById(R.id.refuse_order);
            acceptOrder = itemView.findViewById(R.id.accept_order);
            orderType = itemView.findViewById(R.id.order_type);
            orderNumber = itemView.findViewById(R.id.order_number);
            hedanText = itemView.findViewById(R.id.hedan_text);
        }
    }
}
