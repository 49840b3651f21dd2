/*
 * Mutable holder for one ServiceHost reference, set at construction.
 */
package unnamed;

public final class HostHolder {
    public ServiceHost service;

    public HostHolder(ServiceHost service) {
        this.service = service;
    }
}
