/*
 * Holds one refuse reason, which Gson reads from the JSON key keyValue.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefuseReason implements Serializable{
    @SerializedName("keyValue")
    public String refuseReason;
}
