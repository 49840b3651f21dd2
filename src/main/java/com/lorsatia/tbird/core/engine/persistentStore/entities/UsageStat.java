/*
 * Maps a usage_stat row: per-app figures (foreground time, launch count, last use and last event)
 * for one plan config and app version, over a start-to-end window of a given interval type. equals
 * compares every column except id and intervalType, so two rows that differ only in interval type
 * are equal.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "usage_stat")
public class UsageStat {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "plan_config_id", forceInteger = true)
    public PlanConfig planConfig;

    @Column(columnName = "app_version_id", forceInteger = true)
    public AppVersion appVersion;

    @Column(columnName = "interval_type")
    public int intervalType;

    @Column(columnName = "start_time", sqlType = 4)
    public Date startTime;

    @Column(columnName = "end_time", sqlType = 4)
    public Date endTime;

    @Column(columnName = "last_time_used", sqlType = 4)
    public Date lastTimeUsed;

    @Column(columnName = "time_in_foreground")
    public long timeInForeground;

    @Column(columnName = "launch_count")
    public int launchCount;

    @Column(columnName = "last_event")
    public int lastEvent;

    /**
     * Links go through their own equals, so plan configs match by id and app versions by id or
     * cache key. The dates use Date.equals, which compares their millisecond values, and a pair of
     * nulls counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UsageStat usageStat = (UsageStat) o;

        if (planConfig != null ? !planConfig.equals(usageStat.planConfig) : usageStat.planConfig != null) {
            return false;
        }
        if (appVersion != null ? !appVersion.equals(usageStat.appVersion) : usageStat.appVersion != null) {
            return false;
        }
        if (startTime != null ? !startTime.equals(usageStat.startTime) : usageStat.startTime != null) {
            return false;
        }
        if (endTime != null ? !endTime.equals(usageStat.endTime) : usageStat.endTime != null) {
            return false;
        }
        if (lastTimeUsed != null ? !lastTimeUsed.equals(usageStat.lastTimeUsed) : usageStat.lastTimeUsed != null) {
            return false;
        }

        // The counters are plain numbers compared exactly, so a foreground time of 1000 against
        // 1001 already makes two rows unequal.
        if (timeInForeground != usageStat.timeInForeground) {
            return false;
        }
        if (launchCount != usageStat.launchCount) {
            return false;
        }
        if (lastEvent != usageStat.lastEvent) {
            return false;
        }

        return true;
    }

    /**
     * Built from the plain columns compared in equals; the plan config and app version are left
     * out because they do not match by their own hash.
     */
    @Override
    public int hashCode() {
        int result = startTime != null ? startTime.hashCode() : 0;
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (lastTimeUsed != null ? lastTimeUsed.hashCode() : 0);
        // Folds the long by XOR-ing its halves. A timeInForeground of 2^32 + 5 becomes 1 XOR 5,
        // which is 4, so values that differ only in a way that cancels out hash alike.
        result = 31 * result + (int) (timeInForeground ^ (timeInForeground >>> 32));
        result = 31 * result + launchCount;
        result = 31 * result + lastEvent;
        return result;
    }


}
