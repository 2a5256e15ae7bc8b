/*
 * Shows a vertical timeline of log entries, each with a formatted time and a place. The row
 * position picks the marker. The first row gets the start icon and no line above, the last row
 * gets the end icon and no line below, and rows in between get a middle marker with lines on both
 * sides.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.entity.Rizhi;
import com.evterel.component.utils.TimeUtil;

import java.util.List;

public class RizhiAdapter extends RecyclerView.Adapter<RizhiAdapter.ViewHolder> {

    /**
     * Stays null until setRizhiList is called; getItemCount reports 0 meanwhile, so no row is
     * bound.
     */
    private List<Rizhi> rizhiList;
    private Context context;

    public RizhiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    public void setRizhiList(List<Rizhi> rizhiList) {
        this.rizhiList = rizhiList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.rizhi_item, viewGroup, false);

        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Rizhi rizhi = rizhiList.get(i);

        // Formatted by TimeUtil.getTime to minute precision, in year-month-day order.
        viewHolder.timeText.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", rizhi.time));
        viewHolder.placeText.setText(rizhi.place);

        // With a single entry, position 0 is also the last, and this branch wins, so that row
        // shows the start icon with its lower line visible.
        if (i == 0) {
            viewHolder.posImg.setImageResource(R.mipmap.hy_start_icon);
            // Every branch sets the icon and both lines, so a recycled row never keeps another
            // position's marker.
            viewHolder.topLine.setVisibility(View.INVISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        } else if (i == rizhiList.size() - 1) {
            viewHolder.posImg.setImageResource(R.mipmap.hy_end_icon);
            viewHolder.topLine.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.posImg.setImageResource(R.mipmap.hy_midddle_marker);
            viewHolder.topLine.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rizhiList == null ? 0 : rizhiList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView placeText;
        TextView timeText;

        ImageView topLine;
        ImageView bottomLine;
        ImageView posImg;

        public ViewHolder(View itemView) {
            super(itemView);

            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            posImg = itemView.findViewById(R.id.pos_img);

            placeText = itemView.findViewById(R.id.hy_place_text);
            timeText = itemView.findViewById(R.id.hy_time_text);
        }
    }
}
