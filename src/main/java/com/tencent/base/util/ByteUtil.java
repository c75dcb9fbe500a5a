package com.tencent.base.util;

/**
 * Reads big-endian numbers out of received bytes and dumps bytes for the log.
 */
public class ByteUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Signed 32-bit value at offset. */
    public static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /** Unsigned 32-bit value at offset. */
    public static long readUnsignedInt(byte[] data, int offset) {
        return readInt(data, offset) & 0xffffffffL;
    }

    /** Signed 32-bit value at offset 0. */
    public static int readInt(byte[] data) {
        return readInt(data, 0);
    }

    /** Signed 16-bit value at offset. */
    public static short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }

    /** Hex dump of at most maxLen bytes. */
    public static String toHex(byte[] data, int maxLen) {
        int n = Math.min(maxLen, data.length);
        StringBuilder sb = new StringBuilder(n * 2);
        for (int i = 0; i < n; i++) {
            sb.append(HEX[(data[i] >> 4) & 0xf]).append(HEX[data[i] & 0xf]);
        }
        return sb.toString();
    }

    /** Text of at most maxLen bytes, with '.' for each byte that is not printable ASCII. */
    public static String toPrintable(byte[] data, int maxLen) {
        int n = Math.min(maxLen, data.length);
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(data[i] >= 0x20 && data[i] < 0x7f ? (char) data[i] : '.');
        }
        return sb.toString();
    }
}
