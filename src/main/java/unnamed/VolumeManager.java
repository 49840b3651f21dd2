package unnamed;

import android.content.Context;
import android.os.storage.StorageManager;

import com.weltaza.astrq.ASTRO;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage volumes, read from StorageManager's volume list (hidden API: callers fall
 * back to other ways when it fails).
 */
public final class VolumeManager {
    public static List<StorageVolume> getStorageVolumes() throws ReflectiveOperationException {
        StorageManager manager = (StorageManager) ASTRO.getInstance().getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = new ArrayList<>();
        for (Object volume : (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(manager)) {
            Class<?> type = volume.getClass();
            volumes.add(new StorageVolume((String) type.getMethod("getPath").invoke(volume),
                    (String) type.getMethod("getState").invoke(volume),
                    (String) type.getMethod("getDescription", Context.class).invoke(volume, ASTRO.getInstance()),
                    (Boolean) type.getMethod("isPrimary").invoke(volume), (Boolean) type.getMethod("isEmulated").invoke(volume),
                    (Boolean) type.getMethod("isRemovable").invoke(volume),
                    (String) type.getMethod("getUuid").invoke(volume)));
        }
        return volumes;
    }

    private VolumeManager() {
    }
}
