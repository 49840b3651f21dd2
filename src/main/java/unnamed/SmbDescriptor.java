package unnamed;

/**
 * Names a module by its class.
 */
public class SmbDescriptor {
    public final Class<? extends SmbPluginBase> moduleClass;

    public SmbDescriptor(Class<? extends SmbPluginBase> moduleClass) {
        this.moduleClass = moduleClass;
    }
}
