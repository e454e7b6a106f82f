/*
 * Describes a network's security as a SecurityType plus three BitSets for group ciphers, pairwise
 * ciphers and protocols. Their bit positions follow WifiConfiguration's GroupCipher,
 * PairwiseCipher and Protocol indexes. An instance is built either from a scan result's
 * capabilities text or from a saved WifiConfiguration. Only PSK networks get any bits set; every
 * other type carries empty sets.
 */
package me.dorrera.wifi.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.BitSet;

import me.dorrera.logging.Logger;
import me.dorrera.wifi.security.ConnectionUtils;
import me.dorrera.wifi.security.SecurityType;

public final class SecurityInfo {
    /**
     * OPEN, with no bits set in any of the three sets.
     */
    public static final SecurityInfo EMPTY = new SecurityInfo(SecurityType.OPEN,
            new BitSet(4), new BitSet(4), new BitSet(4));

    public final BitSet groupCiphers;
    public final BitSet pairwiseCiphers;
    public final BitSet protocols;
    public final SecurityType type;

    private SecurityInfo(final SecurityType type, final BitSet groupCiphers,
            final BitSet pairwiseCiphers, final BitSet protocols) {
        this.type = type;
        this.groupCiphers = groupCiphers;
        this.pairwiseCiphers = pairwiseCiphers;
        this.protocols = protocols;
    }

    public static SecurityInfo fromScanResult(final ScanResult network) {
        return fromCapabilities(network.capabilities);
    }

    public static SecurityInfo fromConfiguration(final WifiConfiguration network) {
        SecurityType type = ConnectionUtils.getSecurityType(network);
        BitSet groupCiphers;
        BitSet pairwiseCiphers;
        BitSet protocols;
        // For PSK the configuration's own BitSet objects are kept, not copied, so later changes to
        // the configuration show up here.
        if (type == SecurityType.PSK) {
            groupCiphers = network.allowedGroupCiphers;
            pairwiseCiphers = network.allowedPairwiseCiphers;
            protocols = network.allowedProtocols;
        } else {
            groupCiphers = new BitSet(4);
            pairwiseCiphers = new BitSet(4);
            protocols = new BitSet(4);
        }

        return new SecurityInfo(type, groupCiphers, pairwiseCiphers, protocols);
    }

    public static boolean isSecured(final WifiNetwork network) {
        // network.security must be non-null; WEP, EAP and PSK all count as secured.
        return network.security.type != SecurityType.OPEN;
    }

    private static void parseCcmp(final BitSet groupCiphers, final BitSet pairwiseCiphers,
            final String sub) {
        if (sub.contains("CCMP")) {
            // Bit 3 is the CCMP group cipher and bit 2 is the CCMP pairwise cipher.
            groupCiphers.set(3);
            pairwiseCiphers.set(2);
        }
    }

    private static void parseTkip(final BitSet groupCiphers, final BitSet pairwiseCiphers,
            final String sub) {
        if (sub.contains("TKIP")) {
            // Bit 2 is the TKIP group cipher and bit 1 is the TKIP pairwise cipher.
            groupCiphers.set(2);
            pairwiseCiphers.set(1);
        }
    }

    private static void parseWpa(final BitSet groupCiphers, final BitSet pairwiseCiphers,
            final BitSet protocols, final String capabilities, final int index) {
        // Parses only from index up to the next ']', so ciphers named in a later bracket are not
        // picked up here.
        String sub = capabilities.substring(index);
        int sindex = sub.indexOf(']');
        if (sindex >= 0) {
            sub = sub.substring(0, sindex);
        }

        // Bit 0 is the WPA protocol.
        protocols.set(0);
        SecurityInfo.parseCcmp(groupCiphers, pairwiseCiphers, sub);
        SecurityInfo.parseTkip(groupCiphers, pairwiseCiphers, sub);
    }

    private static SecurityInfo fromCapabilities(final String capabilities) {
        SecurityType type;
        // WEP is tested before PSK, and PSK before EAP, so capabilities naming several of them
        // take the first match. Null, or none of them, means OPEN.
        if (capabilities == null) {
            type = SecurityType.OPEN;
        } else if (capabilities.contains("WEP")) {
            type = SecurityType.WEP;
        } else if (capabilities.contains("PSK")) {
            type = SecurityType.PSK;
        } else if (capabilities.contains("EAP")) {
            type = SecurityType.EAP;
        } else {
            type = SecurityType.OPEN;
        }

        BitSet groupCiphers = new BitSet(4);
        BitSet pairwiseCiphers = new BitSet(4);
        BitSet protocols = new BitSet(4);
        if (type == SecurityType.PSK) {
            // Any exception while parsing is logged, and the sets keep whatever bits were set
            // before it.
            try {
                int index = capabilities.indexOf("WPA2");
                if (index >= 0) {
                    // Example "[WPA2-PSK-CCMP][ESS]": WPA2 at index 1 comes before the first ']'
                    // at 14, so no WPA entry is parsed. sub is cut to "WPA2-PSK-CCMP", protocols
                    // get bits 1 and 0, and CCMP sets group bit 3 and pairwise bit 2.
                    String sub = capabilities.substring(index);

                    // a ']' before WPA2: also parse from the first WPA token
                    final int index3 = capabilities.indexOf(']');
                    // For "[WPA-PSK-TKIP][WPA2-PSK-CCMP]", WPA2 sits at 15, past the ']' at 13, so
                    // the WPA entry adds protocol bit 0 and the TKIP bits before WPA2 is parsed.
                    if (index > index3) {
                        final int index2 = capabilities.indexOf("WPA");
                        if (index2 >= 0) {
                            SecurityInfo.parseWpa(groupCiphers, pairwiseCiphers, protocols,
                                    capabilities, index2);
                        }
                    }

                    final int subEnd = sub.indexOf(']');
                    if (subEnd >= 0) {
                        sub = sub.substring(0, subEnd);
                    }

                    // A WPA2 entry sets both RSN (bit 1) and WPA (bit 0).
                    protocols.set(1);
                    protocols.set(0);
                    SecurityInfo.parseCcmp(groupCiphers, pairwiseCiphers, sub);
                    SecurityInfo.parseTkip(groupCiphers, pairwiseCiphers, sub);
                } else {
                    // Without WPA2, for example "[WPA-PSK-TKIP]", the WPA entry at index 1 is cut
                    // to "WPA-PSK-TKIP", giving protocol bit 0, group bit 2 and pairwise bit 1.
                    final int index2 = capabilities.indexOf("WPA");
                    if (index2 >= 0) {
                        SecurityInfo.parseWpa(groupCiphers, pairwiseCiphers, protocols,
                                capabilities, index2);
                    }
                }
            } catch (Exception e) {
                Logger.error("ConnectionSecurity", "error parsing capabilities " + capabilities + e);
            }
        }

        return new SecurityInfo(type, groupCiphers, pairwiseCiphers, protocols);
    }
}
