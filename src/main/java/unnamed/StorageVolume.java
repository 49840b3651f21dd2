package unnamed;

/**
 * A storage volume of the device: its mount path, its Environment.MEDIA_* state, its label, whether
 * it is the primary or an emulated one, and its uuid (null for the primary).
 */
public class StorageVolume {
    private final String path;
    private final String state;
    private final String label;
    private final boolean primary, emulated;
    private final String uuid;

    public StorageVolume(String path, String state, String label, boolean primary, boolean emulated, String uuid) {
        this.path = path;
        this.state = state;
        this.label = label;
        this.primary = primary;
        this.emulated = emulated;
        this.uuid = uuid;
    }

    public String getPath() {
        return path;
    }

    public String getState() {
        return state;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isEmulated() {
        return emulated;
    }

    public String getUuid() {
        return uuid;
    }
}
