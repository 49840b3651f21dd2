/*
 * Maps one usage sample tied to a plan config and, optionally, to a location, app version, mobile
 * or Wi-Fi network and screen session. It also holds the radio type, category, timestamp and
 * ingress and egress counters. The unannotated fields keep in-memory state: the counters' previous
 * values and a cached UTC day key. equals and hashCode cover the counters, offset, timestamp,
 * category, radio type and links, but not id, flags or backfillPeriod.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.DateUtil;
import unnamed.Table;

@Table(tableName = "usage")
@SuppressWarnings("PMD.FieldNamingConventions")
public class Usage {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "plan_config_id", forceInteger = true)
    public PlanConfig planConfig;

    @Column(columnName = "location_id", forceInteger = true, nullable = true)
    public Location location;

    @Column(columnName = "app_version_id", forceInteger = true, nullable = true)
    public AppVersion appVersion;

    @Column(columnName = "mobile_network_id", forceInteger = true, nullable = true)
    public MobileNetwork mobileNetwork;

    @Column(columnName = "wifi_network_id", forceInteger = true, nullable = true)
    public WifiNetwork wifiNetwork;

    @Column(columnName = "screen_session_id", forceInteger = true, nullable = true)
    public ScreenSession screenSession;

    @Column(columnName = "radio_access_technology", sqlType = 5)
    public NetworkType radioAccessTechnology;

    @Column(columnName = "timestamp", sqlType = 4)
    public Date timestamp;

    @Column(columnName = "time_zone_offset")
    public int timeZoneOffset;

    @Column(columnName = "usage_category", sqlType = 5)
    public UsageCategory usageCategory;

    @Column(columnName = "ingress_usage")
    public long ingressUsage;

    @Column(columnName = "egress_usage")
    public long egressUsage;

    @Column(columnName = "flags")
    public long flags;

    @Column(columnName = "backfill_period")
    public int backfillPeriod;

    /**
     * Holds the ingress counter as it was before the last setIngressUsage call.
     * previousEgressUsage is filled by rotateEgressUsage.
     */
    public long previousIngressUsage;

    public long previousEgressUsage;

    public String dayKey;

    public String formattedTimestamp;

    /**
     * Saves the old counter before replacing it. With ingressUsage at 100, setIngressUsage(250)
     * leaves previousIngressUsage at 100 and ingressUsage at 250.
     */
    public final void setIngressUsage(long newUsage) {
        previousIngressUsage = ingressUsage;
        ingressUsage = newUsage;
    }

    /**
     * Unlike the ingress setter, this takes no value and clears the counter: egress of 400 becomes
     * a previous value of 400 and a current value of 0.
     */
    public final void rotateEgressUsage() {
        previousEgressUsage = egressUsage;
        egressUsage = 0;
    }

    /**
     * Computed once from timestamp and then cached, so changing timestamp afterwards leaves the
     * old key in place. Set dayKey to null to force a rebuild.
     */
    public final String getDayKey() {
        if (dayKey == null) {
            dayKey = DateUtil.formatUtcDate(timestamp);
        }
        return dayKey;
    }

    /**
     * Linked objects print through their own toString. Previous counters, day key and formatted
     * timestamp are left out.
     */
    @Override
    public String toString() {
        return "Usage{" +
            "mId=" + id +
            ", mPlanConfig=" + planConfig +
            ", mLocation=" + location +
            ", mAppVersion=" + appVersion +
            ", mMobileNetwork=" + mobileNetwork +
            ", mWifiNetwork=" + wifiNetwork +
            ", mScreenSession=" + screenSession +
            ", mRadioAccessTechnology=" + radioAccessTechnology +
            ", mUsageTimestamp=" + timestamp +
            ", mTimeZoneOffset=" + timeZoneOffset +
            ", mUsageCategory=" + usageCategory +
            ", mIngressUsage=" + ingressUsage +
            ", mEgressUsage=" + egressUsage +
            ", mFlags=" + flags +
            ", mBackfillPeriod=" + backfillPeriod +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Usage usage = (Usage) o;

        if (egressUsage != usage.egressUsage) {
            return false;
        }
        if (ingressUsage != usage.ingressUsage) {
            return false;
        }
        if (timeZoneOffset != usage.timeZoneOffset) {
            return false;
        }
        // Links are compared through their own equals, so saved app versions match by id and
        // unsaved ones by cache key. Two nulls count as equal.
        if (appVersion != null ? !appVersion.equals(usage.appVersion) : usage.appVersion != null) {
            return false;
        }
        if (location != null ? !location.equals(usage.location) : usage.location != null) {
            return false;
        }
        if (mobileNetwork != null ? !mobileNetwork.equals(usage.mobileNetwork) : usage.mobileNetwork != null) {
            return false;
        }
        if (planConfig != null ? !planConfig.equals(usage.planConfig) : usage.planConfig != null) {
            return false;
        }
        // Compared by reference, since NetworkType has no equals. Two values match only when they
        // are the same instance, such as the shared constants returned by NetworkType.fromCode.
        if (radioAccessTechnology != usage.radioAccessTechnology) {
            return false;
        }
        // UsageCategory is an enum, so reference comparison is its equality.
        if (usageCategory != usage.usageCategory) {
            return false;
        }
        if (timestamp != null ? !timestamp.equals(usage.timestamp) : usage.timestamp != null) {
            return false;
        }
        if (wifiNetwork != null ? !wifiNetwork.equals(usage.wifiNetwork) : usage.wifiNetwork != null) {
            return false;
        }
        if (screenSession != null ? !screenSession.equals(usage.screenSession) : usage.screenSession != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folding each in with the factor 31, with a null link
        // counting as 0.
        int result = planConfig != null ? planConfig.hashCode() : 0;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 31 * result + (mobileNetwork != null ? mobileNetwork.hashCode() : 0);
        result = 31 * result + (wifiNetwork != null ? wifiNetwork.hashCode() : 0);
        result = 31 * result + (screenSession != null ? screenSession.hashCode() : 0);
        result = 31 * result + (radioAccessTechnology != null ? radioAccessTechnology.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + timeZoneOffset;
        result = 31 * result + (usageCategory != null ? usageCategory.hashCode() : 0);
        // Folds the long into an int by XOR-ing its two halves: 2^32 + 5 gives 1 XOR 5, which is
        // 4.
        result = 31 * result + (int) (ingressUsage ^ (ingressUsage >>> 32));
        result = 31 * result + (int) (egressUsage ^ (egressUsage >>> 32));
        return result;
    }
}
