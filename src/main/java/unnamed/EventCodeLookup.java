package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Check-in reasons as the numbers the report carries: position in the list plus one, 0 unknown.
 */
public final class EventCodeLookup {
    private static final List<String> REASONS = Arrays.asList("NewSim", "SimChange",
            "PrePhoenixAppStatsAttribution", "NetworkStatsAttribution", "PhoenixAppStatsAttribution");

    public static int getCodeForName(String reason) {
        return REASONS.indexOf(reason) + 1;
    }
}
