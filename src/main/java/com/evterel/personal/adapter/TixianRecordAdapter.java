/*
 * Shows TixianRecord entries in a RecyclerView. Each row gets the record's typeName as its status
 * text, the amount prefixed with "¥", and the time formatted as yyyy-MM-dd HH:mm. setLists
 * replaces the list and redraws all rows.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.TixianRecord;

import java.util.ArrayList;
import java.util.List;

public class TixianRecordAdapter extends RecyclerView.Adapter<TixianRecordAdapter.ViewHolder> {

    private Context context;
    private List<TixianRecord> lists;

    public TixianRecordAdapter(Context context) {
        this.context = context;
        this.lists = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setLists(List<TixianRecord> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tixian_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TixianRecord record = lists.get(position);
        // The status text is typeName exactly as received, and the numeric status field is not
        // read. A null typeName shows an empty view.
        holder.status.setText(record.typeName);
        // The amount uses the double's text form, so 100.0 shows as "¥100.0".
        holder.money.setText("¥" + record.money);
        holder.when.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", record.time));
    }

    @Override
    public int getItemCount() {
        // Zero rows until setLists is called, because the constructor starts with an empty list.
        return lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView when;
        TextView money;

        public ViewHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status);
            when = itemView.findViewById(R.id.when);
            money = itemView.findViewById(R.id.money);
        }
    }
}
