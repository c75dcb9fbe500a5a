// Stands in for Tencent's WUP SDK (com.qq.jce.wup.UniAttribute): working replacement over the
// JCE codec. Named string attributes; encode writes each as a JCE name field (tag 2i) and value
// field (tag 2i+1), and decode reads them back; bytes that are not such an encoding throw
// ObjectCreateException.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniAttribute {
    private final Map<String, String> values = new LinkedHashMap<>();

    /** The codec writes and reads strings as UTF-8, the only charset it has. */
    public void setEncodeName(String encodeName) {
    }

    public void put(String name, String value) {
        values.put(name, value);
    }

    /** The value put or decoded under this name, or null. */
    public String get(String name) {
        return values.get(name);
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        int tag = 0;
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getValue() != null) {
                os.write(e.getKey(), tag++);
                os.write(e.getValue(), tag++);
            }
        }
        return os.toByteArray();
    }

    /** Replaces the attributes with those in buffer, which must be just what encode writes. */
    public void decode(byte[] buffer) {
        values.clear();
        try {
            JceInputStream is = new JceInputStream(buffer);
            for (int tag = 0; ; tag += 2) {
                String name = is.read((String) null, tag, false);
                if (name == null) {
                    break;
                }
                values.put(name, is.read("", tag + 1, true));
            }
            if (!Arrays.equals(encode(), buffer)) {
                throw new IllegalStateException("not an attribute encoding");
            }
        } catch (RuntimeException e) {
            throw new ObjectCreateException(e);
        }
    }
}
