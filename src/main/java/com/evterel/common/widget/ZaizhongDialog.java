/*
 * Builds a modal dialog where the user enters weight, volume and an optional custom quantity, then
 * hands the numbers to a caller callback. Builder.create() inflates the layout, fills the fields
 * from the Employ returned by EmUtil.getEmployInfo(), and wires the close and save buttons.
 * onCreate later stretches the window to the display width. Both click handlers read applyClick
 * and closeClick only when clicked, so setters called after create() still take effect. Save
 * checks every required field and rejects zero values before it calls OnApplyClick and dismisses.
 */
package com.evterel.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.component.entity.Employ;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MoneyTextWatcher;

public class ZaizhongDialog extends Dialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Width is taken from the default display in pixels, so on a screen 1080 pixels wide the
        // dialog is 1080 wide; the height keeps what the theme and layout give it.
        getWindow().setGravity(Gravity.CENTER);
        //取得窗口属性
        WindowManager windowManager = getWindow().getWindowManager();

//        获取屏幕大小
        Display display = windowManager.getDefaultDisplay();
        //修改对话框的宽为屏幕宽度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

    }

    public ZaizhongDialog(@NonNull Context context) {
        super(context);
    }

    public ZaizhongDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ZaizhongDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface OnCloseClick {
        void onCloseClick();
    }

    public interface OnApplyClick {
        /**
         * cus is 0 when the custom field is blank, which save allows only while
         * employ.commonLoadName is blank.
         */
        void onApplyClick(double weight, double volume, double cus);
    }

    public static class Builder {

        private Context context;

        /**
         * These view fields are null until create() looks them up in the inflated layout.
         */
        ZaizhongDialog dialog;

        ImageView closeDialog;

        Button saveBtn;
        EditText editVolume, editWeight;

        LinearLayout cusAdCon;
        TextView cusAdTitle, cusAdUnit, dialogTitle;
        EditText cusAdEdit;

        private OnApplyClick applyClick;
        private OnCloseClick closeClick;

        public Builder setApplyClick(OnApplyClick applyClick) {
            this.applyClick = applyClick;
            return this;
        }

        public Builder setCloseClick(OnCloseClick closeClick) {
            this.closeClick = closeClick;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        private String reason;

        public ZaizhongDialog create() {
            dialog = new ZaizhongDialog(context, R.style.Dialog);
            // With a null root the attachToRoot flag is ignored, and the inflated root view is
            // returned to be set as the content.
            View layout = LayoutInflater.from(context).inflate(R.layout.zaizhong_dialog, null, true);
            closeDialog = layout.findViewById(R.id.ic_close);
            editWeight = layout.findViewById(R.id.edit_weight);
            editVolume = layout.findViewById(R.id.edit_volume);
            saveBtn = layout.findViewById(R.id.btn_save);

            cusAdCon = layout.findViewById(R.id.cus_ad_con);
            cusAdTitle = layout.findViewById(R.id.cus_ad_name);
            cusAdEdit = layout.findViewById(R.id.edit_cus_ad);
            cusAdUnit = layout.findViewById(R.id.cus_ad_unit);

            dialogTitle = layout.findViewById(R.id.title);
            // The optional callback runs first, and the dialog is dismissed even when no close
            // listener was set.
            closeDialog.setOnClickListener(v -> {
                if (closeClick != null) {
                    closeClick.onCloseClick();
                }
                dialog.dismiss();
            });

            // Each field gets its own MoneyTextWatcher bound to that same field.
            editWeight.addTextChangedListener(new MoneyTextWatcher(editWeight));
            editVolume.addTextChangedListener(new MoneyTextWatcher(editVolume));
            cusAdEdit.addTextChangedListener(new MoneyTextWatcher(cusAdEdit));

            Employ employ = EmUtil.getEmployInfo();

            // A stored value of exactly 0 leaves the field empty; any other value is shown in the
            // default string form from concatenation.
            if (0d != employ.zaizhongVolume) {
                editVolume.setText("" + employ.zaizhongVolume);
            }

            if (0d != employ.zaizhongWeight) {
                editWeight.setText("" + employ.zaizhongWeight);
            }

            // A non-blank commonLoadName turns on the third row: the title gets "/" plus the name,
            // and the label, unit, hint and current number are filled in; otherwise the whole row
            // is hidden and its text stays unset.
            if (StringUtils.isNotBlank(employ.commonLoadName)) {
                dialogTitle.setText(context.getString(R.string.hy_left_weight) + "/" + employ.commonLoadName);
                cusAdTitle.setText(employ.commonLoadName + "：");
                cusAdUnit.setText(employ.commonLoadUnit);
                cusAdEdit.setHint("请输入" + employ.commonLoadName);
                cusAdEdit.setText(employ.commonLoadNum + "");
            } else {
                cusAdCon.setVisibility(View.GONE);
            }

            saveBtn.setOnClickListener(v -> {
                // With no apply listener the click does nothing, not even validation.
                if (applyClick != null) {
                    String weightStr = editWeight.getText().toString(),
                            volumeStr = editVolume.getText().toString(),
                            cusAdStr = cusAdEdit.getText().toString();

                    // Weight and volume must be non-blank, and the custom text may be blank only
                    // when commonLoadName is blank, that is, when its row is hidden; for example,
                    // name "X" with an empty custom field shows hy_please_edit_all.
                    if (!StringUtils.isBlank(weightStr) && !StringUtils.isBlank(volumeStr)
                            && (!StringUtils.isBlank(cusAdStr) || !StringUtils.isNotBlank(employ.commonLoadName))) {
                        double weight = Double.parseDouble(weightStr),
                                volume = Double.parseDouble(volumeStr),
                                cus;
                        // A blank custom field, which passes the check above only when its row is
                        // hidden, counts as 0.
                        if (StringUtils.isBlank(cusAdStr)) {
                            cus = 0;
                        } else {
                            cus = Double.parseDouble(cusAdStr);
                        }

                        // Zero checks run in the order weight, volume, custom, so only the first
                        // failing one is reported; a custom value of 0 is rejected only while its
                        // row is shown.
                        if (weight == 0d) {
                            ToastUtil.showMessage(context, context.getString(R.string.hy_0_weight));
                        } else if (volume == 0d) {
                            ToastUtil.showMessage(context, context.getString(R.string.hy_0_volume));
                        } else if (cus == 0d && StringUtils.isNotBlank(employ.commonLoadName)) {
                            ToastUtil.showMessage(context, "剩余" + employ.commonLoadName + "为0时请选择满载状态");
                        } else {
                            // The callback gets the parsed values before the fields lose focus and
                            // the dialog closes.
                            applyClick.onApplyClick(weight, volume, cus);
                            editVolume.clearFocus();
                            editWeight.clearFocus();
                            cusAdEdit.clearFocus();
                            dialog.dismiss();
                        }
                    } else {
                        ToastUtil.showMessage(context, context.getString(R.string.hy_please_edit_all));
                    }

                }
            });

            dialog.setContentView(layout);
            // Touches outside do not close the dialog, which leaves the close and save buttons to
            // end it.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
