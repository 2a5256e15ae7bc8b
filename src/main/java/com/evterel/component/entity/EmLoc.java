/*
 * Plain holder for one fix; street and poiName stay empty unless a geocoder answer fills them.
 */
package com.evterel.component.entity;

/**
 * One location fix.
 */
public class EmLoc {
    public double latitude;
    public double longitude;
    public double speed;
    public int locationType;//1 GPS 2 网络
    public long locTime;
    public double accuracy;
    public String street = "";
    public String poiName = "";
}
