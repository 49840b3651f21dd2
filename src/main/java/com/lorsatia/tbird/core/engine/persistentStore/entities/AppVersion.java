/*
 * Describes one version of an app under a locale, market type and installer, stored in the
 * app_version table. Ordering and equality of unsaved rows rest on a lazily built cache key. Each
 * setter and each of the two ValueSink callbacks clears that key, so the next cacheKey call
 * rebuilds it from current values.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import android.support.annotation.Keep;

import unnamed.Column;
import unnamed.Strings2;
import unnamed.Table;
import unnamed.ValueSink;

@Table(tableName = "app_version")
@SuppressWarnings("PMD.FieldNamingConventions")
public class AppVersion implements ValueSink, Comparable {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "app_id", forceInteger = true)
    public App app;

    @Column(columnName = "version_string")
    public String versionString;

    @Column(columnName = "installer_package", nullable = true)
    public String installerPackage;

    @Column(columnName = "locale")
    public String locale;

    @Column(columnName = "market_type")
    @SuppressWarnings("PMD.ImmutableField")
    public int marketType = 0;

    @Column(columnName = "localized_display_name")
    @Keep
    private String mLocalizedDisplayName;

    @Column(columnName = "installer_localized_display_name", nullable = true)
    @Keep
    private String mInstallerLocalizedDisplayName;

    /**
     * Change app, versionString, locale, marketType or installerPackage only through the setters
     * or callbacks. A direct field write leaves a key built from the old values.
     */
    public String cacheKey;

    /**
     * Orders by the cache key string, so versions sort by package name first. Both sides need app
     * set.
     */
    @Override
    public int compareTo(Object another) {
        AppVersion version = (AppVersion) another;
        return cacheKey().compareTo(version.cacheKey());
    }

    public final void setApp(App app) {
        this.app = app;
        cacheKey = null;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
        cacheKey = null;
    }

    public final void setVersionString(String versionString) {
        this.versionString = versionString;
        cacheKey = null;
    }

    /**
     * The ValueSink code lands in marketType, and the message (below) lands in installerPackage.
     */
    @Override
    public final void onCode(int code) {
        marketType = code;
        cacheKey = null;
    }

    @Override
    public final void onMessage(String message) {
        installerPackage = message;
        cacheKey = null;
    }

    /**
     * For package a.b, version 1.0, locale en, market type 2 and installer x.y, the key reads
     * a.b|1.0|en|2|x.y. The localized display names take no part in it.
     */
    public final String cacheKey() {
        if (cacheKey == null) {
            cacheKey = Strings2.format("%s|%s|%s|%d|%s", app.packageName, versionString, locale, marketType, installerPackage);
        }
        return cacheKey;
    }

    /**
     * Saved versions (both ids nonzero) match by id; otherwise they match by cache key. So two
     * unsaved rows that differ only in localized names are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AppVersion)) {
            return false;
        }
        AppVersion other = (AppVersion) obj;
        return (id != 0 && other.id != 0) ? id == other.id : cacheKey().equals(other.cacheKey());
    }

}
