// Stands in for Tencent's TAF JCE SDK (com.qq.taf.jce): working replacement. A struct writes its
// fields by tag and reads them back.
package com.qq.taf.jce;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
