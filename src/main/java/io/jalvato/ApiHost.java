package io.jalvato;

/**
 * Where events and error logs are posted. A setting, so an app or a test can point the SDK at
 * another server.
 */
public class ApiHost {
    public static String baseUrl = "https://api.jalvato.io";

    public static String getBaseUrl() {
        return baseUrl;
    }
}
