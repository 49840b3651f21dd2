package unnamed;

/**
 * An entry of the list of new connections: its title and icon, its place in the list, and what a
 * click on it opens.
 */
public abstract class SmbLocationItem {
    public final int title;
    public final int iconId;
    public final int order;
    public final boolean enabled;

    public SmbLocationItem(int title, int iconId, int order, boolean enabled) {
        this.title = title;
        this.iconId = iconId;
        this.order = order;
        this.enabled = enabled;
    }

    public abstract void onClick(HostActivity activity);
}
