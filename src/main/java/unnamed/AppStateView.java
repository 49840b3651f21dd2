package unnamed;

/**
 * Implementers must also satisfy every ListenerMonitor member; the entity accessors return types
 * named g, h, q and k.
 */
public interface AppStateView extends ListenerMonitor
{

    boolean isInstalled();

    boolean isUpdating();

    void refresh();

    com.lorsatia.tbird.core.engine.persistentStore.entities.g getPrimaryEntity();

    com.lorsatia.tbird.core.engine.persistentStore.entities.g getSecondaryEntity();

    com.lorsatia.tbird.core.engine.persistentStore.entities.h getStatus();

    com.lorsatia.tbird.core.engine.persistentStore.entities.q getDetails();

    com.lorsatia.tbird.core.engine.persistentStore.entities.k getCategory();

    boolean isEnabled();

    boolean isVisible();

    boolean isSelected();

    String getLabel();

    String getDescription();

    boolean isPinned();

    boolean isHidden();

    String getIdentifier();

}
