package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Objects;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "wifi_network")
public class WifiNetwork {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "bssid", nullable = false)
    public String bssid;

    @Column(columnName = "ssid", nullable = false)
    public String ssid;

    @Column(columnName = "is_public")
    public boolean isPublic;

    /**
     * Saved rows match by id. Otherwise bssid, ssid and the public flag must all match, and bssid
     * and ssid must be non-null on this side.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof WifiNetwork)) {
            return false;
        } else {
            WifiNetwork other = (WifiNetwork) obj;
            return (id != 0 && other.id != 0) ? id == other.id : (bssid.equals(other.bssid) && ssid.equals(other.ssid) && isPublic == other.isPublic);
        }
    }

    /**
     * Hashes bssid and ssid alone: a saved row keeps them when it is updated, so equal objects hash
     * alike whether they match by id or by fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(bssid, ssid);
    }

}
