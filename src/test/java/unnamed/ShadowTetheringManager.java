package unnamed;

import android.net.TetheringManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no tethering service: Robolectric's TetheringManager would wait for it forever.
 */
@Implements(TetheringManager.class)
public class ShadowTetheringManager {
    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return new String[0];
    }

    @Implementation
    protected String[] getTetherableWifiRegexs() {
        return new String[0];
    }
}
