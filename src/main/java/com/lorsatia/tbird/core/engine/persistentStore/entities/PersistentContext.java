/*
 * Maps a key/value row of the persistent_context table.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.Table;

@Table(tableName = "persistent_context")
@SuppressWarnings("PMD.FieldNamingConventions")
public class PersistentContext {
    @Column(columnName = "key")
    public String key;

    @Column(columnName = "value")
    public String value;

    /**
     * Leaves both fields null. The two-argument constructor sets them at once.
     */
    public PersistentContext() {
    }

    public PersistentContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Wraps key and value in single quotes, so a null prints as 'null' and an empty string prints
     * as ''.
     */
    @Override
    public String toString() {
        return "PersistentContext{" +
            "mKey='" + key + '\'' +
            ", mValue='" + value + '\'' +
            '}';
    }
}
