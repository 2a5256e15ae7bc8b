/*
 * Withdrawal form. On start, two requests fill rule and balance, and each shows its result.
 * apply() then checks the parsed amount against zero, the rule's range and the balance, then the
 * three bank fields, in that order. It submits only when all checks pass and finishes after a
 * successful submit. The amount field carries a MoneyTextWatcher, so the parsed value has at most
 * two decimals.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.MoneyTextWatcher;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.evterel.personal.entity.TixianRule;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Withdraw: the amount must lie within the rule's fromFee..toFee (toFee 0 = no upper limit) and
 * not exceed the balance.
 */
public class TixianActivity extends RxBaseActivity {

    TextView ruleText;
    TextView balanceText;
    EditText editMoney;
    EditText editBank;
    EditText editBankNo;
    EditText editBankUser;

    /**
     * Null until the rules request succeeds; apply() skips the range check while it is null.
     */
    TixianRule rule;
    /**
     * 0 until the balance arrives, so before that any positive amount fails the balance check.
     */
    double balance;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tixian;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_tixian);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setRightText(R.string.hy_tixian_record, v -> startActivity(new Intent(this, TixianRecordActivity.class)));

        ruleText = findViewById(R.id.rule_text);
        balanceText = findViewById(R.id.balance);
        editMoney = findViewById(R.id.edit_money);
        editBank = findViewById(R.id.edit_bank);
        editBankNo = findViewById(R.id.edit_bank_no);
        editBankUser = findViewById(R.id.edit_bank_user);
        editMoney.addTextChangedListener(new MoneyTextWatcher(editMoney));

        findViewById(R.id.tixian_btn).setOnClickListener(v -> apply());

        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        Observable<TixianRule> ruleObservable = mcService.tixianRules()
                .map(new HttpResultFunc<TixianRule>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(ruleObservable.subscribe(new MySubscriber<TixianRule>(this, false, false, r -> {
            rule = r;
            // Shows the fee and the per-request range, with the optional comment on a second line;
            // a null comment adds nothing.
            ruleText.setText("手续费" + r.basicFee + "元，单笔" + r.fromFee + "~" + r.toFee + "元\n"
                    + (r.comment == null ? "" : r.comment));
        })));

        Observable<Double> balanceObservable = mcService.queryBalance()
                .map(new HttpResultFunc<Double>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(balanceObservable.subscribe(new MySubscriber<Double>(this, false, false, money -> {
            // A null balance is treated as 0.
            balance = money == null ? 0.0 : money;
            balanceText.setText("¥" + balance);
        })));
    }

    private void apply() {
        double amount;
        try {
            // Empty or non-numeric input becomes 0 and so fails the first check.
            amount = Double.parseDouble(editMoney.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String bank = editBank.getText().toString();
        String bankNo = editBankNo.getText().toString();
        String bankUser = editBankUser.getText().toString();
        if (amount <= 0) {
            ToastUtil.showMessage(this, "请输入合法金额");
        } else if (rule != null && (amount < rule.fromFee || (rule.toFee > 0 && amount > rule.toFee))) {
            ToastUtil.showMessage(this, "单笔提现金额需在" + rule.fromFee + "~" + rule.toFee + "元之间");
        } else if (amount > balance) {
            ToastUtil.showMessage(this, "余额不足");
        } else if (StringUtils.isBlank(bank) || StringUtils.isBlank(bankNo) || StringUtils.isBlank(bankUser)) {
            ToastUtil.showMessage(this, "请填写完整的银行卡信息");
        } else {
            Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, McService.class)
                    .tixian(amount, bank, bankNo, bankUser, 1)
                    .map(new HttpResultFunc<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // The screen closes only from this success callback, after the toast.
            mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, o -> {
                ToastUtil.showMessage(this, "提现申请已提交");
                finish();
            })));
        }
    }
}
