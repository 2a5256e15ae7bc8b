/*
 * Lists the individual shipments (ShouFaInfo) of an order, reusing the general order row layout.
 * Only the addresses, price, weight and volume are shown; the multi-order badge, order type,
 * number, header, divider and action buttons are all hidden. A row tap is passed on as a position
 * to an optional OnItemClickListener.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.entity.ShouFaInfo;

import java.util.ArrayList;
import java.util.List;

public class DuodanAdapter extends RecyclerView.Adapter<DuodanAdapter.ViewHolder> {

    private Context context;

    private List<ShouFaInfo> orders;

    /**
     * May stay null; row clicks are then ignored.
     */
    OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DuodanAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();

    }

    /**
     * Keeps the caller's list directly and redraws every row.
     */
    public void setOrders(List<ShouFaInfo> orders) {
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
        ShouFaInfo order = orders.get(position);
        //是否为多单/合单
        holder.duodanText.setVisibility(View.GONE);
        holder.orderType.setVisibility(View.GONE);

        holder.startPlace.setText(order.sendAddr);
        holder.endPlace.setText(order.receiveAddr);
        // Each figure is shown with a label and a unit string taken from resources.
        holder.priceText.setText("价格：" + order.value + context.getString(R.string.hy_yuan));
        holder.weightText.setText("重量：" + order.actualWeight + context.getString(R.string.hy_ton));
        holder.volumeText.setText("体积:" + order.actualCapacity + context.getString(R.string.hy_fang));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position was captured when the row was bound, and only the index is
                    // handed on, not the ShouFaInfo.
                    listener.onClick(position);
                }
            }
        });

        holder.acceptOrder.setVisibility(View.GONE);
        holder.refuseOrder.setVisibility(View.GONE);
        holder.orderNumber.setVisibility(View.GONE);
        holder.top_con.setVisibility(View.GONE);
        holder.line.setVisibility(View.GONE);
        holder.btnCon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        /**
         * Holds more views than are filled in, since most exist only to be hidden in
         * onBindViewHolder.
         */
        TextView duodanText, startPlace, endPlace, priceText, weightText, volumeText,
                refuseOrder, acceptOrder, orderType, orderNumber;
        LinearLayout top_con, btnCon;
        View line;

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
            top_con = itemView.findViewById(R.id.top_con);
            btnCon = itemView.findViewById(R.id.btn_con);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Receives the adapter position of a tapped shipment row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
