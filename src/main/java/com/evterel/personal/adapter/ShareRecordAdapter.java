/*
 * Shows ShareRecordInfo entries in a RecyclerView. Each row shows a row index counted from 1, the
 * invited phone number, and the bounty prefixed with "¥". setRecordInfos replaces the list and
 * redraws all rows.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.personal.R;
import com.evterel.personal.entity.ShareRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareRecordAdapter extends RecyclerView.Adapter<ShareRecordAdapter.ViewHolder> {

    private Context context;

    private List<ShareRecordInfo> recordInfos;

    public ShareRecordAdapter(Context context) {
        this.context = context;
        this.recordInfos = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row.
     */
    public void setRecordInfos(List<ShareRecordInfo> recordInfos) {
        this.recordInfos = recordInfos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareRecordInfo info = recordInfos.get(position);
        // The row number counts from 1. The entity's own number field is not read here.
        holder.number.setText((position + 1) + "");
        holder.phone.setText(info.phone);
        // The bounty uses the double's text form, so 5.0 shows as "¥5.0" and 2.5 as "¥2.5".
        holder.money.setText("¥" + info.money);
    }

    @Override
    public int getItemCount() {
        // Until setRecordInfos is called, the starting empty list gives zero rows.
        return recordInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView phone;
        TextView money;

        public ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number);
            phone = itemView.findViewById(R.id.phone);
            money = itemView.findViewById(R.id.money);
        }
    }
}
