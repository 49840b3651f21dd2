/*
 * Gives each TelephonyManager network type a shared constant carrying its platform code, a label
 * and a separate bucket number. fromCode maps a platform value to one of these constants, so
 * callers can compare results by reference. Any unlisted value falls back to UNKNOWN and is logged
 * as an error.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import android.telephony.TelephonyManager;

import unnamed.Logger2;

@SuppressWarnings({"PMD.SingularField", "PMD.FieldNamingConventions"})
public final class NetworkType {
    private String label;
    // Spans 0 to 15 like code, but in a different order. For example, IDEN has code 11 and bucket
    // 1, LTE has code 13 and bucket 15, and HSPA+ has code 15 and bucket 13.
    public int bucket;
    // Equals the value of the TelephonyManager NETWORK_TYPE constant that fromCode maps to this
    // instance, for example 13 for NETWORK_TYPE_LTE.
    public int code;

    // The constructor is private, so these static fields are the instances in use. Any code that
    // compares types with == relies on getting them back from fromCode.
    public static NetworkType UNKNOWN = new NetworkType(0, "unknown", 0);
    public static NetworkType GPRS = new NetworkType(1, "GPRS", 2);
    public static NetworkType EDGE = new NetworkType(2, "EDGE", 3);
    public static NetworkType UMTS = new NetworkType(3, "UMTS", 4);
    public static NetworkType CDMA = new NetworkType(4, "CDMA", 5);
    public static NetworkType EVDO_0 = new NetworkType(5, "EVDO_0", 7);
    public static NetworkType EVDO_A = new NetworkType(6, "EVDO_A", 8);
    public static NetworkType ONE_X_RTT = new NetworkType(7, "1xRTT", 6);
    public static NetworkType HSDPA = new NetworkType(8, "HSDPA", 10);
    public static NetworkType HSUPA = new NetworkType(9, "HSUPA", 11);
    public static NetworkType HSPA = new NetworkType(10, "HSPA", 12);
    public static NetworkType IDEN = new NetworkType(11, "IDEN", 1);
    public static NetworkType EVDO_B = new NetworkType(12, "EVDO_B", 9);
    public static NetworkType LTE = new NetworkType(13, "LTE", 15);
    public static NetworkType EHRPD = new NetworkType(14, "EHRPD", 14);
    public static NetworkType HSPA_PLUS = new NetworkType(15, "HSPA+", 13);

    private NetworkType(int code, String label, int bucket) {
        this.bucket = bucket;
        this.code = code;
        this.label = label;
    }

    // Both NETWORK_TYPE_UNKNOWN and unlisted values return UNKNOWN, but only an unlisted value,
    // such as 20, writes an error log, once on every call.
    public static NetworkType fromCode(int value) {
        NetworkType result;
        switch (value) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = HSPA_PLUS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = ONE_X_RTT;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                result = UNKNOWN;
                break;
            default:
                result = UNKNOWN;
                Logger2.e("Rat", Logger2.format("Unknown netType [%d] reported by TelephonyManager API", value));
                break;
        }

        return result;
    }
}
