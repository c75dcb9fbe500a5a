/* Stands in for the ttpic render engine's render target: a plain stand-in. */
package com.tencent.ttpic.render;

import android.opengl.EGLContext;

public class RenderTarget {
    private EGLContext sharedContext;

    public void setSharedContext(EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }
}
