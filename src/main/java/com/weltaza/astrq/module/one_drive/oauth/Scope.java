/*
 * Permission scopes for the authorization request; toString returns the wl-prefixed name that
 * AuthorizeUrlBuilder joins into the scope parameter.
 */
package com.weltaza.astrq.module.one_drive.oauth;

public enum Scope {
    SIGN_IN("wl.signin"),
    BASIC("wl.basic"),
    OFFLINE_ACCESS("wl.offline_access"),
    ONEDRIVE_UPDATE("wl.skydrive_update"),
    CONTACTS_CREATE("wl.contacts_create");

    private final String name;

    Scope(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
