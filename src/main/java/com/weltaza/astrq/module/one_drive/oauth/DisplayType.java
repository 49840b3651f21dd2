/*
 * Display modes for the authorization page; toString returns the lowercase value sent as the
 * display query parameter.
 */
package com.weltaza.astrq.module.one_drive.oauth;

public enum DisplayType {
    ANDROID_PHONE("android_phone"),
    ANDROID_TABLET("android_tablet");

    private final String name;

    DisplayType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
