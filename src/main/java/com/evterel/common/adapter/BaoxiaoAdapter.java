/*
 * Binds a list of expense (baoxiao) entries into rows. Each row shows the amount with a yuan sign,
 * a status label and its colour, the content, and a formatted time. Tapping a row opens
 * BaoxiaoDetailActivity for that entry, expecting a result.
 */
package com.evterel.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.activity.BaoxiaoDetailActivity;
import com.evterel.common.entity.BaoxiaoItem;
import com.evterel.component.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BaoxiaoAdapter extends RecyclerView.Adapter<BaoxiaoAdapter.ViewHolder> {

    private Context context;

    /**
     * Starts empty so getItemCount works before any data is set.
     */
    private List<BaoxiaoItem> baoxiaoItems;

    public BaoxiaoAdapter(Context context) {
        this.context = context;
        baoxiaoItems = new ArrayList<>();
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, and must not receive null,
     * since getItemCount calls size on it.
     */
    public void setBaoxiaoItems(List<BaoxiaoItem> baoxiaoItems) {
        this.baoxiaoItems = baoxiaoItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.baoxiao_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaoxiaoItem baoxiaoItem = baoxiaoItems.get(position);

        holder.money.setText("¥" + baoxiaoItem.money);
        holder.status.setText(baoxiaoItem.getStatusStr());
        holder.content.setText(baoxiaoItem.content);
        holder.time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", baoxiaoItem.time));
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, BaoxiaoDetailActivity.class);
            intent.putExtra("baoxiaoItem", baoxiaoItem);
            ((Activity) context).startActivityForResult(intent, 1011);
        });

        // Status 0 is blue, 1 green, 2 red, and any other value uses the default text colour.
        // Every branch sets a colour, so recycled rows never keep a previous row's tint.
        if (baoxiaoItem.status == 0) {
            holder.status.setTextColor(context.getResources().getColor(R.color.baoxiao_blue));
        } else if (baoxiaoItem.status == 1) {
            holder.status.setTextColor(context.getResources().getColor(R.color.baoxiao_green));
        } else if (baoxiaoItem.status == 2) {
            holder.status.setTextColor(context.getResources().getColor(R.color.baoxiao_red));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.text_default));
        }
    }

    @Override
    public int getItemCount() {
        return baoxiaoItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView money, status, content, time;

        public ViewHolder(View itemView) {
            super(itemView);
            money = itemView.findViewById(R.id.money);
            status = itemView.findViewById(R.id.status);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
            this.itemView = itemView;
        }
    }
}
