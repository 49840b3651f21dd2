package com.weltaza.astrq.module.google;

/**
 * The Google id of a device account.
 */
public class GoogleAccountInfo {
    public final String id;

    public GoogleAccountInfo(String id) {
        this.id = id;
    }
}
