/*
 * Shows one freight order and one of its goods entries, picked by the "position" extra, and lets
 * the user act on it. initViews reads the order from the intent, creates the presenter and renders
 * that copy at once. Each onResume asks the presenter to reload the order by orderId, and
 * showDetail swaps in the reply and renders again. initOrderBase fills every view, then builds the
 * image viewer and the status buttons, whose change callback renders again. finish always hands
 * the current order back to the caller as RESULT_OK.
 */
package com.evterel.common.mvp.order_detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.activity.ExceptionActivity;
import com.evterel.common.activity.MapPlaceActivity;
import com.evterel.common.activity.RizhiActivity;
import com.evterel.common.adapter.DetailPagerAdapter;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.ShouFaInfo;
import com.evterel.common.util.OrderStatusHelper;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class OrderDetailActivity extends RxBaseActivity implements OrderDetailContract.View {

    CusToolbar cusToolbar;

    /**
     * Set from the intent, replaced by each showDetail reply, has its status changed by the status
     * listener, and is returned by finish.
     */
    HyOrder hyOrder;

    TextView order_type, order_number, order_fahuo_time, order_status, order_status_sub, daikuanMoney, yunfeiMoney;

    TextView start_person, start_addr, start_addr_sub;

    ImageView call_start_image, call_end_image;

    TextView end_person, end_addr, end_addr_sub;

    TextView goods_type, goods_param, goods_mark, goods_zhuanghuo_time, goods_arrive_time,
            goods_added_fee, goods_youka, goods_yufu_yunfei, goods_yunfei, goods_special_yaoqiu;

    TextView receipt_addr;

    RelativeLayout huikuanCon;

    RelativeLayout huidan_addr_con;

    RelativeLayout yunfeiCon, daikuanCon;

    TextView huikuanText;

    TextView start_left, start_right, end_left, end_right;

    ImageView fahuoImageLauncher, shouhuoImageLauncher;

    RelativeLayout imageContainer;

    ImageView closeImage;

    ViewPager viewPager;

    DetailPagerAdapter vpAdapter;

    OrderStatusHelper orderStatusHelper;

    TextView duodan_text, hedan_text;

    MagicIndicator magicIndicator;

    CircleNavigator circleNavigator;

    OrderDetailContract.Presenter presenter;

    /**
     * The goodsList entry at index whose sender, receiver and goods fields fill most rows; it is
     * picked again on each render.
     */
    ShouFaInfo shouFaInfo;

    /**
     * Defaults to 0 when "position" is absent, and must be a valid index into goodsList for the
     * intent's order and for every reloaded order, or the get calls throw
     * IndexOutOfBoundsException.
     */
    int index;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initViews, so presenter and hyOrder are already set; it also reloads when the
        // user comes back from the map, exception or log screens.
        presenter.orderDetail(hyOrder.orderId);
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The caller must put a HyOrder under "hyOrder", because the code below dereferences it
        // with no null check.
        hyOrder = (HyOrder) getIntent().getSerializableExtra("hyOrder");
        index = getIntent().getIntExtra("position", 0);

        presenter = new OrderDetailPresenter(this, this);

        shouFaInfo = hyOrder.goodsList.get(index);

        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cusToolbar.setTitle(R.string.hy_detail_1);

        // Renders the intent's copy right away so the screen is filled before the network reply
        // arrives.
        initOrderBase();

        // The map screen gets the whole order plus index, and isStart tells it which side to show:
        // true here for the sender and false in the handler below for the receiver.
        findViewById(R.id.start_con).setOnClickListener(v -> {//跳转到地图
            Intent intent = new Intent(this, MapPlaceActivity.class);
            intent.putExtra("hyOrder", hyOrder);
            intent.putExtra("index", index);
            intent.putExtra("isStart", true);
            startActivity(intent);
        });

        findViewById(R.id.end_con).setOnClickListener(v -> {
            Intent intent = new Intent(this, MapPlaceActivity.class);
            intent.putExtra("hyOrder", hyOrder);
            intent.putExtra("index", index);
            intent.putExtra("isStart", false);
            startActivity(intent);
        });

        findViewById(R.id.apply_exception).setOnClickListener(v -> { //异常上报
            Intent intent = new Intent(this, ExceptionActivity.class);
            intent.putExtra("hyOrder", hyOrder);
            startActivity(intent);
        });

        // The log screen is started with no extras.
        findViewById(R.id.step_con).setOnClickListener(v -> startActivity(new Intent(this, RizhiActivity.class)));
    }

    /**
     * Called from every initOrderBase, so the pager adapter and all these listeners are rebuilt on
     * each render; the thumbnails show only the first image of each list.
     */
    private void initImageCon() {
        imageContainer = findViewById(R.id.image_container);
        closeImage = findViewById(R.id.close_image);
        viewPager = findViewById(R.id.view_pager);
        vpAdapter = new DetailPagerAdapter(this);
        viewPager.setAdapter(vpAdapter);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh adapter with no URLs replaces the old one, so pages from the last
                // opening are dropped before the container is hidden.
                vpAdapter = new DetailPagerAdapter(OrderDetailActivity.this);
                viewPager.setAdapter(vpAdapter);
                imageContainer.setVisibility(View.GONE);
            }
        });

        // One set of options is shared by both thumbnails: fit inside the view, show the
        // placeholder while loading, and cache on disk.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.mipmap.add_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        fahuoImageLauncher = findViewById(R.id.fahuo_img_launcher);
        // A null or empty list hides the launcher, so the click handlers below only fire when
        // there is at least one image.
        if (hyOrder.fahuoImages == null || hyOrder.fahuoImages.size() == 0) {
            fahuoImageLauncher.setVisibility(View.GONE);
        } else {
            fahuoImageLauncher.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Config.IMG_SERVER + hyOrder.fahuoImages.get(0).urlAddr)
                    .apply(options)
                    .into(fahuoImageLauncher);
        }
        shouhuoImageLauncher = findViewById(R.id.shouhuo_img_launcher);
        if (hyOrder.qianshouImages == null || hyOrder.qianshouImages.size() == 0) {
            shouhuoImageLauncher.setVisibility(View.GONE);
        } else {
            shouhuoImageLauncher.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Config.IMG_SERVER + hyOrder.qianshouImages.get(0).urlAddr)
                    .apply(options)
                    .into(shouhuoImageLauncher);
        }

        fahuoImageLauncher.setOnClickListener(v -> {
            circleNavigator = new CircleNavigator(OrderDetailActivity.this);
            // One dot per image, so the indicator matches the pager's page count; null counts as
            // 0.
            circleNavigator.setCircleCount(hyOrder.fahuoImages == null ? 0 : hyOrder.fahuoImages.size());
            circleNavigator.setCircleColor(Color.WHITE);
            // magicIndicator is looked up in initOrderBase before initImageCon runs, so it is set
            // by the time this is clicked.
            magicIndicator.setNavigator(circleNavigator);
            ViewPagerHelper.bind(magicIndicator, viewPager);
            vpAdapter.setUrls(hyOrder.fahuoImages);
            imageContainer.setVisibility(View.VISIBLE);
        });

        shouhuoImageLauncher.setOnClickListener(v -> {
            circleNavigator = new CircleNavigator(this);
            circleNavigator.setCircleCount(hyOrder.qianshouImages == null ? 0 : hyOrder.qianshouImages.size());
            circleNavigator.setCircleColor(Color.WHITE);
            magicIndicator.setNavigator(circleNavigator);
            ViewPagerHelper.bind(magicIndicator, viewPager);
            vpAdapter.setUrls(hyOrder.qianshouImages);
            imageContainer.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open image viewer and only leaves the screen when the viewer is
        // hidden; leaving goes through finish, so the result is set.
        if (imageContainer.getVisibility() == View.VISIBLE) {
            imageContainer.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void showDetail(HyOrder hyOrder) {
        this.hyOrder = hyOrder;
        shouFaInfo = hyOrder.goodsList.get(index);
        initOrderBase();
    }

    @Override
    public void initOrderBase() {
        magicIndicator = findViewById(R.id.magic_indicator);

        duodan_text = findViewById(R.id.duodan_text);
        if (hyOrder.isMany == 1) {
            duodan_text.setVisibility(View.VISIBLE);
        } else {
            duodan_text.setVisibility(View.GONE);
        }

        hedan_text = findViewById(R.id.hedan_text);
        if (hyOrder.merge == 1) {
            hedan_text.setVisibility(View.VISIBLE);
        } else {
            hedan_text.setVisibility(View.GONE);
        }

        order_type = findViewById(R.id.order_type);
        order_type.setText(hyOrder.wayName);
        order_number = findViewById(R.id.order_number);
        order_number.setText(hyOrder.orderId);
        order_fahuo_time = findViewById(R.id.order_fahuo_time);
        order_fahuo_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", hyOrder.reservationLoadingTime));
        order_status = findViewById(R.id.order_status);
        daikuanMoney = findViewById(R.id.daikuan_money);
        yunfeiMoney = findViewById(R.id.yunfei_money);
        daikuanCon = findViewById(R.id.daishou_daikuan_con);
        yunfeiCon = findViewById(R.id.daishou_yunfei_con);

        // A value of 0 hides the row; otherwise the number follows "¥", so 120 shows as "¥120".
        if (hyOrder.collectFreight != 0) {
            daikuanCon.setVisibility(View.VISIBLE);
            daikuanMoney.setText("¥" + hyOrder.collectFreight);
        } else {
            daikuanCon.setVisibility(View.GONE);
        }

        if (hyOrder.collectGoods != 0) {
            yunfeiCon.setVisibility(View.VISIBLE);
            // The payer is appended after a comma, for example "¥50,<payer>".
            yunfeiMoney.setText("¥" + hyOrder.collectGoods + "," + hyOrder.payer);
        } else {
            yunfeiCon.setVisibility(View.GONE);
        }

        order_status_sub = findViewById(R.id.order_status_sub);
        // Statuses 1 to 9 each get their own title and subtitle; any other value, including 0,
        // falls to the last branch.
        if (hyOrder.status == 1) {
            order_status.setText("未指派");
            order_status_sub.setText("还没人抢单，快抢吧");
        } else if (hyOrder.status == 2) {
            order_status.setText("已指派");
            order_status_sub.setText("快快接单吧");
        } else if (hyOrder.status == 3) {
            order_status.setText("接单成功");
            order_status_sub.setText("请前往预约地");
        } else if (hyOrder.status == 4) {
            order_status.setText("到达装货地");
            order_status_sub.setText("请到装卸区排队装货");
        } else if (hyOrder.status == 5) {
            order_status.setText("已装货");
            order_status_sub.setText("请及时出发");
        } else if (hyOrder.status == 6) {
            order_status.setText("前往目的地");
            order_status_sub.setText("注意行程安全");
        } else if (hyOrder.status == 7) {
            order_status.setText("到达目的地");
            order_status_sub.setText("请到卸货区排队卸货");
        } else if (hyOrder.status == 8) {
            order_status.setText("签收完成");
            order_status_sub.setText("请及时回单");
        } else if (hyOrder.status == 9) {
            order_status.setText("回单成功");
            order_status_sub.setText("等待后台放款");
        } else {
            order_status.setText("运单完成");
            order_status_sub.setText("放款成功");
        }

        start_person = findViewById(R.id.start_person);
        start_person.setText(shouFaInfo.sendUser);
        call_start_image = findViewById(R.id.call_start_image);
        call_start_image.setOnClickListener(view -> PhoneUtil.call(OrderDetailActivity.this, shouFaInfo.sendPhone));
        start_addr = findViewById(R.id.start_addr);
        start_addr.setText(shouFaInfo.sendAddr);
        start_addr_sub = findViewById(R.id.start_addr_sub);
        start_addr_sub.setText(shouFaInfo.sendAddrComment);

        start_left = findViewById(R.id.start_left);
        start_right = findViewById(R.id.start_right);

        end_person = findViewById(R.id.end_person);
        end_person.setText(shouFaInfo.receiveUser);
        call_end_image = findViewById(R.id.call_end_image);
        call_end_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneUtil.call(OrderDetailActivity.this, shouFaInfo.receivePhone);
            }
        });
        end_addr = findViewById(R.id.end_addr);
        end_addr_sub = findViewById(R.id.end_addr_sub);
        end_addr.setText(shouFaInfo.receiveAddr);
        end_addr_sub.setText(shouFaInfo.receiveComment);

        end_left = findViewById(R.id.end_left);
        end_right = findViewById(R.id.end_right);

        goods_type = findViewById(R.id.goods_type);
        goods_type.setText(StringUtils.isBlank(shouFaInfo.goodsTypeName) ? "无" : shouFaInfo.goodsTypeName);
        goods_param = findViewById(R.id.goods_param);
        // Volume, weight and count are joined by "/", each followed by its unit string resource;
        // for 2, 1.5 and 10 this gives "2<unit>/1.5<unit>/10<unit>".
        goods_param.setText(shouFaInfo.actualCapacity + getString(R.string.hy_fang) + "/"
                + shouFaInfo.actualWeight + getString(R.string.hy_ton) + "/"
                + shouFaInfo.goodsNum + getString(R.string.hy_jian));
        goods_mark = findViewById(R.id.goods_mark);
        goods_mark.setText(StringUtils.isBlank(shouFaInfo.comment) ? "无" : shouFaInfo.comment);
        goods_zhuanghuo_time = findViewById(R.id.goods_zhuanghuo_time);
        goods_zhuanghuo_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", hyOrder.reservationLoadingTime));
        goods_arrive_time = findViewById(R.id.goods_arrive_time);
        goods_arrive_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", hyOrder.reservationReceiveTime));
        goods_added_fee = findViewById(R.id.goods_added_fee);
        goods_youka = findViewById(R.id.goods_youka);
        String youkaStr = "无";
        // The row is filled when any one of the three parts is present, and missing text parts
        // show as "--"; amount 0, card number "123" and no type name give "¥0/123/--".
        if (hyOrder.oilDeductionAmount != 0
                || hyOrder.oilCardNo != null
                || hyOrder.oilCardTypeName != null) {
            youkaStr = "¥" + hyOrder.oilDeductionAmount + "/" + (hyOrder.oilCardNo == null ? "--" : hyOrder.oilCardNo)
                    + "/" + (hyOrder.oilCardTypeName == null ? "--" : hyOrder.oilCardTypeName);
        }
        goods_youka.setText(youkaStr);
        goods_yufu_yunfei = findViewById(R.id.goods_yufu_yunfei);
        goods_yufu_yunfei.setText("¥" + hyOrder.prepaymentAmount);
        goods_yunfei = findViewById(R.id.goods_yunfei);
        goods_yunfei.setText("¥" + hyOrder.driverFixedAmount);
        goods_special_yaoqiu = findViewById(R.id.goods_special_yaoqiu);
        // Each flag equal to 1 adds its label plus a trailing "/", and the substring below drops
        // the last slash; handling and receipt together give two labels joined by one "/". With no
        // flags the row shows "无".
        String specialStr = "";
        if (shouFaInfo.handling == 1) {
            specialStr += "需要搬运/";
        }
        if (shouFaInfo.refrigeration == 1) {
            specialStr += "需要冷藏/";
        }
        if (shouFaInfo.receipt == 1) {
            specialStr += "需要回单/";
        }
        if (StringUtils.isNotBlank(specialStr)) {
            goods_special_yaoqiu.setText(specialStr.substring(0, specialStr.length() - 1));
        } else {
            goods_special_yaoqiu.setText("无");
        }

        huikuanCon = findViewById(R.id.huikuan_con);
        huikuanText = findViewById(R.id.huikuan_text);
        // A repayment value of 0 hides the row; any other value shows the amount from money.
        if (shouFaInfo.repayment == 0) {
            huikuanCon.setVisibility(View.GONE);
        } else {
            huikuanCon.setVisibility(View.VISIBLE);
            huikuanText.setText("需要回款 (¥" + shouFaInfo.money + ")");
        }
        huidan_addr_con = findViewById(R.id.huidan_addr_con);
        receipt_addr = findViewById(R.id.receipt_addr);
        if (StringUtils.isNotBlank(hyOrder.returnOrderAddr)) {
            huidan_addr_con.setVisibility(View.VISIBLE);
            receipt_addr.setText(hyOrder.returnOrderAddr);
        } else {
            huidan_addr_con.setVisibility(View.GONE);
        }

        initImageCon();

        showStatus(hyOrder.status);
    }

    /**
     * A new helper is made on each render. Its callback stores the new status, finishes the screen
     * when it becomes 1, and then renders again in every case.
     */
    private void showStatus(int status) {
        orderStatusHelper = new OrderStatusHelper(this);
        orderStatusHelper.setOnStatusChangeListener((newStatus, position) -> {
            hyOrder.status = newStatus;
            if (newStatus == 1) {
                finish();
            }
            initOrderBase();
        });

        // Statuses up to 5 put the action buttons on the sender block and hide the receiver pair;
        // from 6 up they go on the receiver block. For example, 4 uses start_left and start_right,
        // and 6 uses end_left and end_right.
        if (status <= 5) {
            orderStatusHelper.showBtn(hyOrder, start_left, start_right, 0);
            end_left.setVisibility(View.GONE);
            end_right.setVisibility(View.GONE);
        } else {
            orderStatusHelper.showBtn(hyOrder, end_left, end_right, 0);
            start_left.setVisibility(View.GONE);
            start_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Every exit path passes through here (toolbar back, the back key, and the status
        // callback), so the caller always gets RESULT_OK with the latest order, including any
        // status change.
        Intent intent = new Intent();
        intent.putExtra("hyOrder", hyOrder);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }
}
