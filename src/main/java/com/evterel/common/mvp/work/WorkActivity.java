/*
 * Runs the driver's main screen: a side drawer with the driver's profile, an online panel that
 * lists orders, and an offline panel that shows income statistics. A DragTopLayout switches
 * between the two panels, with the top position meaning online and the bottom meaning offline.
 * When the driver drags the panel, the activity calls presenter.online() or presenter.offline(),
 * and the presenter answers through onOfflineSuc or onOfflineFailed. Each presenter result arrives
 * through a WorkContract.View method, which updates the widgets found in the three init methods.
 * The new-order receiver and the location observer are registered in onStart and removed in
 * onStop.
 */
package com.evterel.common.mvp.work;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.activity.BaoxiaoRecordActivity;
import com.evterel.common.activity.MyJobActivity;
import com.evterel.common.adapter.IncomeAdapter;
import com.evterel.common.adapter.OrderAdapter;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.StatisticsResult;
import com.evterel.common.push.MinaService;
import com.evterel.common.receiver.NewOrderReceiver;
import com.evterel.common.util.OrderStatusHelper;
import com.evterel.common.widget.DragTopLayout;
import com.evterel.common.widget.OrderDividerDecoration;
import com.evterel.common.widget.ZaizhongDialog;
import com.evterel.common.widget.ZaizhongPopWindow;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.Employ;
import com.evterel.component.entity.Notifity;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.widget.ForcedTextView;
import com.evterel.component.widget.SwipeRecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this activity under this path so ARouter can open it by the string.
 */
@Route(path = "/common/WorkActivity")
public class WorkActivity extends RxBaseActivity implements WorkContract.View, LocObserver,NewOrderReceiver.OnReceiveNewOrder {

    /**
     * Assigned first in initViews, because every other init step, lifecycle callback and click
     * handler calls it.
     */
    private WorkContract.Presenter presenter;

    /**
     * Order page requested by the list's refresh and load-more callbacks; showOrders clears the
     * accumulated list only when this is 1.
     */
    private int page = 1;

    private OrderAdapter adapter;

    /**
     * Backing list handed to the order adapter; it only ever holds orders whose status is not 1.
     */
    private List<HyOrder> hyOrders = new ArrayList<>();

    DrawerLayout drawerLayout;

    TextView planet_number;//车牌
    TextView driver_name;//名字
    TextView driver_phone;//手机号
    TextView verify_flag;//认证状态
    ImageView driver_photo;//头像

    ImageView onlineToCenter;
    ImageView offlineToCenter;
    /**
     * 上下移动的最上面一层
     */
    RelativeLayout offlineLayout;

    RelativeLayout msgLayout;//新消息
    /**
     * 在线状态的布局
     */
    SwipeRecyclerView orderRecycler;
    Button zaiZhongBtn;
    Button workBtn;
    FrameLayout onlineLayout;

    ImageView closeNotifity;//关闭消息框框的叉叉
    ForcedTextView notify_content;//消息内容

    ShimmerFrameLayout shimmerFrameLayout;

    DragTopLayout dragWorkLayout;

    SwipeRecyclerView shouruRecycler;

    IncomeAdapter incomeAdapter;

    private ZaizhongDialog dialog;

    ZaizhongPopWindow zaizhongPopWindow;

    /**
     * Last panel position reported by dragWorkLayout (true when at the top); used to restore the
     * status bar text colour when the drawer closes.
     */
    private boolean isOffhide;

