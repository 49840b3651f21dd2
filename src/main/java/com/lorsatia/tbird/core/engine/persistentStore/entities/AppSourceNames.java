/*
 * Turns a numeric source code into a short display label.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

public final class AppSourceNames {
    public static String describeSource(int code) {
        switch (code) {
            // Codes 0, 3 and 5 share one label. Any code outside 0 to 5, such as 6 or -1, yields
            // an empty string.
            case 0:
            case 3:
            case 5:
                return "U/A";

            case 1:
                return "System";

            case 2:
                return "System OEM";

            case 4:
                return "Sideload";

            default:
                return "";
        }
    }
}
