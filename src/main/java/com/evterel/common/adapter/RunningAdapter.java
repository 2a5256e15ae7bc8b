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
import com.evterel.common.entity.ShouFaInfo;
import com.evterel.common.mvp.order_detail.OrderDetailActivity;
import com.evterel.common.util.OrderStatusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists orders in progress with the same card layout as the order list, adding a collection badge
 * and accepting orders that have no goods entries. Each bind shows up to three badges from the
 * isMany, merge and isCollected flags. It fills the route and cargo fields from the first goods
 * entry, then hands the card's two buttons to a shared OrderStatusHelper. Tapping a card opens
 * DuodanActivity for a multi-order entry or OrderDetailActivity otherwise, with the order under
 * the "hyOrder" extra.
 */
public class RunningAdapter extends RecyclerView.Adapter<RunningAdapter.ViewHolder> {

    private Context context;
    private List<HyOrder> orders;

    /**
     * Created in the constructor and shared by all rows; setListener forwards its listener here.
     */
    private OrderStatusHelper orderStatusHelper;

    public void setListener(OrderStatusHelper.OnStatusChangeListener listener) {
        orderStatusHelper.setOnStatusChangeListener(listener);
    }

    public RunningAdapter(Context context) {
        this.context = context;
        this.orders = new ArrayList<>();
        orderStatusHelper = new OrderStatusHelper(context);
    }

    /**
     * Keeps the caller's list itself, which must not be null, and redraws every row.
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

        boolean isDuodan = order.isMany == 1;
        boolean isHedan = order.merge == 1;
        // Each flag counts only when it is exactly 1, and each badge is shown or hidden on every
        // bind so recycled cards stay accurate.
        boolean isDaishou = order.isCollected == 1;

        viewHolder.duodanText.setVisibility(isDuodan ? View.VISIBLE : View.GONE);
        viewHolder.hedanText.setVisibility(isHedan ? View.VISIBLE : View.GONE);
        viewHolder.daishouText.setVisibility(isDaishou ? View.VISIBLE : View.GONE);

        // With no goods entries these fields are cleared, so a recycled row shows none of the
        // previous order's addresses, price, weight and volume.
        if (order.goodsList != null && order.goodsList.size() != 0) {
            ShouFaInfo shouFaInfo = order.goodsList.get(0);

            viewHolder.startPlace.setText(shouFaInfo.sendAddr);
            viewHolder.endPlace.setText(shouFaInfo.receiveAddr);

            viewHolder.priceText.setText("价格：" + shouFaInfo.value + context.getString(R.string.hy_yuan));
            viewHolder.weightText.setText("重量：" + shouFaInfo.actualWeight + context.getString(R.string.hy_ton));
            viewHolder.volumeText.setText("体积:" + shouFaInfo.actualCapacity + context.getString(R.string.hy_fang));
        } else {
            viewHolder.startPlace.setText("");
            viewHolder.endPlace.setText("");
            viewHolder.priceText.setText("");
            viewHolder.weightText.setText("");
            viewHolder.volumeText.setText("");
        }

        // Rebound each time, so a recycled card opens its current order; isDuodan is captured from
        // this bind.
        viewHolder.rootView.setOnClickListener(v -> {
            if (isDuodan) {
                Intent intent = new Intent(context, DuodanActivity.class);
                intent.putExtra("hyOrder", order);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("hyOrder", order);
                context.startActivity(intent);
            }
        });

        viewHolder.orderType.setText(order.wayName);  //运输类型
        viewHolder.orderNumber.setText("订单号：" + order.orderId);

        // Called last, after all text is set. The bind sets nothing else on these two buttons, so
        // their state comes only from this call for this order and position.
        orderStatusHelper.showBtn(order, viewHolder.leftBtn, viewHolder.rightBtn, i);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView duodanText;  //多单或单单
        TextView startPlace;
        TextView endPlace;
        TextView priceText;
        TextView weightText;
        TextView volumeText;
        TextView leftBtn;
        TextView rightBtn;
        TextView orderType;
        TextView orderNumber;
        TextView hedanText;
        TextView daishouText;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            duodanText = itemView.findViewById(R.id.duodan_text);
            startPlace = itemView.findViewById(R.id.start_place);
            endPlace = itemView.findViewById(R.id.end_place);
            priceText = itemView.findViewById(R.id.price_text);
            weightText = itemView.findViewById(R.id.weight_text);
            volumeText = itemView.findViewById(R.id.volume_text);
            // leftBtn and rightBtn hold the layout's refuse_order and accept_order views.
            leftBtn = itemView.findViewById(R.id.refuse_order);
            rightBtn = itemView.findViewById(R.id.accept_order);
            orderType = itemView.findViewById(R.id.order_type);
            orderNumber = itemView.findViewById(R.id.order_number);
            hedanText = itemView.findViewById(R.id.hedan_text);
            daishouText = itemView.findViewById(R.id.daishou);
        }
    }
}
