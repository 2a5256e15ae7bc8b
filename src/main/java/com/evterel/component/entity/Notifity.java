/*
 * Gson fills this from the JSON keys id, content, flag and updated, which land in id, message,
 * state and time.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

public class Notifity {
    public long id;

    @SerializedName("content")
    public String message;

    @SerializedName("flag")
    public int state;   //是否已读 1已读 其他未读

    @SerializedName("updated")
    public long time;
}
