// Stands in for Tencent's TAF JCE SDK (com.qq.taf.jce): working replacement. Reads what
// JceOutputStream writes. Fields are read in rising tag order; fields with other tags are skipped,
// and a missing field gives the default passed in (or an error when it is required).
package com.qq.taf.jce;

import java.nio.charset.StandardCharsets;

public class JceInputStream {
    private final byte[] buf;
    private int pos;

    public JceInputStream(byte[] bs) {
        this.buf = bs;
    }

    public String read(String defaultValue, int tag, boolean isRequire) {
        if (!skipToTag(tag, isRequire)) {
            return defaultValue;
        }
        int type = readType();
        if (type != JceOutputStream.STRING1 && type != JceOutputStream.STRING4) {
            throw new IllegalStateException("type mismatch at tag " + tag + ": " + type);
        }
        int len = (int) readUnsigned(type == JceOutputStream.STRING1 ? 1 : 4);
        String value = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return value;
    }

    /**
     * Moves to the head of the field with this tag, skipping fields with lower tags. Leaves a
     * field with a higher tag in place for a later read.
     */
    private boolean skipToTag(int tag, boolean isRequire) {
        while (pos < buf.length) {
            int type = buf[pos] & 0x0F;
            int headTag = (buf[pos] & 0xF0) >> 4;
            int headLen = 1;
            if (headTag == 15) {
                headTag = buf[pos + 1] & 0xFF;
                headLen = 2;
            }
            if (headTag >= tag) {
                if (headTag == tag) {
                    return true;
                }
                break;
            }
            pos += headLen;
            skipValue(type);
        }
        if (isRequire) {
            throw new IllegalStateException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private int readType() {
        int type = buf[pos] & 0x0F;
        pos += (buf[pos] & 0xF0) == 0xF0 ? 2 : 1;
        return type;
    }

    private void skipValue(int type) {
        switch (type) {
            case JceOutputStream.STRING1:
            case JceOutputStream.STRING4:
                pos += (int) readUnsigned(type == JceOutputStream.STRING1 ? 1 : 4);
                break;
            default:
                throw new IllegalStateException("unknown type: " + type);
        }
    }

    private long readUnsigned(int count) {
        long n = 0;
        for (int i = 0; i < count; i++) {
            n = (n << 8) | (buf[pos++] & 0xFF);
        }
        return n;
    }
}
