/*
 * Holds one driver's grade, income amount, name and picture path.
 */
package com.evterel.common.entity;

public class IncomeGrade {
    public int grade;
    public double incomeMoney;
    public String driverName;
    public String picPath;
}
