/*
 * Records one event for an app version under a plan config in the app_installation_event table,
 * with an event type code and a timestamp.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Column;
import unnamed.Logger2;
import unnamed.Table;
import unnamed.TextHelper;

@Table(tableName = "app_installation_event")
public class AppInstallationEvent {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "plan_config_id", forceInteger = true, nullable = false)
    public PlanConfig planConfig;

    @Column(columnName = "app_version_id", forceInteger = true, nullable = false)
    public AppVersion appVersion;

    @Column(columnName = "event_type", nullable = false)
    public int eventType;

    @Column(columnName = "timestamp", sqlType = 4, nullable = false)
    public Date timestamp;

    /**
     * Carries no Column annotation, so unlike the fields above it is not mapped to a table column.
     * formattedTimestamp is the same.
     */
    public String installerPackage;

    public String formattedTimestamp;

    /**
     * Prints the ids of the linked objects rather than the objects themselves, with 0 standing for
     * a missing link or timestamp. The timestamp prints as epoch milliseconds.
     */
    @Override
    public String toString() {
        final List<String> list = new ArrayList<>();
        list.add(Logger2.format("mId [%d]", id));
        list.add(Logger2.format("mPlanConfig [%d]", planConfig == null ? 0 : planConfig.id));
        list.add(Logger2.format("mAppVersion [%d]", appVersion == null ? 0 : appVersion.id));
        list.add(Logger2.format("mTimestamp [%d]", timestamp == null ? 0 : timestamp.getTime()));
        list.add(Logger2.format("mEventType[%s]", eventType));
        return TextHelper.join(list, ",");
    }

    /**
     * Saved events (both ids nonzero) match by id. Otherwise plan config, app version, event type
     * and timestamp must all match. Because equals is called on this event's own planConfig,
     * appVersion and timestamp, those three must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AppInstallationEvent)) {
            return false;
        } else {
            AppInstallationEvent other = (AppInstallationEvent) obj;
            return (id != 0 && other.id != 0) ? id == other.id : (planConfig.equals(other.planConfig) &&
                appVersion.equals(other.appVersion) && eventType == other.eventType && timestamp.equals(other.timestamp));
        }
    }

}
