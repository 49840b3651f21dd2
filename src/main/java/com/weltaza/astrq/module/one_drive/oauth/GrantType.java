package com.weltaza.astrq.module.one_drive.oauth;

public enum GrantType {
    AUTHORIZATION_CODE("authorization_code");

    private final String name;

    GrantType(String name) {
        this.name = name;
    }

    /**
     * Returns the wire value sent as the "grant_type" form field.
     */
    @Override
    public String toString() {
        return name;
    }
}
