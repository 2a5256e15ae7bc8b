/*
 * Lets the user choose a recharge amount, either from six preset radio buttons or by typing it,
 * plus a payment method from three rows, and then validates the choice. Two fields are shared
 * between the listeners. money is set by preset clicks, zeroed when the input gains focus, and
 * parsed from the input on submit only while the input still has focus. payType is set by the
 * method rows. Clicking a preset clears the input's focus, and focusing the input unchecks every
 * preset, so the amount comes from one source at a time. Submit rejects a zero amount first, then
 * a blank method, and otherwise shows a toast naming the method and amount.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;

public class RechargeActivity extends RxBaseActivity {
    CusToolbar cusToolbar;
    RadioButton radio1;
    RadioButton radio2;
    RadioButton radio3;
    RadioButton radio4;
    RadioButton radio5;
    RadioButton radio6;
    EditText editMoney;
    RelativeLayout payUnionCon;
    RelativeLayout payWechatCon;
    RelativeLayout payZfbCon;
    CheckBox wechatCheckbox;
    CheckBox zfbCheckbox;
    CheckBox unionCheckbox;
    Button rechargeNow;

    /**
     * Empty until a method row is clicked, then "union", "wechat" or "ali"; submit maps "ali" and
     * "union" to their names, and anything else, including "wechat", gets the WeChat name.
     */
    private String payType = "";
    /**
     * Starts at 0, which submit treats as no amount chosen.
     */
    private double money;//充值的金额

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_recharge);
        cusToolbar.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radio1 = findViewById(R.id.radio_1);
        radio2 = findViewById(R.id.radio_2);
        radio3 = findViewById(R.id.radio_3);
        radio4 = findViewById(R.id.radio_4);
        radio5 = findViewById(R.id.radio_5);
        radio6 = findViewById(R.id.radio_6);
        editMoney = findViewById(R.id.edit_money);
        payUnionCon = findViewById(R.id.pay_union_con);
        payWechatCon = findViewById(R.id.pay_wechat_con);
        payZfbCon = findViewById(R.id.pay_zfb_con);
        wechatCheckbox = findViewById(R.id.pay_wechat_checkbox);
        zfbCheckbox = findViewById(R.id.pay_zfb_checkbox);
        unionCheckbox = findViewById(R.id.pay_union_checkbox);
        rechargeNow = findViewById(R.id.recharge_now);

        initRadio();

        rechargeNow.setOnClickListener(view -> {
            PhoneUtil.hideKeyboard(RechargeActivity.this);
            // a typed amount only counts while the input field is focused
            if (editMoney.hasFocus()) {
                // Blank text leaves money at the 0 set on focus. Unparseable text sets it to 0,
                // which the check below rejects.
                if (StringUtils.isNotBlank(editMoney.getText().toString())) {
                    try {
                        money = Double.parseDouble(editMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        money = 0;
                    }
                }
            }
            // Examples: typing "abc" with focus parses to 0 and is rejected here; picking a preset
            // labelled "¥50" leaves 50.0 and moves on to the method check.
            if (money == 0) {
                ToastUtil.showMessage(RechargeActivity.this, "请选择或输入合法的金额");
            } else if (StringUtils.isBlank(payType)) {
                ToastUtil.showMessage(RechargeActivity.this, "请选择充值类型");
            } else {
                String payName = "微信支付";
                if (payType.equals("ali")) {
                    payName = "支付宝支付";
                } else if (payType.equals("union")) {
                    payName = "银联支付";
                }
                // money is a double, so an amount of 50 appears in the message as 50.0.
                ToastUtil.showMessage(RechargeActivity.this, "选择用" + payName + "充值" + money + "元");

            }
        });
    }

    /**
     * Attaches one listener per preset, the focus listener on the amount field, and one listener
     * per payment row, each row bound to its own checkbox.
     */
    private void initRadio() {
        radio1.setOnClickListener(new MyClickListener(radio1));
        radio2.setOnClickListener(new MyClickListener(radio2));
        radio3.setOnClickListener(new MyClickListener(radio3));
        radio4.setOnClickListener(new MyClickListener(radio4));
        radio5.setOnClickListener(new MyClickListener(radio5));
        radio6.setOnClickListener(new MyClickListener(radio6));
        // Focusing the field unchecks all presets and drops their amount, so only the typed
        // amount counts.
        editMoney.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                money = 0;
                radio1.setChecked(false);
                radio2.setChecked(false);
                radio3.setChecked(false);
                radio4.setChecked(false);
                radio5.setChecked(false);
                radio6.setChecked(false);
            }
        });

        payWechatCon.setOnClickListener(new TypeClickListener(wechatCheckbox));
        payZfbCon.setOnClickListener(new TypeClickListener(zfbCheckbox));
        payUnionCon.setOnClickListener(new TypeClickListener(unionCheckbox));
    }

    /**
     * Shared handler for the six presets; each instance holds the button it was built for.
     */
    class MyClickListener implements View.OnClickListener {
        RadioButton radioButton;

        public MyClickListener(RadioButton button) {
            this.radioButton = button;
        }

        @Override
        public void onClick(View v) {
            // Unchecking all six before checking this one keeps exactly one preset checked.
            radio1.setChecked(false);
            radio2.setChecked(false);
            radio3.setChecked(false);
            radio4.setChecked(false);
            radio5.setChecked(false);
            radio6.setChecked(false);

            radioButton.setChecked(true);
            try {
                // The amount comes from the button's label with the ¥ sign removed, so "¥100"
                // gives 100.0; a label that still fails to parse sets 0, which submit rejects.
                money = Double.parseDouble(radioButton.getText().toString().replace("¥", ""));
            } catch (NumberFormatException e) {
                money = 0;
            }
            PhoneUtil.hideKeyboard(RechargeActivity.this);
            // With focus cleared, submit skips the input and keeps this preset amount; the focus
            // listener only resets money when focus is gained, so clearing focus leaves it intact.
            editMoney.clearFocus();
        }
    }

    /**
     * Handler for the payment rows; the checkbox passed in decides which payType is stored.
     */
    class TypeClickListener implements View.OnClickListener {
        CheckBox checkBox;

        public TypeClickListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // All three are cleared first, so only the clicked method shows as selected.
            unionCheckbox.setChecked(false);
            wechatCheckbox.setChecked(false);
            zfbCheckbox.setChecked(false);

            checkBox.setChecked(true);
            // The match is by view id; a checkbox with none of these three ids would be checked
            // while payType keeps its previous value.
            if (checkBox.getId() == R.id.pay_union_checkbox) {
                payType = "union";
            } else if (checkBox.getId() == R.id.pay_wechat_checkbox) {
                payType = "wechat";
            } else if (checkBox.getId() == R.id.pay_zfb_checkbox) {
                payType = "ali";
            }
        }
    }
}
