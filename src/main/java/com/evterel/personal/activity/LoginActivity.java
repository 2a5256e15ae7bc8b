/*
 * Signs a driver in. The login button checks the enterprise code, phone and password in that order
 * and sends the request only when none is blank. On success the response is stored as an Employ,
 * and its id, its token and the merged list of enterprise codes go to shared preferences. The work
 * screen then opens and this one finishes. When Config.COMM_USE is false, the enterprise field is
 * hidden and Config.ENTERPRISE_ID is used in its place everywhere.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.Employ;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.McService;
import com.evterel.personal.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/personal/LoginActivity")
public class LoginActivity extends RxBaseActivity {

    EditText editQiye;
    EditText editAccount;
    EditText editPsw;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        editQiye = findViewById(R.id.edit_qiye);
        editAccount = findViewById(R.id.edit_account);
        editPsw = findViewById(R.id.edit_psw);
        if (!Config.COMM_USE) {
            findViewById(R.id.qiye_con).setVisibility(View.GONE);
        }

        findViewById(R.id.login_btn).setOnClickListener(v -> {
            String qiyeCode = qiyeCode();
            String phone = editAccount.getText().toString();
            String psw = editPsw.getText().toString();
            // The first blank field shows its own toast and stops there; no request goes out.
            if (StringUtils.isBlank(qiyeCode)) {
                ToastUtil.showMessage(this, getString(R.string.login_pl_edit_qiye));
            } else if (StringUtils.isBlank(phone)) {
                ToastUtil.showMessage(this, getString(R.string.login_pl_phone));
            } else if (StringUtils.isBlank(psw)) {
                ToastUtil.showMessage(this, getString(R.string.login_pl_psw));
            } else {
                login(qiyeCode, phone, psw);
            }
        });

        findViewById(R.id.forget_psw).setOnClickListener(v -> {
            Intent intent = new Intent(this, ForgetPswActivity.class);
            // Hands over whatever code and phone are currently entered, even if they are blank.
            intent.putExtra("qiyeCode", qiyeCode());
            intent.putExtra("phone", editAccount.getText().toString());
            startActivity(intent);
        });

        // Opens the register URL with the configured enterprise id appended, in whatever app
        // handles ACTION_VIEW.
        findViewById(R.id.register).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.REGISTER_URL + Config.ENTERPRISE_ID))));
    }

    private String qiyeCode() {
        return Config.COMM_USE ? editQiye.getText().toString() : Config.ENTERPRISE_ID;
    }

    private void login(String qiyeCode, String phone, String psw) {
        McService mcService = ApiManager.getInstance().createApi(Config.HOST, McService.class);
        // The device id from PhoneUtil goes along with the credentials and the fixed strings.
        Observable<Object> observable = mcService.login(phone, psw, qiyeCode, "transfer", "driver", "android", PhoneUtil.getUDID(XApp.getInstance()))
                .map(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, data -> {
            Gson gson = new Gson();
            // The data is turned into a JSON tree once, so the Employ and the token come from the
            // same object; the token field must be present, since its value is read with
            // getAsString.
            JsonObject json = gson.toJsonTree(data).getAsJsonObject();
            Employ employ = gson.fromJson(json, Employ.class);
            employ.saveOrUpdate();

            // Codes are kept as one comma-separated string: "" becomes "C3", "A1,B2" becomes
            // "A1,B2,C3", and logging in again with B2 leaves "A1,B2" unchanged.
            String saved = XApp.getMyPreferences().getString("qiye_code", "");
            if (StringUtils.isBlank(saved)) {
                saved = qiyeCode;
            } else if (!Arrays.asList(saved.split(",")).contains(qiyeCode)) {
                saved = saved + "," + qiyeCode;
            }
            XApp.getPreferencesEditor()
                    .putLong("employ_id", employ.id)
                    .putString("token", json.get("token").getAsString())
                    .putString("qiye_code", saved)
                    .apply();

            // finish() removes the login screen, so going back from the work screen does not
            // return to it.
            ARouter.getInstance().build("/common/WorkActivity").navigation(this);
            finish();
        })));
    }
}
