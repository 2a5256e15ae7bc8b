/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and stacks a CusErrLayout above both for the empty
 * and error states. Pulls, taps on the error layout and onRefresh() all end in the listener's
 * onRefresh, while the scroll listener calls onLoadMore when a downward scroll reaches the end. A
 * load-more request sets loadingMore, and only complete() clears it, together with the refresh
 * indicator and the overlay. The caller must therefore call complete() after every load, success
 * or failure.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evterel.component.R;

/**
 * A RecyclerView with pull to refresh, load more at the end (when enabled) and an empty or error
 * view over it. complete() ends a load and hides that view.
 */
public class SwipeRecyclerView extends FrameLayout {

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final CusErrLayout errLayout;
    /**
     * Used without a null check by pulls, overlay taps and scrolling, so it must be set before any
     * of them can happen.
     */
    private OnLoadListener listener;
    private boolean loadMoreEnable = true;
    /**
     * Stays true from the onLoadMore call until complete(), blocking any further load-more calls.
     */
    private boolean loadingMore;
    private int emptyImg = R.drawable.cus_err_layout_empty;
    private int emptyText = R.string.component_empty;
    private int errImg = R.drawable.cus_err_layout_err;
    private int errText = R.string.component_err_retry;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView);
        refreshLayout.setOnRefreshListener(() -> listener.onRefresh());
        addView(refreshLayout);
        // Added after the refresh layout, so it is drawn over the list.
        errLayout = new CusErrLayout(context, null);
        errLayout.setVisibility(GONE);
        errLayout.setOnClickListener(v -> onRefresh());
        addView(errLayout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only for downward scrolls that cannot go further down, and not while a
                // refresh or another load-more is running.
                if (dy > 0 && loadMoreEnable && !loadingMore && !refreshLayout.isRefreshing()
                        && !view.canScrollVertically(1)) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the refresh indicator and asks the listener for the first page.
     */
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        listener.onRefresh();
    }

    /**
     * true also loads, like a pull.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            onRefresh();
        } else {
            // Only hides the indicator; loadingMore and the overlay are left for complete().
            refreshLayout.setRefreshing(false);
        }
    }

    public void complete() {
        refreshLayout.setRefreshing(false);
        loadingMore = false;
        errLayout.setVisibility(GONE);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void showEmpty() {
        errLayout.show(emptyImg, emptyText);
        errLayout.setVisibility(VISIBLE);
    }

    public void showErr() {
        errLayout.show(errImg, errText);
        errLayout.setVisibility(VISIBLE);
    }

    /**
     * Images and texts of the empty and error views; 0 keeps the default.
     */
    public void setErrlayout(int emptyImg, int emptyText, int errImg, int errText) {
        // The stored values take effect on the next showEmpty or showErr call.
        this.emptyImg = emptyImg != 0 ? emptyImg : this.emptyImg;
        this.emptyText = emptyText != 0 ? emptyText : this.emptyText;
        this.errImg = errImg != 0 ? errImg : this.errImg;
        this.errText = errText != 0 ? errText : this.errText;
    }
}