    /**
     * Created once and kept across restarts; it is registered in every onStart and unregistered in
     * the matching onStop.
     */
    NewOrderReceiver newOrderReceiver;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_work;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        presenter = new WorkPresenter(this, this);
        initDrawer();
        initOnline();
        initOffline();
        // Must come after initOffline, which assigns offlineLayout; false asks for non-white
        // status bar text while the offline panel is visible.
        presenter.showStatusBar(this, false, offlineLayout);
        orderRecycler.showEmpty();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for fresh employee data, which comes back later through showEmploy, while the
        // cached copy below decides which panel to show right now.
        presenter.getEmploy();
        Employ employ = EmUtil.getEmployInfo();
        // Status 0 is offline: the panel goes to the bottom and the income list reloads; any other
        // status moves it to the top and reloads orders.
        if (employ.status == 0) {
            if (dragWorkLayout.isTop()) {
                dragWorkLayout.toBottom(false);
            }
            shouruRecycler.onRefresh();
        } else {
            if (!dragWorkLayout.isTop()) {
                dragWorkLayout.toTop(false);
            }
            orderRecycler.onRefresh();
        }
        presenter.queryRunningOrder();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public RxManager getManager() {
        return mRxManager;
    }

    @Override
    public void initDrawer() {
        drawerLayout = findViewById(R.id.id_drawerLayout);
        planet_number = findViewById(R.id.planet_number);
        driver_name = findViewById(R.id.driver_name);
        driver_phone = findViewById(R.id.driver_phone);
        verify_flag = findViewById(R.id.verify_flag);
        driver_photo = findViewById(R.id.driver_photo);
        Employ employ = EmUtil.getEmployInfo();
        planet_number.setText(employ.numberPlate);
        driver_name.setText(employ.userName);
        // Masks the middle of an 11-digit phone number, e.g. "13812345678" becomes "138****5678";
        // numbers of any other length are shown unchanged.
        driver_phone.setText(employ.phone.length() == 11 ? employ.phone.substring(0, 3) + "****" + employ.phone.substring(7, 11) : employ.phone);
        // Only verifyFlag 1 counts as verified; every other value shows the unverified text.
        verify_flag.setText(employ.verifyFlag == 1 ? getString(R.string.yi_renzheng) : getString(R.string.wei_renzheng));

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_driver_bg)
                .transform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The image URL is the image server prefix joined to the stored photo path; the
        // placeholder shows while it loads.
        Glide.with(this).load(Config.IMG_SERVER + employ.driverPhoto).apply(options).into(driver_photo);

        findViewById(R.id.toPocket).setOnClickListener((View v) -> {
            ARouter.getInstance()
                    .build("/personal/PocketActivity")
                    .navigation();
        });

        findViewById(R.id.toRenzheng).setOnClickListener((View v) -> {
            ARouter.getInstance()
                    .build("/personal/AuthActivity")
                    .navigation();
        });

        findViewById(R.id.toShare).setOnClickListener((View v) -> {
            ARouter.getInstance()
                    .build("/personal/ShareActivity")
                    .navigation();
        });

        findViewById(R.id.toMsg).setOnClickListener((View v) -> {
            ARouter.getInstance()
                    .build("/personal/MessageActivity")
                    .navigation();
        });

        findViewById(R.id.toSet).setOnClickListener((View v) -> {
            ARouter.getInstance()
                    .build("/personal/SetActivity")
                    .navigation();
        });

        findViewById(R.id.toBaoxiao).setOnClickListener((View v) -> {
            startActivity(new Intent(this, BaoxiaoRecordActivity.class));
        });

