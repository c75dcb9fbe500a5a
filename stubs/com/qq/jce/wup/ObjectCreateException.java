// Stands in for Tencent's WUP SDK (com.qq.jce.wup): working replacement. Thrown when a WUP
// buffer does not hold the attributes UniAttribute wrote.
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {
    public ObjectCreateException(Throwable cause) {
        super(cause);
    }
}
