/*
 * Turns bytes into lowercase hex text, two characters per byte.
 */
package util;

public final class ByteEncoder {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** Lowercase hex of the bytes, two digits each. */
    public static String encode(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign bits. Example: byte 0xAB is -85, shifting it
            // right by 4 gives -6, and & 0xf leaves 10, the digit a.
            chars[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX_DIGITS[data[i] & 0xf];
        }
        return new String(chars);
    }
}
