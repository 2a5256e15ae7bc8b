/*
 * Pairs a total count with one list of HyOrder entries.
 */
package com.evterel.common.entity;

import java.util.List;

public class MyTask {

    public int total;
    public List<HyOrder> orderList;
}
