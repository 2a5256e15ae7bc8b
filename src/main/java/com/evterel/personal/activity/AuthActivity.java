/*
 * Shows the stored profile from the Employ that EmUtil.getEmployInfo returns, split into a
 * personal panel and a vehicle panel that a two-button radio group switches between. Everything is
 * read once in initViews and nothing is refreshed later, so the screen shows whatever EmUtil
 * returned when it opened. Most certificate fields are shown only as verified or not verified,
 * depending on whether the stored value is blank. The avatar is loaded by Glide from the image
 * server.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.Employ;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;

/**
 * 司机信息认证
 */
@Route(path = "/personal/AuthActivity")
public class AuthActivity extends RxBaseActivity {

    CusToolbar cusToolbar;
    RadioGroup radioGroup;
    RadioButton leftRadio;
    RadioButton rightRadio;

    LinearLayout base_info_layout;
    LinearLayout car_info_layout;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_renzheng_msg);

        // The back arrow only finishes the activity; this screen has no state to save.
        cusToolbar.setLeftBack(v -> finish());

        radioGroup = findViewById(R.id.personal_radio_group);
        leftRadio = findViewById(R.id.radio_left);
        rightRadio = findViewById(R.id.radio_right);

        base_info_layout = findViewById(R.id.base_info_layout);
        car_info_layout = findViewById(R.id.car_info_layout);

        // Only two buttons exist, so any id other than the left one counts as the right tab, which
        // shows the vehicle panel and hides the personal one. Until the first change, the layout
        // decides which panel is visible.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_left) {
                base_info_layout.setVisibility(View.VISIBLE);
                car_info_layout.setVisibility(View.GONE);
            } else {
                base_info_layout.setVisibility(View.GONE);
                car_info_layout.setVisibility(View.VISIBLE);
            }
        });

        // Every view below reads from this object, so it must be non-null when the screen opens.
        Employ employ = EmUtil.getEmployInfo();

        TextView driverName = findViewById(R.id.driver_name);
        driverName.setText(employ.userName);

        TextView driverPhone = findViewById(R.id.driver_phone);
        driverPhone.setText(employ.phone);

        TextView contact = findViewById(R.id.emergency_contract);
        contact.setText(employ.emergencyContact);

        TextView emergencyPhone = findViewById(R.id.emergency_phone);
        emergencyPhone.setText(employ.emergencyPhone);

        TextView idNumber = findViewById(R.id.id_number);
        // The identity number itself is never shown. A blank value shows the not-verified label,
        // and anything else shows the verified label.
        idNumber.setText(StringUtils.isBlank(employ.idNumber) ? "未认证" : "已认证");

        TextView jiazhengNumber = findViewById(R.id.jiazheng_number);
        jiazhengNumber.setText(StringUtils.isBlank(employ.driverLicense) ? "未认证" : "已认证");

        TextView carPlate = findViewById(R.id.car_planet);
        carPlate.setText(employ.numberPlate);

        TextView carType = findViewById(R.id.car_type);
        carType.setText(employ.carTypeName);

        TextView oilType = findViewById(R.id.oil_type);
        oilType.setText(employ.oilType);

        TextView xingshi = findViewById(R.id.xingshi_zheng);
        xingshi.setText(StringUtils.isBlank(employ.driverLicense) ? "未认证" : "已认证");

        TextView yunyingzheng = findViewById(R.id.yunyingzheng);
        yunyingzheng.setText(StringUtils.isBlank(employ.operationCertificate) ? "未认证" : "已认证");

        TextView tongxingzheng = findViewById(R.id.tongxingzheng);
        // The pass certificate is the only document shown by its value; a blank value shows a
        // "none" label instead.
        tongxingzheng.setText(StringUtils.isBlank(employ.passCertificate) ? "无" : employ.passCertificate);

        ImageView avatar = findViewById(R.id.driver_photo);

        // The placeholder shows until the photo arrives. ALL keeps both the source and the
        // transformed image in the disk cache, so later opens can skip the download.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.hy_personal_def)
                .transform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The URL is the server prefix joined to the stored photo value, so driverPhoto must hold
        // a path relative to Config.IMG_SERVER.
        Glide.with(this)
                .load(Config.IMG_SERVER + employ.driverPhoto)
                .apply(options)
                .into(avatar);

    }
}
