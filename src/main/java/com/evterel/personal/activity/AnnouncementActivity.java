package com.evterel.personal.activity;

import android.os.Bundle;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;

/**
 * No call in the app fetches announcements, so this shows the empty state only.
 */
public class AnnouncementActivity extends RxBaseActivity {

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_announcement;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle(R.string.hy_announcement);
        cusToolbar.setLeftBack(v -> finish());
    }
}
