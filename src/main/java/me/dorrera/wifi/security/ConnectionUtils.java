/*
 * Static helpers for Wi-Fi work. They turn RSSI into a percentage, check that the device is on a
 * given network and holds an IPv4 address, read a configuration's security type, forget a saved
 * network, and write PEAP credentials into a configuration through reflection. The connection
 * check starts in isConnectedWithValidIp, which takes a snapshot from the wifi ConnectionStatus.
 * It then runs validateConnection and reads the address from WifiManager. The answer is an int
 * where 0 means success and any other value names the first failed check.
 */
package me.dorrera.wifi.security;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Patterns;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import me.dorrera.logging.Logger;
import me.dorrera.settings.SdkSettings;
import me.dorrera.wifi.ConnectionStatus;
import me.dorrera.wifi.model.WifiNetwork;

public final class ConnectionUtils {
    private static final String TAG = "ConnectionUtils";

    /**
     * Maps -100 dBm and below to 0, -20 and above to 99, and scales linearly in between. For
     * example, -60 gives 40 * 99 / 80 = 49.5, truncated to 49.
     */
    public static int rssiToPercent(final int rssi) {
        if (rssi <= -100) {
            return 0;
        }

        if (rssi >= -20) {
            return 99;
        }

        return (int) (((rssi + 100) * 99.0f) / 80.0f);
    }

    public static int isConnectedWithValidIp(final Context context, final WifiNetwork network) {
        me.dorrera.wifi.model.ConnectionStatus status = ConnectionStatus.getInstance(context).getConnectionSnapshot();
        return isConnectedToAndHasValidIp(context, network, status);
    }

    private static int isConnectedToAndHasValidIp(final Context context, final WifiNetwork network,
            final me.dorrera.wifi.model.ConnectionStatus status) {

        Logger.debug(TAG, "isConnectedToAndHasValidIp current.bssid: " + status.bssid);

        int result = ConnectionUtils.validateConnection(network, status);
        // Only a network that passed every check in validateConnection reaches the address test;
        // other codes are returned unchanged.
        if (result == 0) {
            Logger.debug(TAG, "isConnectedToAndHasValidIp getConnectionInfo: "
                    + ConnectionStatus.getInstance(context).getWifiManager().getConnectionInfo());
            int ipAddress = ConnectionStatus.getInstance(context).getWifiManager().getConnectionInfo().getIpAddress();
            Logger.debug(TAG, "isConnectedToAndHasValidIp ip: " + ipAddress);
            // The int holds the first octet in its lowest byte. 0 means no address and gives 10.
            if (ipAddress == 0) {
                return 10;
            }
            // Example: 0x0100A8C0 splits into the bytes C0, A8, 00, 01, which InetAddress reads as
            // 192.168.0.1.
            byte[] ipByteArray = new byte[]{(byte) ipAddress, (byte) (ipAddress >>> 8),
                    (byte) (ipAddress >>> 16), (byte) (ipAddress >>> 24)};
            try {
                InetAddress address = InetAddress.getByAddress(ipByteArray);
                Logger.debug(TAG, "isConnectedToAndHasValidIp address: " + address);
                // An address text that does not match Patterns.IP_ADDRESS gives 11.
                result = ConnectionUtils.isIpAddress(address.getHostAddress()) ? 0 : 11;
            } catch (UnknownHostException e) {
                Logger.error(TAG, "isConnectedToAndHasValidIp UnknownHostException: " + e);
                return 10;
            }
        }

        return result;
    }

    public static int validateConnection(final WifiNetwork network,
            final me.dorrera.wifi.model.ConnectionStatus current) {
        int result;
        String strippedCurrentSsid;
        String strippedNetworkSsid;
        boolean mismatchingSSIDs;

        // Checks run in this order, and the first that fails sets the code. -1 and -2 mean a null
        // snapshot or network. 1 to 3 mean a missing or all-zero BSSID. 4 to 7 mean a placeholder
        // SSID on either side. 8 means differing security types and 9 means differing SSIDs.
        if (current == null) {
            result = -1;
        } else if (network == null) {
            result = -2;
        } else if (current.bssid == null) {
            result = 1;
        } else if ("00:00:00:00:00:00".equals(current.bssid)) {
            result = 2;
        } else if ("00:00:00:00:00:00".equals(network.bssid)) {
            result = 3;
        } else if ("0x".equals(current.ssid)) {
            result = 4;
        } else if ("<unknown ssid>".equals(current.ssid)) {
            result = 5;
        } else if ("0x".equals(network.ssid)) {
            result = 6;
        } else if ("<unknown ssid>".equals(network.ssid)) {
            result = 7;
        } else if (current.security.type != network.security.type) {
            result = 8;
        } else {
            strippedCurrentSsid = ConnectionUtils.stripQuotes(current.ssid);
            strippedNetworkSsid = ConnectionUtils.stripQuotes(network.ssid);
            // A null current SSID counts as matching and ends in 0. Quotes are removed on both
            // sides first, so "\"Home\"" matches Home.
            mismatchingSSIDs = strippedCurrentSsid != null && !strippedCurrentSsid.equals(strippedNetworkSsid);
            result = mismatchingSSIDs ? 9 : 0;
        }

        return result;
    }

    public static String normalizeBssid(final String unprocessed) {
        // Example: aa:bb:cc:dd:ee:ff becomes AA-BB-CC-DD-EE-FF; Locale.US keeps the upper-casing
        // independent of the device locale.
        return unprocessed == null ? null : unprocessed.replace(':', '-').toUpperCase(Locale.US);
    }

