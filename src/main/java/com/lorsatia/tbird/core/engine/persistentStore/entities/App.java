/*
 * Maps one row of the app table, which identifies an installed package by id, or else by package
 * name, uid and launcher flag.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "app")
public class App {
    @Column(columnName = "id", primaryKey = true)
    public int id;

    @Column(columnName = "package_name")
    public String packageName;

    @Column(columnName = "display_name")
    public String displayName;

    @Column(columnName = "is_launcher")
    private boolean isLauncher;

    @Column(columnName = "uid")
    public int uid;

    /**
     * Once both sides are saved (nonzero ids), only the ids count. Otherwise package name, uid and
     * launcher flag must all match, so packageName must be set on this object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof App)) {
            return false;
        } else {
            App other = (App) obj;
            return (id != 0 && other.id != 0) ? id == other.id : (packageName.equals(other.packageName) && uid == other.uid && isLauncher == other.isLauncher);
        }
    }
}
