/*
 * Holds app metadata as plain mutable fields with no methods, so other code in this package reads
 * and writes them directly; only favorite, sourceUrl and visible are public, and order is private.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;

public final class AppRecord
{
    /**
     * state starts as UNKNOWN and order as -1; most other fields start null or false.
     */
    NetworkType state = NetworkType.UNKNOWN;

    private int order = -1;
    String appId = null;
    String packageName;
    String versionName;
    String locale = null;
    boolean hasUpdate;
    String title = null;
    String iconUrl = null;
    /**
     * Boxed Boolean, so installed can hold null as well as true and false; it starts null, unlike
     * the primitive flags.
     */
    Boolean installed = null;
    public boolean favorite = false;
    public String sourceUrl = null;
    boolean updatable;
    String publisher = null;
    String category = null;
    String summary = null;
    String bundleId = null;
    String bundleName = null;
    boolean pending = false;
    String checksum = null;
    String releaseNotes = null;
    boolean deleted = false;
    public boolean visible = false;
}
