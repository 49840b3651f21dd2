/*
 * Maps a subscriber row keyed by hashed IMSI, with an optional mobile network link. The setters
 * store "-1" in place of empty input, so neither hashed field is ever set to an empty value
 * through them.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.TextHelper;
import unnamed.Table;

@Table(tableName = "mobile_subscriber")
@SuppressWarnings("PMD.FieldNamingConventions")
public class MobileSubscriber {
    /**
     * Marks an unknown hash. Both hashed fields start with this value.
     */
    private static final String UNKNOWN_VALUE = "-1";

    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "mobile_network_id", forceInteger = true, nullable = true)
    public MobileNetwork mobileNetwork;

    @Column(columnName = "hashed_imsi")
    public String hashedImsi = UNKNOWN_VALUE;

    @Column(columnName = "md5_hashed_imsi", nullable = true)
    public String md5HashedImsi;

    @Column(columnName = "hashed_phone_number", nullable = true)
    private String hashedPhoneNumber = UNKNOWN_VALUE;

    /**
     * Input that TextHelper.isEmpty reports as empty becomes "-1". md5HashedImsi has no such
     * setter and may stay null.
     */
    public final void setHashedImsi(String value) {
        if (TextHelper.isEmpty(value)) {
            hashedImsi = UNKNOWN_VALUE;
        } else {
            hashedImsi = value;
        }
    }

    public final void setHashedPhoneNumber(String value) {
        if (TextHelper.isEmpty(value)) {
            hashedPhoneNumber = UNKNOWN_VALUE;
        } else {
            hashedPhoneNumber = value;
        }
    }

    /**
     * Without two nonzero ids, subscribers match on hashedImsi alone, so two subscribers that both
     * hold "-1" are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MobileSubscriber)) {
            return false;
        } else {
            MobileSubscriber other = (MobileSubscriber) obj;
            return (id != 0 && other.id != 0) ? id == other.id : hashedImsi.equals(other.hashedImsi);
        }
    }
}
