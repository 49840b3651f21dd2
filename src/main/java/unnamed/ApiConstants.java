package unnamed;

/**
 * Public Wi-Fi probe: where it is sent (the engine host sets it from the engine_wifi_probe_url
 * setting) and the body that the probe host itself answers, which marks a private network.
 */
public final class ApiConstants {
    public static String secondaryServerUrl;
    public static final String serverHost = "wifi-test.example";
}
