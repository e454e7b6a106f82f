/*
 * Formats counts, byte sizes and distances for display, reads streams into strings, joins and
 * capitalizes text, and parses locale codes. It also pairs a position-keyed XOR with Base64Codec
 * into a reversible text mask. Base64Codec reads lineSeparator from here to end and strip its
 * lines. Count and size formatting pick units by strict greater-than thresholds, so a value
 * exactly on a boundary falls into the smaller unit.
 */
package me.dorrera.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class StringUtils {

    public final static class Distance {
        public final String number;
        public final String unit;

        Distance(final String number, final String unit) {
            this.number = number;
            this.unit = unit;
        }

        @Override
        public final String toString() {
            return number + " " + unit;
        }
    }

    /**
     * Base64Codec uses this both to end encoded lines and to strip them before decoding, so both
     * sides need the same value.
     */
    public final static String lineSeparator = System.getProperty("line.separator");

    /**
     * 1,500,000 gives "1.50 M", but exactly 1,000,000 is not above the M threshold and gives "1000
     * K"; zero and negatives give "0", and values up to 100,000 print whole with grouping.
     */
    public static String formatCount(final long value) {

        if (value > 100_000_000_000L) {
            return String.format(Locale.getDefault(), "%,d G", value / 1000000000L);
        } else if (value > 10_000_000_000L) {
            return String.format(Locale.getDefault(), "%.1f G", ((double)value) / 1e9D);
        } else if (value > 1_000_000_000L) {
            return String.format(Locale.getDefault(), "%.2f G", ((double) value) / 1e9D);
        } else if (value > 100_000_000L) {
            return String.format(Locale.getDefault(), "%d M", value / 1000000L);
        } else if (value > 10_000_000L) {
            return String.format(Locale.getDefault(), "%.1f M", ((double) value) / 1e6D);
        } else if (value > 1_000_000L) {
            return String.format(Locale.getDefault(), "%.2f M", ((double) value) / 1e6D);
        } else if (value > 100_000L) {
            return String.format(Locale.getDefault(), "%d K", value / 1000L);
        } else if (value > 0) {
            return String.format(Locale.getDefault(), "%,d", value);
        } else {
            return "0";
        }
    }

    /**
     * Reads in 1 KB chunks until read returns -1 and decodes with the platform charset; the stream
     * is not closed here.
     */
    public static String readStream(final InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        while (true) {
            int count = stream.read(buffer);
            if (count == -1) break;
            os.write(buffer, 0, count);
        }

        byte[] bytes = os.toByteArray();

        return new String(bytes);
    }

    public static String capitalize(final String str) {
        // Null or empty input returns an empty string, not null; "hello" becomes "Hello".
        if (str == null || str.length() == 0) return "";

        final char c = str.charAt(0);

        if (Character.isUpperCase(c)) return str;
        return Character.toUpperCase(c) + str.substring(1);
    }

    public static String join(final String separator, final Object[] list) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object el : list) {
            // Null elements are skipped without a separator, so joining {"a", null, "b"} with ","
            // gives "a,b".
            if (el == null) continue;
            if (first) {
                first = false;
            } else {
                builder.append(separator);
            }

            builder.append(el);

        }

        return builder.toString();
    }

    public static Distance formatDistance(final double distance) {
        Distance d;

        // 1234.5 m becomes 12.345 tenths, truncated to 12, then "1.2" km; 2000 gives "2.0";
        // exactly 1000 stays in metres as "1000".
        if (distance > 1000.0D) {
            String value = String.valueOf(((long)((distance / 1000.0D) * 10D)) / 10D);
            d = new Distance(value, "km");
        } else if (distance > 0.0D) {
            // Fractions are truncated, so 12.9 gives "12"; zero or negative falls to "0" with an
            // empty unit.
            String value = String.valueOf((long)distance);
            d = new Distance(value, "m");
        } else {
            d = new Distance("0", "");
        }

        return d;
    }

    public static String formatBytes(final double size) {
        // Steps are powers of 1024 and values truncate to whole units: 1536 gives "1 KB", while
        // exactly 1024 gives "1024 byte".
        if (size > 1024 * 1024 * 1024 * 1024.0D) {
            return (long)(size / (1024D * 1024D * 1024.0 * 1024.0)) + " TB";
        } else if (size > 1024 * 1024 * 1024) {
            return (long)(size / (1024D * 1024D * 1024.0)) + " GB";
        } else if (size > 1024 * 1024) {
            return (long)(size / (1024D * 1024D)) + " MB";
        } else if (size > 1024) {
            return (long)(size / 1024D) + " KB";
        } else {
            return (long)size + " byte";
        }
    }

    /**
     * Adds decimals below 100 TB or GB: 1.5 GiB (1,610,612,736) gives "1.50 GB"; MB and KB stay
     * whole, and zero or negatives give "0 byte".
     */
    public static String formatBytes(final long size) {
        if (size > 1024L * 1024L * 1024L * 1024L * 100L) {
            return String.format(Locale.getDefault(), "%,d TB", size / (1024L * 1024L * 1024L * 1024L));
        } else if (size > 1024L * 1024L * 1024L * 1024L * 10L) {
            return String.format(Locale.getDefault(), "%.1f TB", ((double)size) / (1024D * 1024D * 1024D * 1024D));
        } else if (size > 1024L * 1024L * 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.2f TB", ((double)size) / (1024D * 1024D * 1024D * 1024D));
        } else if (size > 1024L * 1024L * 1024L * 100L) {
            return String.format(Locale.getDefault(), "%,d GB", size / (1024L * 1024L * 1024L));
        } else if (size > 1024L * 1024L * 1024L * 10L) {
            return String.format(Locale.getDefault(), "%.1f GB", ((double)size) / (1024D * 1024D * 1024D));
        } else if (size > 1024L * 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%.2f GB", ((double)size) / (1024D * 1024D * 1024D));
        } else if (size > 1024L * 1024L) {
            return String.format(Locale.getDefault(), "%d MB", size / (1024L * 1024L));
        } else if (size > 1024L) {
            return String.format(Locale.getDefault(), "%d KB", size / 1024L);
        } else if (size > 0) {
            return String.format(Locale.getDefault(), "%d byte", size);
        } else {
            return "0 byte";
        }
    }

    public static String decodeObfuscated(final String code) {
        // Runs the steps of the next method in opposite order, Base64 decoding then the same XOR,
        // which cancels because each key depends only on position and the unchanged length.
        return xorString(Base64Codec.decode(code));
    }

    public static String encodeObfuscated(final String code) {
        // The result carries a line separator after every 76 characters, like any Base64Codec
        // output.
        return Base64Codec.encode(xorString(code));
    }

    private static String xorString(final String code) {
        if (code == null) {
            return null;
        }

        final int length = code.length();
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The key is the distance from the end: for "abc" the keys are 3, 2, 1, so 'a' (97)
            // XOR 3 gives 'b' (98).
            int k = length - i;
            chars[i] = (char) (code.charAt(i) ^ k);
        }

        return new String(chars);
    }

    public static Locale toLocale(final String str) {
        if (str == null) return null;

        final int len = str.length();
        // Accepts "ll", "ll_CC", "ll__variant" and "ll_CC_variant", so "en_US" gives language en
        // and country US. Other shapes such as "en-US" return null, and it throws only when a
        // country is followed by a character other than '_', as in "en_USAB".
        if (len == 2 || len == 5 || len >= 7) {
            final char ch0 = str.charAt(0);
            final char ch1 = str.charAt(1);

            if (ch0 >= 'a' && ch0 <= 'z' && ch1 >= 'a' && ch1 <= 'z') {
                if (len == 2) {
                    return new Locale(str, "");
                } else if (str.charAt(2) == '_') {
                    final char ch3 = str.charAt(3);

                    if (ch3 == '_') {
                        return new Locale(str.substring(0, 2), "", str.substring(4));
                    } else {
                        final char ch4 = str.charAt(4);

                        if (ch3 >= 'A' && ch3 <= 'Z' && ch4 >= 'A' && ch4 <= 'Z') {
                            if (len == 5) {
                                return new Locale(str.substring(0, 2), str.substring(3, 5));
                            } else if (str.charAt(5) == '_') {
                                return new Locale(str.substring(0, 2), str.substring(3, 5), str.substring(6));
                            } else {
                                throw new IllegalArgumentException("Invalid locale format: " + str);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }
}
