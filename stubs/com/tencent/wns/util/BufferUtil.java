// Stands in for the WNS SDK's buffer checks (com.tencent.wns.util): a working replacement for the
// HTTP and WNS packet head checks the session's framing makes.
package com.tencent.wns.util;

public class BufferUtil {
    private static final byte[] HTTP_HEAD = {'H', 'T', 'T', 'P'};
    /** The 4 bytes a WNS packet starts with; its 32-bit length follows. */
    private static final byte[] WNS_HEAD = {'W', 'N', 'S', 0};
    private static final byte[] HTTP_HEADER_END = {'\r', '\n', '\r', '\n'};

    public static boolean isHttpHead(byte[] data) {
        return startsWith(data, HTTP_HEAD);
    }

    public static boolean isWNSHead(byte[] data) {
        return startsWith(data, WNS_HEAD);
    }

    /**
     * Looks for the blank line that ends an HTTP header. Returns the header's length plus one (the
     * 1-based position of the first byte after it), or -1 when the end is not in data.
     */
    public static int findHttpHeaderEndFromByte(byte[] data) {
        if (data == null) {
            return -1;
        }
        for (int i = 0; i + HTTP_HEADER_END.length <= data.length; i++) {
            if (matches(data, i, HTTP_HEADER_END)) {
                return i + HTTP_HEADER_END.length + 1;
            }
        }
        return -1;
    }

    private static boolean startsWith(byte[] data, byte[] head) {
        return data != null && data.length >= head.length && matches(data, 0, head);
    }

    private static boolean matches(byte[] data, int offset, byte[] part) {
        for (int i = 0; i < part.length; i++) {
            if (data[offset + i] != part[i]) {
                return false;
            }
        }
        return true;
    }
}
