/* Stands in for the ttpic render engine's image buffer (com.tencent.filter): a plain stand-in. */
package com.tencent.filter;

public class QImage {
    private boolean disposed;

    public void Dispose() {
        disposed = true;
    }
}
