package unnamed;

/**
 * A storage volume of the device: its mount path and its Environment.MEDIA_* state.
 */
public class StorageVolume {
    private final String path;
    private final String state;

    public StorageVolume(String path, String state) {
        this.path = path;
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public String getState() {
        return state;
    }
}
