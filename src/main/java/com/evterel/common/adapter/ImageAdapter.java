/*
 * Shows a grid of up to five picked image paths plus a trailing slot that opens a gallery picker,
 * with each cell sized from the screen width. getItemCount adds one extra position while fewer
 * than five paths are held, and onBindViewHolder turns that position into the add slot. Tapping
 * the add slot calls chosePic, which opens PictureSelector on the hosting Activity. Picked paths
 * are not read here: the caller must hand them back through addStrList, which appends them and
 * refreshes. The close icon on a picture cell removes that path from the shared list and refreshes
 * the whole grid.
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

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context context;
    /**
     * Image paths in display order, appended by addStrList and shrunk by the close icon.
     */
    private List<String> strList;

    public ImageAdapter(Context context) {
        this.context = context;
        this.strList = new ArrayList<>();
    }

    public void addStrList(List<String> paths) {
        this.strList.addAll(paths);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it must refresh the adapter
     * itself.
     */
    public List<String> getStrList() {
        return strList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.ticket_item, viewGroup, false);

        FrameLayout rootLayout = new FrameLayout(context);

        // Half of the screen width left after 40dp of margins. For example, a 1080px screen at
        // density 3 gives (1080 - 120) / 2 = 480px, and the height is 480 / 8 * 5 = 300px;
        // dividing first makes the height a multiple of 5.
        int width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 40)) / 2;
        int height = width / 8 * 5;

        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The fixed-size FrameLayout wrapper carries the cell size; the inflated item sits inside
        // it.
        rootLayout.addView(root);

        return new ViewHolder(rootLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {


        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.add_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // the slot after the last picture is the "add" button
        if (i == strList.size() && (i != 4 || strList.size() == 4)) {
            // The add slot is drawn with the shared options, whose placeholder is the add icon,
            // and its close icon is hidden.
            Glide.with(context)
                    .load("")
                    .apply(options)
                    .into(viewHolder.imageView);

            viewHolder.close.setVisibility(View.GONE);

            viewHolder.imageView.setOnClickListener(v -> {
                // The position passed here equals the current path count, so the picker's limit is
                // whatever is left of five.
                chosePic(i);
            });

        } else {
            viewHolder.close.setVisibility(View.VISIBLE);

            String path = strList.get(i);

            viewHolder.close.setOnClickListener(v -> {
                // Uses the index captured at bind time. The full refresh that follows rebinds
                // every row, so each remaining listener picks up its new index.
                strList.remove(i);
                notifyDataSetChanged();
            });

            Glide.with(context)
                    .load(path)
                    .apply(options)
                    .into(viewHolder.imageView);

            // An empty listener replaces any chosePic listener left on a recycled view that
            // earlier served as the add slot.
            viewHolder.imageView.setOnClickListener(v -> {
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the add slot while fewer than five paths are held. Three paths
        // give 4 items; five or more give 5, so paths past the fifth are not shown.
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
     * The context must be an Activity. Allows 1 to 5 - size images, for example 2 when three are
     * already held, and the result returns to that Activity under PictureConfig.CHOOSE_REQUEST.
     */
    private void chosePic(int size) {
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(5 - size)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(false)
                .compress(true)
                .compressMode(PictureConfig.SYSTEM_COMPRESS_MODE)
                .hideBottomControls(false)
                .isGif(false)
                .openClickSound(false)
                .previewEggs(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
