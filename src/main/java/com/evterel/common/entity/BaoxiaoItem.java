/*
 * Holds one entry as Gson reads it, with the amount, cause and created keys mapped onto money,
 * content and time, plus its image list.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaoxiaoItem implements Serializable{
    @SerializedName("amount")
    public double money;

    @SerializedName("cause")
    public String content;

    public long reimburseId;

    public int status;

    @SerializedName("created")
    public long time;

    public List<BaoxiaoImage> urls;

    /**
     * Maps status 0 to 3 onto four fixed display labels; any other value, negatives included,
     * yields an empty string rather than null.
     */
    public String getStatusStr(){
        if (status == 0){
            return "审核中";
        }else if (status == 1){
            return "已通过";
        }else if (status == 2){
            return "未通过";
        }else if (status == 3){
            return "已撤销";
        }
        return "";
    }


}
