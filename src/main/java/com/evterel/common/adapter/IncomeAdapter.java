/*
 * Displays a driver income ranking, one row per statistics entry, showing the driver's name, the
 * amount after a yuan sign and a round avatar. List position decides the rank badge. The first
 * three rows get distinct medal images with the normal text colors, and later rows hide the badge
 * and use gray text. setGrades swaps in a new list and redraws every row, so the caller supplies
 * entries already in rank order.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.entity.StatisticsResult;
import com.evterel.component.Config;
import com.evterel.component.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.ViewHolder> {

    private Context context;
    private List<StatisticsResult.DriverStatistics> grades;

    public IncomeAdapter(Context context) {
        this.context = context;
        this.grades = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy. It must not be null, because getItemCount
     * reads its size.
     */
    public void setGrades(List<StatisticsResult.DriverStatistics> grades) {
        this.grades = grades;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.shouru_item, viewGroup, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        StatisticsResult.DriverStatistics grade = grades.get(i);

        viewHolder.incomeMoney.setText("¥" + grade.amount);
        viewHolder.driverName.setText(grade.driverName);

        // Badge visibility and both text colors are reset on every bind, because a recycled row
        // may still carry the gray, hidden-badge look of a row ranked fourth or lower.
        viewHolder.grade.setVisibility(View.VISIBLE);

        viewHolder.driverName.setTextColor(context.getResources().getColor(R.color.rank_dark_color));
        viewHolder.incomeMoney.setTextColor(context.getResources().getColor(R.color.colorAccent));

        if (i == 0) { // 第一名
            viewHolder.grade.setImageResource(R.mipmap.shouru_gold);
        } else if (i == 1) {
            viewHolder.grade.setImageResource(R.mipmap.shouru_sliver);
        } else if (i == 2) {
            viewHolder.grade.setImageResource(R.mipmap.shouru_tong);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            viewHolder.grade.setVisibility(View.INVISIBLE);
            viewHolder.driverName.setTextColor(context.getResources().getColor(R.color.rank_gray_color));
            viewHolder.incomeMoney.setTextColor(context.getResources().getColor(R.color.rank_gray_color));
        }

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_driver_bg)
                .transform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The avatar URL is Config.IMG_SERVER followed by the entry's photo value. The placeholder
        // shows until the image loads, and GlideCircleTransform is applied to the image.
        Glide.with(context)
                .load(Config.IMG_SERVER + grade.photo)
                .apply(options)
                .into(viewHolder.driverPic);

    }

    @Override
    public int getItemCount() {
        // One row per entry, with no header or extra rows.
        return grades.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView grade;
        TextView driverName;
        ImageView driverPic;
        TextView incomeMoney;

        public ViewHolder(View itemView) {
            super(itemView);
            grade = itemView.findViewById(R.id.grade);
            driverName = itemView.findViewById(R.id.rank_name);
            driverPic = itemView.findViewById(R.id.driver_pic);
            incomeMoney = itemView.findViewById(R.id.income_money);
        }
    }
}
