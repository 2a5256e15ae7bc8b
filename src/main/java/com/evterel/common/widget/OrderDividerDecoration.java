package com.evterel.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.common.R;
import com.evterel.component.utils.DensityUtil;

/**
 * A grey gap under each order card of the vertical lists.
 */
public class OrderDividerDecoration extends RecyclerView.ItemDecoration {

    private final int gap;
    private final Paint paint = new Paint();

    public OrderDividerDecoration(Context context) {
        gap = DensityUtil.dp2px(context, 10);
        paint.setColor(context.getResources().getColor(R.color.hy_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, gap);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + gap, paint);
        }
    }
}
