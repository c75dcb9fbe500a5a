/* Stands in for the ttpic face engine's action callback: a plain stand-in, the interface as its
   callers use it. */
package com.tencent.ttpic.util;

public interface FaceActionCallback {
    void onActionChanged(int type, boolean detected);
}
