package unnamed;

/**
 * The user's consent as the engine keeps it: app consent and intel consent (2 granted, 1
 * refused, 0 not asked) and whether the user confirmed them.
 */
public final class StatusRecord {
    private int appConsent;
    private int intelConsent;
    private boolean confirmed;

    public int getAppConsent() {
        return appConsent;
    }

    public void setAppConsent(int appConsent) {
        this.appConsent = appConsent;
    }

    public int getIntelConsent() {
        return intelConsent;
    }

    public void setIntelConsent(int intelConsent) {
        this.intelConsent = intelConsent;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
