package unnamed;

/**
 * Which engine answers have arrived: ready once the consent state and the consent code are in.
 */
public class ServiceReadiness {
    private boolean consentStateLoaded;
    private boolean consentCodeLoaded;

    public boolean isReady() {
        return consentStateLoaded && consentCodeLoaded;
    }

    public boolean isConsentStateLoaded() {
        return consentStateLoaded;
    }

    public boolean isConsentCodeLoaded() {
        return consentCodeLoaded;
    }

    public void markConsentStateLoaded() {
        consentStateLoaded = true;
    }

    public void markConsentCodeLoaded() {
        consentCodeLoaded = true;
    }
}
