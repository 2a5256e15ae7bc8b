/*
 * Builds one location report from an EmLoc fix and the current employee record. Vehicle and
 * work-state fields come from the employee, and position, speed and accuracy come from the fix.
 * Busy state and the order list come from the local DymOrder rows that RunningFragment rewrites
 * after each successful load. Load volume and weight are filled only when zaiZhongStatus is 1.
 */
package com.evterel.common.entity;

import com.evterel.component.entity.DymOrder;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.Employ;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PushLoc {

    private long companyId;
    private int isBusy;
    private double lat;
    private double lng;
    private double speed;
    private int locType;
    private String locTime;
    private double accuracy;
    private String position;
    public int onWork;//工作状态
    public int currentState;//运送状态

    public String numberPlate;//车牌号
    public String carTypeName;//车型名称
    public long carTypeId;//车型Id
    public String username;

    public double volumeMore;//载重 立方
    public double nuclearWeightMore;//核载

    private List<OrderPush> orders;

    public PushLoc(EmLoc emLoc) {
        Employ employ = EmUtil.getEmployInfo();
        companyId = employ.companyId;
        // isBusy is 1 when at least one DymOrder row exists and 0 otherwise. RunningFragment
        // clears and refills those rows, so isBusy follows its last successful load.
        isBusy = DymOrder.findAll().isEmpty() ? 0 : 1;
        lat = emLoc.latitude;
        lng = emLoc.longitude;
        speed = emLoc.speed;
        locType = emLoc.locationType;
        // Formats the fix time as year-to-second digits with no separators.
        locTime = TimeUtil.getTime("yyyyMMddHHmmss", emLoc.locTime);
        accuracy = emLoc.accuracy;
        // Joins street and POI name with one space; through string concatenation, a null part
        // appears as the text null.
        position = emLoc.street + " " + emLoc.poiName;
        onWork = employ.status;
        currentState = employ.zaiZhongStatus;
        numberPlate = employ.numberPlate;
        carTypeName = employ.carTypeName;
        carTypeId = employ.carTypeId;
        username = employ.userName;

        // Any zaiZhongStatus other than 1 sends 0 for both load figures.
        if (employ.zaiZhongStatus == 1) {  //重车的时候传until值的核载不传null
            volumeMore = employ.zaizhongVolume; //立方
            nuclearWeightMore = employ.zaizhongWeight;
        } else {
            volumeMore = 0;  //立方
            nuclearWeightMore = 0;
        }

        orders = new ArrayList<>();
        // Copies the id, status and company id of each stored DymOrder into one OrderPush. This
        // reads the store a second time, after isBusy was already set.
        for (DymOrder dymOrder : DymOrder.findAll()) {
            OrderPush orderPush = new OrderPush();
            orderPush.id = dymOrder.orderId;
            orderPush.status = dymOrder.orderStatus;
            orderPush.companyId = dymOrder.companyId;
            orders.add(orderPush);
        }
    }

    /**
     * Inner, non-static entry for each stored order; only the enclosing constructor sets its
     * private fields.
     */
    class OrderPush {

        private String id;
        private int status;
        private long companyId;

    }
}
