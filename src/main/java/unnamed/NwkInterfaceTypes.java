/*
 * Maps interface names, by prefix, and integer codes to network type names such as Wifi, Mobile or
 * Vpn.
 */
package unnamed;

import java.io.Serializable;

final class NwkInterfaceTypes implements Serializable {

    public static String typeFromName(String name) {
        // Names with no matching prefix fall back to Mobile.
        return typeFromNameOrDefault(name, "Mobile");
    }

    /**
     * Prefixes are tried in order and the first match wins, e.g. tun0 reaches the last group and
     * gives Vpn, while enp0s3 starts with en and gives Wifi. A null name throws from startsWith.
     * Unmatched names log a warning and return defaultName.
     */
    public static String typeFromNameOrDefault(String name, String defaultName) {
        String type;
        if (name.startsWith("wlan") ||
            name.startsWith("eth")  ||
            name.startsWith("en")) {
            type = "Wifi";
        } else if (name.startsWith("p2p")) {
            type= "WifiLink";
        } else if (name.startsWith("rmnet") ||
                   name.startsWith("ccmni")) {
            type = "Mobile";
        } else if (name.startsWith("lo")) {
            type = "LoopBack";
        } else if (name.startsWith("sit") ||
                   name.startsWith("tunl") ||
                   name.startsWith("ip6tnl") ||
                   name.startsWith("tun")) {
            type = "Vpn";
        } else {
            type = defaultName;
            Log2.warn("NwkInterfaceTypeEnum", "Couldn't find a network type for " + name + ". Default it to " + type);
        }
        return type;
    }

    public static String typeFromCode(int aTypeId) {
        String netType;
        switch (aTypeId) {
            case 0:
                netType = "Mobile";
                break;
            case 1:
                netType = "Wifi";
                break;
            case 7:
                netType = "Bluetooth";
                break;
            case 13:
                netType = "WifiLink";
                break;
            case 17:
                netType = "Vpn";
                break;
            // Each unlisted code, such as 5, returns Mobile, the same as code 0, and logs nothing.
            default:
                netType = "Mobile";
                break;
        }
        return netType;
    }
}
