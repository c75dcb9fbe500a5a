// Stands in for Tencent's TAF JCE SDK (com.qq.taf.jce): working replacement. Each field is a head
// (tag and type) followed by its value; strings are UTF-8 with a 1- or 4-byte length.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class JceOutputStream {
    static final int STRING1 = 6;
    static final int STRING4 = 7;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void write(String s, int tag) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= 255) {
            writeHead(STRING1, tag);
            writeBytes(bytes.length, 1);
        } else {
            writeHead(STRING4, tag);
            writeBytes(bytes.length, 4);
        }
        out.write(bytes, 0, bytes.length);
    }

    private void writeHead(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeBytes(long n, int count) {
        for (int i = count - 1; i >= 0; i--) {
            out.write((int) (n >> (8 * i)));
        }
    }
}
