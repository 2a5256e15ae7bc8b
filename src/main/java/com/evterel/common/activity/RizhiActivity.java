/*
 * Shows a screen with a back-button toolbar and a vertical list of Rizhi entries. The list is
 * built locally by buildData and set on the adapter once in initViews.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.common.R;
import com.evterel.common.adapter.RizhiAdapter;
import com.evterel.common.entity.Rizhi;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;
import java.util.List;

public class RizhiActivity extends RxBaseActivity {

    private CusToolbar cusToolbar;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    RecyclerView recyclerView;

    private RizhiAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rizhi;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cusToolbar.setTitle(R.string.hy_rizhi);
        recyclerView = findViewById(R.id.rizhi_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RizhiAdapter(this);
        recyclerView.setAdapter(adapter);
        // The list is set once at startup and is not refreshed afterwards.
        adapter.setRizhiList(buildData());
    }

    /**
     * Builds three entries, each with the same place text and the current time in milliseconds
     * read as it is created, so the times are equal or a few milliseconds apart.
     */
    public List<Rizhi> buildData() {
        List<Rizhi> rizhis = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Rizhi rizhi = new Rizhi();
            rizhi.place = "成都市温江区";
            rizhi.time = System.currentTimeMillis();
            rizhis.add(rizhi);
        }
        return rizhis;
    }
}
