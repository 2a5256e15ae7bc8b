/*
 * Holds six public String fields and has no logic except toString, which prints each field as
 * name='value' in declaration order inside HySystem{...}; a null field prints as null.
 */
package com.evterel.component.entity;

public class HySystem {
    public String company;
    public String insertTime;
    public String id;
    public String ipBelong;
    public String logInfo;
    public String operator;

    @Override
    public String toString() {
        return "HySystem{" +
                "company='" + company + '\'' +
                ", insertTime='" + insertTime + '\'' +
                ", id='" + id + '\'' +
                ", ipBelong='" + ipBelong + '\'' +
                ", logInfo='" + logInfo + '\'' +
                ", operator='" + operator + '\'' +
                '}';
    }
}
