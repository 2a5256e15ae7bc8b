/*
 * Binds HyOrder entries into order rows. Each row shows multi-order and merged-order badges, the
 * first shipment's details, the way name and the order number. Tapping a row opens DuodanActivity
 * for a multi-order and OrderDetailActivity otherwise, passing the order as "hyOrder". The left
 * and right action buttons are delegated to one OrderStatusHelper created with the adapter, and
 * callers receive status changes by setting its listener through this adapter.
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
import com.evterel.common.entity.ShouFaInfo;
import com.evterel.common.mvp.order_detail.OrderDetailActivity;
import com.evterel.common.util.OrderStatusHelper;

import java.util.ArrayList;
import java.util.List;

public class FinishedAdapter extends RecyclerView.Adapter<FinishedAdapter.ViewHolder> {

    private Context context;

    private List<HyOrder> orders;

    /**
     * Created in the constructor and shared by all rows, so setOnStatusChangeListener can be
     * called any time after construction.
     */
    private OrderStatusHelper orderStatusHelper;

    /**
     * Passes the listener straight to the shared helper that drives the row buttons.
     */
    public void setOnStatusChangeListener(OrderStatusHelper.OnStatusChangeListener onStatusChangeListener) {
        orderStatusHelper.setOnStatusChangeListener(onStatusChangeListener);
    }

    public FinishedAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();

        orderStatusHelper = new OrderStatusHelper(context);
    }

    /**
     * Keeps the caller's list directly and redraws every row.
     */
    public void setOrders(List<HyOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HyOrder order = orders.get(position);
        //是否为多单/合单

        boolean isDuodan = order.isMany == 1;
        boolean isHedan = order.merge == 1;

        holder.duodanText.setVisibility(isDuodan ? View.VISIBLE : View.GONE);
        holder.hedanText.setVisibility(isHedan ? View.VISIBLE : View.GONE);

        // Only the first entry of goodsList is shown. Rows with a null or empty list clear these
        // fields.
        if (order.goodsList != null && order.goodsList.size() != 0) {
            ShouFaInfo shouFaInfo = order.goodsList.get(0);
            holder.startPlace.setText(shouFaInfo.sendAddr);
            holder.endPlace.setText(shouFaInfo.receiveAddr);
            holder.priceText.setText("价格：" + shouFaInfo.value + context.getString(R.string.hy_yuan));
            holder.weightText.setText("重量：" + shouFaInfo.actualWeight + context.getString(R.string.hy_ton));
            holder.volumeText.setText("体积:" + shouFaInfo.actualCapacity + context.getString(R.string.hy_fang));
        } else {
            // Rows are recycled, so the text is cleared explicitly; otherwise an earlier order's
            // shipment details would remain.
            holder.startPlace.setText("");
            holder.endPlace.setText("");
            holder.priceText.setText("");
            holder.weightText.setText("");
            holder.volumeText.setText("");
        }

        holder.rootView.setOnClickListener(v -> {
            // isDuodan is captured at bind time, so the destination follows the data shown in this
            // row.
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

        holder.orderType.setText(order.wayName);
        holder.orderNumber.setText("订单号：" + order.orderId);

        // The helper decides the text and actions of the two buttons from the order; the position
        // is passed along with them.
        orderStatusHelper.showBtn(order, holder.leftBtn, holder.rightBtn, position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView duodanText, startPlace, endPlace, priceText, weightText,
                volumeText, leftBtn, rightBtn, orderType, orderNumber, hedanText;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            duodanText = itemView.findViewById(R.id.duodan_text);
            startPlace = itemView.findViewById(R.id.start_place);
            endPlace = itemView.findViewById(R.id.end_place);
            priceText = itemView.findViewById(R.id.price_text);
            weightText = itemView.findViewById(R.id.weight_text);
            volumeText = itemView.findViewById(R.id.volume_text);

            // The layout's refuse and accept views are used as generic left and right buttons for
            // OrderStatusHelper.
            leftBtn = itemView.findViewById(R.id.refuse_order);
            rightBtn = itemView.findViewById(R.id.accept_order);
            orderType = itemView.findViewById(R.id.order_type);
            orderNumber = itemView.findViewById(R.id.order_number);
            hedanText = itemView.findViewById(R.id.hedan_text);
        }
    }
}
