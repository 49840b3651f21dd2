package unnamed;

/**
 * Pseudo apps that usage no real app accounts for is attributed to, each under its own uid.
 */
public final class ServiceRegistry {
    public enum ServiceDescriptor {
        usbTethering(-2), wifiTethering(-3), anyTethering(-5), osServices(-6);

        public final int serviceId;

        ServiceDescriptor(int serviceId) {
            this.serviceId = serviceId;
        }
    }
}
