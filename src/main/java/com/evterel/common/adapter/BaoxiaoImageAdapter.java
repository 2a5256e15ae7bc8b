/*
 * Shows a read-only grid of images that live on the image server, each cell sized like the
 * editable image grid, with two per row. The stored strings are relative paths, and
 * Config.IMG_SERVER is prepended before Glide loads them. The close button in the shared cell
 * layout is always hidden, so nothing can be removed from here.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BaoxiaoImageAdapter extends RecyclerView.Adapter<BaoxiaoImageAdapter.ViewHolder> {

    private Context context;
    private List<String> strList;

    public BaoxiaoImageAdapter(Context context) {
        this.context = context;
        strList = new ArrayList<>();
    }

    /**
     * Replaces the list reference rather than copying it; a null list would make getItemCount
     * throw.
     */
    public void setStrList(List<String> strList) {
        this.strList = strList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ticket_item, parent, false);
        FrameLayout frameLayout = new FrameLayout(context);
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 15 * 2)) / 2;
        // Integer math keeps the height at 5/8 of the width; for a width of 495, 495 / 8 * 5 gives
        // 305.
        int height = width / 8 * 5;
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        frameLayout.addView(view);
        return new ViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String url = strList.get(position);
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.ic_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Relative paths become full URLs by plain string concatenation with Config.IMG_SERVER.
        Glide.with(context).load(Config.IMG_SERVER + url).apply(options).into(holder.imageView);
        holder.close.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return strList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView close;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_src);
            close = itemView.findViewById(R.id.close_dialog);
        }
    }
}
