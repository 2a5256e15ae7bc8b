/*
 * Callback that receives a running order's new status as an int.
 */
package com.evterel.common.activity;

public interface OnRunningOrderChangedListener {
    void onChanged(int orderStatus);
}
