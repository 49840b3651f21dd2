/*
 * Maps the location table, with no columns of its own.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Table;

@Table(tableName = "location")
@SuppressWarnings("PMD")
public final class Location {
}
