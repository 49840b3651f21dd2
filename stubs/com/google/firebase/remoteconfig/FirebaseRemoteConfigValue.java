// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served on Maven
// Central: a value read from the defaults XML; a missing key reads as 0 / false.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public long asLong() {
        return value == null ? 0L : Long.parseLong(value);
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }
}
