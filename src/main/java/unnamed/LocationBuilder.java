package unnamed;

import com.weltaza.astrq.gui.filepanel.PanelConfig;

/**
 * A shortcut to a folder or account location.
 */
public class LocationBuilder extends Shortcut {
    public LocationBuilder(ShortcutType... types) {
        super(types);
    }

    public void setPanelType(PanelConfig.PanelType type) {
        put("panelType", type.name());
    }
}
