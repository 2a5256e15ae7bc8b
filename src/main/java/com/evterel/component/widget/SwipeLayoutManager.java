/*
 * Keeps one process-wide record of which SwipeLayout has its delete menu open; a layout may swipe
 * only when none is open or it is that one, and closing the open one clears the record.
 */
package com.evterel.component.widget;

/**
 * 目的：用于控制侧滑布局展示
 */

public class SwipeLayoutManager {

    private SwipeLayout openInstance;

    private SwipeLayoutManager() {
    }

    public static SwipeLayoutManager getInstance() {
        return SwipeLayoutManager.SwipeLayoutManagerHolder.INSTANCE;
    }

    public void setOpenInstance(SwipeLayout swipeLayout) {
        openInstance = swipeLayout;
    }

    public boolean isCouldSwipe(SwipeLayout swipeLayout) {
        return isOpenInstance(swipeLayout) || openInstance == null;
    }

    public boolean isOpenInstance(SwipeLayout swipeLayout) {
        return swipeLayout == openInstance;
    }

    public void closeOpenInstance() {
        if (openInstance != null) {
            openInstance.closeDeleteMenu();
            openInstance = null;
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which makes creation of the
     * single instance lazy and thread-safe.
     */
    private static class SwipeLayoutManagerHolder {
        private final static SwipeLayoutManager INSTANCE = new SwipeLayoutManager();
    }
}
