/*
 * Shows up to five locally chosen images in fixed-size cells. While fewer than five are present, a
 * trailing "add" cell opens the picture selector for the remaining allowance. Each image cell has
 * a close button that removes that image from the shared list. Selector results return through the
 * host Activity's onActivityResult and are appended with addStrList. The live list is exposed
 * through getStrList.
 */
package com.evterel.common.adapter;

import android.app.Activity;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BaoxiaoAddImageAdapter extends RecyclerView.Adapter<BaoxiaoAddImageAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds the local paths. getStrList returns this same list, so removals made in the grid are
     * seen by whoever holds it.
     */
    private List<String> strList;

    public BaoxiaoAddImageAdapter(Context context) {
        this.context = context;
        strList = new ArrayList<>();
    }

    public void addStrList(List<String> strList) {
        this.strList.addAll(strList);
        notifyDataSetChanged();
    }

    public List<String> getStrList() {
        return strList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ticket_item, parent, false);
        FrameLayout frameLayout = new FrameLayout(context);
        // Two cells per row after 15dp is taken from each side. For example, if the screen is
        // 1080px and 30dp converts to 90px, the width is 495. Then 495 / 8 * 5 in integer math
        // gives a height of 305.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 15 * 2)) / 2;
        int height = width / 8 * 5;
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        frameLayout.addView(view);
        return new ViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.add_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        //这里读取数据，初始化图片与数据


        if (position == strList.size() && (position != 4 || strList.size() == 4)) {
            Glide.with(context).load("").apply(options).into(holder.imageView);
            holder.close.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(v -> chosePic(position));
        } else {
            holder.close.setVisibility(View.VISIBLE);
            String path = strList.get(position);
            holder.close.setOnClickListener(v -> {
                // The position captured at bind time is used here; notifyDataSetChanged then
                // rebinds every cell, so later clicks use refreshed positions.
                strList.remove(position);
                notifyDataSetChanged();
            });

            Glide.with(context).load(path).apply(options).into(holder.imageView);

            holder.imageView.setOnClickListener(v -> {

            });
        }
    }

    @Override
    public int getItemCount() {
        // With fewer than five images there is one extra cell for adding; at five, only the images
        // are shown.
        return strList.size() < 5 ? strList.size() + 1 : 5;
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


    /**
     * 打开相册
     */
    private void chosePic(int position) {
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(5 - position)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/emdriver")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressMode(PictureConfig.SYSTEM_COMPRESS_MODE)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                .hideBottomControls(false)
                .isGif(false)// 是否显示gif图片 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

}