    public static SecurityType getSecurityType(final WifiConfiguration config) {
        if (config == null) {
            return SecurityType.OPEN;
        } else if (config.allowedKeyManagement.get(1)) {
            return SecurityType.PSK;
        } else if (config.allowedKeyManagement.get(2) || config.allowedKeyManagement.get(3)) {
            return SecurityType.EAP;
        } else if (config.wepKeys[0] != null) {
            return SecurityType.WEP;
        } else {
            return SecurityType.OPEN;
        }
    }

    public static boolean forgetNetwork(final WifiManager manager, final int networkId) {
        // on API 21 try the hidden WifiManager.forget(int, ActionListener); otherwise remove and save
        boolean bool = true;
        Logger.debug("ConnectionUtils.class", "forgetNetwork");
        if (Build.VERSION.SDK_INT == 21 && networkId >= 0) {
            try {
                Class cls = Class.forName("android.net.wifi.WifiManager$ActionListener");
                if (cls != null) {
                    Method forget = WifiManager.class
                            .getDeclaredMethod("forget", new Class[]{Integer.TYPE, cls });
                    forget.setAccessible(true);
                    // null is passed for the listener, so no outcome is reported back, and a
                    // normal return counts as success.
                    forget.invoke(manager, networkId, null);
                    bool = false;
                }else{
                    bool = true;
                }
            } catch (ClassNotFoundException e) {
                bool = true;
                Logger.error("ConnectionUtils.class", "ActionListener cls not found " + e);
            } catch (NoSuchMethodException e2) {
                bool = true;
                Logger.error("ConnectionUtils.class", "forget method not found " + e2);
            } catch (IllegalAccessException e3) {
                bool = true;
                Logger.error("ConnectionUtils.class", "forget method access exception " + e3);
            } catch (IllegalArgumentException e4) {
                bool = true;
                Logger.error("ConnectionUtils.class", "forget method illegal arguments " + e4);
            } catch (InvocationTargetException e5) {
                bool = true;
                Logger.error("ConnectionUtils.class", "forget method target exception with id=" + networkId + e5);
            } catch(Exception e6){
                bool = true;
                Logger.error("ConnectionUtils.class", "uncaught exception " + e6);
            }
        }

        if (bool) {
            // saveConfiguration runs only after removeNetwork succeeded; the method returns false
            // if either one fails.
            bool = manager.removeNetwork(networkId);
            if (bool) {
                bool = manager.saveConfiguration();
            }
        } else {
            bool = true;
        }
        return bool;
    }

    public static WifiConfiguration applyEapCredentials(final WifiConfiguration wifiConfiguration) {
        Field eapField = null;
        Field identityField = null;
        Field passwordField = null;
        Field phase2Field = null;

        Method tempMethod = null;

        Class cls = null;
        String peapIdentity = SdkSettings.getPeapIdentity();
        String peapPassword = SdkSettings.getPeapPassword();

        // Looks for the nested EnterpriseField type among WifiConfiguration's public member
        // classes; when it is absent, the configuration is returned unchanged.
        Class[] configurationClasses = WifiConfiguration.class.getClasses();
        for (Class tempClass : configurationClasses) {
            if (tempClass.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
                cls = tempClass;
                break;
            }
        }

        // Picks the public fields named eap, identity, password and phase2. Any of them left null
        // makes the later invoke throw, and the catch below logs it.
        Field[] configurationFields = WifiConfiguration.class.getFields();
        for (Field tempField : configurationFields) {
            String name = tempField.getName().trim();
            if (name.equals("anonymous_identity") || name.equals("ca_cert") || name.equals("client_cert")) {
                continue;
            }
            if (name.equals("eap")) {
                eapField = tempField;
            } else if (name.equals("identity")) {
                identityField = tempField;
            } else if (name.equals("password")) {
                passwordField = tempField;
            } else if (name.equals("phase2")) {
                phase2Field = tempField;
            }
        }

        if (cls == null) {
            Logger.error("ConnectionUtils.class", "EnterpriseField class not found");
            return wifiConfiguration;
        }
        Method[] enterpriseClassMethods = cls.getMethods();
        for (Method method : enterpriseClassMethods) {
            if (method.getName().trim().equals("setValue")) {
                tempMethod = method;
                break;
            }
        }
        try {
            // Each setValue call writes into the field object of the given configuration, in the
            // order eap PEAP, phase2 MSCHAPV2, identity, password. An exception stops the
            // remaining calls, and earlier values stay in place.
            tempMethod.invoke(eapField.get(wifiConfiguration), new Object[]{"PEAP"});

            tempMethod.invoke(phase2Field.get(wifiConfiguration), new Object[]{"MSCHAPV2"});

            tempMethod.invoke(identityField.get(wifiConfiguration), new Object[]{peapIdentity});

            tempMethod.invoke(passwordField.get(wifiConfiguration), new Object[]{peapPassword});

        } catch (Exception e) {
            Logger.error("ConnectionUtils.class", "Exception " + e);
        }
        // The same object is returned, changed in place.
        return wifiConfiguration;
    }

    public static String stripQuotes(final String raw) {
        if (raw == null) {
            return null;
        }

        final int length = raw.length();
        // Strips quotes only when both ends are quotes and there are at least two characters.
        // "\"Home\"" gives Home, while a lone quote character, or Home\" with one quote, is
        // returned as is.
        if (length > 1 && raw.charAt(0) == '\"' && raw.charAt(length - 1) == '\"') {
            return raw.substring(1, length - 1);
        }

        return raw;
    }

    public static boolean isIpAddress(String value) {
        // Null gives false; otherwise the text must match Android's Patterns.IP_ADDRESS, which
        // describes dotted IPv4 form.
        return value != null && Patterns.IP_ADDRESS.matcher(value).matches();
    }
}
