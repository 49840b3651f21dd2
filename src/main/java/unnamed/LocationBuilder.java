package unnamed;

import android.net.Uri;

import com.weltaza.astrq.gui.filepanel.FilePanel;
import com.weltaza.astrq.gui.filepanel.PanelConfig;

/**
 * A shortcut to a folder or account location.
 */
public class LocationBuilder extends Shortcut {
    public LocationBuilder(ShortcutType... types) {
        super(types);
    }

    public LocationBuilder(Uri uri) {
        setUri(uri);
    }

    /** Finishes the location: it is stamped with the time it was made. */
    public Shortcut build() {
        updateTimeStamp();
        return this;
    }

    public void setPanelType(PanelConfig.PanelType type) {
        put("panelType", type.name());
    }

    /** The same as setPanelType: every FilePanel.Mode is a PanelConfig.PanelType. */
    public void setMode(FilePanel.Mode mode) {
        setPanelType((PanelConfig.PanelType) mode);
    }
}
