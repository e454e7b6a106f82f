/*
 * Decrypts AES-CBC data that carries no cipher-level padding and turns the result into a trimmed
 * UTF-8 string, or returns null when any step throws.
 */
package me.dorrera.wifi.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    public static boolean enabled = false;

    private static final byte[] ZERO_IV = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };

    public static String decrypt(final byte[] data, final byte[] key, final byte[] iv) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, "AES");
            // NoPadding means data must be a whole number of 16-byte blocks; otherwise doFinal
            // throws and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

            // skip the first 32 bytes, then cut the last byte's value plus 32 bytes from the end
            byte[] messageBytes = cipher.doFinal(data);
            byte[] removedPaddingMessageBytes = Arrays.copyOfRange(messageBytes, 32,
                    messageBytes.length);

            // The last byte gives the trailing length to drop. With 100 bytes left after the first
            // cut and a last byte of 4, 4 + 32 = 36 bytes go, leaving 64.
            int paddingByte = removedPaddingMessageBytes[removedPaddingMessageBytes.length - 1];

            removedPaddingMessageBytes = Arrays.copyOfRange(removedPaddingMessageBytes, 0,
                    removedPaddingMessageBytes.length - (paddingByte + 32));
            return new String(removedPaddingMessageBytes, "UTF-8").trim();
        } catch (Exception e) {
            return null;
        }
    }
}
