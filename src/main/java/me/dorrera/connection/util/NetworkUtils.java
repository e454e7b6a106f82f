package me.dorrera.connection.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Patterns;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.AccessPoint;
import me.dorrera.connection.model.ConnectionEvent;

/**
 * Utility class for reusable operations involving networks.
 *
 */
public final class NetworkUtils {
    /**
     * Zero means the access point matches; negative codes mean missing input, positive codes name
     * the first mismatch found.
     */
    private static final int VALID = 0;
    private static final int EVENT_MISSING = -1;
    private static final int EVENT_BSSID_NULL = 1;
    private static final int EVENT_BSSID_EMPTY = 2;
    private static final int AP_BSSID_EMPTY = 3;
    private static final int EVENT_SSID_EMPTY = 4;
    private static final int EVENT_SSID_UNKNOWN = 5;
    private static final int AP_SSID_EMPTY = 6;
    private static final int AP_SSID_UNKNOWN = 7;
    private static final int SECURITY_MISMATCH = 8;
    private static final int SSID_MISMATCH = 9;
    private static final int UNRESOLVED_IP = 10;
    private static final int INVALID_IP_ADDRESS = 11;
    private static final int MISSING_PROPERTY = -2;

    /**
     * Converts a signal level (dBm) value into a signal quality percentage as in 0-99.
     *
     * @param signalLevelInDbm the AP signal strength description in dBm.
     * @return the quality between 0 and 99 for the provided signal strength.
     */
    public static int rssiToQuality(int signalLevelInDbm) {
        final int minDbm = -100;
        final int maxDbm = -20;
        // The range -100..-20 dBm maps linearly to 0..99; for example -60 gives 40 * 99 / 80 =
        // 49.5, truncated to 49.
        if (signalLevelInDbm <= minDbm) {
            return 0;
        } else if (signalLevelInDbm >= maxDbm) {
            return 99;
        } else {
            return (int) ((signalLevelInDbm - minDbm) * 99f / (maxDbm - minDbm));
        }
    }

    public static int mismatchStatus(Context context, AccessPoint accessPoint) {
        return checkMismatch(accessPoint, ConnectionManager.getInstance(context).getConnectionEvent());
    }

    /** Compares mismatch reasons between an access point and the connection event of the
     *  WiFi interface, then checks that the interface has a valid IP address. */
    private static int checkWithIp(Context context, AccessPoint accessPoint,
                                   ConnectionEvent connectionEvent) {
        // IP checks run only after the access point and event agree.
        int cause = checkMismatch(accessPoint, connectionEvent);
        if (cause != VALID) {
            return cause;
        }

        BigInteger valueOfPC = BigInteger.valueOf(ConnectionManager.getInstance(context)
                .getWifiManager().getConnectionInfo().getIpAddress());
        int ipValue = valueOfPC.intValue();
        if (ipValue == 0) {
            // No address assigned yet.
            return UNRESOLVED_IP;
        }
        // WifiInfo reports the address with the first octet in the lowest byte.
        byte[] byteArrayValueOfPC = new byte[] {(byte) ipValue, (byte) (ipValue >>> 8),
                (byte) (ipValue >>> 16), (byte) (ipValue >>> 24)};
        InetAddress IPAddress;
        try {
            // getByAddress throws UnknownHostException unless the array holds 4 or 16 bytes.
            IPAddress = InetAddress.getByAddress(byteArrayValueOfPC);
        } catch (UnknownHostException e) {
            return UNRESOLVED_IP;
        }

        return isIpAddress(IPAddress.getHostAddress()) ? VALID : INVALID_IP_ADDRESS;
    }

    /** Compares mismatch reasons between the connection event of the WiFi interface
     *  and an access point. */
    private static int checkMismatch(AccessPoint accessPoint, ConnectionEvent connectionEvent) {
        // Check order decides which code is reported when several apply, so reordering changes the
        // results callers see.
        if (connectionEvent == null) {
            return EVENT_MISSING;
        } else if (accessPoint == null) {
            return MISSING_PROPERTY;
        } else if (connectionEvent.bssid == null) {
            return EVENT_BSSID_NULL;
        } else if ("00:00:00:00:00:00".equals(connectionEvent.bssid)) {
            return EVENT_BSSID_EMPTY;
        } else if ("00:00:00:00:00:00".equals(accessPoint.bssid)) {
            return AP_BSSID_EMPTY;
        } else if ("0x".equals(connectionEvent.ssid)) {
            return EVENT_SSID_EMPTY;
        } else if ("<unknown ssid>".equals(connectionEvent.ssid)) {
            return EVENT_SSID_UNKNOWN;
        } else if ("0x".equals(accessPoint.ssid)) {
            return AP_SSID_EMPTY;
        } else if ("<unknown ssid>".equals(accessPoint.ssid)) {
            return AP_SSID_UNKNOWN;
        } else if (connectionEvent.security.securityType != accessPoint.security.securityType) {
            return SECURITY_MISMATCH;
        }

        String ssid = stripQuotes(connectionEvent.ssid);
        String apSsid = stripQuotes(accessPoint.ssid);
        // With a null event ssid the names are not compared and the result is VALID.
        if (ssid != null && !ssid.equals(apSsid)) {
            return SSID_MISMATCH;
        }
        return VALID;
    }

