/*
 * Holds an amount, a cause text and image URL strings to submit.
 */
package com.evterel.common.entity;

public class AddBaoxiao {
    public double amount;
    public String cause;
    public String[] urls;
}
