/*
 * Maps a screen session row with start and end times, each stored with its own time zone offset so
 * that the two ends can fall in different zones.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "screen_session")
@SuppressWarnings("PMD.FieldNamingConventions")
public class ScreenSession {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "start_time", sqlType = 4, nullable = false)
    public Date startTime;

    @Column(columnName = "start_time_zone_offset", nullable = false)
    public int startTimeZoneOffset;

    @Column(columnName = "end_time", sqlType = 4, nullable = false)
    public Date endTime;

    @Column(columnName = "end_time_zone_offset", nullable = false)
    public int endTimeZoneOffset;
}
