package com.evterel.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evterel.common.R;
import com.evterel.common.fragment.FinishedFragment;
import com.evterel.common.fragment.RunningFragment;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

/**
 * My jobs: running and finished orders in two tabs. The tabs show and hide their fragments, so
 * the one shown again refreshes itself (onHiddenChanged).
 */
public class MyJobActivity extends RxBaseActivity {

    private RunningFragment running;
    private FinishedFragment finished;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_job;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(R.string.hy_my_job);

        RadioButton runningTab = findViewById(R.id.tab_running);
        running = new RunningFragment();
        running.setChangedListener(count -> runningTab.setText(getString(R.string.hy_running_count, count)));
        finished = new FinishedFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.job_container, running)
                .add(R.id.job_container, finished)
                .hide(finished)
                .commit();

        RadioGroup tabs = findViewById(R.id.job_tabs);
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            Fragment show = checkedId == R.id.tab_running ? running : finished;
            getSupportFragmentManager().beginTransaction()
                    .hide(show == running ? finished : running)
                    .show(show)
                    .commit();
        });
    }
}
