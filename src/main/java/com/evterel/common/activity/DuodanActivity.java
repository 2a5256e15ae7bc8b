/*
 * Shows the goods of one order (a HyOrder passed in the launching intent) as a vertical list and
 * keeps the two bottom buttons in step with that order's status. A tap on a list item opens
 * OrderDetailActivity with the whole order and the tapped position. The field hyOrder is shared
 * state: initViews reads it, the status listener edits its status, and onActivityResult may
 * replace it. Every path that changes the order ends by calling OrderStatusHelper.showBtn, so the
 * buttons are redrawn from the current status.
 */
package com.evterel.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.evterel.common.R;
import com.evterel.common.adapter.DuodanAdapter;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.mvp.order_detail.OrderDetailActivity;
import com.evterel.common.util.OrderStatusHelper;
import com.evterel.common.widget.OrderDividerDecoration;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

/**
 * 多单页
 */
public class DuodanActivity extends RxBaseActivity {

    RecyclerView  recyclerView;
    Button        leftBtn;
    Button        rightBtn;
    DuodanAdapter adapter;
    HyOrder       hyOrder;
    CusToolbar    cusToolbar;

    OrderStatusHelper orderStatusHelper;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_duodan;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The intent must carry a HyOrder under "hyOrder", because goodsList and status are read
        // below with no null check.
        hyOrder = (HyOrder) getIntent().getSerializableExtra("hyOrder");
        cusToolbar = findViewById(R.id.cus_toolbar);
        recyclerView = findViewById(R.id.duodan_recycler);
        leftBtn = findViewById(R.id.refuse_btn);
        rightBtn = findViewById(R.id.accept_btn);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.addItemDecoration(new OrderDividerDecoration(this));
        adapter = new DuodanAdapter(this);
        // The detail screen receives the whole order plus the tapped index, and request code 153
        // lets onActivityResult recognise the return from it.
        adapter.setListener(position -> {
            Intent intent = new Intent(DuodanActivity.this, OrderDetailActivity.class);
            intent.putExtra("hyOrder", hyOrder);
            intent.putExtra("position", position);
            startActivityForResult(intent, 153);
        });
        recyclerView.setAdapter(adapter);
        cusToolbar.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cusToolbar.setTitle(R.string.hy_duo_xiadan);
        adapter.setOrders(hyOrder.goodsList);
        orderStatusHelper = new OrderStatusHelper(this);
        // A status change only updates the status field on the held order and then redraws the
        // buttons from it.
        orderStatusHelper.setOnStatusChangeListener(new OrderStatusHelper.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int orderStatus, int consumeType) {
                hyOrder.status = orderStatus;
                orderStatusHelper.showBtn(hyOrder, leftBtn, rightBtn, 0);
            }
        });
        // Draws the first button state; this class always passes 0 as the last argument.
        orderStatusHelper.showBtn(hyOrder, leftBtn, rightBtn, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, so neither request code changes anything on
        // cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 153) {//点击订单回来
                HyOrder order = (HyOrder) data.getSerializableExtra("hyOrder");
                if (order != null) {
                    // A returned order with status 1 closes this screen; any other status replaces
                    // the held order entirely, so later button updates use the detail screen's
                    // copy.
                    if (order.status == 1) {
                        finish();
                    } else {
                        hyOrder = order;
                        orderStatusHelper.showBtn(hyOrder, leftBtn, rightBtn, 0);
                    }
                }
            } else if (requestCode == 152) {
                // A missing "type" extra reads as 0, so it maps to status 5; any non-zero type
                // maps to status 8.
                int type = data.getIntExtra("type", 0);
                if (type == 0) {
                    hyOrder.status = 5;
                } else {
                    hyOrder.status = 8;
                }
                orderStatusHelper.showBtn(hyOrder, leftBtn, rightBtn, 0);
            }
        }
    }
}
