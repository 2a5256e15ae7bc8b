/*
 * Runs the forgotten-password flow: the user enters an enterprise code, a phone number and an
 * image captcha, requests an SMS code, then verifies that code before moving on to set a new
 * password. Text watchers on the four inputs reload the captcha image and enable the submit button
 * only when every field is filled. A successful SMS request starts a one-second Timer countdown
 * that locks the send button for 60 ticks. Enterprise codes saved in preferences as one
 * comma-separated string feed a dropdown popup, and deleting an entry there writes the shortened
 * list back.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.CustomPopWindow;
import com.evterel.component.widget.LoadingButton;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.PopAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPswActivity extends RxBaseActivity {

    TextView getCode;
    ImageView imgCode;
    EditText editQiye;
    EditText editAccount;
    EditText editCode;

    EditText edit_img_code;

    LoadingButton loadingButton;

    Timer timer;
    TimerTask timerTask;

    /**
     * Countdown tick counter shared by the timer task and its UI-thread updates; it is reset to 0
     * when the countdown ends.
     */
    int count = 0;

    ImageView xiala;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_psw;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.login_forge_title);
        cusToolbar.setLeftBack(view -> finish());

        editAccount = findViewById(R.id.edit_account);
        editCode = findViewById(R.id.edit_code);
        editQiye = findViewById(R.id.edit_qiye);
        getCode = findViewById(R.id.hy_get_code);
        imgCode = findViewById(R.id.img_code_img);
        edit_img_code = findViewById(R.id.edit_img_code);
        loadingButton = findViewById(R.id.find_psw);

        // The captcha must be filled to request an SMS code, but the SMS code field itself is not
        // checked here.
        getCode.setOnClickListener(view -> {
            String qiyeCode = editQiye.getText().toString();
            String phone = editAccount.getText().toString();
            String imgCode = edit_img_code.getText().toString();

            if (StringUtils.isBlank(qiyeCode)) {
                ToastUtil.showMessage(this, getString(R.string.login_pl_edit_qiye));
            } else if (StringUtils.isBlank(phone)) {
                ToastUtil.showMessage(this, getString(R.string.login_pl_phone));
            } else if (StringUtils.isBlank(imgCode)) {
                ToastUtil.showMessage(this, getString(R.string.login_pl_img_code));
            } else {
                getCode(qiyeCode, phone, imgCode);
            }
        });

        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImgCode(editAccount.getText().toString(), editQiye.getText().toString());
            }
        });

        // All four fields share one watcher class, which works out which field changed from its
        // view id.
        editAccount.addTextChangedListener(new MyChangeListener(editAccount));
        editQiye.addTextChangedListener(new MyChangeListener(editQiye));
        editCode.addTextChangedListener(new MyChangeListener(editCode));
        edit_img_code.addTextChangedListener(new MyChangeListener(edit_img_code));

        // These prefills come after the watchers are attached, so they fire the watcher, which
        // loads the captcha once both values are present.
        editQiye.setText(getIntent().getStringExtra("qiyeCode"));
        editAccount.setText(getIntent().getStringExtra("phone"));

        loadingButton.setOnClickListener(view -> {
            String qiyeCode = editQiye.getText().toString();
            String phone = editAccount.getText().toString();
            String codeStr = editCode.getText().toString();

            verifyCode(qiyeCode, phone, codeStr);
        });
        xiala = findViewById(R.id.xiala);
        initQiye();

    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each countdown builds a new Timer
     * and task. The task runs at once and then every 1000 ms: ticks with count 0..59 show 60s down
     * to 1s, and the tick that sees count 60 stops the timer, resets count and restores the button
     * label.
     */
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count < 60) {
                    getCode.setClickable(false);
                    runOnUiThread(() -> {
                        getCode.setText((60 - count) + "s");
                        count++;
                    });
                } else {
                    // Cancelling first stops further ticks before the counter and label are reset.
                    cancelTimer();
                    count = 0;
                    getCode.setClickable(true);
                    runOnUiThread(() -> {
                        getCode.setText(getString(R.string.hy_get_code));
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Null checks cover an activity destroyed before any countdown was started.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the background task so it no longer updates views after the activity is gone.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Asks the server to send an SMS code for the given enterprise, phone and captcha under the
     * reset_password type. The countdown starts only in onNext, which runs after HttpResultFunc
     * has mapped the response.
     */
    private void getCode(String qiyeCode, String phone, String imgCode) {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        Observable<Object> observable = mcService.getHyCode(qiyeCode, phone, imgCode, "reset_password")
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber(this, true, true, new NoErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object object) {
                initTimer();
            }

        })));
    }

    /**
     * Checks the SMS code with the server. On success it passes the phone and enterprise id to
     * ChangePswActivity and finishes this screen, so Back does not return to it.
     */
    private void verifyCode(String enterpriseId, String phone, String verifyCode) {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        Observable<Object> observable = mcService.verifyCode(enterpriseId, phone, verifyCode,
                "reset_password")
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber(this, true, true, new NoErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object object) {
                Intent intent = new Intent(ForgetPswActivity.this, ChangePswActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("enterpriseId", enterpriseId);
                startActivity(intent);
                finish();
            }
        })));
    }

    /**
     * Hides the enterprise row when Config.COMM_USE is off. It shows the dropdown arrow only when
     * some enterprise code has been saved, and splits the saved string into strList.
     */
    private void initQiye() {
        if (!Config.COMM_USE) {
            findViewById(R.id.qiye_con).setVisibility(View.GONE);
        }
        String saveStr = XApp.getMyPreferences().getString("qiye_code", "");
        if (StringUtils.isBlank(saveStr)) {
            xiala.setVisibility(View.GONE);
        } else {
            xiala.setVisibility(View.VISIBLE);
        }
        xiala.setOnClickListener(view -> selectedQiye());

        strList.clear();

        if (saveStr.contains(",")) {
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
            // the remove in onDataDelete.
            strList = new ArrayList<>(Arrays.asList(saveStr.split(",")));
        } else {
            strList.add(saveStr);
        }
    }

    CustomPopWindow mListPopWindow;

    /**
     * Saved enterprise codes in stored order, shared between initQiye, the popup adapter and the
     * delete handler.
     */
    List<String> strList = new ArrayList<>();

    /**
     * Builds a new full-width popup each time the arrow is tapped and anchors it under the
     * enterprise field.
     */
    private void initPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);

        handleListView(contentView);

        mListPopWindow = new CustomPopWindow.PopupWindowBuilder(this)//显示的布局，还可以通过设置一个View
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
                .showAsDropDown(editQiye, 0, 0);

        // Hides the hide_able_con area while the popup is open; the dismiss listener makes it
        // visible again.
        findViewById(R.id.hide_able_con).setVisibility(View.INVISIBLE);

        mListPopWindow.getPopupWindow().setOnDismissListener(() -> findViewById(R.id.hide_able_con).setVisibility(View.VISIBLE));
    }

    private void handleListView(View contentView) {
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        final PopAdapter adapter = new PopAdapter();
        // The adapter receives both the list and the enterprise field's current text.
        adapter.setData(strList, editQiye.getText().toString());
        adapter.setOnItemClick(new PopAdapter.OnItemClick() {
            @Override
            public void onItemClick(String qiye) {
                editQiye.setText(qiye);
                // Places the cursor after the chosen code.
                editQiye.setSelection(qiye.length());
                mListPopWindow.dismiss();
            }

            @Override
            public void onDataDelete(String qiye, int position) {
                // Removes the entry from the shared list and refreshes the adapter with the same
                // list.
                strList.remove(position);
                adapter.setData(strList, editQiye.getText().toString());
                if (strList.size() > 0) {
                    // Rebuilds the saved string without a trailing comma; for example, deleting B
                    // from [A, B, C] stores "A,C".
                    StringBuilder sp = new StringBuilder();
                    for (int i = 0; i < strList.size(); i++) {
                        sp.append(strList.get(i));
                        if (i != strList.size() - 1) {
                            sp.append(",");
                        }
                    }

                    XApp.getPreferencesEditor().putString("qiye_code", sp.toString())
                            .apply();
                } else {
                    // With no codes left the preference is cleared and the arrow hidden, so the
                    // popup can't be reopened from an empty list.
                    XApp.getPreferencesEditor().putString("qiye_code", "").apply();
                    xiala.setVisibility(View.GONE);
                }
            }

        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void selectedQiye() {
        initPop();
    }

    /**
     * Loads the captcha only when both values are present and the phone has exactly 11 characters.
     * Any other input returns without touching the current image.
     */
    private void getImgCode(String phone, String enterpriseId) {
        if (StringUtils.isBlank(phone) || StringUtils.isBlank(enterpriseId) || phone.length() != 11) {
            return;
        }

        String path = Config.HOST + "app/kaptcha/image?phone=" + phone + "&enterpriseId=" + enterpriseId + "&type=reset_password";
        // Disk and memory caching are both turned off, so every load for the same URL fetches a
        // new captcha image from the server.
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.dark_gray)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        Glide.with(this).load(path).apply(options).into(imgCode);
    }

    class MyChangeListener implements TextWatcher {

        private EditText editText;

        public MyChangeListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Only the phone and enterprise fields feed the captcha URL, so only changes to them
            // reload the image.
            if (editText.getId() == editAccount.getId() || editText.getId() == editQiye.getId()) {
                String phone = editAccount.getText().toString();
                String qiyeCode = editQiye.getText().toString();

                getImgCode(phone, qiyeCode);

            }

            // The submit button is enabled only when all four fields are non-blank; any blank
            // field disables it and switches it to the other background.
            if (StringUtils.isNotBlank(editQiye.getText().toString()) && StringUtils.isNotBlank(editAccount.getText().toString())
                    && StringUtils.isNotBlank(editCode.getText().toString()) && StringUtils.isNotBlank(edit_img_code.getText().toString())) {

                loadingButton.setBackground(getResources().getDrawable(R.drawable.corners_big_accent));
                loadingButton.setEnabled(true);

            } else {
                loadingButton.setBackground(getResources().getDrawable(R.drawable.corners_button_press_bg));
                loadingButton.setEnabled(false);
            }

        }
    }

}
