/*
 * Models an access point's security as a SecurityType plus group-cipher, pairwise-cipher and
 * protocol BitSets indexed by WifiConfiguration constants. Instances come from a scan result's
 * capabilities string, a saved WifiConfiguration, or an SDK SecurityInfo. Only the capabilities
 * path parses text: it picks the type from keywords, then fills the BitSets for PSK networks
 * alone. Other types get empty sets.
 */
package me.dorrera.connection.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.BitSet;

import logging.Logger;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.wifi.model.SecurityInfo;

/**
 * Represents the security scheme of an access point and provides related utilities.
 *
 */

public final class Security {
    /**
     * One shared instance with empty sets, so its BitSets are seen by every holder of OPEN.
     */
    public static final Security OPEN = new Security(SecurityType.OPEN,
            new BitSet(4),
            new BitSet(4),
            new BitSet(4));

    public final SecurityType securityType;
    public final BitSet groupCiphers;
    public final BitSet pairwiseCiphers;
    public final BitSet protocols;

    private Security(SecurityType securityType, BitSet groupCiphers, BitSet pairwiseCiphers,
                     BitSet protocols) {
        this.securityType = securityType;
        this.groupCiphers = groupCiphers;
        this.pairwiseCiphers = pairwiseCiphers;
        this.protocols = protocols;
    }

    public static Security fromScanResult(ScanResult scanResult) {
        return fromCapabilities(scanResult.capabilities);
    }

    public static Security fromConfiguration(WifiConfiguration wifiConfiguration) {
        SecurityType securityType = NetworkUtils.securityOf(wifiConfiguration);
        BitSet groupCiphers;
        BitSet pairwiseCiphers;
        BitSet protocols;

        // Only PSK configurations carry cipher and protocol sets here, and they are used directly
        // from the configuration rather than copied.
        if (securityType == SecurityType.PSK) {
            groupCiphers = wifiConfiguration.allowedGroupCiphers;
            pairwiseCiphers = wifiConfiguration.allowedPairwiseCiphers;
            protocols = wifiConfiguration.allowedProtocols;
        } else {
            groupCiphers = new BitSet(4);
            pairwiseCiphers = new BitSet(4);
            protocols = new BitSet(4);
        }

        return new Security(securityType, groupCiphers, pairwiseCiphers, protocols);
    }

    /**
     * Carries over the security info of the SDK's ConnectionStatus, sharing its BitSets.
     */
    public static Security fromSecurityInfo(SecurityInfo securityInfo) {
        // Maps by constant name, so each SDK type name must match a SecurityType constant or
        // valueOf throws IllegalArgumentException.
        return new Security(SecurityType.valueOf(securityInfo.type.name()),
                securityInfo.groupCiphers,
                securityInfo.pairwiseCiphers,
                securityInfo.protocols);
    }

    private static Security fromCapabilities(String capabilities) {
        SecurityType securityType;
        // The order of checks decides mixed strings: WEP wins over PSK, and PSK wins over EAP.
        // Null or unmatched capabilities give OPEN.
        if (capabilities == null) {
            securityType = SecurityType.OPEN;
        } else if (capabilities.contains("WEP")) {
            securityType = SecurityType.WEP;
        } else if (capabilities.contains("PSK")) {
            securityType = SecurityType.PSK;
        } else if (capabilities.contains("EAP")) {
            securityType = SecurityType.EAP;
        } else {
            securityType = SecurityType.OPEN;
        }

        BitSet groupCiphers = new BitSet(4);
        BitSet pairwiseCiphers = new BitSet(4);
        BitSet protocols = new BitSet(4);

        if (securityType == SecurityType.PSK) {
            // Any parsing exception is logged and the sets filled so far are kept.
            try {
                int wpaPskIndex = capabilities.indexOf("WPA2");
                if (wpaPskIndex >= 0) {
                    String wpaOptions = capabilities.substring(wpaPskIndex);
                    int endIndex = capabilities.indexOf(']');
                    // For "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", WPA2 sits at 15, after the first
                    // ']' at 13, and WPA at 1 comes earlier. Only the WPA section is parsed, which
                    // gives the WPA protocol and TKIP.
                    if (wpaPskIndex > endIndex && capabilities.indexOf("WPA") < wpaPskIndex) {
                        parseWpa(groupCiphers, pairwiseCiphers, protocols, capabilities, capabilities.indexOf("WPA"));
                    } else {
                        // For "[WPA2-PSK-CCMP][ESS]", the options are cut to "WPA2-PSK-CCMP",
                        // which gives RSN, WPA and CCMP.
                        int optionsEnd = wpaOptions.indexOf(']');
                        if (optionsEnd >= 0) {
                            wpaOptions = wpaOptions.substring(0, optionsEnd);
                        }
                        protocols.set(WifiConfiguration.Protocol.RSN);
                        protocols.set(WifiConfiguration.Protocol.WPA);
                        addCcmp(groupCiphers, pairwiseCiphers, wpaOptions);
                        addTkip(groupCiphers, pairwiseCiphers, wpaOptions);
                    }
                } else if (capabilities.indexOf("WPA") >= 0) {
                    parseWpa(groupCiphers, pairwiseCiphers, protocols, capabilities, capabilities.indexOf("WPA"));
                }
            } catch (Exception e) {
                Logger.e(e, "error parsing capabilities %s", capabilities);
            }
        }

        return new Security(securityType, groupCiphers, pairwiseCiphers, protocols);
    }

    private static void addCcmp(BitSet groupCiphers, BitSet pairwiseCiphers, String wpaOptions) {
        if (wpaOptions.contains("CCMP")) {
            groupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            pairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        }
    }

    /**
     * Reads from the given index up to the next ']' (or to the end if there is none) and sets only
     * the WPA protocol.
     */
    private static void parseWpa(BitSet groupCiphers, BitSet pairwiseCiphers, BitSet protocols,
                                 String capabilities, int wpaPskIndex) {
        String options = capabilities.substring(wpaPskIndex);
        int endIndex = options.indexOf(']');
        if (endIndex >= 0) {
            options = options.substring(0, endIndex);
        }

        protocols.set(WifiConfiguration.Protocol.WPA);
        addCcmp(groupCiphers, pairwiseCiphers, options);
        addTkip(groupCiphers, pairwiseCiphers, options);
    }

    /**
     * Every type except OPEN counts as secured.
     */
    public static boolean isSecured(AccessPoint accessPoint) {
        switch (accessPoint.security.securityType) {
            case OPEN:
                return false;
            case PSK:
            case WEP:
            case EAP:
            default:
                return true;
        }
    }

    private static void addTkip(BitSet groupCiphers, BitSet pairwiseCiphers, String options) {
        if (options.contains("TKIP")) {
            groupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            pairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        }
    }
}
