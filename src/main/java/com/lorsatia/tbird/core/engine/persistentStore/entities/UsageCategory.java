/*
 * Names the six usage kinds that PlanConfig and Usage store in their usage_category columns.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

@SuppressWarnings("PMD")
public enum UsageCategory {
    Data, Voice, Sms, Mms, Message, FaceTime
}
