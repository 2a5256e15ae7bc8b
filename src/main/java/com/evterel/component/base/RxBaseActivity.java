/*
 * Gives each screen an RxManager for its subscriptions, one reusable non-cancelable loading dialog
 * and an optional edge-swipe close. onCreate builds the manager before the subclass hooks run, so
 * initViews may already register subscriptions. onDestroy clears them and dismisses the dialog
 * before the activity is torn down.
 */
package com.evterel.component.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.evterel.component.R;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;

/**
 * Base of every screen: sets getLayoutId(), then initToolBar(), then initViews(). When
 * isEnableSwipe() is true, a drag from the left edge over a third of the width closes the screen.
 */
public abstract class RxBaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and cleared in onDestroy, so it is null before onCreate runs.
     */
    protected RxManager mRxManager;

    private ProgressDialog loading;

    /**
     * X of the touch that began the current gesture, or -1 when that touch was not within 20 dp of
     * the left edge; -1 stops the close on ACTION_UP.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxManager = new RxManager();
        setContentView(getLayoutId());
        initToolBar();
        initViews(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract boolean isEnableSwipe();

    public void initToolBar() {
    }

    public RxManager getRxManager() {
        return mRxManager;
    }

    public void showLoading() {
        // Built on first use and reused, so repeated calls show the same dialog.
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.component_loading));
            loading.setCancelable(false);
        }
        loading.show();
    }

    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnableSwipe()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Example: at density 2, dp2px gives 40 px, so a down at x=30 arms the swipe and a
                // down at x=60 stores -1.
                swipeStartX = ev.getX() < DensityUtil.dp2px(this, 20) ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
                // Example: on a 1080 px wide window the finger must lift more than 360 px right of
                // its start. The event is consumed instead of reaching the views, and the reset
                // keeps a later gesture from reusing this start.
                swipeStartX = -1;
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes every subscription added through getRxManager before the activity goes
        // away.
        mRxManager.clear();
        hideLoading();
        super.onDestroy();
    }
}
