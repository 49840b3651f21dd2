/*
 * OAuth response types; toString gives the value sent as the response_type query parameter.
 */
package com.weltaza.astrq.module.one_drive.oauth;

public enum ResponseType {
    CODE("code"),
    TOKEN("token");

    private final String name;

    ResponseType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
