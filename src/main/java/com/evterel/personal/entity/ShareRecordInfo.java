/*
 * Gson fills phone and money from invitedPhone and bounty. number binds under its own name.
 */
package com.evterel.personal.entity;

import com.google.gson.annotations.SerializedName;

public class ShareRecordInfo {

    @SerializedName("invitedPhone")
    public String phone;
    @SerializedName("bounty")
    public double money;
    public int number;
}
