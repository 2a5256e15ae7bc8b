/*
 * Lets the user report a problem with an order: it fetches a list of reasons from the server,
 * builds one radio button per reason, and posts the chosen reason for the order. Each radio
 * button's id equals its index in exceptionItems, and the click and focus handlers rely on that to
 * look items up. The last item in the list acts as the free-text option: its message comes from
 * the edit box while its aberrantId still comes from the item. Until the list arrives the group is
 * empty, so submitting only shows the "select a reason" prompt.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evterel.common.CommApiService;
import com.evterel.common.R;
import com.evterel.common.entity.ExceptionItem;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.PostException;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExceptionActivity extends RxBaseActivity {

    private CusToolbar              cusToolbar;
    private RadioGroup              group;
    private EditText                editException;
    private Button                  exceptionApply;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    /**
     * Read from the intent; supplies companyId and orderId for the report.
     */
    private HyOrder hyOrder;

    /**
     * Set by the submit handler just before postException reads them.
     */
    private String         reason;
    private Long           aberrantId;
    /**
     * Starts empty and is replaced by the server list; radio ids are indexes into it.
     */
    private List<ExceptionItem> exceptionItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_exception;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        hyOrder = (HyOrder) getIntent().getSerializableExtra("hyOrder");
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(R.string.hy_apply_exception);
        group = findViewById(R.id.radio_group);
        exceptionData();
        editException = findViewById(R.id.exception_edit);
        exceptionApply = findViewById(R.id.exception_apply);

        // Three cases: nothing checked (id -1) shows a prompt, the last option with blank text
        // asks for input, and otherwise the report is built and sent.
        exceptionApply.setOnClickListener(v -> {
            //提交异常上报
            if (group.getCheckedRadioButtonId() == -1) {
                ToastUtil.showMessage(ExceptionActivity.this, "请选择或输入理由");
            } else if (group.getCheckedRadioButtonId() == exceptionItems.size() - 1
            && StringUtils.isBlank(editException.getText().toString())) {
                ToastUtil.showMessage(ExceptionActivity.this, getString(R.string.hy_exception_edit));
            } else {
               // For example, with four items, ids 0 to 2 send the item's own reason text, while
               // id 3 sends the typed text with item 3's aberrantId.
               if (group.getCheckedRadioButtonId()  < exceptionItems.size() - 1) {
                   reason = exceptionItems.get(group.getCheckedRadioButtonId()).reason;
                   aberrantId= exceptionItems.get(group.getCheckedRadioButtonId()).aberrantId;
               } else {
                   reason = editException.getText().toString();
                   aberrantId= exceptionItems.get(group.getCheckedRadioButtonId()).aberrantId;
               }

               postException();
            }
        });

        // Moves focus into the edit box only when the last, free-text option is checked.
        group.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == exceptionItems.size() - 1) {
                editException.requestFocus();
            } else {
                editException.clearFocus();
            }

        });
    }

    private void postException() {
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        PostException postException = new PostException();
        postException.aberrantMessage = reason;
        postException.aberrantTypeId = aberrantId;
        postException.companyId = hyOrder.companyId;
        postException.orderId = hyOrder.orderId;
        // The employee id comes from EmUtil, not from the order.
        postException.userId = EmUtil.getEmployId();

        // The report is sent as a UTF-8 JSON body holding the PostException fields serialised by
        // Gson.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(postException));

        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // toast and finish below run on the UI thread.
        Observable<Object> observable = apiService.postException(body)
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is registered with mRxManager from the base class; on success a toast
        // is shown and the screen closes.
        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, o -> {
            ToastUtil.showMessage(ExceptionActivity.this, "异常上报成功");
            finish();
        })));

    }

    private void exceptionData() {
        CommApiService apiService = ApiManager.getInstance().createApi(Config.HOST, CommApiService.class);
        Observable<List<ExceptionItem>> observable = apiService.exceptionData()
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, false, new NoErrSubscriberListener<List<ExceptionItem>>() {
            @Override
            public void onNext(List<ExceptionItem> items) {
                // A null or empty list leaves the group with no buttons and exceptionItems still
                // empty.
                if (items == null || items.size() == 0){
                    return ;
                }

                exceptionItems = items;
                for (int i = 0; i < exceptionItems.size(); i++) {
                    RadioButton radioButton = new RadioButton(ExceptionActivity.this);
                    // Left padding of 10dp, converted to pixels for this screen's density.
                    radioButton.setPadding(DensityUtil.dp2px(ExceptionActivity.this, 10), 0, 0, 0);
                    radioButton.setButtonDrawable(R.drawable.hy_check_selector);
                    radioButton.setTextColor(getResources().getColor(R.color.text_default));
                    radioButton.setTextSize(16);
                    // The id is set to the index i so checked ids map straight back to
                    // exceptionItems.
                    radioButton.setId(i);
                    radioButton.setGravity(Gravity.CENTER_VERTICAL);
                    if (i < exceptionItems.size()) {
                        ExceptionItem item = exceptionItems.get(i);
                        radioButton.setText(item.reason);
                    }
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The right margin is 10dp converted to pixels, while the bottom margin is a
                    // raw 10 pixels.
                    params.setMargins(0, 0, DensityUtil.dp2px(ExceptionActivity.this, 10), 10);
                    group.addView(radioButton, params);
                }
            }
        })));
    }
}
