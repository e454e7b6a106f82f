/*
 * Wraps javax.crypto AES in CBC mode with a caller-supplied key and IV, encrypting with PKCS5
 * padding and decrypting with no padding. Each result is passed through a hex dump that only runs
 * when debug is on. Each call builds a fresh Cipher, so the static debug flag is the only thing
 * shared between calls.
 */
package me.dorrera.androidApp.system;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    // default iv bytes: 16 zeros
    @SuppressWarnings("ConstantNamingConvention")
    private static final byte[]ZERO_IV = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    /**
     * This flag is public and mutable; when it is false, logHex returns without touching the
     * bytes.
     */
    public static boolean debug = false;

    private static void logHex(final String prefix, final byte [] bytes) {
        if(debug) {
            // prefix, size and hex dump of the bytes
            final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            final char[] hexChars = new char[bytes.length * 2];
            // Each byte becomes two uppercase hex digits, high nibble first: 0xAB masks to 171,
            // 171 >>> 4 is 10 giving 'A', and 171 & 0xf is 11 giving 'B'.
            for (int i = 0; i < bytes.length; i++) {
                final int value = bytes[i] & 0xff;
                hexChars[i * 2] = hexDigits[value >>> 4];
                hexChars[i * 2 + 1] = hexDigits[value & 0xf];
            }
            final Object[] logArgs = {prefix, bytes.length, new String(hexChars)};
        }
    }

    public static byte[]encrypt(final SecretKeySpec secretKeySpec, final byte[] iv, final byte[] clearText)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // encrypting with aes-cbc/pkcs#7 padding.
        final Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be 16 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        // PKCS5 always adds padding, so the output length is the next multiple of 16 above the
        // input length: 20 bytes give 32, and 16 bytes also give 32.
        final byte[] cipherText = aesCipher.doFinal(clearText);
        logHex("cipherText", cipherText);

        return cipherText;
    }

    public static byte[] decrypt(final SecretKeySpec secretKeySpec, final byte[] iv, final byte[] cipherText)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // decrypting with aes-cbc, padding is not removed
        final Cipher aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
        aesCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        // With NoPadding, the input length must be a multiple of 16 or doFinal throws
        // IllegalBlockSizeException. The output has the same length as the input with the padding
        // bytes included, so the caller must strip them.
        final byte[] decryptedBytes = aesCipher.doFinal(cipherText);
        logHex("decryptedBytes", decryptedBytes);

        return decryptedBytes;
    }

}
