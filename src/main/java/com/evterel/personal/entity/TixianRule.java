/*
 * A plain holder of public rule fields with no annotations, validation or derived values.
 */
package com.evterel.personal.entity;

public class TixianRule {
    public long driverId;
    public String getTime;
    public double basicFee;
    public double fromFee;
    public double toFee;
    public int isUsePhone;
    public String comment;
    public int orderRecyclTime;

    public String systemUrl;
}
