package com.evterel.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evterel.common.entity.HyImage;
import com.evterel.component.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The order detail's image viewer: one page per HyImage, loaded from Config.IMG_SERVER.
 */
public class DetailPagerAdapter extends PagerAdapter {

    private Context context;
    private List<HyImage> urls = new ArrayList<>();

    public DetailPagerAdapter(Context context) {
        this.context = context;
    }

    public void setUrls(List<HyImage> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(Config.IMG_SERVER + urls.get(position).urlAddr).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
