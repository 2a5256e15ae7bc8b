/*
 * Connects the work screen to WorkModel. Each public method subscribes to one model Observable,
 * adds the subscription to the view's manager, and calls back into WorkContract.View with the
 * result or a fallback state. Accepted load-status changes are also written into the cached Employ
 * from EmUtil, and an employee with userStatus 2 is logged out. Creating the presenter also starts
 * the location service, schedules the keep-alive daemon and starts MinaService, which opens the
 * push connection.
 */
package com.evterel.common.mvp.work;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.evterel.common.R;
import com.evterel.common.daemon.DaemonService;
import com.evterel.common.daemon.JobKeepLiveService;
import com.evterel.common.entity.HyOrder;
import com.evterel.common.entity.StatisticsResult;
import com.evterel.common.push.MinaService;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.Employ;
import com.evterel.component.entity.Notifity;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.UIStatusBarHelper;

import java.util.List;

public class WorkPresenter implements WorkContract.Presenter {

    private Context context;
    private WorkContract.View view;
    private WorkContract.Model model;

    public WorkPresenter(Context context, WorkContract.View view) {
        this.context = context;
        this.view = view;

        model = new WorkModel();

        // Every construction repeats these starts, and MinaService re-runs its connection setup on
        // each start command, so a second presenter restarts the push connect thread.
        XApp.getInstance().startLocService();
        initDaemon();

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClass(context, MinaService.class);
        context.startService(intent);
    }

    @Override
    public void indexOrder(int page) {
        // Subscriptions go into view.getManager() so the view can release them; on failure the
        // view only gets showNetErr, with no error text.
        view.getManager().add(model.indexOrder(page).subscribe(new MySubscriber<EmResult<List<HyOrder>>>(context, false, true,
                new HaveErrSubscriberListener<EmResult<List<HyOrder>>>() {
                    @Override
                    public void onNext(EmResult<List<HyOrder>> result) {
                        view.showOrders(result.getData(), result.getCount());
                    }

                    @Override
                    public void onError(String e) {
                        view.showNetErr();
                    }
                })));
    }

    @Override
    public void showStatusBar(Activity activity, boolean withMsg, View headView) {
        // Colours change only when light mode could be set. With a message the bar is white and
        // light mode is applied again; otherwise it uses colorAccent with dark mode. If
        // setStatusBarLightMode returns false, the bar is left as it was.
        boolean lightModeSet = UIStatusBarHelper.setStatusBarLightMode(activity);
        if (lightModeSet) {
            if (withMsg) {
                AlexStatusBarUtils.setStatusColor(activity, Color.WHITE);
                UIStatusBarHelper.setStatusBarLightMode(activity);
            } else {
                AlexStatusBarUtils.setStatusColor(activity, activity.getResources().getColor(R.color.colorAccent));
                UIStatusBarHelper.setStatusBarDarkMode(activity);
            }
        }
    }

    @Override
    public void online() {
        onOffline(1);
    }

    @Override
    public void offline() {
        onOffline(0);
    }

    @Override
    public void onOffline(int type) {
        view.getManager().add(model.onOffline(type)
                .subscribe(new MySubscriber<Object>(context, false, true,
                        new HaveErrSubscriberListener<Object>() {
                            @Override
                            public void onNext(Object object) {
                                view.onOfflineSuc(type);
                            }

                            @Override
                            public void onError(String e) {
                                // On failure the view gets the opposite of the requested type,
                                // i.e. the state before the request: online() sends 1, and an
                                // error reports 0.
                                view.onOfflineFailed(type == 1 ? 0 : 1);
                            }
                        })));
    }

