package com.evterel.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.component.utils.DensityUtil;

/**
 * White gaps around the cells of the image grids.
 */
public class WhiteDecoration extends RecyclerView.ItemDecoration {

    private final int half;

    public WhiteDecoration(Context context) {
        half = DensityUtil.dp2px(context, 5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.drawColor(Color.WHITE);
    }
}
