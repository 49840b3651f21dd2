package unnamed;

/**
 * What the user's consent record allows; 2 is granted.
 */
public final class ReportingRules {
    public static boolean isAppConsentGranted(StatusRecord record) {
        return record.getAppConsent() == 2;
    }

    public static boolean isIntelConsentGranted(StatusRecord record) {
        return record.getIntelConsent() == 2;
    }

    /**
     * Whether the user may still be asked for consent under the consent code: until the record is
     * confirmed, whatever the code.
     */
    public static boolean isAllowedForCode(StatusRecord record, int consentCode) {
        return !record.isConfirmed();
    }

    private ReportingRules() {
    }
}
