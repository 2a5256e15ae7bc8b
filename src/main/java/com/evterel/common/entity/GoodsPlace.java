/*
 * Holds one good's id, its send and receive addresses, and a latitude and longitude pair for each
 * address as plain doubles.
 */
package com.evterel.common.entity;

public class GoodsPlace {
    public long goodsId;                       //货物的id
    public String sendAddr;                    //发货地址
    public String receiveAddr;                 //收货地址
    public double sendAddrLatitude;        //发货地纬度
    public double sendAddrLongitude;       //发货地经度
    public double receiveLatitude;         //收货地纬度
    public double receiveLongitude;        //收货地经度
}
