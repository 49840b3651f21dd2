/*
 * Stores one grant flag per PermissionType, indexed by the type's ordinal, as 0 or 1.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public final class PermissionGrants {
    public int[] grants;

    public PermissionGrants() {
        // Sized from the enum, so adding a type grows the array. Every slot starts at 0.
        grants = new int[PermissionType.values().length];
    }

    private void setGrantValue(PermissionType type, int value) {
        switch (value) {
            case 0:
            case 1:
                grants[type.ordinal()] = value;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Any nonzero value is stored as 1 (for example, 5 becomes 1), so this path never reaches the
     * exception in setGrantValue.
     */
    public void setGrant(PermissionType type, int value) {
        if (value != 0) {
            setGrantValue(type, 1);
        } else {
            setGrantValue(type, 0);
        }
    }
}
