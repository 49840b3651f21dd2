/*
 * Lists the permissions the engine tracks, each with its permission name and two message strings,
 * and looks up a type by name.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public enum PermissionType {
    GetUsageStats("android:get_usage_stats", "UsageStatsPermissionGranted",
        "UsageStatsPermissionNotGranted");

    private String grantedMessage;
    private String deniedMessage;
    public String permission;

    @SuppressWarnings("PMD.SingularField")
    PermissionType(String permission, String grantedMessage, String deniedMessage) {
        this.permission = permission;
        this.grantedMessage = grantedMessage;
        this.deniedMessage = deniedMessage;
    }

    /**
     * Returns the type whose permission equals the given name, or null if none does. A null name
     * throws NullPointerException, because equals is called on it.
     */
    public static PermissionType fromPermissionName(String permissionName) {
        for (final PermissionType type : PermissionType.values()) {
            if (permissionName.equals(type.permission)) {
                return type;
            }
        }
        return null;
    }
}