    /**
     * Replaces ":" with "-" in a basic service set identifier and upper-cases it.
     *
     * @param bssid a BSSID formatted like aa:aa:aa:aa:aa:aa.
     * @return a basic service set identifier with "-" in place of ":".
     */
    public static String toDashedBssid(String bssid) {
        if (bssid == null) return null;
        // Locale.US keeps case mapping independent of the device locale.
        return bssid.replace(':', '-').toUpperCase(Locale.US);
    }

    /**
     * Replaces "-" with ":" in a basic service set identifier and lower-cases it.
     *
     * @param bssid a BSSID formatted like AA-AA-AA-AA-AA-AA.
     * @return a basic service set identifier with ":" in place of "-".
     */
    public static String toColonBssid(String bssid) {
        if (bssid == null) return null;
        return bssid.toLowerCase(Locale.US).replace('-', ':');
    }

    /**
     * Removes Strings <code>"</code> prefixes and suffixes.
     *
     * @param input the String to remove quotes from.
     * @return the input stripped from quotes
     */
    public static String stripQuotes(String input) {
        if (input == null) {
            return null;
        }

        String stripped = input;

        final int len = stripped.length();
        // Only one pair is removed, and only when both ends are quotes: "\"a\"" becomes "a", a
        // lone "\"" stays unchanged, and "\"\"" becomes empty.
        if (len > 1 && stripped.charAt(0) == '"' && stripped.charAt(len - 1) == '"') {
            stripped = stripped.substring(1, len - 1);
        }
        return stripped;
    }

    public static boolean isIpAddress(String ip) {
        return ip != null && Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    /**
     * Gets the SecurityType for a given configuration.
     *
     * @param configuration the saved network configuration, may be null
     * @return SecurityType from the configuration or OPEN if the configuration is null
     */
    public static SecurityType securityOf(WifiConfiguration configuration) {
        if (configuration == null) {
            return SecurityType.OPEN;
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SecurityType.PSK;
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SecurityType.EAP;
        } else {
            // Without a PSK or EAP key management scheme, a first WEP key decides between WEP and
            // OPEN.
            return configuration.wepKeys[0] != null ? SecurityType.WEP : SecurityType.OPEN;
        }
    }

    /** Removes the saved WifiConfiguration with the given network id. */
    public static boolean forgetNetwork(WifiManager wifiManager, int networkId) {
        boolean finished = true;

        // on API 21 the hidden forget method is called through reflection,
        // otherwise the network is removed and the configuration saved
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && networkId >= 0) {
            try {
                Method method;
                Class<?> cls = Class.forName("android.net.wifi.WifiManager$ActionListener");
                if (cls != null) {
                    // Cleared just before the reflective call; any exception resets it so removal
                    // falls back to removeNetwork.
                    finished = false;
                    method = WifiManager.class.getDeclaredMethod("forget", int.class, cls);
                    method.setAccessible(true);
                    method.invoke(wifiManager, networkId, null);
                }
            } catch (ClassNotFoundException e) {
                Logger.e(e, "ActionListener cls not found");
                finished = true;
            } catch (NoSuchMethodException e) {
                Logger.e(e, "forget method not found");
                finished = true;
            } catch (IllegalAccessException e) {
                Logger.e(e, "forget method access exception");
                finished = true;
            } catch (IllegalArgumentException e) {
                Logger.e(e, "forget method illegal arguments");
                finished = true;
            } catch (InvocationTargetException e) {
                Logger.e(e, "forget method target exception with id=%d", networkId);
                finished = true;
            } catch (Exception e) {
                Logger.e(e, "uncaught exception");
                finished = true;
            }
        }

        if (finished) {
            // Saving runs only if removal succeeded, and the result of both steps is returned.
            boolean result = wifiManager.removeNetwork(networkId);
            if (result) {
                result = wifiManager.saveConfiguration();
            }
            return result;
        }
        // The reflective call passes no listener, so success here means only that the call
        // returned.
        return true;
    }

    public static int fullMismatchStatus(Context context, AccessPoint accessPoint) {
        return checkWithIp(context, accessPoint, ConnectionManager.getInstance(context).getConnectionEvent());
    }
}
