package unnamed;

/**
 * Gives the monitors a non-null action to switch on; a missing action matches no case.
 */
public final class IntentActionWhitelist {
    public static String filterAction(String action) {
        return action == null ? "" : action;
    }
}
