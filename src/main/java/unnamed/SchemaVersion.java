/*
 * Known schema versions in ascending order, each holding its numeric version.
 */
package unnamed;

public enum SchemaVersion {
    V78(78),
    V580(580),
    V590(590),
    V6000(6000),
    V6010(6010);

    int versionNumber;

    SchemaVersion(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * Depends on declaration order: the last constant is treated as newest, so this returns 6010
     * now, and new versions must be appended at the end.
     */
    public static int latest() {
        SchemaVersion[] versions = values();
        return versions[versions.length - 1].versionNumber;
    }
}
