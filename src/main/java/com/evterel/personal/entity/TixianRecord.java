/*
 * Gson maps amount and created through annotations. status and typeName bind under their own field
 * names.
 */
package com.evterel.personal.entity;

import com.google.gson.annotations.SerializedName;

public class TixianRecord {
    @SerializedName("amount")
    public double money;
    public int status;
    public String typeName;
    @SerializedName("created")
    public long time;
}
