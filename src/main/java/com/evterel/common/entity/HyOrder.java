/*
 * Carries one order as Gson reads it. The JSON keys flag, flagName, sendImgList and signImgList
 * land on status, statusName and the two HyImage lists, and goodsList holds the per-good details.
 * RunningFragment copies each order's orderId, status and companyId into DymOrder rows, and
 * PushLoc later reports those rows.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Desc : 订单表 表示一个运单
 */
public class HyOrder implements Serializable {
    public String orderSerial;       //订单编号
    public String orderId;              //订单id

    /**
     * status holds the raw JSON flag value and statusName holds the server's own text for it, so
     * there is no local mapping from code to label.
     */
    @SerializedName("flag")
    public int status;         //订单状态
    @SerializedName("flagName")
    public String statusName;
    @SerializedName("sendImgList")
    public List<HyImage> fahuoImages;     //发货图片
    @SerializedName("signImgList")
    public List<HyImage> qianshouImages;   //签收图片

    public double fixedAmount;          //原生收入
    public long companyId;         //公司id

    public String contractNo;         //合同号
    public String customerNo;

    public String oilCardNo;

    public String oilTypel;          //汽油

    public String payer;

    public String lineName;
    public String wayName;       //途径名称
    public double collectFreight;
    public String moveAmount;      //移动金额
    public long projectId;      //项目id
    public String projectName;

    public double driverFixedAmount;    //司机应得收入
    public double prepaymentAmount;    //预付金额

    public double oilDeductionAmount;    //实扣油款
    public String specialRequire;     //特殊要求

    public long reservationLoadingTime;    //约定装货时间
    public long reservationReceiveTime;    //收货时间
    public String returnOrderAddr;    //返单地点
    public String returnOrderLat;    //返单纬度
    public String returnOrderLngr;   //返单经度

    public String oilCardType;   //油卡类型

    public int isCollected;   //是否收货

    public int isMany;
    public int merge;        //拼单  0不是,1是

    public double collectGoods;     //代收货款

    public long lineId;

    public String oilCardTypeName;

    /**
     * One ShouFaInfo per good, carrying its send and receive details.
     */
    public List<ShouFaInfo> goodsList;

}
