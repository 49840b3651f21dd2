package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Objects;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "mobile_network")
public class MobileNetwork {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "mcc", nullable = false)
    public String mcc;

    @Column(columnName = "mnc", nullable = false)
    public String mnc;

    @Column(columnName = "iso_country_code", nullable = true)
    public String isoCountryCode;

    @Column(columnName = "is_cdma", nullable = false)
    private boolean isCdma;

    /**
     * Saved rows match by id. Otherwise mcc, mnc and the CDMA flag must match, isoCountryCode is
     * ignored, and mcc and mnc must be non-null here.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MobileNetwork)) {
            return false;
        } else {
            MobileNetwork other = (MobileNetwork) obj;
            return (id != 0 && other.id != 0) ? id == other.id : (mcc.equals(other.mcc) && mnc.equals(other.mnc) && isCdma == other.isCdma);
        }
    }

    /**
     * Hashes mcc and mnc alone: a saved row keeps them when it is updated, so equal objects hash
     * alike whether they match by id or by fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mcc, mnc);
    }

}
