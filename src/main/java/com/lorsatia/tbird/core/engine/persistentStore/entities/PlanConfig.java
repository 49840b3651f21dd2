/*
 * Maps a plan config row that links a mobile subscriber to a usage category, a roaming flag and a
 * plan mode; its identity is the id alone.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "plan_config")
@SuppressWarnings("PMD.FieldNamingConventions")
public class PlanConfig {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "mobile_subscriber_id", forceInteger = true)
    public MobileSubscriber mobileSubscriber;

    @Column(columnName = "usage_category", sqlType = 0)
    public UsageCategory usageCategory;

    @Column(columnName = "is_roaming")
    public boolean isRoaming;

    @Column(columnName = "plan_mode_type")
    public String planModeType;

    /**
     * Only the id counts, and hashCode returns it, so equal configs hash alike. Two unsaved
     * configs with id 0 are equal whatever their other fields. The getClass check keeps subclasses
     * from matching.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            final PlanConfig that = (PlanConfig) obj;
            return id == that.id;
        }
    }

    @Override
    public int hashCode() {
        return id;
    }
}
