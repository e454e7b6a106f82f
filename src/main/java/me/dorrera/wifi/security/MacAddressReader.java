package me.dorrera.wifi.security;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;

/**
 * Reads the hardware address of a network interface.
 */
public final class MacAddressReader {
    /**
     * Returns the address as lower-case hex pairs joined by colons, for example
     * "02:00:00:aa:bb:cc", or null when the interface is missing or has no address.
     */
    public static String read(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            if (address == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}
