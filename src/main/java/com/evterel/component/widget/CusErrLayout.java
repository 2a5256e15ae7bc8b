package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.R;

/**
 * Empty or error state: an image above a text. Shows the empty state until told otherwise.
 */
public class CusErrLayout extends LinearLayout {

    private final ImageView img;
    private final TextView text;

    public CusErrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        img = new ImageView(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(img);
        addView(text);
        show(R.drawable.cus_err_layout_empty, R.string.component_empty);
    }

    void show(int imgRes, int textRes) {
        img.setImageResource(imgRes);
        text.setText(textRes);
    }

    /**
     * The load-failed text with the given error code.
     */
    public void setErrText(int code) {
        text.setText(getContext().getString(R.string.component_load_failed, code));
    }

    public void setErrImg() {
        img.setImageResource(R.drawable.cus_err_layout_err);
    }
}
