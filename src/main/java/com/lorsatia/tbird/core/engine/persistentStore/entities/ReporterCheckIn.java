/*
 * Maps a check-in row for a mobile subscriber, with a reason and OS version. A new object starts
 * with status "Pending", the construction time as its timestamp, and no response time.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "reporter_check_in")
@SuppressWarnings("PMD.FieldNamingConventions")
public class ReporterCheckIn {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "mobile_subscriber_id", forceInteger = true, nullable = false)
    public MobileSubscriber mobileSubscriber;

    @Column(columnName = "reason", nullable = false)
    public String reason;

    @Column(columnName = "os_version", nullable = false)
    public String osVersion;

    /**
     * Taken from the clock when the object is constructed. Assign it to record a different moment.
     */
    @Column(columnName = "timestamp", sqlType = 4, nullable = false)
    public Date timestamp = new Date(System.currentTimeMillis());

    @Column(columnName = "status", nullable = false)
    public String status = "Pending";

    @Column(columnName = "response_timestamp", sqlType = 4, nullable = true)
    public Date responseTimestamp = null;
}