    @Override
    public void changeZaizhong(int beforeStatus, int afterStatus, Double volumeMore, Double nuclearWeightMore, Double cus) {
        // volumeMore, nuclearWeightMore and cus must be non-null, since they unbox to the model's
        // double parameters.
        view.getManager()
                .add(model.changeZaizhong(afterStatus, volumeMore, nuclearWeightMore, cus)
                        .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<Object>() {
                            @Override
                            public void onNext(Object object) {
                                // The cached Employ is changed only after the server accepts the
                                // request, and updateZaizhongStatus is called only once all four
                                // fields hold the new values.
                                Employ employ = EmUtil.getEmployInfo();
                                employ.zaiZhongStatus = afterStatus;
                                employ.zaizhongVolume = volumeMore;
                                employ.zaizhongWeight = nuclearWeightMore;
                                employ.commonLoadNum = cus;

                                employ.updateZaizhongStatus();

                                view.changeZaizhongStatus(afterStatus);
                            }

                            @Override
                            public void onError(String e) {
                                // On error the view is reset to beforeStatus, so the UI returns to
                                // the status it showed before the request.
                                view.changeZaizhongStatus(beforeStatus);
                            }
                        })));
    }

    @Override
    public void getEmploy() {
        view.getManager().add(model.getEmploy().subscribe(new MySubscriber<Employ>(context, false, false,
                employ -> {
                    employ.updateBase();
                    view.showEmploy(employ);
                    // showEmploy runs before this check, so the view is filled even for an
                    // employee with userStatus 2, who then gets the toast and is logged out.
                    if (employ.userStatus == 2) {
                        ToastUtil.showMessage(context, "注册信息审核被拒，请重新提交注册");
                        EmUtil.employLogout(context);
                    }
                })));
    }

    @Override
    public void queryNotifity() {
        view.getManager().add(model.queryNotifity().subscribe(new MySubscriber<>(context, false, false,
                emResult -> {
                    // Shows the first notification whose state is 0 and stops. A null or empty
                    // list, or one with no state-0 entry, hides the banner; e.g. states 1, 0, 0
                    // show the second entry.
                    if (emResult.getData() == null || emResult.getData().size() == 0) {
                        view.hideNotifity();
                    } else {
                        for (Notifity notifity : emResult.getData()) {
                            if (notifity.state == 0) {
                                view.showNotifity(notifity);
                                return;
                            }
                        }
                        view.hideNotifity();
                    }
                })));
    }

    @Override
    public void getStatistics() {
        view.getManager().add(model.getStatistics().subscribe(new MySubscriber<StatisticsResult>(context, false, false,
                result -> view.showStatis(result))));
    }

    @Override
    public void queryRunningOrder() {
        view.getManager().add(model.queryRunningOrder()
                .subscribe(new MySubscriber<EmResult<List<HyOrder>>>(context, false, false,
                        new NoErrSubscriberListener<EmResult<List<HyOrder>>>() {
                            @Override
                            public void onNext(EmResult<List<HyOrder>> result) {
                                // The right icon is shown whenever the count is non-zero, whatever
                                // the list itself holds.
                                if (result.getCount() != 0) {
                                    view.showRightIcon(true);
                                } else {
                                    view.showRightIcon(false);
                                }
                            }
                        })));
    }

    @Override
    public void initDaemon() {
        // The test is strictly greater than LOLLIPOP, so API 21 itself falls to the DaemonService
        // branch and only 22 and up use JobScheduler.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                ComponentName serviceComponent = new ComponentName(context, JobKeepLiveService.class);
                // A fixed job id means each call replaces the same scheduled job rather than
                // adding another.
                JobInfo.Builder builder = new JobInfo.Builder(1284232, serviceComponent);
                // A persisted job needs the boot-completed permission; scheduling errors like that
                // are caught below and only logged.
                builder.setPersisted(true);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setRequiresDeviceIdle(false);
                builder.setRequiresCharging(false);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.schedule(builder.build());
                }
            } catch (Exception e) {
                Log.e("DriverApp", "初始化失败JobScheduler失败");
            }

        } else {
            Intent daemonIntent = new Intent(context, DaemonService.class);
            daemonIntent.setPackage(context.getPackageName());
            context.startService(daemonIntent);
        }
    }
}
