/*
 * Binds RechargeRecord entries to RecyclerView rows. Each row shows the id, a signed amount
 * coloured by sign, the time formatted as yyyy-MM-dd HH:mm, and a label chosen by type.
 * setRecordList supplies both the list and a count, max, which onBindViewHolder uses to spot the
 * last row. Six dot images per row are shown or hidden by position, so the first row, the last row
 * and the middle rows each get their own dot set.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.RechargeRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    private Context context;
    private List<RechargeRecord> recordList;

    /**
     * Set only by setRecordList and not taken from the list size. It decides which row gets the
     * last-row dot layout.
     */
    private int max;

    public RecordAdapter(Context context) {
        this.context = context;
        this.recordList = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself and redraws all rows. If max is not the list size, the
     * last-row layout lands on row max - 1 instead. For example, 5 items with max 3 put it on row
     * 2.
     */
    public void setRecordList(List<RechargeRecord> recordList, int max) {
        this.max = max;
        this.recordList = recordList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zijin_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RechargeRecord record = recordList.get(position);
        // First row hides dot1 and dot2. It is tested before the last-row case, so a single row
        // with max 1 takes this branch.
        if (position == 0) {
            holder.dot1.setVisibility(View.GONE);
            holder.dot2.setVisibility(View.GONE);
            holder.dot3.setVisibility(View.VISIBLE);
            holder.dot4.setVisibility(View.VISIBLE);
            holder.dot5.setVisibility(View.VISIBLE);
            holder.dot6.setVisibility(View.VISIBLE);
        } else if (position == max - 1) {
            holder.dot1.setVisibility(View.VISIBLE);
            holder.dot2.setVisibility(View.VISIBLE);
            holder.dot3.setVisibility(View.GONE);
            holder.dot4.setVisibility(View.GONE);
            holder.dot5.setVisibility(View.GONE);
            holder.dot6.setVisibility(View.GONE);
        } else {
            holder.dot1.setVisibility(View.VISIBLE);
            holder.dot2.setVisibility(View.VISIBLE);
            holder.dot3.setVisibility(View.VISIBLE);
            holder.dot4.setVisibility(View.VISIBLE);
            holder.dot5.setVisibility(View.VISIBLE);
            holder.dot6.setVisibility(View.VISIBLE);
        }

        holder.number.setText(record.number);
        String jia = "";
        // Only amounts above zero get "+". Negative numbers already carry "-" in the double's
        // text, and zero gets no sign: 12.5 shows "+12.5", -3.0 shows "-3.0", 0.0 shows "0.0".
        if (record.money > 0) {
            jia = "+";
        }
        holder.money.setText(jia + record.money);
        holder.time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", record.time));
        String recordTypeStr = "";
        // Types 0 to 4 each map to a fixed label: recharge, withdrawal, order income, reward and
        // cash loan. Any other type leaves the label empty.
        if (record.type == 0) {
            recordTypeStr = "充值";

        } else if (record.type == 1) {
            recordTypeStr = "提现";

        } else if (record.type == 2) {
            recordTypeStr = "订单收入";
        } else if (record.type == 3) {
            recordTypeStr = "奖励金";
        } else if (record.type == 4) {
            recordTypeStr = "现金放款";
        }
        // Zero falls on the blue side here even though it got no "+" prefix above.
        if (record.money >= 0) {
            holder.money.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            holder.money.setTextColor(context.getResources().getColor(R.color.red));
        }
        holder.type.setText(recordTypeStr);

    }

    @Override
    public int getItemCount() {
        // Counts the list itself, not max.
        return recordList.size();
    }

    /**
     * Looks up the number, money, time and type texts and the six dots once per created row, so
     * binding only sets their values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView money;
        TextView time;
        TextView type;
        ImageView dot1;
        ImageView dot2;
        ImageView dot3;
        ImageView dot4;
        ImageView dot5;
        ImageView dot6;

        public ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            money = itemView.findViewById(R.id.money);
            time = itemView.findViewById(R.id.time);
            type = itemView.findViewById(R.id.type);
            dot1 = itemView.findViewById(R.id.dot1);
            dot2 = itemView.findViewById(R.id.dot2);
            dot3 = itemView.findViewById(R.id.dot3);
            dot4 = itemView.findViewById(R.id.dot4);
            dot5 = itemView.findViewById(R.id.dot5);
            dot6 = itemView.findViewById(R.id.dot6);
        }
    }
}
