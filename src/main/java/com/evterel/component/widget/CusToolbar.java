/*
 * Title bar inflated from cus_toolbar, with the primary colour as background. The left, title and
 * right views are found once in the constructor. setLeftBack and setRightText each make their view
 * visible and attach the click handler.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.component.R;

/**
 * Title bar: back button on the left, title in the middle, optional text action on the right.
 */
public class CusToolbar extends RelativeLayout {

    private final View left;
    private final TextView title;
    private final TextView right;

    public CusToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this view as root, so the ids below are found among the inflated children.
        LayoutInflater.from(context).inflate(R.layout.cus_toolbar, this);
        setBackgroundResource(R.color.colorPrimary);
        left = findViewById(R.id.cus_toolbar_left);
        title = findViewById(R.id.cus_toolbar_title);
        right = findViewById(R.id.cus_toolbar_right);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setLeftBack(OnClickListener listener) {
        left.setVisibility(VISIBLE);
        left.setOnClickListener(listener);
    }

    /**
     * Text, visibility and listener are set together; a second call replaces the earlier text and
     * handler.
     */
    public void setRightText(int resId, OnClickListener listener) {
        right.setText(resId);
        right.setVisibility(VISIBLE);
        right.setOnClickListener(listener);
    }
}
