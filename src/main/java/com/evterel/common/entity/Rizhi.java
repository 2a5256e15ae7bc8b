/*
 * Pairs a long time value with a place string.
 */
package com.evterel.common.entity;

public class Rizhi {

    public long time;
    public String place;

}
