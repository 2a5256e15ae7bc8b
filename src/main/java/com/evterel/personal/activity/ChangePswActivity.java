/*
 * Sets a new password for the phone and enterprise id passed in as Intent extras. A text watcher
 * on both fields lets the confirm button accept taps only while both fields are non-blank. A tap
 * checks that the two entries match, then posts them through McService.changePsw on the io
 * scheduler. On success it shows a toast on the main thread and closes the screen.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.LoadingButton;
import com.evterel.personal.McService;
import com.evterel.personal.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设置新密码
 */

public class ChangePswActivity extends RxBaseActivity {

    EditText editPsw;
    EditText editPswAgain;

    LoadingButton loadingButton;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_psw;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.login_change_title);
        cusToolbar.setLeftBack(view -> finish());

        editPsw = findViewById(R.id.edit_psw);
        editPswAgain = findViewById(R.id.edit_psw_again);
        loadingButton = findViewById(R.id.sure_change);

        // These are separate watcher instances, but each one reads both fields, so editing either
        // field re-evaluates the button.
        editPsw.addTextChangedListener(new MyChangeListener());
        editPswAgain.addTextChangedListener(new MyChangeListener());

        // The extra keyed enterpriseId is read into enterpriseCode and is sent back to the server
        // as the enterpriseId form field.
        String enterpriseCode = getIntent().getStringExtra("enterpriseId");
        String phone = getIntent().getStringExtra("phone");

        if (StringUtils.isBlank(enterpriseCode) || StringUtils.isBlank(phone)) {
            finish();
        }

        loadingButton.setOnClickListener(view -> {
            // The comparison is exact, so entries that differ only in case or spacing are rejected
            // here, before any request is made.
            if (!editPsw.getText().toString().equals(editPswAgain.getText().toString())) {
                ToastUtil.showMessage(this, "前后两次输入的密码不一致");
            } else {
                changePsw(enterpriseCode, phone);
            }
        });
        // setOnClickListener makes a view clickable, so this call must come after it. That way the
        // button starts out ignoring taps until the watcher sees text in both fields.
        loadingButton.setClickable(false);

    }

    private void changePsw(String enterpriseCode, String phone) {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);

        // Both entries are sent even though they already match. The call runs on the io scheduler
        // and delivers on the main thread, so the success callback can show a toast and finish.
        Observable<Object> observable = mcService.changePsw(phone, editPsw.getText().toString(), editPswAgain.getText().toString(), enterpriseCode)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        // The subscription is registered with mRxManager from the base activity. Only the success
        // callback is overridden, so any error handling rests with MySubscriber and its listener
        // type.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, true, new NoErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                ToastUtil.showMessage(ChangePswActivity.this, "修改密码成功");
                finish();
            }
        })));

    }

    /**
     * Only afterTextChanged does any work, and it runs after each edit to either field.
     */
    class MyChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (StringUtils.isNotBlank(editPsw.getText().toString()) &&
                    StringUtils.isNotBlank(editPswAgain.getText().toString())) {
                // The background and clickability are switched together, so the button looks
                // disabled whenever it ignores taps.
                loadingButton.setBackground(getResources().getDrawable(R.drawable.corners_big_accent));
                loadingButton.setClickable(true);
            } else {
                loadingButton.setBackground(getResources().getDrawable(R.drawable.corners_button_press_bg));
                loadingButton.setClickable(false);
            }
        }
    }
}
