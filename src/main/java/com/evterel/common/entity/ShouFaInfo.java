package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Desc : 发货信息
 */
public class ShouFaInfo implements Serializable {

    public double actualCapacity;     //实际运输体积

    public double actualWeight;       //实际运输重量

    public String comment;     //备注

    public long goodsId;       //货物id

    public double value;           //货物价值

    public double goodsNum;      //发货个数

    public double money;     //应收发货款

    /**
     * The server field goodsType is stored in goodsTypeName.
     */
    @SerializedName("goodsType")
    public String goodsTypeName;           //运输货物的名称

    public String goodsUnit;      //货物单位

    /**
     * handling, receipt and refrigeration are int flags rather than booleans.
     */
    public int handling;              //需要装卸

    public int receipt;             //需要回单

    public int refrigeration;       //需要制冷

    public int repayment;

    public String orderId;
    /**
     * Receive and send coordinates belong to each goods entry, so one order can have several
     * stops.
     */
    public double receiveLatitude;   //收货地的纬度
    public double receiveLongitude;   //收货地的经度

    public String receiveAddr;   //收货人的地址
    public String receiveComment;   //收货人的备注
    public String receivePhone;   //收货人的电话
    public String receiveUser;   //收货人的姓名

    public double sendAddrLatitude;   //发货人的纬度
    public double sendAddrLongitude;   //发货人的经度
    public String sendAddr;   //发货人的地址
    public String sendAddrComment;   //发货人的备注
    public String sendUser;   //发货人的姓名
    public String sendPhone;   //发货人的电话
}
