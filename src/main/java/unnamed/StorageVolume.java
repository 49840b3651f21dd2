package unnamed;

import android.content.Context;

import java.io.File;

/**
 * A storage volume of the device: its mount path, its Environment.MEDIA_* state, its label, whether
 * it is the primary, an emulated or a removable one, and its uuid (null for the primary).
 */
public class StorageVolume {
    private final String path;
    private final String state;
    private final String label;
    private final boolean primary, emulated, removable;
    private final String uuid;

    public StorageVolume(String path, String state, String label, boolean primary, boolean emulated, boolean removable, String uuid) {
        this.path = path;
        this.state = state;
        this.label = label;
        this.primary = primary;
        this.emulated = emulated;
        this.removable = removable;
        this.uuid = uuid;
    }

    public String getPath() {
        return path;
    }

    public File getDirectory() {
        return new File(path);
    }

    public String getState() {
        return state;
    }

    public String getLabel() {
        return label;
    }

    /** The label the system gave the volume (read in the context's language). */
    public String getDescription(Context context) {
        return label;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isEmulated() {
        return emulated;
    }

    public boolean isRemovable() {
        return removable;
    }

    public String getUuid() {
        return uuid;
    }
}
