/*
 * Shows a full-window popup holding three radio buttons and reports which one is tapped as index
 * 0, 1 or 2. The constructor inflates the layout and wires each button to pass its index to
 * OnRadioClickListener and then close. A tap on the surrounding content closes the popup without a
 * choice. setCheckId preselects a button, and show() places the popup over the anchor's window.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evterel.common.R;

public class ZaizhongPopWindow extends PopupWindow {

    private int popupGravity = Gravity.NO_GRAVITY;

    Context context;
    View anchor;

    RadioGroup zaizhongGroup;
    RadioButton kongzaiBtn, banzaiBtn, manzaiBtn;

    private int viewWidth;

    private int checkId;
    private OnRadioClickListener onRadioClickListener;

    public interface OnRadioClickListener {
        void onRadioCheck(int checkedIndex);
    }

    public ZaizhongPopWindow(Context context) {
        super();
        this.context = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        //设置弹框宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // An empty ColorDrawable gives the popup a background, which outside-touch dismissal
        // relies on in older Android versions.
        setBackgroundDrawable(new ColorDrawable());

        View contentView = View.inflate(context, R.layout.zaizhong_layout, null);

        setContentView(contentView);

        // A click on the root view, outside the buttons, closes the popup and reports nothing.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        zaizhongGroup = contentView.findViewById(R.id.zaizhong_group);
        kongzaiBtn = contentView.findViewById(R.id.kongzai_radio);
        banzaiBtn = contentView.findViewById(R.id.banzai_btn);
        manzaiBtn = contentView.findViewById(R.id.manzai_btn);

        // The popup closes only when a listener is set; without one, tapping a button just checks
        // it and the popup stays open.
        kongzaiBtn.setOnClickListener(v -> {
            if (onRadioClickListener != null) {
                onRadioClickListener.onRadioCheck(0);
                dismiss();
            }

        });

        banzaiBtn.setOnClickListener(v -> {
            if (onRadioClickListener != null) {
                onRadioClickListener.onRadioCheck(1);
                dismiss();
            }
        });

        manzaiBtn.setOnClickListener(v -> {
            if (onRadioClickListener != null) {
                onRadioClickListener.onRadioCheck(2);
                dismiss();
            }
        });
    }

    public void setCheckId(int checkId) {
        this.checkId = checkId;
        // Only 0 and 1 map to the first two buttons; any other value, for example 2 or -1, checks
        // manzaiBtn.
        if (checkId == 0) {
            kongzaiBtn.setChecked(true);
        } else if (checkId == 1) {
            banzaiBtn.setChecked(true);
        } else {
            manzaiBtn.setChecked(true);
        }
    }

    public void setOnRadioClickListener(OnRadioClickListener onRadioClickListener) {
        this.onRadioClickListener = onRadioClickListener;
    }

    public void show(View anchor) {
        // The anchor only supplies the window; because width and height are MATCH_PARENT, offsets
        // of 0,0 make the popup cover that window.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
