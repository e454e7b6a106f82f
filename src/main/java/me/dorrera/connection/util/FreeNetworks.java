package me.dorrera.connection.util;

import java.util.regex.Pattern;

import me.dorrera.connection.model.AccessPoint;

/**
 * Utility class for identifying free WiFi networks.
 *
 */
public final class FreeNetworks {
    /**
     * Matches http and https URLs of the captive portal.
     */
    public static final Pattern PORTAL_URL_PATTERN = Pattern.compile("https?://" +
            "(?:hotspot\\.example/app|rtr-auth\\.hotspot\\.example/)" +
            "[\\s\\S]*");

    public static final String[] FREE_SSID_PREFIXES = {"FreeCarrierwifi", "Hotspot@"};
    public static final String[] FREE_SSID_SUBSTRINGS = {"FREEHotspot"};

    public static boolean isPortalUrl(String url) {
        return url != null && PORTAL_URL_PATTERN.matcher(url).matches();
    }

    /**
     * Looks for open networks that have SSIDs containing substrings, or starting with prefixes,
     * that indicate free networks.
     *
     * @param accessPoint the access point to check
     * @return true if the access point is one of a known network, else false.
     */
    public static boolean isFreeNetwork(AccessPoint accessPoint) {
        // Only OPEN networks qualify; names starting with "0x" are rejected before any prefix
        // test.
        if (accessPoint.security.securityType != SecurityType.OPEN
                || accessPoint.ssid == null || accessPoint.ssid.startsWith("0x")) {
            return false;
        }

        String ssid = accessPoint.ssid;
        // A leading quote drops both the first and the last character, assuming a closing quote.
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        // Prefix and substring tests are case-sensitive, and a match in either list is enough.
        for (String prefix : FREE_SSID_PREFIXES) {
            if (ssid.startsWith(prefix)) {
                return true;
            }
        }

        for (String substring : FREE_SSID_SUBSTRINGS) {
            if (ssid.contains(substring)) {
                return true;
            }
        }

        return false;
    }
}