        // showEmploy runs initDrawer again, so this listener and the click handlers above are set
        // again on each employee refresh; setDrawerListener replaces the earlier listener rather
        // than adding one.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                presenter.showStatusBar(WorkActivity.this, true, offlineLayout);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Restores the colour that matches the panel position last seen by the drag
                // listener.
                presenter.showStatusBar(WorkActivity.this, isOffhide, offlineLayout);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // DrawerLayout state 1 is dragging, so the status bar text turns white as soon as
                // a swipe starts, before the drawer is fully open.
                if (newState == 1) {//开始滑动的时候状态栏就变白
                    presenter.showStatusBar(WorkActivity.this, true, offlineLayout);
                }
            }
        });
    }

    @Override
    public void initOnline() {
        msgLayout = findViewById(R.id.new_msg_layout);
        orderRecycler = findViewById(R.id.order_recycler_view);
        zaiZhongBtn = findViewById(R.id.zaizhong_btn);
        workBtn = findViewById(R.id.work_btn);
        onlineLayout = findViewById(R.id.online_layout);

        closeNotifity = findViewById(R.id.right_close);
        notify_content = findViewById(R.id.notify_content);

        findViewById(R.id.online_personal).setOnClickListener(v -> drawerLayout.openDrawer(Gravity.LEFT));
        onlineToCenter = findViewById(R.id.online_to_center);
        onlineToCenter.setOnClickListener(v -> {
            Intent intent = new Intent(this, MyJobActivity.class);
            startActivity(intent);
        });
        closeNotifity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgLayout.setVisibility(View.GONE);
            }
        });
        orderRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Load-more stays off, so the list is filled only by refresh, which always requests page
        // 1.
        orderRecycler.setLoadMoreEnable(false);
        orderRecycler.setErrlayout(R.mipmap.hy_order_empty_bg, R.string.hy_no_order_hint, 0, 0);
        orderRecycler.getRecyclerView().addItemDecoration(new OrderDividerDecoration(this));
        adapter = new OrderAdapter(this);
        // When an order's status changes from its item, the list reloads; a change to status 3
        // also opens MyJobActivity.
        adapter.setOnStatusChangeListener(new OrderStatusHelper.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(int to, int position) {
                orderRecycler.onRefresh();
                if (to == 3) {
                    Intent intent = new Intent(WorkActivity.this, MyJobActivity.class);
                    startActivity(intent);
                }
            }
        });
        orderRecycler.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting the page to 1 makes showOrders replace the list instead of appending
                // to it.
                page = 1;
                presenter.indexOrder(page);
            }

            @Override
            public void onLoadMore() {
                page++;
                presenter.indexOrder(page);
            }
        });
        orderRecycler.setAdapter(adapter);
        workBtn.setOnClickListener(v -> {
            dragWorkLayout.toBottom(true);
        });

        // The popup is built on the first tap and reused; its checked item starts from the cached
        // load status.
        zaiZhongBtn.setOnClickListener(v -> {
            if(zaizhongPopWindow == null){
                zaizhongPopWindow = new ZaizhongPopWindow(this);
                zaizhongPopWindow.setCheckId(EmUtil.getEmployInfo().zaiZhongStatus);
                zaizhongPopWindow.setOnRadioClickListener(radioId -> {
                    Employ employ = EmUtil.getEmployInfo();
                    // Radio 0 and any id other than 0 or 1 send fixed loads of 0 and 2 with zero
                    // sizes; only radio 1 asks for weight, length and a third value through the
                    // dialog.
                    if(radioId == 0){
                        presenter.changeZaizhong(employ.zaiZhongStatus, 0, 0.0, 0.0, 0.0);
                    }else if(radioId == 1){
                        if(dialog == null){
                            dialog = new ZaizhongDialog.Builder(this)
                                    .setApplyClick(new ZaizhongDialog.OnApplyClick() {
                                        @Override
                                        public void onApplyClick(double weight, double length, double cus) {
                                            // The dialog reports weight before length, but
                                            // changeZaizhong takes length first, so the two are
                                            // swapped here.
                                            presenter.changeZaizhong(employ.zaiZhongStatus, 1, length, weight, cus);
                                        }
                                    })
                                    .setCloseClick(new ZaizhongDialog.OnCloseClick() {
                                        @Override
                                        public void onCloseClick() {
                                            // Closing the dialog without applying puts the popup's
                                            // check back on the current status, undoing the radio
                                            // choice.
                                            zaizhongPopWindow.setCheckId(employ.zaiZhongStatus);
                                        }
                                    }).create();

                        }
                        dialog.show();
                    }else{
                        presenter.changeZaizhong(employ.zaiZhongStatus, 2, 0.0, 0.0, 0.0);
                    }
                });
            }
            zaizhongPopWindow.show(onlineLayout);
        });

        //配置载重
        changeZaizhongStatus(EmUtil.getEmployInfo().zaiZhongStatus);
        presenter.queryNotifity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(newOrderReceiver == null){
            newOrderReceiver = new NewOrderReceiver();
            newOrderReceiver.setOnReceiveNewOrder(this);
        }
        // Only broadcasts with this action reach the receiver, which calls onReceiveOrder.
        IntentFilter filter = new IntentFilter("com.evterel.v5driver.BROAD_NEW_ORDER");
        registerReceiver(newOrderReceiver,filter);
        LocReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration made in onStart; unregistering a receiver that is not
        // registered throws an IllegalArgumentException.
        unregisterReceiver(newOrderReceiver);
        LocReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void initOffline() {
        offlineLayout = findViewById(R.id.offline_layout);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.startShimmer();
        dragWorkLayout = findViewById(R.id.bottom_drag_con);
        // At the top the shimmer stops and at the bottom it starts. Only a move made by dragging
        // (isDrag) sends online or offline to the presenter.
        dragWorkLayout.setOnStatusChangeListener((isTop, isDrag) -> {
            isOffhide = isTop;
            presenter.showStatusBar(this, isTop, offlineLayout);
            if (!isTop) {
                shimmerFrameLayout.startShimmer();
                if (isDrag) presenter.offline();
            } else {
                shimmerFrameLayout.stopShimmer();
                if (isDrag) presenter.online();
            }
        });
        // Opening the drawer from the offline panel also starts MinaService.
        findViewById(R.id.offline_personal).setOnClickListener((view) -> {
            Intent minaIntent = new Intent();
            minaIntent.setPackage(getPackageName());
            minaIntent.setClass(this, MinaService.class);
            startService(minaIntent);
            drawerLayout.openDrawer(Gravity.LEFT);
        });
        offlineToCenter = findViewById(R.id.offline_to_center);
        offlineToCenter.setOnClickListener(v -> {
            Intent minaIntent = new Intent();
            minaIntent.setPackage(getPackageName());
            minaIntent.setClass(this, MinaService.class);
            // MinaService is stopped before the job screen opens.
            stopService(minaIntent);
            Intent intent = new Intent(this, MyJobActivity.class);
            startActivity(intent);
        });
        shouruRecycler = findViewById(R.id.shouru_recycler);
        shouruRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        shouruRecycler.setLoadMoreEnable(false);
        incomeAdapter = new IncomeAdapter(this);
        shouruRecycler.setAdapter(incomeAdapter);
        // The income list only reloads statistics; load-more does nothing and is disabled above.
        shouruRecycler.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                presenter.getStatistics();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void showOrders(List<HyOrder> orders, int total) {
        // Ends the refresh indicator before the list changes. Orders with status 1 are dropped: a
        // page-1 result with statuses 1, 2 and 4 leaves two orders in the list.
        orderRecycler.complete();
        if (page == 1) {
            hyOrders.clear();
        }

        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                HyOrder hyOrder = orders.get(i);
                if (hyOrder.status != 1) {
                    hyOrders.add(hyOrder);
                }
            }
        }

        adapter.setOrders(hyOrders);

        if(hyOrders.size() == 0){
            orderRecycler.showEmpty();
        }

        // Load-more is switched off again after each result, so the list never asks for a page
        // after 1.
        orderRecycler.setLoadMoreEnable(false);
    }

    @Override
    public void onOfflineSuc(int afterStatus) {
        // Stores the new status in the cached employee record before reloading the matching list
        // and announcing the change by voice.
        Employ employ = EmUtil.getEmployInfo();
        employ.status = afterStatus;
        employ.updateStatus();
        if (afterStatus == 1) {
            orderRecycler.onRefresh();
            XApp.getInstance().syntheticVoice("", XApp.ON_LINE);
        } else {
            shouruRecycler.onRefresh();
            XApp.getInstance().syntheticVoice("", XApp.OFF_LINE);
        }
    }

    @Override
    public void onOfflineFailed(int beforeStatus) {
        // Moves the panel back to the side that matches the status held before the failed request,
        // undoing the driver's drag.
        if (beforeStatus == 0) {
            dragWorkLayout.toBottom(false);
        } else {
            dragWorkLayout.toTop(false);
        }
    }

    @Override
    public void showNetErr() {
        // A network error empties the list so the error layout is not shown over old orders.
        orderRecycler.complete();
        hyOrders.clear();
        adapter.setOrders(hyOrders);
        orderRecycler.showErr();
    }

    @Override
    public void changeZaizhongStatus(int status) {
        // 0 is empty load, 1 is partial load and any other value is treated as full; the popup's
        // check is synced only if the popup exists.
        if (status == 0) {
            zaiZhongBtn.setText(R.string.kongzai);
            zaiZhongBtn.setBackground(getResources().getDrawable(R.drawable.kongzai_btn));
            if(zaizhongPopWindow != null) zaizhongPopWindow.setCheckId(0);
        } else if (status == 1) {
            zaiZhongBtn.setText(R.string.banzai);
            zaiZhongBtn.setBackground(getResources().getDrawable(R.drawable.banzai_btn));
            if(zaizhongPopWindow != null) zaizhongPopWindow.setCheckId(1);
        } else {
            zaiZhongBtn.setText(R.string.manzai);
            zaiZhongBtn.setBackground(getResources().getDrawable(R.drawable.manzai_btn));
            if(zaizhongPopWindow != null) zaizhongPopWindow.setCheckId(2);
        }
    }

    @Override
    public void showEmploy(Employ employ) {
        // Runs the whole drawer setup again so the profile fields show the new employee data.
        initDrawer();
        changeZaizhongStatus(employ.zaiZhongStatus);
    }

    @Override
    public void showNotifity(Notifity notifity) {
        msgLayout.setVisibility(View.VISIBLE);
        // The click listener is replaced on each call; tapping opens the notification screen and
        // hides the banner.
        notify_content.setText(notifity.message);
        notify_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance()
                        .build("/personal/NotifityActivity")
                        .navigation();
                msgLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void hideNotifity() {
        msgLayout.setVisibility(View.GONE);
    }

    @Override
    public void showStatis(StatisticsResult result) {
        shouruRecycler.complete();
        // A null or empty ranking list shows the empty layout; otherwise the adapter receives the
        // ranks.
        if(result.amountRankList == null || result.amountRankList.size() == 0){
            shouruRecycler.showEmpty();
        }else{
            incomeAdapter.setGrades(result.amountRankList);
        }


        StatisticsResult.DriverStatistics lastWeek = result.lastWeekAmount;

        // Each week's totals are written only when present, shown as "+" before the count and "¥"
        // before the amount, e.g. "+5" and "¥120.5".
        if (lastWeek != null) {
            TextView lastJiedanshu = findViewById(R.id.last_jiedanshu);
            TextView lastShouru = findViewById(R.id.last_income);

            lastJiedanshu.setText("+" + lastWeek.count);
            lastShouru.setText("¥" + lastWeek.amount);
        }

        StatisticsResult.DriverStatistics thisWeek = result.thisWeekAmount;

        if (thisWeek != null) {
            TextView thisJiedanshu = findViewById(R.id.this_jiedanshu);
            TextView thisIncome = findViewById(R.id.this_income);

            thisJiedanshu.setText("+" + thisWeek.count);
            thisIncome.setText("¥" + thisWeek.amount);
        }
    }

    @Override
    public void showRightIcon(boolean haveDot) {
        // Both panel icons switch together between the dotted and plain versions.
        if (haveDot) {
            onlineToCenter.setImageResource(R.mipmap.hy_order_right_dot);
            offlineToCenter.setImageResource(R.mipmap.hy_order_right_dot_white);
        } else {
            onlineToCenter.setImageResource(R.mipmap.hy_order_right);
            offlineToCenter.setImageResource(R.mipmap.hy_order_right_white);
        }
    }

    @Override
    public void receiveLoc(EmLoc locBean) {
    }


    @Override
    public void onReceiveOrder(String orderId) {
        Employ employ = EmUtil.getEmployInfo();
        // A new order reloads the list only while the driver is online (status 1).
        if (employ.status == 1) {
            orderRecycler.onRefresh();
        }
    }
}
