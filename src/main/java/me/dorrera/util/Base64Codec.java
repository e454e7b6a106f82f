/*
 * Converts strings to and from standard Base64 text using '+', '/' and '=' padding. encode cuts
 * the string's bytes into 57-byte blocks, turns each into a line of up to 76 characters, and ends
 * each line with StringUtils.lineSeparator. decode removes those separators, cuts the text to a
 * multiple of four characters and rebuilds the bytes. A static initializer fills the alphabet and
 * its reverse table before either method runs.
 */
package me.dorrera.util;

public final class Base64Codec {

    /* Basic base-64 encoding definitions */

    private static final char[] alphabet = new char['Z' - 'A' + 1 + 'z' - 'a' + 1 + '9' - '0' + 1 + 1 + 1];
    /**
     * Maps an ASCII character back to its 6-bit value, with -1 marking characters outside the
     * 64-entry alphabet, whose index order gives each character's value.
     */
    private static final byte[] decodeTable = new byte[128];

    // prepare character table
    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c = (char) (c + 1)) alphabet[i++] = c;

        for (char c = 'a'; c <= 'z'; c = (char) (c + 1)) alphabet[i++] = c;

        for (char c = '0'; c <= '9'; c = (char) (c + 1)) alphabet[i++] = c;

        alphabet[i++] = '+';
        alphabet[i++] = '/';

        for (i = 0; i < decodeTable.length; i++) decodeTable[i] = -1;

        for (i = 0; i < alphabet.length; i++) decodeTable[alphabet[i]] = (byte) i;
    }

    /* Public interface */

    public static String encode(final String data) {
        // Uses the platform default charset, as decode does when building its String, so a round
        // trip depends on both sides sharing it.
        byte[] input = data.getBytes();

        final int length = input.length;
        final String lineSeparator = StringUtils.lineSeparator;
        final int blockSize = 57;

        // x1 counts lines and x2 counts encoded characters; for 100 bytes that is 2 lines and 136
        // characters, plus two separators.
        int x1 = (length + blockSize - 1) / blockSize;
        int x2 = (length + 2) / 3 * 4;
        final int bufSize = x2 + x1 * lineSeparator.length();

        final StringBuilder buffer = new StringBuilder(bufSize);

        //Line Size must be a multiple of 4 to comply with “Base64 Transfer Encoding”.
        //Use MIME feature so that each line is terminated with line separator
        for (int ii = 0; ii < length; ii += blockSize) {
            // Every block, including a short last one, gets a separator, so non-empty output ends
            // with one and empty input gives an empty string.
            final int blockLen = Math.min(length - ii, blockSize);
            char[] vec = Base64Codec.encodeBlock(input, ii + 0, blockLen);
            buffer.append(vec);
            buffer.append(lineSeparator);
        }

        return buffer.toString();
    }

    private static byte[] decodeBlock(final char[] data, int length) {
        final int offset = 0;
        if (length % 4 != 0) {
            throw new IllegalArgumentException();
        }

        // strip filling
        while (length > 0 && data[offset + length - 1] == '=') length--;

        // the size is 3 bytes per 4 characters
        final int size = length * 3 / 4;
        // For "QQ==" the stripped length is 2, so size is 1 byte; size bounds every write below.
        final byte[] output = new byte[size];

        int outputOffset = 0;
        for (int i = offset, n = offset + length; i < n; ) {
            /* Collect up to four bytes, within valid input */
            char d0 = data[i++];
            char d1 = data[i++];
            char d2 = i < n ? data[i++] : 'A'; // short buffer - pad with zeros
            char d3 = i < n ? data[i++] : 'A';

            // Checked before lookup because decodeTable has only 128 entries.
            if (d0 > 127 || d1 > 127 || d2 > 127 || d3 > 127) {
                throw new IllegalArgumentException();
            }

            byte b0 = decodeTable[d0];
            byte b1 = decodeTable[d1];
            byte b2 = decodeTable[d2];
            byte b3 = decodeTable[d3];

            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException();
            }

            /* Output at most three bytes, within output array */
            int c0 = (b1 & 0xf) << 4 | b2 >>> 2;
            int c1 = (b2 & 0x3) << 6 | b3;
            // The first byte takes all six bits of b0 and the top two of b1; c0 and c1 carry the
            // rest, and the size checks skip bytes that came only from padding.
            output[outputOffset++] = (byte) ((b0 << 2) | (b1 >>> 4));
            if (outputOffset < size) output[outputOffset++] = (byte) c0;

            if (outputOffset < size) output[outputOffset++] = (byte) c1;
        }

        return output;
    }

    private static char[] encodeBlock(final byte[] data, int offset, int length) {
        // outLength counts characters that carry data: 1 byte gives 2 and 2 bytes give 3, and
        // later positions in the last group of four become '='.
        final int outLength = (length * 4 + 2) / 3;
        final char[] out = new char[(length + 2) / 3 * 4];

        for (int i = offset, n = offset + length, ii = 0; i < n; ) {
            int i0 = data[i++] & 0xff;
            int i1 = i < n ? data[i++] & 0xff : 0;
            int i2 = i < n ? data[i++] & 0xff : 0;

            int o0 = i0 >>> 2;
            int o1 = ((i0 & 0x3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xF) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;

            out[ii++] = alphabet[o0];
            out[ii++] = alphabet[o1];
            out[ii] = ii < outLength ? alphabet[o2] : '=';
            ii++;

            out[ii] = ii < outLength ? alphabet[o3] : '=';
            ii++;
        }

        return out;
    }

    public static String decode(final String encoded) {
        // Only the exact platform separator is removed; other whitespace inside the data raises
        // IllegalArgumentException in decodeBlock.
        final char[] charArray = encoded.replace(StringUtils.lineSeparator, "").toCharArray();
        final char[] data = charArray;
        // Trailing characters beyond a multiple of four are dropped, so 10 characters decode as 8.
        final byte[] decoded = decodeBlock(data, data.length - data.length % 4);
        return new String(decoded);
    }
}
