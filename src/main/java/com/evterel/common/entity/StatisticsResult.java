/*
 * Holds a ranking list plus last-week and this-week entries. Each is a DriverStatistics carrying
 * name, photo, amount, count and driver id.
 */
package com.evterel.common.entity;

import java.util.List;

public class StatisticsResult {
    public List<DriverStatistics> amountRankList;

    public DriverStatistics lastWeekAmount;

    public DriverStatistics thisWeekAmount;

    public class DriverStatistics{
        public String driverName;
        public String photo;
        public double amount;
        public int count;

        public long driverId;
    }
}
