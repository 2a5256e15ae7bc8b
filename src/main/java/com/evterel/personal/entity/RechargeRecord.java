/*
 * Gson fills number, money, time and type from the JSON keys id, amount, created and type.
 * typeName has no annotation, so it binds under its own name.
 */
package com.evterel.personal.entity;

import com.google.gson.annotations.SerializedName;

public class RechargeRecord {
    @SerializedName("id")
    public String number;
    @SerializedName("amount")
    public double money;
    @SerializedName("created")
    public long time;
    @SerializedName("type")
    public int type; //0 充值 1 提现
    public String typeName;
}
