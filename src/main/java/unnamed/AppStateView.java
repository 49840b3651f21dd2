/*
 * Declares the read side of an app's state (install and update status, display flags, label,
 * description, identifier) plus network and subscriber entity accessors and a refresh hook; it
 * supplies no default bodies, so an implementer writes every method.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.WifiNetwork;

/**
 * Implementers must also satisfy every ListenerMonitor member; the entity accessors return types
 * MobileNetwork, MobileSubscriber, WifiNetwork and NetworkType.
 */
public interface AppStateView extends ListenerMonitor
{

    boolean isInstalled();

    boolean isUpdating();

    void refresh();

    /**
     * Primary and secondary accessors share the MobileNetwork return type and differ only by name.
     */
    MobileNetwork getPrimaryEntity();

    MobileNetwork getSecondaryEntity();

    MobileSubscriber getStatus();

    WifiNetwork getDetails();

    NetworkType getCategory();

    boolean isEnabled();

    boolean isVisible();

    boolean isSelected();

    String getLabel();

    String getDescription();

    boolean isPinned();

    boolean isHidden();

    String getIdentifier();

}
