package me.dorrera.connection.util;

/**
 * An identifier for networks built from their SSID and security type.
 *
 */
public final class NetworkKey {
    /** Unique identifier for an AccessPoint */
    public final String key;

    public NetworkKey(String ssid, SecurityType securityType) {
        final String ssidLabel = NetworkUtils.stripQuotes(ssid);
        final char securityLabel = securityType == null ? 'x' : (char) securityType.ordinal();
        // A null ssid becomes the text "null" through concatenation. Interning makes equal keys
        // share one String instance.
        this.key = (ssidLabel + "_" + securityLabel).intern();
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof NetworkKey)
                && this.key.equals(((NetworkKey) obj).key);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        return this.key;
    }
}
